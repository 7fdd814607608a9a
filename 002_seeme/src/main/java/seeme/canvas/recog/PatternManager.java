package seeme.canvas.recog;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Recognises the patterns of pen input (bean "patternManager"): for now whether a trace is a tap,
 * i.e. stays within a small range of where it began, or a stroke.
 */
public class PatternManager {

	/**
	 * Document distance a tap may wander from its start.
	 */
	static final double TAP_RANGE = 6;

	/**
	 * @param aTrace the document points of the trace, first the start
	 * @return whether every point lies within the tap range of the start (an empty trace is a tap)
	 */
	public boolean isTap(List<? extends Point2D> aTrace) {
		if (aTrace.isEmpty()) {
			return true;
		}
		Point2D start = aTrace.get(0);
		for (Point2D p : aTrace) {
			// Strictly greater, so a point exactly 6 away still counts. Every point is tested, so
			// a stroke that returns to its start is not a tap.
			if (p.distance(start) > TAP_RANGE) {
				return false;
			}
		}
		return true;
	}
}
