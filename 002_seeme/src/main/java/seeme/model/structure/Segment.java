package seeme.model.structure;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;

/**
 * A segment line: a horizontal line across its parent at a distance from the parent's top edge,
 * dividing the parent into parts. Its place follows the parent.
 */
public class Segment extends Element {

	private static final long serialVersionUID = 1L;

	private double itsDistance;

	public Segment(final Model aModel, final double aDistance) {
		this(aModel, ElementTypes.SEGMENTLINE, aDistance);
	}

	protected Segment(final Model aModel, final String aType, final double aDistance) {
		super(aModel, aType);
		itsDistance = aDistance;
	}

	/**
	 * @return the distance from the parent's top (or, for a vertical segment, left) edge
	 */
	public double getDistance() {
		return itsDistance;
	}

	public void setDistance(final double aDistance) {
		itsDistance = aDistance;
	}

	@Override
	public double getX() {
		// Without a parent the line lies at x 0 with width 0, and y is the distance itself.
		return getParent() == null ? 0 : getParent().getX();
	}

	@Override
	public double getY() {
		// Example: parent y 50, distance 20 gives a line at y 70.
		return getParent() == null ? itsDistance : getParent().getY() + itsDistance;
	}

	@Override
	public double getWidth() {
		return getParent() == null ? 0 : getParent().getWidth();
	}

	@Override
	public double getHeight() {
		return 0;
	}

	/**
	 * Moving changes nothing here; the distance stays relative to the parent, so the line moves
	 * only with it.
	 */
	@Override
	protected void shift(final double aDx, final double aDy) {
		// the line's place follows its parent
	}

	/**
	 * @return the line in document coordinates
	 */
	public Line2D.Double getLine() {
		// Height 0 makes the line horizontal. VerticalSegment uses this same method with width 0
		// instead.
		return new Line2D.Double(getX(), getY(), getX() + getWidth(), getY() + getHeight());
	}

	@Override
	public boolean contains(final double aX, final double aY) {
		// Measured to the segment, not the infinite line, with the same tolerance as relation
		// points.
		return getLine().ptSegDist(aX, aY) <= RelationPoint.HIT_TOLERANCE;
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Line2D.Double line = getLine();
		return new Line2D.Double(aTransformation.toView(line.getP1()), aTransformation.toView(line.getP2()));
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		aGraphics.setStroke(aProfile.getElementStroke(defaultStroke(aTransformation), aTransformation, this));
		aGraphics.setColor(aProfile.getElementBorderColor(getBorderColor(), this));
		aGraphics.draw(getShape(aTransformation));
	}
}
