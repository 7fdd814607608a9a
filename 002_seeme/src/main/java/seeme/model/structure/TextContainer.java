package seeme.model.structure;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.ITextContainer;
import seeme.commons.profile.IProfile;
import seeme.controller.message.TextFormatValue;
import seeme.model.structure.attributeable.Specifing;
import seeme.model.structure.positionable.PositionableComponentOfBasicTyp;

/**
 * Shows one attribute ({@link Specifing}) of its parent: a name, a free text (parent = canvas
 * connector), a condition, a cardinality, a link, ... Its rectangle fits its text. A name placed
 * in its parent with "resize parent" set makes the parent take the size of the name.
 */
public class TextContainer extends Element implements ITextContainer {

	private static final long serialVersionUID = 1L;

	/** Space between a text and its container's edge, and between a name and its element. */
	public static final double PAD = 4;

	/** Graphics used to measure texts; no screen is needed. */
	private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	private Specifing itsSpecification;

	private String itsFontName = Font.DIALOG;

	private int itsFontSize = 12;

	private int itsFontStyle = Font.PLAIN;

	private Color itsTextColor = Color.BLACK;

	private Color itsBackgroundColor;

	private int itsPitch;

	private int itsFontAlignment;

	private boolean itsFormatIndependent = true;

	private boolean itsKeyVisible;

	private boolean itsResizeParent;

	public TextContainer(final Model aModel, final Specifing aSpecification) {
		this(aModel, ElementTypes.TEXTCONTAINER, aSpecification);
	}

	protected TextContainer(final Model aModel, final String aType, final Specifing aSpecification) {
		super(aModel, aType);
		itsSpecification = aSpecification;
		// This container becomes the attribute's display.
		aSpecification.setDisplay(this);
		// The key is shown by default only for free ATTRIBUTE keys; for the fixed kinds the key
		// just repeats the type.
		itsKeyVisible = Specifing.ATTRIBUTE.equals(aSpecification.getType());
	}

	public Specifing getSpecification() {
		return itsSpecification;
	}

	@Override
	public String getText() {
		return itsSpecification.getText();
	}

	/**
	 * Sets the text, fits the container to it and, for a name with "resize parent", fits the
	 * parent to the name.
	 */
	public void setText(final String aText) {
		itsSpecification.setText(aText);
		fitToText();
	}

	/**
	 * @return the text as drawn: "key: text" when the key is shown
	 */
	public String getShownText() {
		// Example: key "Cost" and text "5" give "Cost: 5".
		return itsKeyVisible ? itsSpecification.getKey() + ": " + getText() : getText();
	}

	public String getFontName() {
		return itsFontName;
	}

	public void setFontName(final String aFontName) {
		itsFontName = aFontName;
		fitToText();
	}

	public int getFontSize() {
		return itsFontSize;
	}

	public void setFontSize(final int aFontSize) {
		itsFontSize = aFontSize;
		fitToText();
	}

	public int getFontStyle() {
		return itsFontStyle;
	}

	public void setFontStyle(final int aFontStyle) {
		itsFontStyle = aFontStyle;
		fitToText();
	}

	public Color getTextColor() {
		return itsTextColor;
	}

	public void setTextColor(final Color aColor) {
		itsTextColor = aColor;
	}

	/**
	 * @return the fill behind the text, or null for none
	 */
	public Color getBackgroundColor() {
		return itsBackgroundColor;
	}

	public void setBackgroundColor(final Color aColor) {
		itsBackgroundColor = aColor;
	}

	/**
	 * @return the extra space between lines in points
	 */
	public int getPitch() {
		return itsPitch;
	}

	public void setPitch(final int aPitch) {
		itsPitch = aPitch;
		fitToText();
	}

	/**
	 * @return 0 left, 1 centred, 2 right
	 */
	public int getFontAlignment() {
		return itsFontAlignment;
	}

	public void setFontAlignment(final int anAlignment) {
		itsFontAlignment = anAlignment;
		fitToText();
	}

	/**
	 * @return true if the text keeps its own format instead of the element's default
	 */
	public boolean isFormatIndependent() {
		return itsFormatIndependent;
	}

	public void setFormatIndependent(final boolean anIndependent) {
		itsFormatIndependent = anIndependent;
	}

	public boolean isKeyVisible() {
		return itsKeyVisible;
	}

	public void setKeyVisible(final boolean aVisible) {
		itsKeyVisible = aVisible;
		fitToText();
	}

	/**
	 * @return true if the parent takes the size of this (name) text
	 */
	public boolean isResizeParent() {
		return itsResizeParent;
	}

	public void setResizeParent(final boolean aResizeParent) {
		itsResizeParent = aResizeParent;
	}

	/**
	 * @return the text's format (font, colours, pitch) to carry over to another text
	 */
	public TextFormatValue getTextFormatValue() {
		TextFormatValue value = new TextFormatValue();
		value.setFontName(itsFontName);
		value.setFontSize(itsFontSize);
		value.setFontStyle(itsFontStyle);
		value.setTextColor(itsTextColor);
		value.setBackgroundColor(itsBackgroundColor);
		value.setPitch(itsPitch);
		return value;
	}

	public Font getFont() {
		return new Font(itsFontName, itsFontStyle, itsFontSize);
	}

	/**
	 * @return the metrics of the text's font at zoom 1
	 */
	public FontMetrics getFontMetrics() {
		return MEASURE.getFontMetrics(getFont());
	}

	/**
	 * @return true if the document point lies on the text
	 */
	public boolean isHit(final Point2D.Double aPoint) {
		return isVisible() && getBounds().contains(aPoint);
	}

	private String[] lines() {
		// Limit -1 keeps trailing empty lines, so "a\n" gives two lines and the rectangle grows
		// for the empty one. An empty text gives one empty line.
		return getShownText().split("\n", -1);
	}

	private double lineHeight() {
		// Pitch is added to every line, in document units at zoom 1.
		return getFontMetrics().getHeight() + itsPitch;
	}

	/**
	 * @return the width of the shown text's longest line plus the padding on both sides
	 */
	public double getTextWidth() {
		FontMetrics fm = getFontMetrics();
		double textWidth = 0;
		for (String line : lines()) {
			textWidth = Math.max(textWidth, fm.stringWidth(line));
		}
		return textWidth + 2 * PAD;
	}

	/**
	 * Sets the size to the text's size plus padding. A name inside an element is placed at the
	 * element's top and spans its width; with "resize parent" the element is sized first.
	 */
	public void fitToText() {
		double width = getTextWidth();
		// Example: two lines of font height 15 with pitch 0 give 2 * 15 + 8 = 38.
		double height = lines().length * lineHeight() + 2 * PAD;
		Element parent = getParent();
		if (isName() && parent != null) {
			// The parent is sized first, so the widening below already uses the parent's new
			// width.
			if (itsResizeParent) {
				// The parent gets the text plus one more PAD on each side, but never less than the
				// minimum size.
				parent.setWidth(Math.max(width + 2 * PAD, PositionableComponentOfBasicTyp.getMinWidth()));
				parent.setHeight(Math.max(height + 2 * PAD, PositionableComponentOfBasicTyp.getMinHeight()));
			}
			// A name is pinned PAD inside the parent's top-left corner. It spans the parent's
			// width less the padding, but never gets narrower than its text.
			itsX = parent.getX() + PAD;
			itsY = parent.getY() + PAD;
			width = Math.max(width, parent.getWidth() - 2 * PAD);
		}
		setWidth(width);
		setHeight(height);
	}

	private boolean isName() {
		// A NAME whose parent is a canvas connector is not treated as a name; it is neither pinned
		// nor kept from moving.
		return Specifing.NAME.equals(itsSpecification.getType()) && !ElementTypes.isCanvasConnector(getParent());
	}

	@Override
	public boolean isMoveable(final double aDx, final double aDy) {
		// A name cannot be moved on its own; its place is set by fitToText.
		return super.isMoveable(aDx, aDy) && !isName();
	}

	@Override
	protected void copyReferences(final Element anOriginal, final Hashtable<Object, Object> aTable,
			final List<Element> aSelection) {
		super.copyReferences(anOriginal, aTable, aSelection);
		Specifing original = ((TextContainer) anOriginal).itsSpecification;
		Specifing copy = (Specifing) aTable.get(original);
		if (copy == null) {
			copy = original.createCopy();
			// When the parent's attributes did not bring a copy of this one, a copy is made and
			// added to the parent. The parent must already be set here.
			getParent().getAttributeComponent().addSpecification(copy);
			// Recorded in the table so other copies find the same attribute copy.
			aTable.put(original, copy);
		}
		itsSpecification = copy;
		copy.setDisplay(this);
	}

	@Override
	protected Paint getFill() {
		// Null means no fill.
		return itsBackgroundColor;
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		Rectangle2D.Double view = aTransformation.toView2D(getBounds());
		Paint paint = aProfile.getElementPaint(getFill(), aTransformation, this);
		if (paint != null) {
			aGraphics.setPaint(paint);
			aGraphics.fill(view);
		}
		drawText(aTransformation, aGraphics, aProfile);
	}

	/**
	 * Draws the lines of the text in the container, aligned as set, in the profile's colour and
	 * size scaled by the zoom.
	 */
	protected void drawText(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		// The profile's size times the zoom. A size of zero or less draws no text.
		double size = aProfile.getTextSize(itsFontSize, aTransformation, this) * aTransformation.getZoom();
		if (size <= 0) {
			return;
		}
		Font font = getFont().deriveFont((float) size);
		aGraphics.setFont(font);
		aGraphics.setColor(aProfile.getTextColor(itsTextColor, this));
		FontMetrics fm = aGraphics.getFontMetrics(font);
		Rectangle2D.Double view = aTransformation.toView2D(getBounds());
		double pad = aTransformation.toView(PAD);
		// The baseline of the first line is the top plus the padding plus the font's ascent.
		double y = view.y + pad + fm.getAscent();
		// The pitch is scaled to view units like the font.
		double step = fm.getHeight() + aTransformation.toView(itsPitch);
		for (String line : lines()) {
			double lineWidth = fm.stringWidth(line);
			double x = view.x + pad;
			// Centred text ignores the padding. Any value other than 1 or 2 is drawn left-aligned.
			if (itsFontAlignment == 1) {
				x = view.x + (view.width - lineWidth) / 2;
			} else if (itsFontAlignment == 2) {
				x = view.x + view.width - pad - lineWidth;
			}
			aGraphics.drawString(line, (float) x, (float) y);
			y += step;
		}
	}
}
