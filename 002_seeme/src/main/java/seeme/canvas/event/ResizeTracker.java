/*
 * Resizes the selected elements, text containers excluded, while one of their resize knobs is
 * dragged. Each drag restarts a repeating timer task. Every 100 ms it reads the live pointer
 * position, converts it to zoom-independent document coordinates and snaps it to the grid. It then
 * turns the distance moved since the previous tick into clamped per-element deltas and sends them
 * as an unrecorded resize message, so resizing continues, with autoscroll, while the pointer
 * rests. The task, the newest drag event and the last point are shared by the Swing thread and the
 * timer thread; run, mouseReleased and destroy lock the tracker itself. Release stops the task,
 * commits one undo step, restores transparency and knobs, and hands control back to the previous
 * tracker.
 */
package seeme.canvas.event;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import seeme.commons.message.IMessage;
import seeme.controller.message.MessageUtils;
import seeme.controller.message.ResizeBasicElementsMessage;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.geometric.GeometricComment;
import seeme.model.structure.geometric.GeometricRectangle;
import seeme.model.structure.positionable.PositionableComponentOfBasicTyp;
import seeme.system.SeeMeContextFactory;

public class ResizeTracker extends Tracker
{

    private static final Logger LOGGER = Logger.getLogger(ResizeTracker.class);

    /**
     * Made current again at the end of mouseReleased.
     */
    private Tracker previousTracker;

    /**
     * Element under the press point, or else the first selected element whose resize area contains
     * it; getResizeVector holds this element's delta at zero while the pointer moves toward the
     * dragged edge but has not reached it yet.
     */
    private Element hitElement;

    /**
     * Text containers are already filtered out; the resize vectors and the delta lists sent in
     * messages follow this list index by index.
     */
    private List<Element> selectedElements;

    /**
     * Grid-snapped document point of the previous tick; each tick measures its deltas from here.
     */
    private Point2D.Double lastPoint;

    /**
     * As used in getResizeVector, 1 to 3 move the top edge, 3 to 5 the right edge, 5 to 7 the
     * bottom edge, and 7, 8 and 1 the left edge, so odd corner knobs move two edges.
     */
    private int resizeKnobIndex;

    /**
     * Lower bounds that the width and height deltas are clamped against.
     */
    private final int MIN_WIDTH = PositionableComponentOfBasicTyp.getMinWidth();

    private final int MIN_HEIGHT = PositionableComponentOfBasicTyp.getMinHeight();

    /**
     * Newest drag event; the task uses only its canvas and model, since the position comes from
     * the pointer itself.
     */
    private IDocMouseEvent dragEvent;

    /**
     * Static, so a single timer thread serves every ResizeTracker instance.
     */
    private static Timer timer = new Timer();

    /**
     * The one current task. Cancelling always installs a fresh unscheduled instance, so a tick of
     * the old task fails the identity check in run.
     */
    private static TimerTask task;

    /**
     * Returned by setSelectionTransparent on the first tick and passed back to
     * setSelectionNonTransparent on release.
     */
    private HashSet<Element> transElements;

    /**
     * Makes the selection transparent only once per tracker rather than on every tick.
     */
    private boolean isSelectionTransparent;

    private class scollTask extends TimerTask
    {
        @Override
        public void run()
        {
            // One tick at a time with mouseReleased, which ends the resize: a tick whose task it
            // has replaced (or a new drag event has) does nothing.
            synchronized (ResizeTracker.this)
            {
                if (task != this)
                {
                    return;
                }
                // Copied once so the whole tick works with a single event.
                IDocMouseEvent e = dragEvent;

                // current mouse position in document coordinates
                Point tmp = MouseInfo.getPointerInfo().getLocation();
                // Screen to canvas pixels, then divided by zoom; at zoom 2 a canvas point (300,
                // 200) becomes (150, 100). The compound assignment stores the result back into the
                // int fields, dropping any fraction.
                SwingUtilities.convertPointFromScreen(tmp, e.getCanvas());
                tmp.x /= getController().getView().getZoom();
                tmp.y /= getController().getView().getZoom();

                // snap to grid detection
                Point2D.Double newPoint = getGridController().griddifyPoint(new Point2D.Double(Double.valueOf(tmp.getX()),
                        Double.valueOf(tmp.getY())));
                // One vector per selected element, in the same order as the list.
                Point2D.Double[] resizeVectors = new Point2D.Double[selectedElements.size()];
                List<Double> horizontalResizes = new Vector<>();
                List<Double> verticalResizes = new Vector<>();

                // Only the first tick reaches the call inside.
                if (!isSelectionTransparent)
                {
                    transElements = TrackerUtils.setSelectionTransparent(selectedElements);
                    isSelectionTransparent = true;
                }

                autoScroll(e);

                // resize vector for each element
                for (int i = 0; i < selectedElements.size(); i++)
                {
                    resizeVectors[i] = getResizeVector(selectedElements.get(i), newPoint);
                }
                // An empty selection (for example when only text containers were selected) has no
                // vector and resizes nothing.
                double globalDx = resizeVectors.length > 0 ? resizeVectors[0].x : 0;
                double globalDy = resizeVectors.length > 0 ? resizeVectors[0].y : 0;
                // Keeps, per axis, the signed delta with the smallest magnitude: for x deltas 10,
                // -4 and 6, globalDx becomes -4, and one element clamped to 0 stops every element
                // on that axis.
                for (int i = 1; i < selectedElements.size(); i++)
                {
                    if (Math.abs(resizeVectors[i].x) < Math.abs(globalDx))
                    {
                        globalDx = resizeVectors[i].x;
                    }
                    if (Math.abs(resizeVectors[i].y) < Math.abs(globalDy))
                    {
                        globalDy = resizeVectors[i].y;
                    }
                }

                // Ordinary elements all get the shared global delta. Element and relation
                // modifiers keep their own doubled component, unless the global delta on that axis
                // is zero, in which case they get zero too.
                for (int i = 0; i < selectedElements.size(); i++)
                {
                    Element elem = selectedElements.get(i);
                    if (ElementTypes.isElementModifier(elem) || ElementTypes.isRelationModifier(elem))
                    {
                        if (globalDx != 0)
                        {
                            horizontalResizes.add(resizeVectors[i].x);
                        }
                        else
                        {
                            horizontalResizes.add(globalDx);
                        }
                        if (globalDy != 0)
                        {
                            verticalResizes.add(resizeVectors[i].y);
                        }
                        else
                        {
                            verticalResizes.add(globalDy);
                        }
                    }
                    else
                    {
                        horizontalResizes.add(globalDx);
                        verticalResizes.add(globalDy);
                    }
                }
                // send message: resize elements
                IMessage message = new ResizeBasicElementsMessage(selectedElements, horizontalResizes, verticalResizes,
                        resizeKnobIndex, false);
                message.setShallBeRecorded(false);
                e.getModel().getMessageController().process(message);

                //setting hook noosetips
                for (Element ie : selectedElements)
                {
                    for (Element ile : ie.getAllChilds())
                    {
                        if (ElementTypes.isComment(ile))
                        {
                            CommentContainer c = (CommentContainer)ile;
                            c.setNoseTip(((GeometricComment)c.getGeometricComponent()).calculateNoseTip(c.getNoseTip().getX(), c.getNoseTip().getY()));
                        }
                    }
                }

                // snap to grid of edges
                if (getGridController().isGridActive())
                {
                    // Snaps the dragged edges back onto the grid after the pointer-based resize.
                    griddifyElementEdges();
                }

                // An unmoved pointer gives a zero delta on the next tick.
                lastPoint = newPoint;
            }
        }
    }



    public ResizeTracker(Controller controller, Tracker previousTracker, List<Element> selectedElements,
            int resizeKnobIndex, IDocMouseEvent e)
    {
        super(controller);
        // hide resize knobs while resizing
        if (GeometricRectangle.resizeKnobsVisible)
        {
            GeometricRectangle.resizeKnobsVisible = false;
            e.getModel().repaint();
        }
        // get hitElement if exists at current point
        hitElement = e.getModel().getElementOnTarget(e.getX(), e.getY());
        if (hitElement == null)
        {
            for (Element elem : selectedElements)
            {
                if (elem.isResizeAreaHit(e.getPoint()))
                {
                    hitElement = elem;
                    break;
                }
            }
        }
        // The filtered list replaces the parameter, so the rest of the constructor and the tracker
        // work only on it.
        selectedElements = selectedElements.stream().filter(element -> !ElementTypes.isTextContainer(element)).collect(
                Collectors.toList());

        this.selectedElements = selectedElements;

        this.previousTracker = previousTracker;
        // Snapped like every later point, so the first tick's delta runs between two grid
        // positions.
        lastPoint = getGridController().griddifyPoint(e.getPoint());
        this.resizeKnobIndex = resizeKnobIndex;

        if (getGridController().isGridActive())
        {
            // Aligns the dragged edges with the grid before dragging starts, so grid-sized deltas
            // keep them aligned.
            griddifyElementEdges();
        }
        // Not scheduled here; it gives mouseDragged, mouseReleased and destroy a task to cancel.
        task = new scollTask();

        LOGGER.debug("created.");
    }

    @Override
    public void mouseDragged(IDocMouseEvent e)
    {
        dragEvent = e;
        try
        {
            // Restarts the 100 ms repeating task on every drag so it runs immediately with the
            // newest event; exceptions (for example scheduling on a cancelled timer) are logged.
            task.cancel();
            task = new scollTask();
            timer.purge();
            // Zero delay runs the new task at once, then every 100 ms until cancelled.
            timer.schedule(task, 0, 100);
        }
        catch (Exception ex)
        {
            LOGGER.error(ex, ex);
        }
    }

    @Override
    public synchronized void mouseReleased(IDocMouseEvent e)
    {
        // Stop the repeating task before the final commit so no tick resizes after the undo step:
        // a tick still running ends before, and one that starts after finds its task replaced.
        task.cancel();
        task = new scollTask();
        timer.purge();

        // Restores the knobs hidden in the constructor.
        GeometricRectangle.resizeKnobsVisible = true;

        for (Element el : selectedElements)
        {
            if (!el.hasName())
            {
                continue;
            }
            // Elements whose name display has the resize-parent flag get their name sent again
            // with its current value, alignment and text format after the resize.
            if (el.getName().getDisplay().isResizeParent())
            {
                IMessage message = new SetNameMessageWithAlignment(el, false, el.getName().getValue(),
                        el.getName().getDisplay().getFontAlignment(), el.getName().getDisplay().getTextFormatValue(),
                        false);
                e.getModel().getMessageController().process(message);
            }
        }

        MessageUtils.rearrangeEmbeddings(selectedElements);

        // All zeros, and the same list is used for both axes: the recorded message changes no
        // size; with createUndoStep it records the resized state as one step.
        List<Double> horizontalResizes = new Vector<>();
        for (int i = 0; i < selectedElements.size(); i++)
        {
            horizontalResizes.add(0.0);
        }
        // Undo/Redo
        IMessage message = new ResizeBasicElementsMessage(selectedElements, horizontalResizes, horizontalResizes,
                resizeKnobIndex, false);
        message.setShallBeRecorded(true);
        e.getModel().getMessageController().process(message);
        SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
        TrackerUtils.setSelectionNonTransparent(transElements);
        e.getModel().repaint();
        // Returns input handling to the tracker that created this one.
        getController().setCurrentTracker(previousTracker);

    }

    /**
     * Stops the resize's task when the tool is changed mid-drag.
     */
    @Override
    public synchronized void destroy()
    {
        task.cancel();
        task = new scollTask();
        timer.purge();
    }

    private Point2D.Double getResizeVector(Element elem, Point2D.Double newPoint)
    {
        // Raw pointer movement since the previous tick, in snapped document units.
        double dx = newPoint.x - lastPoint.x;
        double dy = newPoint.y - lastPoint.y;

        if (ElementTypes.isElementModifier(elem) || ElementTypes.isRelationModifier(elem))
        { // element and relation modifiers get double the resize delta
            dx = 2 * dx;
            dy = 2 * dy;
        }
        // Hitelement check
        if ((resizeKnobIndex == 3 || resizeKnobIndex == 4 || resizeKnobIndex == 5))
        {
            // The right edge grows by dx, clamped so the width never falls below MIN_WIDTH; with
            // width 40, a minimum of 20 and dx -30, dx becomes -20.
            if (elem.getWidth() + dx < MIN_WIDTH)
            {
                dx = MIN_WIDTH - elem.getWidth();
            }
            else if (elem.equals(hitElement) && ((elem.getX() + elem.getWidth()) > lastPoint.x))
            {
                if ((elem.getX() + elem.getWidth()) > newPoint.x && newPoint.x > lastPoint.x)
                {
                    dx = 0;
                }
            }
        }

        if ((resizeKnobIndex == 1 || resizeKnobIndex == 7 || resizeKnobIndex == 8))
        {
            // The left edge moves by dx and the width shrinks by it; with width 40, a minimum of
            // 20 and dx 30, dx becomes 20.
            if (elem.getWidth() - dx < MIN_WIDTH)
            {
                dx = elem.getWidth() - MIN_WIDTH;
            }
            else if (elem.equals(hitElement) && newPoint.x > elem.getX())
            {
                if (lastPoint.x > elem.getX() && lastPoint.x > newPoint.x)
                {
                    dx = 0;
                }
            }
        }

        if ((resizeKnobIndex == 7 || resizeKnobIndex == 6 || resizeKnobIndex == 5))
        {
            // Same clamp and catch-up rule as the right edge, for the bottom edge and height.
            if (elem.getHeight() + dy < MIN_HEIGHT)
            {
                dy = MIN_HEIGHT - elem.getHeight();
            }
            else if (elem.equals(hitElement) && ((elem.getY() + elem.getHeight()) > lastPoint.y))
            {
                if ((elem.getY() + elem.getHeight()) > newPoint.y && newPoint.y > lastPoint.y)
                {
                    dy = 0;
                }
            }
        }

        if ((resizeKnobIndex == 1 || resizeKnobIndex == 2 || resizeKnobIndex == 3))
        {
            // Same as the left edge, for the top edge and height.
            if (elem.getHeight() - dy < MIN_HEIGHT)
            {
                dy = elem.getHeight() - MIN_HEIGHT;
            }
            else if (elem.equals(hitElement) && (lastPoint.y - elem.getY() > 0))
            {
                if ((newPoint.y - elem.getY() > 0) && (lastPoint.y - newPoint.y > 0))
                {
                    dy = 0;
                }
            }
        }

        // The element itself may refuse either axis; a refused axis contributes 0 and, through the
        // minimum search in run, stops that axis for the others.
        if (!elem.isResizeableInXDirection(dx, dy, resizeKnobIndex))
        {
            dx = 0;
        }
        if (!elem.isResizeableInYDirection(dx, dy, resizeKnobIndex))
        {
            dy = 0;
        }

        return new Point2D.Double(dx, dy);
    }

    private void griddifyElementEdges()
    {
        // Per-element edge corrections, aligned with selectedElements.
        List<Double> horizontalResizes = new ArrayList<>();
        List<Double> verticalResizes = new ArrayList<>();
        for (int i = 0; i < selectedElements.size(); i++)
        {
            Element elem = selectedElements.get(i);
            double dx = 0, dy = 0;

            if ((resizeKnobIndex == 3 || resizeKnobIndex == 4 || resizeKnobIndex == 5))
            {
                // Only the right edge's x is snapped; if griddifyPoint maps 103 to 100, dx is -3.
                // A correction that would break the minimum width is skipped.
                Point2D.Double pOld = new Point2D.Double(elem.getX() + elem.getWidth(), 0);
                Point2D.Double pNew = getGridController().griddifyPoint(pOld);
                dx = pNew.x - pOld.x;
                if (elem.getWidth() + dx < MIN_WIDTH)
                {
                    dx = 0;
                }
            }

            if ((resizeKnobIndex == 1 || resizeKnobIndex == 7 || resizeKnobIndex == 8))
            {
                // Snapping the left edge gives a dx that moves the left side, so the width changes
                // by -dx.
                Point2D.Double pOld = new Point2D.Double(elem.getX(), 0);
                Point2D.Double pNew = getGridController().griddifyPoint(pOld);
                dx = pNew.x - pOld.x;
                if (elem.getWidth() - dx < MIN_WIDTH)
                {
                    dx = 0;
                }
            }

            if ((resizeKnobIndex == 7 || resizeKnobIndex == 6 || resizeKnobIndex == 5))
            {
                Point2D.Double pOld = new Point2D.Double(0, elem.getY() + elem.getHeight());
                Point2D.Double pNew = getGridController().griddifyPoint(pOld);
                dy = pNew.y - pOld.y;
                if (elem.getHeight() + dy < MIN_HEIGHT)
                {
                    dy = 0;
                }
            }

            if ((resizeKnobIndex == 1 || resizeKnobIndex == 2 || resizeKnobIndex == 3))
            {
                Point2D.Double pOld = new Point2D.Double(0, elem.getY());
                Point2D.Double pNew = getGridController().griddifyPoint(pOld);
                dy = pNew.y - pOld.y;
                if (elem.getHeight() - dy < MIN_HEIGHT)
                {
                    dy = 0;
                }
            }

            // Doubled after the minimum checks, matching the doubling in getResizeVector.
            if (ElementTypes.isElementModifier(elem) || ElementTypes.isRelationModifier(elem))
            {
                dx = 2 * dx;
                dy = 2 * dy;
            }

            horizontalResizes.add(dx);
            verticalResizes.add(dy);
        }

        IMessage message = new ResizeBasicElementsMessage(selectedElements, horizontalResizes, verticalResizes,
                resizeKnobIndex, false);
        message.setShallBeRecorded(false);
        // No event is at hand here, so the model comes from the main view in the context.
        SeeMeContextFactory.getContext().getMainView().getModel().getMessageController().process(message);
    }
}
