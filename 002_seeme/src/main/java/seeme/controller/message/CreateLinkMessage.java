package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.attributeable.Specifing;

/**
 * Shows a link attribute (usually a {@link seeme.model.structure.attributeable.LinkSpecification})
 * of an element in a new text container with its top-left corner at the given point.
 */
public class CreateLinkMessage extends CreateAttributeMessage {

	private static final long serialVersionUID = 1L;

	public CreateLinkMessage(final Element aParent, final Specifing aLink, final double aX, final double aY,
			final String aText, final TextFormatValue aFormat) {
		// Links are always left aligned (alignment 0) and are described with their own key.
		super("message.createLink", aParent, aX, aY, aLink, aText, aFormat, 0);
	}
}
