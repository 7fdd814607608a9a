package seeme.commons.model.message;

import seeme.commons.message.IMessage;
import seeme.commons.message.SeeMeMessageListener;

/**
 * Carries out the messages sent to one model.
 */
public interface IMessageController {

	void process(IMessage aMessage);

	void addListener(SeeMeMessageListener aListener);

	/**
	 * Runs a message again rather than for the first time; compare AbstractMessage.replay.
	 */
	void replayMessage(IMessage aMessage);
}
