package seeme.commons.model;

import java.awt.Graphics2D;
import java.awt.Shape;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;

/**
 * An element of a model as the API sees it: its kind, its place in the element tree, its
 * geometry in document coordinates, and how it draws itself through a profile.
 */
public interface IElement {

	/**
	 * @return the kind of the element, e.g. "BASICELEMENT" or "RELATION"
	 */
	String getType();

	/**
	 * @return the owning element, or null for the root of the tree
	 */
	IElement getParent();

	/**
	 * Geometry is in document coordinates. Use Transformation.toView to get view coordinates.
	 */
	double getX();

	double getY();

	double getWidth();

	double getHeight();

	/**
	 * Draws the element (and its sub elements) in view coordinates.
	 */
	void draw(Transformation aTransformation, Graphics2D aGraphics, IProfile aProfile);

	/**
	 * @return the outline of the element in view coordinates, or null if it has none
	 */
	Shape getShape(Transformation aTransformation);

	boolean isTransparent();
}
