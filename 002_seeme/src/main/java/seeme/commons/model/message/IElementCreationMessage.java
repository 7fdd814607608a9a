package seeme.commons.model.message;

import seeme.commons.message.IMessage;
import seeme.commons.model.IElement;

/**
 * A message that creates an element; after processing it hands out the new element.
 */
public interface IElementCreationMessage extends IMessage {

	/**
	 * @return the element made by this message, or null before it was processed
	 */
	IElement getCreatedElement();
}
