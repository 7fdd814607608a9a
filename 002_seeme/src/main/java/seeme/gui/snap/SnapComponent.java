package seeme.gui.snap;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Something a dragged way point can snap to: a point or a ray. It decides whether a pointer
 * position is near enough and where the snapped position lies.
 */
public interface SnapComponent {

	/**
	 * Orders the most attractive component first; snap points come before rays of the same
	 * attraction, and distinct components never compare equal.
	 */
	Comparator<SnapComponent> ATTRACTION_COMPARATOR = new Comparator<SnapComponent>() {
		@Override
		public int compare(SnapComponent a, SnapComponent b) {
			int result = Integer.compare(b.getAttraction(), a.getAttraction());
			if (result == 0) {
				// Comparing b before a puts a SnapPoint ahead of a ray of equal attraction.
				result = Boolean.compare(b instanceof SnapPoint, a instanceof SnapPoint);
			}
			if (result == 0) {
				// The coordinates at parameters 0 and 1 break the remaining ties; for a point both
				// are the point itself, for a ray the start and one unit step along it.
				result = Double.compare(a.getPoint(0).getX(), b.getPoint(0).getX());
			}
			if (result == 0) {
				result = Double.compare(a.getPoint(0).getY(), b.getPoint(0).getY());
			}
			if (result == 0) {
				result = Double.compare(a.getPoint(1).getX(), b.getPoint(1).getX());
			}
			if (result == 0) {
				result = Double.compare(a.getPoint(1).getY(), b.getPoint(1).getY());
			}
			return result;
		}
	};

	/**
	 * @return whether the point lies near enough to snap
	 */
	boolean snap(Point2D aPoint);

	/**
	 * @return the snapped position for the point
	 */
	Point2D getPoint(Point2D aPoint);

	/**
	 * @return the point at the parameter (rays: start plus that many unit steps; points: the
	 *         point itself)
	 */
	Point2D getPoint(double aParameter);

	/**
	 * @return how strongly the component attracts, higher first
	 */
	int getAttraction();
}
