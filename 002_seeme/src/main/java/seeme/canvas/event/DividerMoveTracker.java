/*
 * Drags a set of dividers and hands control back to the tracker that was active before. Each drag
 * computes the grid-snapped offset still to apply, moves every divider along the axes its kind
 * allows, and shifts the attached comments by the same amount. On release, the positions of all
 * divider segments in the model are sent in one message and an undo step is created.
 */
package seeme.canvas.event;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.commons.message.IMessage;
import seeme.gui.SeeMeActions;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.system.SeeMeContextFactory;

/**
 * This Tracker moves the given dividers together with their attached comments.
 */
class DividerMoveTracker extends Tracker {
    private static final Logger LOGGER = Logger.getLogger(DividerMoveTracker.class);
    private final Tracker previousTracker;
    private final List<Divider> dividerList;
    private final Point2D.Double startPoint;
    /**
     * Total offset applied so far; subtracting it from the pointer's distance to the start leaves
     * only the part still to apply.
     */
    private final Point2D.Double movedUntilNow;

    DividerMoveTracker(Controller controller, Tracker t, List<Divider> div, IDocMouseEvent e) {
        super(controller);
        previousTracker = t;
        getGridController().griddifyMouseEvent(e.getMouseEvent());
        // Read after snapping, so offsets are measured from a grid position.
        startPoint = e.getPoint();
        movedUntilNow = new Point2D.Double();
        dividerList = div;
        LOGGER.debug("created.");
    }

    @Override
    public void mouseReleased(IDocMouseEvent e) {
        getController().setCanvasCursor(Cursor.DEFAULT_CURSOR);

        ArrayList<Double> x1Pos = new ArrayList<>();
        ArrayList<Double> y1Pos = new ArrayList<>();
        ArrayList<Double> x2Pos = new ArrayList<>();
        ArrayList<Double> y2Pos = new ArrayList<>();

        // Every divider in the model is collected, not just the moved ones, and the four lists
        // stay index-aligned with one entry per segment in model order.
        for (Divider div : e.getModel().getDividerList()) {
            //Perform a divider segment move message
            for (DividerSegment divSeg : div.getDividerSegments()) {
                x1Pos.add(divSeg.getX1());
                y1Pos.add(divSeg.getY1());
                x2Pos.add(divSeg.getX2());
                y2Pos.add(divSeg.getY2());
            }
        }

        IMessage message = getMessageFactory(e.getModel()).createSetDividerSegmentsPositionMessage(e.getModel(), x1Pos, y1Pos, x2Pos, y2Pos);
        // Here the message is marked finished before it is processed.
        message.setFinished(true);
        e.getModel().getMessageController().process(message);
        SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());

        // The delete action is enabled again while any divider remains selected.
        if (e.getModel().isAnyDividerSelected()) {
            SeeMeActions.getSeeMeAction("action.Delete").setEnabled(true);
        }

        getController().setCurrentTracker(previousTracker);
    }

    @Override
    public void mouseDragged(IDocMouseEvent e) {
        autoScroll(e);
        Point2D.Double newPoint = e.getPoint();
        // Example: start x 100, already moved 20, pointer at 135 gives 15 still to apply before
        // snapping.
        double x = newPoint.x - (startPoint.x + movedUntilNow.x);
        double y = newPoint.y - (startPoint.y + movedUntilNow.y);
        java.awt.geom.Point2D.Double moveByVector = new java.awt.geom.Point2D.Double(x, y);

        java.awt.Rectangle gridBounds = null;
        // The union of the dividers' integer bounds is snapped as one rectangle, so every divider
        // gets the same vector and their spacing is kept.
        for (Divider div : dividerList) {
            Rectangle2D.Double newBounds = new Rectangle2D.Double(div.getBounds().getX(), div.getBounds().getY(),
                    div.getBounds().getWidth(), div.getBounds().getHeight());
            if (gridBounds == null) {
                gridBounds = newBounds.getBounds();
            } else {
                gridBounds = gridBounds.union(newBounds.getBounds());
            }
        }
        // moveByVector is read after this call, so whatever snapping is applied to it is what gets
        // accumulated and moved.
        getGridController().griddifyRectangle(gridBounds, moveByVector);
        movedUntilNow.x += moveByVector.x;
        movedUntilNow.y += moveByVector.y;

        for (Divider div : dividerList) {
            double xBefore = div.getBounds().getX();
            double yBefore = div.getBounds().getY();
            // Vertical swimlanes move only along x and horizontal ones only along y; every other
            // divider moves freely.
            if (div.isVertSwimlane()) {
                div.getPositionable().move(moveByVector.getX(), 0);
            } else if (div.isHorizSwimlane()) {
                div.getPositionable().move(0, moveByVector.getY());
            } else {
                div.getPositionable().move(moveByVector.getX(), moveByVector.getY());
            }
            // Taken from the bounds rather than from moveByVector, because a swimlane drops one
            // axis and its comments must move only as far as it did.
            double movedX = div.getBounds().getX() - xBefore;
            double movedY = div.getBounds().getY() - yBefore;
            // Attached comments move as far as the divider did, nose tip included, so their
            // pointer stays on the divider.
            for (Element ele : div.getComments()) {
                if (ElementTypes.isComment(ele)) {
                    ele.move(movedX, movedY);
                    java.awt.geom.Point2D.Double temp_pt = ((CommentContainer) ele).getNoseTip();
                    temp_pt.setLocation(temp_pt.getX() + movedX, temp_pt.getY() + movedY);
                    ((CommentContainer) ele).setNoseTip(temp_pt);
                }
            }
        }
        e.getCanvas().repaint();
    }
}
