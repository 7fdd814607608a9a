package seeme.commons.message;

import java.util.EventListener;

/**
 * Told by a message controller before and after it processes a message.
 */
public interface SeeMeMessageListener extends EventListener {

	/**
	 * Called before the controller processes the message. onMessage follows once it is done.
	 */
	void beforeMessage(IMessage aMessage);

	void onMessage(IMessage aMessage);
}
