package seeme.canvas.event;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import seeme.canvas.Canvas;
import seeme.model.structure.Model;

/**
 * A mouse event on a view, given in document (model) coordinates, with the view and the model it
 * happened on.
 */
public interface IDocMouseEvent {

	/**
	 * @return the raw event, or null for an event not made by the mouse
	 */
	MouseEvent getMouseEvent();

	/**
	 * The model the event happened on, the one trackers change.
	 */
	Model getModel();

	/**
	 * @return the pointer in document coordinates
	 */
	Point2D.Double getPoint();

	Canvas getCanvas();

	/**
	 * @return the pointer in view (pixel) coordinates of the canvas
	 */
	Point getOriginalPoint();

	/**
	 * Successive quick clicks, as counted by AWT.
	 */
	int getClickCount();

	/**
	 * @return the pointer's document x
	 */
	double getX();

	/**
	 * @return the pointer's document y
	 */
	double getY();

	boolean isAltDown();

	boolean isShiftDown();

	boolean isControlDown();

	boolean isButton1_Left();

	boolean isButton2_Middle();

	boolean isButton3_Right();

	/**
	 * True once consume has been called on this event.
	 */
	boolean isConsumed();

	/**
	 * Marks the event as handled, so it is passed on no further.
	 */
	void consume();
}
