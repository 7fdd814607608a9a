package seeme.commons.model;

/**
 * An element that shows a text, e.g. a name, a comment or an attribute value. Profiles adjust the
 * colour and size of its text.
 */
public interface ITextContainer extends IElement {

	/**
	 * @return the shown text
	 */
	String getText();
}
