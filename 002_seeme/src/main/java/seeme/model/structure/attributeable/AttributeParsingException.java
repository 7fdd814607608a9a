package seeme.model.structure.attributeable;

/**
 * Thrown when an attribute cannot be read from its text form.
 */
public class AttributeParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * fromContent puts the unreadable content into the message.
	 */
	public AttributeParsingException(final String aMessage) {
		super(aMessage);
	}
}
