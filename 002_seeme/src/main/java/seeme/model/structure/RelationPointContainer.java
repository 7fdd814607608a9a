package seeme.model.structure;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * The points of a relation in their order: the first anchor point, the way points, the second
 * anchor point.
 */
public class RelationPointContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<RelationPoint> itsPoints = new Vector<RelationPoint>();

	/**
	 * @return the live list of the points
	 */
	public Vector<RelationPoint> getPoints() {
		// Changes to this list change the relation's point order directly.
		return itsPoints;
	}

	/**
	 * @return the point before the given one, or null for the first
	 */
	public RelationPoint getBefore(final RelationPoint aPoint) {
		int i = itsPoints.indexOf(aPoint);
		// Both -1 (point not in the list) and 0 (first point) give null.
		return i > 0 ? itsPoints.get(i - 1) : null;
	}

	/**
	 * @return the point after the given one, or null for the last
	 */
	public RelationPoint getBehind(final RelationPoint aPoint) {
		int i = itsPoints.indexOf(aPoint);
		// A point not in the list, the last point and an empty list all give null.
		return i >= 0 && i < itsPoints.size() - 1 ? itsPoints.get(i + 1) : null;
	}

	void insert(final int anIndex, final RelationPoint aPoint) {
		itsPoints.add(anIndex, aPoint);
	}

	void remove(final RelationPoint aPoint) {
		itsPoints.remove(aPoint);
	}

	void setAll(final List<RelationPoint> aPoints) {
		itsPoints.clear();
		itsPoints.addAll(aPoints);
	}
}
