package seeme.model.structure;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import seeme.canvas.tools.Transformation;

/**
 * A free-standing modifier, not attached to any element; dropped near an element's bottom edge
 * or on a relation it becomes a {@link Modifier} of it. It moves by distances like other
 * elements.
 */
public class BasicModifier extends Element {

	private static final long serialVersionUID = 1L;

	public BasicModifier(final Model aModel) {
		super(aModel, ElementTypes.BASICMODIFIER);
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
		// Arc width and height both equal the height, so the short ends become half circles: a 60
		// by 30 box has 30-wide arcs and looks like a pill.
		return new RoundRectangle2D.Double(v.x, v.y, v.width, v.height, v.height, v.height);
	}

	@Override
	protected boolean isResizeable() {
		return true;
	}

	@Override
	protected boolean canBeAnchored() {
		return true;
	}
}
