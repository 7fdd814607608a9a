package seeme.model.structure;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Set;

import seeme.canvas.tools.Transformation;

/**
 * A modifier attached to its parent: an element modifier sits on the bottom edge of a basic
 * element, a relation modifier on a relation's line, a super modifier on the bottom edge of
 * anything. It is placed by its centre: {@link #move(double, double)} takes the new centre and
 * keeps it on the parent. It is resized from its centre.
 */
public class Modifier extends Element {

	private static final long serialVersionUID = 1L;

	/** Least distance of an element modifier's centre from its parent's sides. */
	private static final double INSET = 10;

	/**
	 * @param aType
	 *            ELEMENTMODIFIER, RELATIONMODIFIER or SUPERMODIFIER
	 */
	public Modifier(final Model aModel, final String aType) {
		super(aModel, aType);
	}

	/**
	 * Puts the centre at the point nearest to the given one where the modifier can sit on its
	 * parent.
	 */
	@Override
	public void move(final double aCenterX, final double aCenterY) {
		// The new centre is first pulled onto the parent, then the box is shifted by the gap
		// between that centre and the current one. For example, x 0 and width 20 give a centre of
		// 10, so a target of 15 shifts the box by 5.
		Point2D.Double c = constrain(new Point2D.Double(aCenterX, aCenterY));
		shift(c.x - (getX() + getWidth() / 2), c.y - (getY() + getHeight() / 2));
	}

	@Override
	public void moveFast(final double aCenterX, final double aCenterY, final Set<Element> aSelected,
			final Set<Element> aNotSelected) {
		// The selection sets are ignored; a fast move is kept on the parent just like a normal
		// move.
		move(aCenterX, aCenterY);
	}

	private Point2D.Double constrain(final Point2D.Double aCenter) {
		Element parent = getParent();
		if (parent instanceof Relation) {
			return ((Relation) parent).getNearestPoint(aCenter);
		}
		// Without a parent, or on a canvas connector, the given centre is used unchanged.
		if (parent == null || ElementTypes.isCanvasConnector(parent)) {
			return aCenter;
		}
		Rectangle2D.Double b = parent.getBounds();
		// The centre stays at least INSET from either side and sits on the bottom edge. A parent
		// spanning 0 to 100 allows centres from 10 to 90; one narrower than 20 pins it at minX +
		// 10.
		double x = Math.max(b.getMinX() + INSET, Math.min(aCenter.x, b.getMaxX() - INSET));
		return new Point2D.Double(x, b.getMaxY());
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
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
