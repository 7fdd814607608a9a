package seeme.gui.snap;

import java.awt.geom.Point2D;

/**
 * A point a way point snaps to while the pointer is within half its range. Its attraction ranks
 * it against other snap points; one with attraction 0 is never snapped to.
 */
public class SnapPoint extends Point2D implements SnapComponent {

	private final double itsX;

	private final double itsY;

	private double itsRange;

	private int itsAttraction;

	public SnapPoint(double aX, double aY) {
		itsX = aX;
		itsY = aY;
	}

	@Override
	public double getX() {
		return itsX;
	}

	@Override
	public double getY() {
		return itsY;
	}

	/**
	 * A snap point keeps its place.
	 */
	@Override
	public void setLocation(double aX, double aY) {
		throw new UnsupportedOperationException("a snap point does not move");
	}

	/**
	 * @return the diameter of the area the point attracts from
	 */
	public double getRange() {
		return itsRange;
	}

	public void setRange(double aRange) {
		itsRange = aRange;
	}

	@Override
	public int getAttraction() {
		return itsAttraction;
	}

	public void setAttraction(int anAttraction) {
		itsAttraction = anAttraction;
	}

	/**
	 * @return whether the other point lies within this one's area and ranks below it; of two
	 *         equally attractive points the one further left (then further up) absorbs
	 */
	public boolean absorbs(SnapPoint anOther) {
		// A point never absorbs itself, and only this point's range decides: with range 10 the
		// other must lie within distance 5.
		if (anOther == this || distance(anOther) > itsRange / 2) {
			return false;
		}
		if (itsAttraction != anOther.itsAttraction) {
			return itsAttraction > anOther.itsAttraction;
		}
		// The tie rule makes absorption one-way: of two equal points 3 apart with range 10, only
		// the one with smaller x (or equal x, smaller y) absorbs.
		return itsX < anOther.itsX || (itsX == anOther.itsX && itsY < anOther.itsY);
	}

	@Override
	public boolean snap(Point2D aPoint) {
		// Range is a diameter, so range 10 snaps within distance 5; attraction 0 or below never
		// snaps.
		return itsAttraction > 0 && distance(aPoint) <= itsRange / 2;
	}

	@Override
	public Point2D getPoint(Point2D aPoint) {
		// A new object each time, so a caller can change it without moving this point.
		return new Point2D.Double(itsX, itsY);
	}

	@Override
	public Point2D getPoint(double aParameter) {
		return new Point2D.Double(itsX, itsY);
	}

	@Override
	public String toString() {
		return "SnapPoint[" + itsX + ", " + itsY + ", attraction " + itsAttraction + "]";
	}
}
