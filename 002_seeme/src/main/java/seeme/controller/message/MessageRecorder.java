package seeme.controller.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import seeme.commons.message.IMessage;
import seeme.commons.message.SeeMeMessageListener;
import seeme.model.structure.BasicModel;

/**
 * The history of the changes of one model: it listens to the model's message controller and
 * records each processed message that shall be recorded (once: replays are not recorded again),
 * keeping the last {@link #MAX_MESSAGES}.
 * Consecutive messages can be merged into one step (a {@link MakroMessage}).
 */
public class MessageRecorder implements SeeMeMessageListener, Serializable {

	private static final long serialVersionUID = 1L;

	/** How many messages the tape keeps; older ones are dropped. */
	public static final int MAX_MESSAGES = 100;

	/**
	 * The recorder edits this tape's list in place through MessageTape.getMessages().
	 */
	private final MessageTape itsTape = new MessageTape();

	public MessageTape getTape() {
		return itsTape;
	}

	/**
	 * The recorder takes messages only after they were processed.
	 */
	@Override
	public void beforeMessage(final IMessage aMessage) {
		// nothing is recorded before a message is processed
	}

	/**
	 * Records the message unless it shall not be or is on the tape already (a replay).
	 */
	@Override
	public void onMessage(final IMessage aMessage) {
		List<IMessage> messages = itsTape.getMessages();
		// contains() goes by equals, so a replayed message that is still on the tape is not added
		// a second time.
		if (aMessage.isShallBeRecorded() && !messages.contains(aMessage)) {
			messages.add(aMessage);
			// Only one message is added per call, so dropping the head once is enough. The 101st
			// message pushes out the oldest.
			if (messages.size() > MAX_MESSAGES) {
				messages.remove(0);
			}
		}
	}

	/**
	 * @return the index of the message recorded last, -1 if none is
	 */
	public int getCurrentIndex() {
		return itsTape.size() - 1;
	}

	/**
	 * Replaces the recorded messages from one index to another (both included) by one macro
	 * message with the description. A start before the tape is taken as its start; an empty range
	 * merges nothing.
	 *
	 * @param aFireChange
	 *            true to tell the model's listeners of a change afterwards
	 * @throws IllegalArgumentException
	 *             if the end lies behind the tape
	 */
	public void createMakroWithDescription(final int aFrom, final int aTo, final String aDescription,
			final boolean aFireChange) {
		// Checked before the start is clamped. An empty tape with aTo of -1 passes here and then
		// merges nothing.
		if (aTo >= itsTape.size()) {
			throw new IllegalArgumentException("No message " + aTo + " on a tape of " + itsTape.size() + ".");
		}
		// A negative start counts as 0: from -3 to 2 merges messages 0..2 into one, and the tape
		// shrinks by 2.
		int from = Math.max(aFrom, 0);
		if (from > aTo) {
			return;
		}
		List<IMessage> range = itsTape.getMessages().subList(from, aTo + 1);
		// The range is copied before it is cleared. subList is a view, so clearing it empties the
		// range in the tape itself.
		MakroMessage makro = new MakroMessage(new ArrayList<IMessage>(range), aDescription);
		range.clear();
		itsTape.getMessages().add(from, makro);
		// Listeners are told only when the macro's model is a BasicModel.
		if (aFireChange && makro.getModel() instanceof BasicModel) {
			((BasicModel) makro.getModel()).fireModelChanged();
		}
	}

	/**
	 * Drops the message recorded last, if any.
	 */
	public void deleteLastMessage() {
		if (itsTape.size() > 0) {
			itsTape.getMessages().remove(itsTape.size() - 1);
		}
	}
}
