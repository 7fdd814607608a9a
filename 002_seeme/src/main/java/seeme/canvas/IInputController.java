package seeme.canvas;

import seeme.canvas.event.DocKeyEvent;
import seeme.canvas.event.IDocMouseEvent;

/**
 * Takes the input of a view in document coordinates: the canvas layers and, last, the
 * controller with its current tracker.
 */
public interface IInputController {

	/**
	 * Breaks off the gesture in progress.
	 */
	void abort();

	/**
	 * The delete key was pressed on the view.
	 */
	void delete(DocKeyEvent event);

	/**
	 * Each mouse method takes the view's event in document coordinates, after the canvas layers
	 * had it.
	 */
	void mouseClicked(IDocMouseEvent event);

	void mouseDragged(IDocMouseEvent event);

	void mouseEntered(IDocMouseEvent event);

	void mouseExited(IDocMouseEvent event);

	void mouseMoved(IDocMouseEvent event);

	void mousePressed(IDocMouseEvent event);

	void mouseReleased(IDocMouseEvent event);

	void mouseWheelMoved(IDocMouseEvent event);
}
