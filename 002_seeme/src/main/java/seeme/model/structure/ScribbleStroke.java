package seeme.model.structure;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One freehand line of a scribble: a colour and its points. In a {@link ScribbleContainer} the
 * points are relative to the container (0..1 of its width and height); while drawn they are
 * document coordinates.
 */
public class ScribbleStroke implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Black unless a colour is given.
	 */
	private Color itsColor = Color.BLACK;

	private final List<Point2D.Double> itsPoints = new ArrayList<Point2D.Double>();

	public ScribbleStroke() {
	}

	public ScribbleStroke(final Color aColor) {
		itsColor = aColor;
	}

	public Color getColor() {
		return itsColor;
	}

	public void setColor(final Color aColor) {
		itsColor = aColor;
	}

	public void addPoint(final Point2D.Double aPoint) {
		// A copy is stored, so later changes to the caller's point do not reach the stroke.
		// ScribbleContainer converts these stored points in place.
		itsPoints.add(new Point2D.Double(aPoint.x, aPoint.y));
	}

	/**
	 * @return the live list of the points
	 */
	public List<Point2D.Double> getPoints() {
		return itsPoints;
	}

	public int getNumberOfPoints() {
		return itsPoints.size();
	}
}
