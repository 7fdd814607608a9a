package seeme.canvas.event;

import java.awt.geom.Point2D;

import org.apache.log4j.Logger;

import seeme.system.SeeMeContextFactory;

/**
 * The PanningTracker implements the necessary functionality for panning the
 * document at mouse drag events.
 */
class PanningTracker extends Tracker {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(PanningTracker.class);

    /**
     * True if locked.
     */
    boolean itsLocked;

    /**
     * The last point.
     */
    private Point2D.Double lastPoint;

    /**
     * A new point.
     */
    private Point2D.Double newPoint;

    /**
     * Constructor of the PanningTracker.
     * 
     * @param aController
     *            The controller instance used.
     * @param aLocked
     *            True if the PanningTracker is locked.
     */
    PanningTracker(Controller aController, boolean aLocked) {
        // A locked tracker stays active after release; an unlocked one hands back to the select
        // action.
        super(aController);

        itsLocked = aLocked;

        LOGGER.debug("created.");
    }

    /**
     * Called when the mouse was pressed.
     * 
     * @param e
     *            the mouse event.
     */
    @Override
    public void mousePressed(IDocMouseEvent e) {
        // The drag uses the point from the press as its reference.
        lastPoint = e.getPoint();
    }

    /**
     * Called when the mouse was dragged.
     * 
     * @param e
     *            the mouse event.
     */
    @Override
    public void mouseDragged(IDocMouseEvent e) {
        e.getModel().deselectAllDividers();

        newPoint = e.getPoint();

        if (lastPoint != null) {
            // The vector points from the cursor back to the last point, because moving the view
            // centre the opposite way makes the content follow the mouse.
            final Point2D.Double moveVector = new Point2D.Double(lastPoint.x - newPoint.x, lastPoint.y
                    - newPoint.y);

            // This works out to the old lastPoint again, so each delta is taken from the press
            // point and not from the previous event.
            lastPoint.setLocation(new Point2D.Double(newPoint.getX() + moveVector.getX(), newPoint
                    .getY()
                    + moveVector.getY()));

            e.getCanvas().moveViewCenter(moveVector);
        } else
            lastPoint = e.getPoint();
    }

    /**
     * Called when the mouse was released.
     * 
     * @param e
     *            the mouse event.
     */
    @Override
    public void mouseReleased(IDocMouseEvent e) {
        // Unless locked, return to the select action.
        if (!itsLocked) {
            // Panning ends.
            SeeMeContextFactory.getContext().getSeeMeController().currentAction("action.Select", true);
        }
    }

}
