package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * Adds an attribute with its text to an element and shows it in a new text container whose
 * top-left corner is at the given point. A specification that is already shown (a replay) is
 * copied first.
 */
public class CreateAttributeMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsParent;

	private final double itsX;

	private final double itsY;

	private final Specifing itsSpecification;

	private final String itsText;

	private final TextFormatValue itsFormat;

	private final int itsAlignment;

	/**
	 * @param aFormat
	 *            the format of the text, or null for the default one
	 * @param anAlignment
	 *            0 left, 1 centred, 2 right
	 */
	public CreateAttributeMessage(final Element aParent, final double aX, final double aY,
			final Specifing aSpecification, final String aText, final TextFormatValue aFormat, final int anAlignment) {
		this("message.createAttribute", aParent, aX, aY, aSpecification, aText, aFormat, anAlignment);
	}

	/**
	 * For subclasses that reuse this creation with their own description key.
	 */
	CreateAttributeMessage(final String aDescriptionKey, final Element aParent, final double aX, final double aY,
			final Specifing aSpecification, final String aText, final TextFormatValue aFormat, final int anAlignment) {
		super(aDescriptionKey);
		itsParent = aParent;
		itsX = aX;
		itsY = aY;
		itsSpecification = aSpecification;
		itsText = aText;
		itsFormat = aFormat;
		itsAlignment = anAlignment;
	}

	@Override
	protected Element create() {
		// A specification that already has a display is shown elsewhere (as on a replay), so a
		// copy goes into the new container and the shown one is left alone.
		Specifing specification = itsSpecification.getDisplay() == null ? itsSpecification
				: itsSpecification.createCopy();
		// The stored text is set on every execution, so a replay shows the same text.
		specification.setText(itsText);
		TextContainer container = resolve(itsParent).addTextContainer(specification, itsX, itsY);
		container.setFontAlignment(itsAlignment);
		// With a null format the container keeps its default format.
		if (itsFormat != null) {
			itsFormat.applyTo(container);
		}
		return container;
	}
}
