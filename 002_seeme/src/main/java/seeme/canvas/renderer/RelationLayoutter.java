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
		// Angles round to the nearest 45 degrees: dx 5, dy 3 is about 31 degrees and becomes 45.
		double angle = Math.round(Math.atan2(dy, dx) / STEP) * STEP;
		// The direction as whole steps (-1, 0, 1) keeps the result exact.
		long ix = Math.round(Math.cos(angle));
		long iy = Math.round(Math.sin(angle));
		// The end is projected onto the direction. For (5,3) on the diagonal k = (5+3)/2 = 4,
		// giving start + (4,4). The divisor is 1 or 2, never 0. An end equal to the start yields
		// the start.
		double k = (dx * ix + dy * iy) / (ix * ix + iy * iy);
		double x = aStart.x + k * ix;
		double y = aStart.y + k * iy;
		return new Point2D.Double(x, y);
	}
}
