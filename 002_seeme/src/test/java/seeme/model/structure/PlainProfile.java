/*
 * Test profile that passes every default through unchanged and records each decoration request as
 * text. Every colour, stroke, paint and size hook returns the value it is given, and selection and
 * borders are always painted. drawDecoration paints nothing but appends the step and the element's
 * type to itsSteps, which the draw tests then search. createCopy and restore both return this same
 * instance, so all of them share one list of steps.
 */
package seeme.model.structure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.model.ITextContainer;
import seeme.commons.profile.DecorationStep;
import seeme.commons.profile.IProfile;

/**
 * A profile for the model tests that keeps every default and notes the decoration steps it is
 * asked to draw (the first-commit profiles need the whole context).
 */
class PlainProfile implements IProfile {

	/**
	 * Entries in call order, each the step's string form, a space and the element type, such as
	 * "BEFORE RELATION".
	 */
	final List<String> itsSteps = new ArrayList<String>();

	@Override
	public String getName() {
		return "plain";
	}

	@Override
	public String getDescription() {
		return "plain";
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public Stroke getElementStroke(Stroke aDefaultStroke, Transformation aTransformation, IElement anElement) {
		return aDefaultStroke;
	}

	@Override
	public Color getElementBorderColor(Color aDefaultColor, IElement anElement) {
		return aDefaultColor;
	}

	@Override
	public Paint getElementPaint(Paint aDefaultPaint, Transformation aTransformation, IElement anElement) {
		return aDefaultPaint;
	}

	@Override
	public boolean isSelectionPainted(IElement anElement) {
		return true;
	}

	@Override
	public boolean isElementBorderPainted(IElement anElement) {
		return true;
	}

	@Override
	public Color getTextColor(Color aDefaultColor, ITextContainer aTextContainer) {
		return aDefaultColor;
	}

	@Override
	public double getTextSize(double aPt, Transformation aTransformation, ITextContainer aTextContainer) {
		return aPt;
	}

	@Override
	public Color getSelectionColor(Color aDefaultColor, IElement anElement) {
		return aDefaultColor;
	}

	@Override
	public float getSelectionThickness(float aDefaultThickness, IElement anElement) {
		return aDefaultThickness;
	}

	@Override
	public void drawDecoration(Graphics2D aGraphics, IElement anElement, Transformation aTransformation,
			DecorationStep aStep) {
		// Nothing is painted here, so decorations leave the image untouched and the pixel checks
		// see only the model's own drawing.
		itsSteps.add(aStep + " " + anElement.getType());
	}

	@Override
	public IProfile createCopy() {
		// Returns itself rather than a copy, so steps recorded through a copy land in the same
		// list.
		return this;
	}

	@Override
	public String getTemplateID() {
		return "plain";
	}

	@Override
	public Object getParameters() {
		return null;
	}

	@Override
	public IProfile restore(Object aParams) {
		// There are no parameters to store, so the argument is ignored and this instance is
		// returned.
		return this;
	}

	@Override
	public JComponent getCustomizePanel() {
		return null;
	}
}
