package seeme.model.structure;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import seeme.canvas.tools.Transformation;

/**
 * A small circle on a relation (its sub element) on which other relations can end, so that a
 * relation can be about a relation.
 */
public class Specificator extends Element {

	private static final long serialVersionUID = 1L;

	/** Diameter in document units. */
	public static final double SIZE = 10;

	public Specificator(final Model aModel) {
		super(aModel, ElementTypes.SPECIFICATOR);
		// Width and height are equal, so the ellipse drawn below is a circle.
		setWidth(SIZE);
		setHeight(SIZE);
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
		return new Ellipse2D.Double(v.x, v.y, v.width, v.height);
	}

	@Override
	protected boolean canBeAnchored() {
		// Lets other relations end on this circle.
		return true;
	}
}
