/*
 * Erases parts of freehand scribbles under a circle that follows the mouse. A press collects every
 * scribble container in the model and shows eraser feedback. Press, drag and release then each
 * remove the stroke points inside the circle. Each touched stroke is split into its remaining runs
 * of two or more points. A container left without strokes is deleted, and any other container gets
 * its bounds corrected. Release removes the feedback and creates a single undo step for everything
 * erased since the press.
 */
package seeme.canvas.event;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.layer.feedback.EraserFeedback;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.commons.message.IMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.ScribbleContainer;
import seeme.model.structure.ScribbleStroke;
import seeme.system.SeeMeContextFactory;

public class ScribbleEraserTracker extends Tracker
{

    private static final Logger LOGGER = Logger.getLogger(ScribbleEraserTracker.class);

    /**
     * Filled afresh on each press; a container leaves it when it is deleted.
     */
    private List<ScribbleContainer> itsScribbleContainers = new ArrayList<>();

    /**
     * Feedback size in screen pixels; erase converts it to document units and uses it as the
     * circle's diameter.
     */
    private double itsRadius = 50;

    private EraserFeedback itsEraserFeedback;

    public ScribbleEraserTracker(Controller aController)
    {
        super(aController);
        LOGGER.debug("created.");
    }

    private void searchScribbleContainers(IDocMouseEvent e)
    {
        List<Element> elements = e.getModel().getAllElements();
        // Drops containers remembered from the previous press.
        itsScribbleContainers.clear();
        
        for(Element elem : elements)
        {
            if(ElementTypes.isScribbleContainer(elem))
            {
            	itsScribbleContainers.add((ScribbleContainer) elem);
            }
        }
    }

    private void erase(IDocMouseEvent e)
    {
        double radius = e.getCanvas().getTransformation().toDocument(itsRadius);
        Ellipse2D.Double oval = new Ellipse2D.Double(e.getX() - radius/2, e.getY() - radius/2, radius, radius);

        // Iterates over a copy because deleted containers are removed from the field inside the
        // loop.
        for(ScribbleContainer container : new ArrayList<>(itsScribbleContainers))
        {
            // Bounding-box test skips containers the circle cannot touch.
            if(oval.intersects(container.getBounds()))
            {
                List<ScribbleStroke> newStrokes = new ArrayList<>();
                List<ScribbleStroke> deleteStrokes = new ArrayList<>();

                for(ScribbleStroke stroke : container.getScribble().getStrokes())
                {
                    // An array copy lets erased points be marked with null without changing the
                    // stroke.
                    Point2D.Double[] pointsArray = stroke.getPoints().toArray(new Point2D.Double[0]);
                    boolean deleted = false;

                    for(int i = 0; i < pointsArray.length; i++)
                    {
                        // Stored points are fractions of the container's size; (0.5, 0.25) in a
                        // container at (100, 200) sized 80 by 40 becomes (140, 210).
                        Point2D.Double absolute = new Point2D.Double();
                        //convert relative coordinates into absolute coordinates
                        absolute.x = pointsArray[i].x * container.getWidth();
                        absolute.y = pointsArray[i].y * container.getHeight();

                        //move point to drawing position
                        absolute.x += container.getX();
                        absolute.y += container.getY();

                        if(oval.contains(absolute))
                        {
                            pointsArray[i] = null;
                            deleted = true;
                        }
                    }

                    // Splits the stroke at the null marks and keeps only runs of two or more
                    // points: a, b, X, c, d, e gives [a, b] and [c, d, e], while a, X, b leaves
                    // nothing. The new strokes keep the original relative points and colour.
                    if(deleted)
                    {
                        ScribbleStroke newStroke = new ScribbleStroke();
                        newStroke.setColor(stroke.getColor());

                        for(int i = 0; i < pointsArray.length; i++)
                        {
                            if(pointsArray[i] == null)
                            {
                                if(newStroke.getNumberOfPoints() > 1)
                                {
                                    newStrokes.add(newStroke);
                                    newStroke = new ScribbleStroke();
                                    newStroke.setColor(stroke.getColor());
                                }
                                else
                                {
                                    newStroke = new ScribbleStroke();
                                    newStroke.setColor(stroke.getColor());
                                }
                            }
                            else
                            {
                                newStroke.addPoint(pointsArray[i]);
                            }
                        }

                        if(newStroke.getNumberOfPoints() > 1)
                        {
                            newStrokes.add(newStroke);
                        }
                        deleteStrokes.add(stroke);
                    }
                }

                // Changes are applied after the loop because the stroke list is iterated above.
                container.getScribble().getStrokes().removeAll(deleteStrokes);
                container.getScribble().getStrokes().addAll(newStrokes);

                // A container with no strokes left is deleted through a message and forgotten, so
                // later events skip it.
                if(container.getScribble().getStrokes().isEmpty())
                {
                    List<Element> elems = new ArrayList<>();
                    elems.add(container);
                    IMessage dem = getMessageFactory(e.getModel()).createDeleteElementsMessage(elems);
                    e.getModel().getMessageController().process(dem);
                    itsScribbleContainers.remove(container);
                }
                else
                {
                    // Otherwise the bounds are corrected to fit the remaining strokes.
                    container.correctBounds();
                }
            }
        }
    }

    @Override
    public void mousePressed(IDocMouseEvent e)
    {
        searchScribbleContainers(e);

        // Feedback uses the raw mouse event, so it is placed in screen coordinates with the
        // unconverted size.
        itsEraserFeedback = new EraserFeedback(e.getMouseEvent().getX(), e.getMouseEvent().getY(), (int)itsRadius);

        FeedbackLayerFactory.getFeedbackLayer().addLayerComponent(itsEraserFeedback);

        erase(e);

        e.getModel().repaint();
    }

    @Override
    public void mouseDragged(IDocMouseEvent e)
    {
        itsEraserFeedback.setPosition(e.getMouseEvent().getPoint());

        erase(e);

        e.getModel().repaint();
    }

    @Override
    public void mouseReleased(IDocMouseEvent e)
    {
        FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(itsEraserFeedback);

        // The release point is erased too before the undo step is made.
        erase(e);

        SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());

        e.getModel().repaint();
    }

    @Override
    public boolean isHardLocked()
    {
        return true;
    }

    /**
     * Takes effect at the next erase for the circle and at the next press for the feedback size.
     */
    public void setRadius(double aRadius)
    {
        itsRadius = aRadius;
    }
}
