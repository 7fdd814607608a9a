package seeme.canvas.tools;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Converts between document (model) coordinates and view (pixel) coordinates. A view point is
 * the document point minus the origin, scaled by the zoom: with zoom 2 and origin (100, 50) the
 * document point (110, 60) lands at (20, 20). Lengths (single values) are only scaled.
 */
public class Transformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private double itsZoomX = 1.0;

	private double itsZoomY = 1.0;

	private final Point2D.Double itsOrigin = new Point2D.Double();

	public double getZoom() {
		// Only the horizontal zoom is returned. After setZoom(x, y) with different values, the
		// vertical zoom cannot be read back.
		return itsZoomX;
	}

	public void setZoom(final double aZoom) {
		setZoom(aZoom, aZoom);
	}

	/**
	 * Sets different zooms for the two axes, e.g. to fit an element into a square icon.
	 */
	public void setZoom(final double aZoomX, final double aZoomY) {
		itsZoomX = aZoomX;
		itsZoomY = aZoomY;
	}

	/**
	 * @param anOrigin
	 *            the document point shown at the view's (0, 0)
	 */
	public void setOrigin(final Point2D.Double anOrigin) {
		// The coordinates are copied, so later changes to the caller's point do not move the
		// origin.
		itsOrigin.setLocation(anOrigin);
	}

	public double toView(final double aLength) {
		// Lengths use the horizontal zoom only, vertical lengths as well.
		return aLength * itsZoomX;
	}

	public Point2D.Double toView(final Point2D aPoint) {
		return new Point2D.Double((aPoint.getX() - itsOrigin.x) * itsZoomX, (aPoint.getY() - itsOrigin.y) * itsZoomY);
	}

	/**
	 * @return the rectangle in view coordinates, grown to whole pixels
	 */
	public Rectangle toView(final Rectangle2D aRect) {
		// getBounds grows the result to whole pixels, e.g. x 0.5 with width 1 becomes x 0 with
		// width 2.
		return toView2D(aRect).getBounds();
	}

	public Rectangle2D.Double toView2D(final Rectangle2D aRect) {
		return new Rectangle2D.Double((aRect.getX() - itsOrigin.x) * itsZoomX, (aRect.getY() - itsOrigin.y) * itsZoomY,
				aRect.getWidth() * itsZoomX, aRect.getHeight() * itsZoomY);
	}

	public double toDocument(final double aLength) {
		return aLength / itsZoomX;
	}

	public Point2D.Double toDocument(final Point2D aPoint) {
		// This is the inverse of toView: divide by the zoom, then add the origin. The view point
		// (20, 20) at zoom 2 and origin (100, 50) gives (110, 60). A zoom of 0 gives infinite or
		// NaN coordinates.
		return new Point2D.Double(aPoint.getX() / itsZoomX + itsOrigin.x, aPoint.getY() / itsZoomY + itsOrigin.y);
	}

	public Rectangle2D.Double toDocument(final Rectangle2D aRect) {
		return new Rectangle2D.Double(aRect.getX() / itsZoomX + itsOrigin.x, aRect.getY() / itsZoomY + itsOrigin.y,
				aRect.getWidth() / itsZoomX, aRect.getHeight() / itsZoomY);
	}
}
