package seeme.canvas.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import seeme.canvas.layer.LayerComponent;
import seeme.canvas.tools.Transformation;

/**
 * The live trace of the pointer while a freehand gesture is drawn, shown on the feedback layer.
 * Its points are document points; its frame is their bounding box.
 */
public class MouseTrace extends LayerComponent {

	private static final long serialVersionUID = 1L;

	private final List<Point2D.Double> itsPoints = new ArrayList<Point2D.Double>();

	private Color itsCurrentColor = Color.GRAY;

	public void addPoint(Point2D.Double aPoint) {
		synchronized (itsPoints) {
			if (itsPoints.isEmpty()) {
				setFrame(aPoint.x, aPoint.y, 0, 0);
			} else {
				add(aPoint);
			}
			itsPoints.add(new Point2D.Double(aPoint.x, aPoint.y));
		}
	}

	/**
	 * @return a copy of the points drawn so far
	 */
	public List<Point2D.Double> getPoints() {
		synchronized (itsPoints) {
			return new ArrayList<Point2D.Double>(itsPoints);
		}
	}

	public void setCurrentColor(Color aColor) {
		itsCurrentColor = aColor;
	}

	/**
	 * @return the line width in view pixels
	 */
	protected float getLineWidth(Transformation trans) {
		return 1f;
	}

	@Override
	public void paint(Graphics2D g, Transformation trans) {
		List<Point2D.Double> points = getPoints();
		if (points.isEmpty()) {
			return;
		}
		Path2D.Double path = new Path2D.Double();
		Point2D first = trans.toView(points.get(0));
		path.moveTo(first.getX(), first.getY());
		for (Point2D.Double p : points) {
			Point2D v = trans.toView(p);
			path.lineTo(v.getX(), v.getY());
		}
		Stroke stroke = g.getStroke();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(itsCurrentColor);
		g.setStroke(new BasicStroke(getLineWidth(trans), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(path);
		g.setStroke(stroke);
	}

	@Override
	public boolean isPermeable() {
		return true;
	}
}
