package seeme.model.structure;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import seeme.model.structure.positionable.Positionable;

/**
 * One straight piece of a {@link Divider}, from (x1, y1) to (x2, y2).
 */
public class DividerSegment implements Serializable, Positionable {

	private static final long serialVersionUID = 1L;

	private final Divider itsDivider;

	private double itsX1;

	private double itsY1;

	private double itsX2;

	private double itsY2;

	public DividerSegment(final Divider aDivider, final double aX1, final double aY1, final double aX2, final double aY2) {
		itsDivider = aDivider;
		setPoints(aX1, aY1, aX2, aY2);
	}

	public Divider getDivider() {
		return itsDivider;
	}

	public double getX1() {
		return itsX1;
	}

	public double getY1() {
		return itsY1;
	}

	public double getX2() {
		return itsX2;
	}

	public double getY2() {
		return itsY2;
	}

	/**
	 * @return the start x
	 */
	public double getX() {
		return itsX1;
	}

	/**
	 * @return the start y
	 */
	public double getY() {
		return itsY1;
	}

	public void setPoints(final double aX1, final double aY1, final double aX2, final double aY2) {
		itsX1 = aX1;
		itsY1 = aY1;
		itsX2 = aX2;
		itsY2 = aY2;
	}

	public boolean isVertical() {
		return itsX1 == itsX2;
	}

	public Line2D.Double getLine() {
		return new Line2D.Double(itsX1, itsY1, itsX2, itsY2);
	}

	public Positionable getPositionable() {
		return this;
	}

	@Override
	public void move(final double aDx, final double aDy) {
		setPoints(itsX1 + aDx, itsY1 + aDy, itsX2 + aDx, itsY2 + aDy);
	}

	@Override
	public double[] getXTuple() {
		return new double[] { Math.min(itsX1, itsX2), Math.max(itsX1, itsX2) };
	}

	@Override
	public double[] getYTuple() {
		return new double[] { Math.min(itsY1, itsY2), Math.max(itsY1, itsY2) };
	}

	/**
	 * @return the comments of the divider whose nose tip lies on this segment
	 */
	public List<CommentContainer> getComments() {
		List<CommentContainer> comments = new ArrayList<CommentContainer>();
		for (CommentContainer c : itsDivider.getComments()) {
			if (getLine().ptSegDist(c.getNoseTip()) <= 1) {
				comments.add(c);
			}
		}
		return comments;
	}

	/**
	 * @return true if the point is within the hit distance of the segment
	 */
	public boolean isHit(final Point2D aPoint) {
		return getLine().ptSegDist(aPoint) <= RelationPoint.HIT_TOLERANCE;
	}
}
