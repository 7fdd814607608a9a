package seeme.controller.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import seeme.commons.message.IMessage;

/**
 * The messages a {@link MessageRecorder} recorded, oldest first.
 */
public class MessageTape implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<IMessage> itsMessages = new ArrayList<IMessage>();

	/**
	 * @throws IndexOutOfBoundsException
	 *             for an index outside the tape
	 */
	public IMessage getMessage(final int anIndex) {
		return itsMessages.get(anIndex);
	}

	public int size() {
		return itsMessages.size();
	}

	/**
	 * @return the live list of the messages
	 */
	List<IMessage> getMessages() {
		// Package-private and live: the recorder changes the tape through it. Outside the package
		// the tape can only be read.
		return itsMessages;
	}
}
