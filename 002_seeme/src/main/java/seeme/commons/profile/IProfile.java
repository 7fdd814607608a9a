package seeme.commons.profile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

import javax.swing.JComponent;

import seeme.canvas.tools.Transformation;
import seeme.commons.model.IElement;
import seeme.commons.model.ITextContainer;

/**
 * A rendering profile: the model asks it for each element's stroke, paint, border and text look,
 * whether borders and the selection are painted, and lets it draw decorations before and after
 * each element. Every hook gets the model's default and returns the value to use.
 */
public interface IProfile {

	String getName();

	String getDescription();

	/**
	 * @return the bits of the places where the profile may be used
	 */
	int getType();

	/**
	 * The transformation is passed so the stroke can be adapted to it.
	 */
	Stroke getElementStroke(Stroke aDefaultStroke, Transformation aTransformation, IElement anElement);

	Color getElementBorderColor(Color aDefaultColor, IElement anElement);

	Paint getElementPaint(Paint aDefaultPaint, Transformation aTransformation, IElement anElement);

	boolean isSelectionPainted(IElement anElement);

	boolean isElementBorderPainted(IElement anElement);

	Color getTextColor(Color aDefaultColor, ITextContainer aTextContainer);

	/**
	 * aPt is the default size in points; the method returns the size to use.
	 */
	double getTextSize(double aPt, Transformation aTransformation, ITextContainer aTextContainer);

	Color getSelectionColor(Color aDefaultColor, IElement anElement);

	float getSelectionThickness(float aDefaultThickness, IElement anElement);

	void drawDecoration(Graphics2D aGraphics, IElement anElement, Transformation aTransformation, DecorationStep aStep);

	IProfile createCopy();

	String getTemplateID();

	/**
	 * These parameters, together with getTemplateID, are what IProfileManager.createProfile takes
	 * to rebuild a profile.
	 */
	Object getParameters();

	/**
	 * Use the profile this returns.
	 */
	IProfile restore(Object aParams);

	/**
	 * @return a panel to adjust the profile, or null
	 */
	JComponent getCustomizePanel();
}
