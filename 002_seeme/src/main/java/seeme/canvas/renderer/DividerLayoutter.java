package seeme.canvas.renderer;

import java.awt.geom.Point2D;

/**
 * Lays out the corners of a divider being drawn: dividers run only horizontally and vertically.
 */
public final class DividerLayoutter {

	private DividerLayoutter() {
	}

	/**
	 * @return the end moved onto the horizontal or the vertical through the start, whichever is
	 *         nearer (horizontal when both are equally near)
	 */
	public static Point2D.Double calculateCorrectEnd(Point2D.Double aStart, Point2D.Double anEnd) {
		// Start (0,0), end (10,4) gives (10,0). A tie such as (5,5) gives (5,0).
		if (Math.abs(anEnd.x - aStart.x) >= Math.abs(anEnd.y - aStart.y)) {
			return new Point2D.Double(anEnd.x, aStart.y);
		}
		return new Point2D.Double(aStart.x, anEnd.y);
	}
}
