package seeme.canvas;

import java.awt.event.MouseEvent;

/**
 * A filter the {@link LayerManager} may run the drag events of a gesture through, e.g. to smooth
 * a pen's trace; it is told once per gesture that a continuous drag has started.
 */
public interface MouseFilter {

	/**
	 * @param e the raw drag event
	 * @param aPressed whether the event is a press rather than a drag
	 * @return the event to pass on (the same or a replacement)
	 */
	MouseEvent filterEvent(MouseEvent e, boolean aPressed);

	/**
	 * @return whether a continuous drag is in progress
	 */
	boolean isContinuousDrag();

	/**
	 * A drag gesture has started at the given event.
	 */
	void startContinuousDrag(MouseEvent e, LayerManager aLayerManager);
}
