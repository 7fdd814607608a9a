/*
 * Builds a divider as a polyline. The first press adds a temporary Divider to the model along with
 * its first grid-snapped point. Each later single press appends a corrected point, and mouse moves
 * preview the next segment on the temporary divider. A double press replaces the preview with a
 * create-divider message built from the last preview points and records an undo step. While a
 * divider is in progress the tracker is hard-locked, scrolls the view near the visible edges, and
 * abort removes the temporary divider.
 */
package seeme.canvas.event;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.Canvas;
import seeme.canvas.renderer.DividerLayoutter;
import seeme.commons.message.IMessage;
import seeme.model.structure.Divider;
import seeme.system.SeeMeContextFactory;

class DividerCreationTracker extends Tracker {
    private static final Logger LOGGER = Logger.getLogger(DividerCreationTracker.class);
    
    /**
     * Committed points; the last one is the anchor from which the next end is corrected.
     */
    private List<Point2D.Double> divPoints;
    /**
     * Committed points plus the live pointer point from the latest move; null from the start of a
     * divider until the first move.
     */
    private ArrayList<Point2D.Double> creationPoints;
    private boolean inProgress;
    private Divider newDiv = null;

    DividerCreationTracker(Controller controller) {
        super(controller);
        this.inProgress = false;
        this.divPoints = new ArrayList<>();
        LOGGER.debug("DividerCreationTracker created.");
    }

    @Override
    public void mousePressed(IDocMouseEvent e) {
        if (!inProgress) {
            newDiv = new Divider();
            e.getModel().addDivider(newDiv);
            // Snapping is applied to the event before its point is read.
            getGridController().griddifyMouseEvent(e.getMouseEvent());
            divPoints.add(e.getPoint());
            creationPoints = null;
            inProgress = true;
        } else {
            // A double press finishes the divider, but only once a move has produced preview
            // points; otherwise the press is ignored and creation continues.
            if (e.getClickCount() > 1) {
                if (creationPoints != null) {
                    // The preview divider is removed first, so that only the divider built by the
                    // message remains in the model.
                    e.getModel().removeDivider(newDiv);
                    // flatten the points to x, y pairs
                    ArrayList<Double> helpCreationList = new ArrayList<>();
                    for (java.awt.geom.Point2D.Double p2d : creationPoints) {
                        helpCreationList.add(p2d.getX());
                        helpCreationList.add(p2d.getY());
                    }
                    // The shape comes from creationPoints, so its last point is the corrected
                    // pointer position at the latest move, not the double-press position.
                    IMessage message = getMessageFactory(e.getModel()).createCreateDividerMessage(helpCreationList, e.getModel(), 0);
                    e.getModel().getMessageController().process(message);
                    SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
                    newDiv = null;
                    inProgress = false;
                    divPoints = new ArrayList<Point2D.Double>();
                }
            } else {
                getGridController().griddifyMouseEvent(e.getMouseEvent());
                // Each new point is corrected against the previous committed point before it is
                // stored.
                divPoints.add(DividerLayoutter.calculateCorrectEnd(divPoints.get(divPoints.size() - 1), e.getPoint()));
            }
        }
    }

    @Override
    public void mouseMoved(IDocMouseEvent e) {
        autoScroll(e);
        if (!divPoints.isEmpty()) {
            e.getModel().repaint();
            // Rebuilt on every move from the committed points plus the corrected pointer point,
            // then pushed into the temporary divider as its segments.
            creationPoints = new ArrayList<>();
            creationPoints.addAll(divPoints);
            getGridController().griddifyMouseEvent(e.getMouseEvent());
            creationPoints.add(DividerLayoutter.calculateCorrectEnd(divPoints.get(divPoints.size() - 1), e.getPoint()));
            newDiv.setSegmentsFromPointList(creationPoints);
        }
    }

    
    @Override
    protected void autoScroll(IDocMouseEvent e) {
        if (!inProgress) {
            return;
        }
        Canvas view = e.getCanvas();
        if (view == null) {
            return;
        }
        Rectangle visRec = view.getVisibleRect();

        java.awt.geom.Point2D.Double deltaP = new java.awt.geom.Point2D.Double();
        Point eventP = e.getOriginalPoint();
        // STEP is divided by the zoom so the scroll keeps a steady size on screen: with a STEP of
        // 20 at zoom 2, step is -10.
        int step = (int) (-STEP / view.getZoom());
        boolean moved = false;
        // A pointer within 10 pixels of an edge of the visible rectangle shifts the view centre
        // along that axis; both axes are checked, so corners scroll diagonally.
        if (eventP.x < visRec.getMinX() + 10) {
            deltaP.x += step;
            moved = true;
        } else if (eventP.x > visRec.getMaxX() - 10) {
            deltaP.x -= step;
            moved = true;
        }
        if (eventP.y < visRec.getMinY() + 10) {
            deltaP.y += step;
            moved = true;
        } else if (eventP.y > visRec.getMaxY() - 10) {
            deltaP.y -= step;
            moved = true;
        }
        if (moved) {
            view.moveViewCenter(deltaP);
        }
    }

    @Override
    public void abort() {
        if (inProgress) {
            getController().getModel().removeDivider(newDiv);
            inProgress = false;
            this.divPoints = new ArrayList<>();
            newDiv = null;
        }
        // Repaints even when nothing was in progress.
        getController().getModel().repaint();
    }

    @Override
    public boolean isHardLocked() {
        return inProgress;
    }
}
