package seeme.canvas.event;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.apache.log4j.Logger;

import seeme.system.SeeMeContextFactory;

/**
 * Zooms by horizontal drag around the point where the mouse was pressed.
 */
class ZoomingTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(ZoomingTracker.class);

	private Point2D.Double documentZoomFocusPoint;
	private Point2D.Double currentViewCenter;
	private Point2D.Double absDistanceVector;
	private double zoomstep;

	{
		// Base zoom change per drag step, doubled above zoom 1 and doubled again above 2.
		zoomstep = 0.05;

	}

	private Point2D.Double lastDragPoint;
	private MouseEvent lastDragEvent;
	private int dragStepWidth;

	{
		lastDragPoint = null;
		lastDragEvent = null;
		dragStepWidth = 4;
	}

	ZoomingTracker(Controller controller) {
		super(controller);
		LOGGER.debug("created.");
	}

	@Override
	public void mousePressed(IDocMouseEvent e) {

		// do nothing but just stay here till release
		// and remain the current zoom focus point
		documentZoomFocusPoint = e.getPoint();

	}

	@Override
	public void mouseDragged(IDocMouseEvent e) {

		// disable selection for prevent selection of possible
		// extreme distant elements
		e.getModel().deselectAllDividers();

		Point2D.Double newDragPoint = e.getPoint();

		if (lastDragPoint != null) {

			// Screen coordinates are compared because document coordinates shift as the zoom
			// changes.
			int xFromNewPoint = e.getMouseEvent().getXOnScreen();
			int xFromLastPoint = lastDragEvent.getXOnScreen();

			// zoom only after we are dragged more then
			// the dragStepWidth pixel distance
			if (Math.abs(xFromNewPoint - xFromLastPoint) > dragStepWidth) {

				if (xFromNewPoint > xFromLastPoint) {
					// zoom in by zoomstep
					zoomCenteredAtFocusPoint(e, zoomstep);
				} else {
					// zoom out by zoomstep
					zoomCenteredAtFocusPoint(e, -zoomstep);
				}

				lastDragEvent = e.getMouseEvent();
				lastDragPoint = newDragPoint;
			}

		} else {

			lastDragEvent = e.getMouseEvent();
			lastDragPoint = newDragPoint;
		}

	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {

		// ignore position of mouse cursor
		// and reset the zoom focus
		lastDragPoint = null;
		documentZoomFocusPoint = null;
	}

	private void zoomCenteredAtFocusPoint(IDocMouseEvent e, double zoomstep) {

		// get center of view
		// (of the visible part, where the focus point was pressed: near the document's edges the
		// centre last set may lie outside it)
		currentViewCenter = e.getCanvas().getVisibleCenter();

		// get actual zoom level
		double oldzoom = e.getCanvas().getZoom();

		// Step grows with zoom: at zoom 2.5, 0.05 becomes 0.2.
		if (oldzoom > 1.0)
			zoomstep *= 2;

		if (oldzoom > 2.0)
			zoomstep *= 2;

		// setup new absolute zoom level
		double newzoom = oldzoom + zoomstep;

		// don't set zoom levels < 0.1 (zoom out too much)
		if (newzoom >= 0.1) {

			// make canvas disappear
			e.getCanvas().setVisible(false);

			// set view center to the current zoom focus point
			e.getCanvas().setViewCenter(documentZoomFocusPoint);

			// calc absolut distance vector for real zoom
			double extramove = 0.01;
			// Scales the focus-to-center offset by old/new zoom so the focus point keeps its
			// screen place; extramove keeps the divisor positive, e.g. 100*1.0/1.06 ≈ 94.3.
			absDistanceVector = new Point2D.Double(
					(currentViewCenter.x - documentZoomFocusPoint.x) / (newzoom + extramove) * oldzoom,
					(currentViewCenter.y - documentZoomFocusPoint.y) / (newzoom + extramove) * oldzoom);

			// calc move for view center if zoom level can not be applied correctly
			// (maybe because of minimum zoom)
			Point2D.Double notZoomedBackMoveVector = new Point2D.Double(currentViewCenter.x - documentZoomFocusPoint.x,
					currentViewCenter.y - documentZoomFocusPoint.y);

			// apply zoom
			SeeMeContextFactory.getContext().getSeeMeFrame().setZoom(newzoom);
			double currentzoom = e.getCanvas().getZoom();

			e.getCanvas().setVisible(true);

			// zoom unchanged: move back by the unscaled distance
			if (currentzoom == oldzoom) {

				e.getCanvas().moveViewCenter(notZoomedBackMoveVector);

				// append distance if we could zoom to the new level
			} else {
				e.getCanvas().moveViewCenter(absDistanceVector);
			}

		} // is zoomlevel larger 0.1
	}

}
