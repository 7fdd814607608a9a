/*
 * Base class for canvas mouse and key trackers: every handler except mousePressed and mouseDragged
 * only logs the event or does nothing, so subclasses override just what they handle. A press
 * stores its point and clears dragToleranceExceeded; later drags set that flag once they pass
 * dragTolerance, but only if the press point was recorded, so overrides of mousePressed must call
 * super for the check to work. autoScroll moves the canvas view when the pointer reaches an edge
 * of the visible area, and, if the current tracker is a SelectTracker, keeps its selection
 * rectangle on the pointer.
 */
package seeme.canvas.event;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import seeme.canvas.Canvas;
import seeme.commons.model.IModel;
import seeme.commons.model.message.IMessageFactory;
import seeme.system.SeeMeContextFactory;

/**
 * The tracker interface responsible for mouse and keyboard - actions 
 */
public abstract class Tracker {

	private static final Logger LOGGER = Logger.getLogger(Tracker.class);
	
	protected static final boolean SUPPORT_AUTOSCROLL = true;

	private Controller itsController;
	/**
	 * Stays null until this class's mousePressed runs; mouseDragged skips the tolerance check
	 * while it is null.
	 */
	protected Point2D.Double mousePressedPoint;
	
	protected Tracker(Controller aController) {
		itsController = aController;
	}

	public void mouseClicked(IDocMouseEvent e) {
		LOGGER.debug("ignore: " + e);
	}
	
	protected boolean dragToleranceExceeded = false;
	
	/**
	 * The check is strict: a press at (0,0) dragged to (18,24) is exactly 30 away and does not
	 * exceed it, while (20,25) is about 32.0 away and sets the flag.
	 */
	int dragTolerance = 30;
	
	protected static final double STEP = 25;
	
	public void mousePressed(IDocMouseEvent e) {
		mousePressedPoint = e.getPoint();
		dragToleranceExceeded = false;
		LOGGER.debug("ignore: " + e);
	}
	
	public void mouseReleased(IDocMouseEvent e) {
		LOGGER.debug("ignore: " + e);
	}
	
	public void mouseDragged(IDocMouseEvent e) {
		if (mousePressedPoint != null) {
			Point2D.Double p2 = e.getPoint();
			
			double distance = p2.distance(mousePressedPoint);
			if (distance > dragTolerance) {
				dragToleranceExceeded = true;
			}
		}
		LOGGER.debug("ignore: " + e);
	}
	
	public void mouseMoved(IDocMouseEvent e) {
		LOGGER.debug("ignore: " + e);
	}
	
	public void mouseEntered(IDocMouseEvent e) {
		
	}

	public void mouseExited(IDocMouseEvent e) {
		// nop
	}

	public void keyPressed(ActionEvent e, int key) {
		LOGGER.debug("ignore: arrowKeyPressed");
	}

	public void keyReleased(int key) {
		LOGGER.debug("ignore: arrowKeyReleased");
	}
	
	/**
	 * Show Snap Bar-CrossLine-Tracker (SB, SBCT)
	 * (default: true)
	 */
	public boolean showSBCLT = true;
	
	protected void autoScroll(IDocMouseEvent event) {		
		// A click count of -1 marks a call made for an arrow key; such calls test the event point
		// against the visible rectangle, while mouse calls test the live screen pointer position.
		boolean activatedByArrowKey = event.getClickCount() == -1;
		
		if (event.getMouseEvent() == null
				&& event.getMouseEvent() == null
				&& !(event instanceof MoveTracker.FakeIDocMouseEvent)) {
			
			// no event available
			return;
		}
		
		// get current canvas view
		Canvas view = event.getCanvas();
		if (view == null) {
			return;
		}

		if (!(view.supportsAutoScroll())) {
			return;
		}

		// working values
		Rectangle visRec = view.getVisibleRect();
		Point2D.Double deltaP = new Point2D.Double();
		Point eventP = event.getOriginalPoint();
		
		GridController gc = this.getGridController();

		// negative step: one grid unit, or the default step adjusted to the zoom
		int step = (int) (gc.isGridActive() ? -gc.getGrid() : -STEP / view.getZoom());

		// With the grid on, step is minus one grid unit; otherwise, at zoom 2, -25 / 2 = -12.5 is
		// cast to -12. Left and top edges add step and right and bottom edges subtract it, so the
		// view centre moves towards the edge that was reached.
		boolean moved = false;
		// For arrow-key calls the rectangle bounds are divided by the zoom before the comparison;
		// for mouse calls the divisor is 1 and leaves them unchanged.
		double zoomRepairForArrowKeys = activatedByArrowKey ? view.getZoom() : 1;
		Robot mouseMoveRobot = null;
		try {
			mouseMoveRobot = new Robot();
		} catch (AWTException e1) {
			e1.printStackTrace();
		}

		// The visible rectangle's origin is converted to screen coordinates so it can be compared
		// with MouseInfo, which reports the pointer on the screen.
		Point visRecRootOnScreen = new Point(visRec.getLocation());
		SwingUtilities.convertPointToScreen(visRecRootOnScreen, view);

		Integer mouseXNew = null;
		Integer mouseYNew = null;
		
		// A coordinate of -1 skips the horizontal test.
		if (eventP.x != -1) {

			if (activatedByArrowKey) {
				if (eventP.x <= visRec.getMinX() / zoomRepairForArrowKeys) {
					deltaP.x += step;
					moved = true;

					if (!activatedByArrowKey)
					{
						mouseXNew = (int) visRecRootOnScreen.getX();
						mouseYNew = event.getMouseEvent().getYOnScreen();
					}
				} else if (eventP.x >= visRec.getMaxX() / zoomRepairForArrowKeys) {
					deltaP.x -= step;
					moved = true;
				}
			}
			else
			{
				if (MouseInfo.getPointerInfo().getLocation().getX() <= 
						visRecRootOnScreen.getX() / zoomRepairForArrowKeys
								)
				{
					deltaP.x += step;
					moved = true;
						mouseXNew = (int) visRecRootOnScreen.getX();
						mouseYNew = event.getMouseEvent().getYOnScreen();
				}
				else
				if (MouseInfo.getPointerInfo().getLocation().getX() >= 
								visRecRootOnScreen.getX() + visRec.getWidth() / zoomRepairForArrowKeys
								)
				{
					deltaP.x -= step;
					moved = true;
						mouseXNew = (int) (visRecRootOnScreen.getX() + visRec.getWidth());
						mouseYNew = event.getMouseEvent().getYOnScreen();
				}
			}
		}
		
		// The vertical test mirrors the horizontal one: the top edge gives a negative delta and
		// the bottom edge a positive one.
		if (eventP.y != -1) {
			if (activatedByArrowKey) {

				if (eventP.y <= visRec.getMinY() / zoomRepairForArrowKeys) {
					deltaP.y += step;
					moved = true;

				} else if (eventP.y >= visRec.getMaxY() / zoomRepairForArrowKeys) {
					deltaP.y -= step;
					moved = true;
				}
			}
			else
			{
				if (MouseInfo.getPointerInfo().getLocation().getY() <= 
						visRecRootOnScreen.getY()   / zoomRepairForArrowKeys
								)
				{
					deltaP.y += step;
					moved = true;
						mouseXNew = mouseXNew == null ? event.getMouseEvent().getXOnScreen() : mouseXNew;
						mouseYNew = (int) visRecRootOnScreen.getY();
				}
				else
				if (MouseInfo.getPointerInfo().getLocation().getY() >= 
						visRecRootOnScreen.getY() + visRec.getHeight() / zoomRepairForArrowKeys
								)
				{
					deltaP.y -= step;
					moved = true;
						mouseXNew = mouseXNew == null ? event.getMouseEvent().getXOnScreen() : mouseXNew;
						mouseYNew = (int) (visRecRootOnScreen.getY() + visRec.getHeight());
				}
			}
		}
		
		if (moved) {
			view.moveViewCenter(deltaP);

			// on scrolling the selection rectangle has to follow the pointer
			if (SeeMeContextFactory.getContext().getController().getCurrentTracker() instanceof SelectTracker) {
				Point tmp = MouseInfo.getPointerInfo().getLocation();
				 
				SwingUtilities.convertPointFromScreen(tmp, event.getCanvas());
				
				SelectTracker.rectFeedback.setSecondCorner(new Point2D.Double(tmp.getX()/view.getZoom(), tmp.getY()/view.getZoom()));
			}
		}
	}

	public void destroy() {
		// nop
	}

	public void abort() {
		// nop
	}

	/**
	 * Returns false by default; subclasses may override it.
	 */
	public boolean isHardLocked() {
		return false;
	}
	
	/**
	 * 
	 * @return the gridController, which implements the granularity
	 */
	protected GridController getGridController() {
		return getController().getGridController();
	}

	/**
	 * Returns the <code> MessageFactory </code> of a given Model 
	 * @param aModel
	 * 
	 * @return <code> MessageFactory </code> of a given Model 
	 */
	protected IMessageFactory getMessageFactory(IModel aModel) {
		return aModel.getMessageFactory();
	}

	protected Controller getController() {
		// A tracker built with a null controller falls back to the context's controller on first
		// use and keeps it afterwards.
		if (itsController == null)
			itsController = SeeMeContextFactory.getContext().getController();
		return itsController;
	}

}
