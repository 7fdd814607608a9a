package seeme.canvas.renderer;

import java.awt.geom.Point2D;

/**
 * Lays out way points moved with Shift held: the segment from the preceding point keeps a
 * multiple of 45 degrees.
 */
public final class RelationLayoutter {

	private static final double STEP = Math.PI / 4;

	private RelationLayoutter() {
	}

	/**
	 * @return the end moved onto the nearest of the eight 45 degree directions through the start,
	 *         at the distance of its projection onto that direction
	 */
	public static Point2D.Double calculateCorrectEnd(Point2D.Double aStart, Point2D.Double anEnd) {
		double dx = anEnd.x - aStart.x;
		double dy = anEnd.y - aStart.y;
		double angle = Math.round(Math.atan2(dy, dx) / STEP) * STEP;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double length = dx * cos + dy * sin;
		// Rounding keeps axis-parallel results exact (cos and sin of multiples of 90 degrees).
		double x = aStart.x + length * Math.round(cos * 1e9) / 1e9;
		double y = aStart.y + length * Math.round(sin * 1e9) / 1e9;
		return new Point2D.Double(x, y);
	}
}
