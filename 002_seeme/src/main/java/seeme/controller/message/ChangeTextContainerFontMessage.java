/*
 * Copies one font and text colour onto several text containers as a single message: the list is
 * copied when the message is made, and each container is resolved into the message's model when it
 * runs.
 */
package seeme.controller.message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.TextContainer;

/**
 * Gives text containers a font (size, name, style) and text colour, as copied from another text.
 */
public class ChangeTextContainerFontMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final List<TextContainer> itsContainers;

	private final int itsSize;

	private final String itsName;

	private final int itsStyle;

	private final Color itsColor;

	public ChangeTextContainerFontMessage(final List<TextContainer> aContainers, final int aSize, final String aName,
			final int aStyle, final Color aColor) {
		super("message.changeFont");
		// Copying the list means later changes to the caller's list do not alter which containers
		// this message, or a replay of it, changes.
		itsContainers = new ArrayList<TextContainer>(aContainers);
		itsSize = aSize;
		itsName = aName;
		itsStyle = aStyle;
		itsColor = aColor;
	}

	@Override
	protected void doExecute() {
		TextFormatValue format = new TextFormatValue();
		format.setFontName(itsName);
		format.setFontSize(itsSize);
		format.setFontStyle(itsStyle);
		format.setTextColor(itsColor);
		for (TextContainer c : itsContainers) {
			TextContainer container = resolve(c);
			// Each container's own background and pitch are put into the shared format, so
			// applying it keeps them as they were.
			format.setBackgroundColor(container.getBackgroundColor());
			format.setPitch(container.getPitch());
			format.applyTo(container);
		}
	}
}
