package seeme.model.util;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.Model;

/**
 * Model helpers for the segment line tools.
 */
public final class ModelUtils {

	/** Least distance of a segment line from its parent's edge in document units. */
	private static final double MINIMAL_SEGMENT_DISTANCE = 10;

	private ModelUtils() {
	}

	/**
	 * @return the topmost element of a kind in the set under the point, which would take a
	 *         segment line there, or null
	 */
	public static Element getHitVerticalSegmentLineParent(final Model aModel, final Point2D.Double aPoint,
			final ElementSet aSet) {
		// The point's coordinates go on unchanged; only elements in the set are looked at.
		return aModel.getElementOnTarget(aPoint.x, aPoint.y, aSet);
	}

	/**
	 * A fixed 10, not scaled by the view's zoom or by getRem.
	 */
	public static double getMinimalSegmentDistance() {
		return MINIMAL_SEGMENT_DISTANCE;
	}
}
