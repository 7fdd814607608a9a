/*
 * Drags one segment of a divider with grid snapping and hands control back to the previous tracker
 * on release. Each drag moves the segment by the snapped offset not yet applied, then shifts the
 * nose tips of that segment's comments by how far the segment actually moved, leaving the comment
 * bodies in place. It then finds the neighbouring segments, wrapping around for rectangles, and
 * clamps their comments' nose tips into their current extent. Release stores all divider segment
 * positions of the model in one message and creates an undo step.
 */
package seeme.canvas.event;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.commons.message.IMessage;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.system.SeeMeContextFactory;

/**
 * This Tracker moves a single divider segment and keeps the attached comments in place.
 */
@SuppressWarnings("boxing")
class DividerSegmentMoveTracker extends Tracker {
    private static final Logger LOGGER = Logger.getLogger(DividerSegmentMoveTracker.class);
    private final Tracker previousTracker;
    private final DividerSegment divSeg;
    private final Point2D.Double startPoint;
    /**
     * Total snapped offset already applied; a drag applies only the difference between the
     * pointer's distance from the start and this value.
     */
    private final Point2D.Double movedUntilNow;

    DividerSegmentMoveTracker(Controller controller, Tracker t, DividerSegment divSeg, IDocMouseEvent e) {
        super(controller);
        previousTracker = t;
        getGridController().griddifyMouseEvent(e.getMouseEvent());
        startPoint = e.getPoint();
        movedUntilNow = new Point2D.Double();
        this.divSeg = divSeg;
        LOGGER.debug("created.");
    }

    @Override
    public void mouseReleased(IDocMouseEvent e) {
        getController().setCanvasCursor(Cursor.DEFAULT_CURSOR);

        // Four index-aligned lists with one entry per segment of every divider in the model, not
        // only the dragged one.
        ArrayList<Double> x1Pos = new ArrayList<>();
        ArrayList<Double> y1Pos = new ArrayList<>();
        ArrayList<Double> x2Pos = new ArrayList<>();
        ArrayList<Double> y2Pos = new ArrayList<>();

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

        e.getModel().getMessageController().process(message);
        // Here the message is marked finished after processing.
        message.setFinished(true);

        SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());

        getController().setCurrentTracker(previousTracker);
        return;
    }

    @Override
    public void mouseDragged(IDocMouseEvent e) {
        autoScroll(e);
        Point2D.Double newPoint = e.getPoint();
        // Example: start y 40, already moved 10, pointer at 65 gives 15 still to apply before
        // snapping.
        double x = newPoint.x - (startPoint.x + movedUntilNow.x);
        double y = newPoint.y - (startPoint.y + movedUntilNow.y);
        Point2D.Double moveByVector = new Point2D.Double(x, y);

        // The segment's own extent is the rectangle handed to the grid snapping.
        Rectangle2D newBounds = new Rectangle2D.Double(divSeg.getX1(), divSeg.getY1(), (divSeg.getX2() - divSeg.getX1()), (divSeg.getY2() - divSeg.getY1()));
        getGridController().griddifyRectangle(newBounds.getBounds(), moveByVector);
        movedUntilNow.x += moveByVector.x;
        movedUntilNow.y += moveByVector.y;

        // Positions are read before and after the move, so comments follow the segment's real
        // displacement rather than the requested vector.
        double xBefore = divSeg.getX();
        double yBefore = divSeg.getY();

        divSeg.getPositionable().move(moveByVector.getX(), moveByVector.getY());

        double movedX = divSeg.getX() - xBefore;
        double movedY = divSeg.getY() - yBefore;

        // Only the nose tips move, so each comment body stays where it is while its pointer
        // follows the segment.
        List<CommentContainer> DividerSegmentAttachedElements = divSeg.getComments();
        for (Element ele : DividerSegmentAttachedElements) {
            if (ElementTypes.isComment(ele)) {
                Point2D.Double temp_pt = ((CommentContainer) ele).getNoseTip();
                temp_pt.setLocation(temp_pt.getX() + movedX, temp_pt.getY() + movedY);
                ((CommentContainer) ele).setNoseTip(temp_pt);
            }
        }

        // Finds the segment's index by equals; if it is not found, count stays -1, so before stays
        // null and after becomes the first segment.
        int i = 0;
        List<DividerSegment> dividerSegments = divSeg.getDivider().getDividerSegments();
        int n = dividerSegments.size();
        int count = -1;
        DividerSegment before = null;
        DividerSegment after = null;
        for (DividerSegment dSegs : dividerSegments) {
            if (divSeg.equals(dSegs)) {
                count = i;
                break;
            }
            i++;
        }
        // Example: in a four-segment divider, index 2 has neighbours 1 and 3, while index 0 has
        // only 1 unless the divider is a rectangle.
        if (count > 0) {
            before = dividerSegments.get(count - 1);
        }
        if (count < n - 1) {
            after = dividerSegments.get(count + 1);
        }
        // a rectangle is closed, so its first and last segments are neighbours
        if (divSeg.getDivider().isRect()) {
            // A rectangle is taken to have four segments, indices 0 to 3, so its first and last
            // sides are linked here.
            if (count == 0) {
                before = dividerSegments.get(3);
            }
            if (count == 3) {
                after = dividerSegments.get(0);
            }
        }
        // A neighbour's extent may have changed with the move, so nose tips of its comments are
        // clamped back onto it.
        if (before != null) {
            DividerSegmentAttachedElements = before.getComments();
            for (Element ele : DividerSegmentAttachedElements) {
                if (ElementTypes.isComment(ele)) {
                    Point2D.Double temp_pt = ((CommentContainer) ele).getNoseTip();
                    // A non-vertical neighbour clamps x between its ends and a vertical one clamps
                    // y: ends at x 50 and 10 give the range 10 to 50, so a tip at x 60 moves to
                    // 50.
                    if (!before.isVertical()) {
                        double minX = Math.min(before.getX1(), before.getX2());
                        double maxX = Math.max(before.getX1(), before.getX2());
                        if (temp_pt.getX() < minX) {
                            temp_pt.setLocation(minX, temp_pt.getY());
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                        if (temp_pt.getX() > maxX) {
                            temp_pt.setLocation(maxX, temp_pt.getY());
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                    } else {
                        double minY = Math.min(before.getY1(), before.getY2());
                        double maxY = Math.max(before.getY1(), before.getY2());
                        if (temp_pt.getY() < minY) {
                            temp_pt.setLocation(temp_pt.getX(), minY);
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                        if (temp_pt.getY() > maxY) {
                            temp_pt.setLocation(temp_pt.getX(), maxY);
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                    }
                }
            }
        }
        // The same clamping is applied to the following segment.
        if (after != null) {
            DividerSegmentAttachedElements = after.getComments();
            for (Element ele : DividerSegmentAttachedElements) {
                if (ElementTypes.isComment(ele)) {
                    Point2D.Double temp_pt = ((CommentContainer) ele).getNoseTip();
                    if (!after.isVertical()) {
                        double minX = Math.min(after.getX1(), after.getX2());
                        double maxX = Math.max(after.getX1(), after.getX2());
                        if (temp_pt.getX() < minX) {
                            temp_pt.setLocation(minX, temp_pt.getY());
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                        if (temp_pt.getX() > maxX) {
                            temp_pt.setLocation(maxX, temp_pt.getY());
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                    } else {
                        double minY = Math.min(after.getY1(), after.getY2());
                        double maxY = Math.max(after.getY1(), after.getY2());
                        if (temp_pt.getY() < minY) {
                            temp_pt.setLocation(temp_pt.getX(), minY);
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                        if (temp_pt.getY() > maxY) {
                            temp_pt.setLocation(temp_pt.getX(), maxY);
                            ((CommentContainer) ele).setNoseTip(temp_pt);
                        }
                    }
                }
            }
        }
        // The model is repainted after every drag so the segment and nose tips are redrawn.
        e.getModel().repaint();
    }

}
