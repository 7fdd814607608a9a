package seeme.canvas.event;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import seeme.canvas.Canvas;
import seeme.model.structure.Model;

/**
 * An AWT mouse event on a view, seen in document coordinates. The document point is worked out
 * from the raw event on every call, so a tracker that snaps the raw event to the grid
 * (GridController.griddifyMouseEvent) sees the snapped point afterwards.
 */
public class DocMouseEvent implements IDocMouseEvent {

	private final MouseEvent itsMouseEvent;

	private final Canvas itsCanvas;

	private final Model itsModel;

	/**
	 * Local to this wrapper: consume does not mark the wrapped AWT event.
	 */
	private boolean itsConsumed;

	public DocMouseEvent(MouseEvent aMouseEvent, Canvas aCanvas, Model aModel) {
		itsMouseEvent = aMouseEvent;
		itsCanvas = aCanvas;
		itsModel = aModel;
	}

	/**
	 * Makes an event at a view point that no button caused, e.g. to place a dialog there.
	 * 
	 * @param x view x on the canvas
	 * @param y view y on the canvas
	 */
	public static IDocMouseEvent createDummyDME(int x, int y, Canvas aCanvas, Model aModel) {
		// No modifier keys, click count 1 and no button, so all three button tests answer false.
		MouseEvent e = new MouseEvent(aCanvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1,
				false, MouseEvent.NOBUTTON);
		return new DocMouseEvent(e, aCanvas, aModel);
	}

	@Override
	public MouseEvent getMouseEvent() {
		return itsMouseEvent;
	}

	@Override
	public Model getModel() {
		return itsModel;
	}

	@Override
	public Point2D.Double getPoint() {
		// Converted on every call through the canvas transformation as it is now. A changed zoom
		// or pan, or a snapped raw event, shows in later calls.
		return itsCanvas.getTransformation().toDocument(itsMouseEvent.getPoint());
	}

	@Override
	public Canvas getCanvas() {
		return itsCanvas;
	}

	@Override
	public Point getOriginalPoint() {
		return itsMouseEvent.getPoint();
	}

	@Override
	public int getClickCount() {
		return itsMouseEvent.getClickCount();
	}

	@Override
	public double getX() {
		return getPoint().getX();
	}

	@Override
	public double getY() {
		return getPoint().getY();
	}

	@Override
	public boolean isAltDown() {
		return itsMouseEvent.isAltDown();
	}

	@Override
	public boolean isShiftDown() {
		return itsMouseEvent.isShiftDown();
	}

	@Override
	public boolean isControlDown() {
		return itsMouseEvent.isControlDown();
	}

	@Override
	public boolean isButton1_Left() {
		return SwingUtilities.isLeftMouseButton(itsMouseEvent);
	}

	@Override
	public boolean isButton2_Middle() {
		return SwingUtilities.isMiddleMouseButton(itsMouseEvent);
	}

	@Override
	public boolean isButton3_Right() {
		return SwingUtilities.isRightMouseButton(itsMouseEvent);
	}

	@Override
	public boolean isConsumed() {
		return itsConsumed;
	}

	@Override
	public void consume() {
		itsConsumed = true;
	}

	@Override
	public String toString() {
		// Calls getPoint, so it needs the canvas transformation as well.
		return "DocMouseEvent[" + getPoint() + ", " + itsMouseEvent + "]";
	}
}
