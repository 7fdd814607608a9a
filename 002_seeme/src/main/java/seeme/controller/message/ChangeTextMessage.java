package seeme.controller.message;

import seeme.model.structure.TextContainer;

/**
 * Changes the text of a text container (a free text, a comment, an attribute) with its alignment,
 * format and, for attributes, whether the key is shown.
 */
public class ChangeTextMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final TextContainer itsContainer;

	private final String itsText;

	private final TextFormatValue itsFormat;

	private final int itsAlignment;

	/**
	 * A Boolean rather than a boolean, so that null can mean "leave as it is".
	 */
	private final Boolean itsKeyVisible;

	/**
	 * @param aFormat
	 *            the format, or null to leave it
	 * @param aKeyVisible
	 *            whether the key is shown, or null to leave it
	 */
	ChangeTextMessage(final String aDescriptionKey, final TextContainer aContainer, final String aText,
			final TextFormatValue aFormat, final int anAlignment, final Boolean aKeyVisible) {
		super(aDescriptionKey);
		itsContainer = aContainer;
		itsText = aText;
		itsFormat = aFormat;
		itsAlignment = anAlignment;
		itsKeyVisible = aKeyVisible;
	}

	@Override
	protected void doExecute() {
		TextContainer container = resolve(itsContainer);
		// Text and alignment are always set; key visibility and format only when they are given.
		container.setText(itsText);
		container.setFontAlignment(itsAlignment);
		if (itsKeyVisible != null) {
			container.setKeyVisible(itsKeyVisible);
		}
		if (itsFormat != null) {
			// The format is applied last, after the text and alignment.
			itsFormat.applyTo(container);
		}
	}
}
