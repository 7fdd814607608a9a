package seeme.controller.message;

import java.awt.Color;
import java.io.Serializable;

import seeme.model.structure.TextContainer;

/**
 * The format of a text carried by a message: font name, size and style, text and background
 * colour and the extra space between lines. Messages that set a text give it to the text container
 * when the text keeps its own format.
 */
public class TextFormatValue implements Serializable {

	/**
	 * Serialized with the messages that carry it.
	 */
	private static final long serialVersionUID = 1L;

	private String itsFontName;

	private int itsFontSize;

	private int itsFontStyle;

	private Color itsTextColor;

	private Color itsBackgroundColor;

	/**
	 * Extra space between lines; stays 0 unless set.
	 */
	private int itsPitch;

	public void setFontName(final String aFontName) {
		itsFontName = aFontName;
	}

	public void setFontSize(final int aFontSize) {
		itsFontSize = aFontSize;
	}

	public void setFontStyle(final int aFontStyle) {
		itsFontStyle = aFontStyle;
	}

	public void setTextColor(final Color aColor) {
		itsTextColor = aColor;
	}

	public void setBackgroundColor(final Color aColor) {
		itsBackgroundColor = aColor;
	}

	public void setPitch(final int aPitch) {
		itsPitch = aPitch;
	}

	/**
	 * Gives the format to the text container; a missing font name or a size of 0 leaves the
	 * container's font name or size as it is.
	 */
	public void applyTo(final TextContainer aContainer) {
		if (itsFontName != null) {
			aContainer.setFontName(itsFontName);
		}
		if (itsFontSize > 0) {
			aContainer.setFontSize(itsFontSize);
		}
		// Style, background colour and pitch are always passed on, even a style of 0 or a null
		// background.
		aContainer.setFontStyle(itsFontStyle);
		// A null text colour keeps the container's text colour.
		if (itsTextColor != null) {
			aContainer.setTextColor(itsTextColor);
		}
		aContainer.setBackgroundColor(itsBackgroundColor);
		aContainer.setPitch(itsPitch);
	}
}
