package seeme.model.structure.utils;

import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.GraphicsEnvironment;

/**
 * Geometry helpers of the model and the UI scale unit.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @return the UI scale of the screen: 1 at 96 dpi, 1.5 at 144 dpi (sizes in pixels are
	 *         multiplied by it)
	 */
	public static double getRem() {
		int dpi = 96;
		if (!GraphicsEnvironment.isHeadless()) {
			// Only asked when a screen exists, since the toolkit cannot report a resolution
			// headless; headless counts as 96 dpi, scale 1.0. At 120 dpi the scale is 1.25.
			dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		}
		return dpi / 96.0;
	}

	/**
	 * @return the crossing point of the two segments, or null if they do not cross
	 */
	public static Point2D.Double intersection(final Line2D a, final Line2D b) {
		double d = (a.getX1() - a.getX2()) * (b.getY1() - b.getY2()) - (a.getY1() - a.getY2()) * (b.getX1() - b.getX2());
		// Parallel or collinear segments give null, even when collinear ones overlap.
		if (d == 0) {
			return null;
		}
		double t = ((a.getX1() - b.getX1()) * (b.getY1() - b.getY2()) - (a.getY1() - b.getY1()) * (b.getX1() - b.getX2())) / d;
		double u = -((a.getX1() - a.getX2()) * (a.getY1() - b.getY1()) - (a.getY1() - a.getY2()) * (a.getX1() - b.getX1())) / d;
		// t and u are the positions along a and b from 0 to 1, so touching end points count as
		// crossing. For (0,0)-(2,2) and (0,2)-(2,0), d = -8 and t = 0.5, which gives (1,1).
		if (t < 0 || t > 1 || u < 0 || u > 1) {
			return null;
		}
		return new Point2D.Double(a.getX1() + t * (a.getX2() - a.getX1()), a.getY1() + t * (a.getY2() - a.getY1()));
	}

	/**
	 * @return the point of the segment nearest to the given point
	 */
	public static Point2D.Double nearestPointOnSegment(final Line2D aLine, final Point2D aPoint) {
		double dx = aLine.getX2() - aLine.getX1();
		double dy = aLine.getY2() - aLine.getY1();
		double len = dx * dx + dy * dy;
		// A segment of zero length answers its first point.
		double t = len == 0 ? 0 : ((aPoint.getX() - aLine.getX1()) * dx + (aPoint.getY() - aLine.getY1()) * dy) / len;
		// Clamping keeps the point on the segment. For (0,0)-(10,0) and the point (15,3), t = 1.5
		// becomes 1, which gives (10,0).
		t = Math.max(0, Math.min(1, t));
		return new Point2D.Double(aLine.getX1() + t * dx, aLine.getY1() + t * dy);
	}

	/**
	 * @return the four edges of the rectangle, clockwise from the top edge
	 */
	public static Line2D.Double[] edges(final Rectangle2D aRect) {
		return new Line2D.Double[] { new Line2D.Double(aRect.getMinX(), aRect.getMinY(), aRect.getMaxX(), aRect.getMinY()),
				new Line2D.Double(aRect.getMaxX(), aRect.getMinY(), aRect.getMaxX(), aRect.getMaxY()),
				new Line2D.Double(aRect.getMaxX(), aRect.getMaxY(), aRect.getMinX(), aRect.getMaxY()),
				new Line2D.Double(aRect.getMinX(), aRect.getMaxY(), aRect.getMinX(), aRect.getMinY()) };
	}

	/**
	 * @return the point of the rectangle's outline nearest to the given point
	 */
	public static Point2D.Double nearestPointOnOutline(final Rectangle2D aRect, final Point2D aPoint) {
		Point2D.Double best = null;
		for (Line2D.Double edge : edges(aRect)) {
			Point2D.Double p = nearestPointOnSegment(edge, aPoint);
			// On a tie the earlier edge wins, from the top going clockwise; the result is never
			// null.
			if (best == null || p.distance(aPoint) < best.distance(aPoint)) {
				best = p;
			}
		}
		return best;
	}

	/**
	 * @return true if the inner rectangle lies in the outer one (edges included); unlike
	 *         Rectangle2D.contains this also holds for an inner rectangle without width or height,
	 *         such as a straight relation
	 */
	public static boolean encloses(final Rectangle2D anOuter, final Rectangle2D anInner) {
		return anInner.getMinX() >= anOuter.getMinX() && anInner.getMaxX() <= anOuter.getMaxX()
				&& anInner.getMinY() >= anOuter.getMinY() && anInner.getMaxY() <= anOuter.getMaxY();
	}
}
