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

	/**
	 * Fixed at creation; move uses it to find the neighbouring segments.
	 */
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

	/**
	 * Moves the segment across its direction (a vertical one sideways, a horizontal one up or
	 * down); the neighbouring segments keep their ends that meet it.
	 */
	@Override
	public void move(final double aDx, final double aDy) {
		// A horizontal segment ignores dx and a vertical one ignores dy, while a slanted segment
		// takes both. A vertical segment dragged by (10, 30) moves by (10, 0).
		double dx = itsY1 == itsY2 ? 0 : aDx;
		double dy = itsX1 == itsX2 ? 0 : aDy;
		// The neighbours' ends are moved before this segment shifts, because they are matched by
		// exact equality with this segment's current ends, which no longer match after the shift.
		for (DividerSegment s : itsDivider.getDividerSegments()) {
			if (s != this) {
				s.moveEndAt(itsX1, itsY1, dx, dy);
				s.moveEndAt(itsX2, itsY2, dx, dy);
			}
		}
		shift(dx, dy);
	}

	/**
	 * Moves the whole segment.
	 */
	void shift(final double aDx, final double aDy) {
		setPoints(itsX1 + aDx, itsY1 + aDy, itsX2 + aDx, itsY2 + aDy);
	}

	private void moveEndAt(final double aX, final double aY, final double aDx, final double aDy) {
		// At most one end moves per call; if both ends match, only the first one moves.
		if (itsX1 == aX && itsY1 == aY) {
			itsX1 += aDx;
			itsY1 += aDy;
		} else if (itsX2 == aX && itsY2 == aY) {
			itsX2 += aDx;
			itsY2 += aDy;
		}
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
	 * @return the comments of the divider whose nose tip points at this segment (is nearer to it
	 *         than to the divider's other segments, also while the segment is being moved away)
	 */
	public List<CommentContainer> getComments() {
		List<CommentContainer> comments = new ArrayList<CommentContainer>();
		for (CommentContainer c : itsDivider.getComments()) {
			double distance = getLine().ptSegDist(c.getNoseTip());
			boolean nearest = true;
			for (DividerSegment s : itsDivider.getDividerSegments()) {
				// Strict comparison, so a tip equally near two segments is listed for both.
				if (s != this && s.getLine().ptSegDist(c.getNoseTip()) < distance) {
					nearest = false;
				}
			}
			if (nearest) {
				comments.add(c);
			}
		}
		return comments;
	}

	/**
	 * @return true if the point is within the hit distance of the segment
	 */
	public boolean isHit(final Point2D aPoint) {
		// The tolerance is compared with document distances.
		return getLine().ptSegDist(aPoint) <= RelationPoint.HIT_TOLERANCE;
	}
}
