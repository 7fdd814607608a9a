package seeme.gui.snap;

import java.awt.geom.Point2D;

/**
 * A half-line from a start point in a direction. A way point snaps onto it (to the nearest
 * point of it) while the pointer is within {@link #SNAP_DISTANCE}; two rays give a snap point
 * where they cross. Rays are immutable and equal when start and direction are.
 */
public final class SnapRay implements SnapComponent {

	/**
	 * Document distance from the ray within which a point snaps onto it.
	 */
	public static final double SNAP_DISTANCE = 5;

	private static final double EPSILON = 1e-9;

	private final double itsStartX;

	private final double itsStartY;

	/**
	 * The unit direction.
	 */
	private final double itsDx;

	private final double itsDy;

	private SnapRay(double aStartX, double aStartY, double aDx, double aDy) {
		double length = Math.hypot(aDx, aDy);
		// A zero direction cannot be made a unit vector; hypot below 1e-9 is refused, e.g.
		// fromPoints with the same point twice.
		if (length < EPSILON) {
			throw new IllegalArgumentException("a ray needs a direction");
		}
		itsStartX = aStartX;
		itsStartY = aStartY;
		// The unit direction makes a parameter a distance: direction (3, 4) becomes (0.6, 0.8),
		// and getPoint(5) lies 5 units from the start.
		itsDx = aDx / length;
		itsDy = aDy / length;
	}

	/**
	 * @param anAngle direction in radians, 0 pointing right, growing towards +y
	 */
	public static SnapRay byAngle(Point2D aStart, double anAngle) {
		return new SnapRay(aStart.getX(), aStart.getY(), Math.cos(anAngle), Math.sin(anAngle));
	}

	/**
	 * @return the ray from the first point through the second
	 */
	public static SnapRay fromPoints(Point2D aStart, Point2D aThrough) {
		return new SnapRay(aStart.getX(), aStart.getY(), aThrough.getX() - aStart.getX(),
				aThrough.getY() - aStart.getY());
	}

	/**
	 * @return the ray turned about its start by the angle
	 */
	public SnapRay rotate(double anAngle) {
		double cos = Math.cos(anAngle);
		double sin = Math.sin(anAngle);
		// Rotating a unit vector keeps its length; the constructor divides by the length again
		// anyway.
		return new SnapRay(itsStartX, itsStartY, itsDx * cos - itsDy * sin, itsDx * sin + itsDy * cos);
	}

	public Point2D getStartPoint() {
		return new Point2D.Double(itsStartX, itsStartY);
	}

	@Override
	public Point2D getPoint(double aParameter) {
		return new Point2D.Double(itsStartX + aParameter * itsDx, itsStartY + aParameter * itsDy);
	}

	/**
	 * @return where the two rays cross, or null if they are parallel or cross behind a start
	 */
	public SnapPoint getSnapPoint(SnapRay anOther) {
		// Cross product of the two directions; near zero means parallel or opposite rays, which
		// have no single crossing.
		double denominator = itsDx * anOther.itsDy - itsDy * anOther.itsDx;
		if (Math.abs(denominator) < EPSILON) {
			return null;
		}
		double ex = anOther.itsStartX - itsStartX;
		double ey = anOther.itsStartY - itsStartY;
		// t and u are the distances along this ray and the other to the crossing, solving start +
		// t*d = otherStart + u*otherD by Cramer's rule.
		double t = (ex * anOther.itsDy - ey * anOther.itsDx) / denominator;
		double u = (ex * itsDy - ey * itsDx) / denominator;
		// A crossing behind either start lies on no ray; the small tolerance still accepts a
		// crossing exactly at a start.
		if (t < -EPSILON || u < -EPSILON) {
			return null;
		}
		return new SnapPoint(itsStartX + t * itsDx, itsStartY + t * itsDy);
	}

	/**
	 * @return the parameter of the ray point nearest to the given point (0 at the start or behind)
	 */
	private double project(Point2D aPoint) {
		// Clamped at 0, so a point behind the start projects onto the start: from (0, 0) along (1,
		// 0), point (-3, 2) gives parameter 0.
		return Math.max(0, (aPoint.getX() - itsStartX) * itsDx + (aPoint.getY() - itsStartY) * itsDy);
	}

	@Override
	public boolean snap(Point2D aPoint) {
		// The distance is to the nearest ray point, not to the infinite line through the ray.
		return getPoint(project(aPoint)).distance(aPoint) <= SNAP_DISTANCE;
	}

	@Override
	public Point2D getPoint(Point2D aPoint) {
		return getPoint(project(aPoint));
	}

	/**
	 * Rays rank below every snap point that attracts at all.
	 */
	@Override
	public int getAttraction() {
		return 0;
	}

	@Override
	public boolean equals(Object anObject) {
		if (!(anObject instanceof SnapRay)) {
			return false;
		}
		SnapRay other = (SnapRay) anObject;
		return itsStartX == other.itsStartX && itsStartY == other.itsStartY && itsDx == other.itsDx
				&& itsDy == other.itsDy;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(itsStartX);
		bits = 31 * bits + Double.doubleToLongBits(itsStartY);
		bits = 31 * bits + Double.doubleToLongBits(itsDx);
		bits = 31 * bits + Double.doubleToLongBits(itsDy);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "SnapRay[(" + itsStartX + ", " + itsStartY + ") -> (" + itsDx + ", " + itsDy + ")]";
	}
}
