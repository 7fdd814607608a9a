/*
 * Draws freehand strokes in one colour. A press starts a new stroke and a new on-screen mouse
 * trace, and drags add points to both. On release, the stroke joins a scribble container whose
 * bounds, grown by 50 on each side, contain the stroke's start point. Otherwise it becomes a new
 * scribble container under the element at that point, or under the canvas connector, and that
 * creation is recorded as an undo step. When built with a previous tracker, leaving the canvas
 * returns control to it once.
 */
package seeme.canvas.event;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.editor.MouseTrace;
import seeme.canvas.editor.ScribbleToolMouseTrace;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.commons.message.IMessage;
import seeme.controller.message.CreateScribbleMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Scribble;
import seeme.model.structure.ScribbleContainer;
import seeme.model.structure.ScribbleStroke;
import seeme.system.SeeMeContextFactory;

public class ScribbleTracker extends Tracker
{

    private static final Logger LOGGER = Logger.getLogger(ScribbleTracker.class);

    private Tracker previousTracker;

    private Color currentColor;

    /**
     * Visible feedback of the stroke being drawn; replaced by a fresh trace after each stroke.
     */
    private MouseTrace mt;

    /**
     * Only the start point decides which container receives the stroke.
     */
    private Point2D.Double lastStrokeStartPoint = null;

    /**
     * Created on each press in the current colour and handed to a container on release.
     */
    private ScribbleStroke currentStroke;
    
    public ScribbleTracker(Controller aController, Color aColor)
    {
        super(aController);
        currentColor = aColor;
        // A trace exists before the first press.
        insertNewMouseTrace();
        previousTracker = null;
        LOGGER.debug("created.");
    }

    public ScribbleTracker(Controller aController, Color aColor, Tracker aPrevious)
    {
        this(aController, aColor);
        previousTracker = aPrevious;
        LOGGER.debug("created.");
    }

    @Override
    public void mouseDragged(IDocMouseEvent e)
    {
        mt.addPoint(e.getPoint());
        
        e.getModel().repaint();
        currentStroke.addPoint(e.getPoint());
    }

    @Override
    public void mousePressed(IDocMouseEvent e)
    {
        insertNewMouseTrace();

        mt.addPoint(e.getPoint());
        
        lastStrokeStartPoint = e.getPoint();
        
        currentStroke = new ScribbleStroke(currentColor);
        currentStroke.addPoint(e.getPoint());
        
        e.getModel().repaint();
    }

    @Override
    public void mouseReleased(IDocMouseEvent e)
    {
        currentStroke.addPoint(e.getPoint());
        
        List<Element> elems = e.getModel().getAllElements();
        ScribbleContainer foundScribCont = null;
        boolean scribFound = false;
        // No break, so when several containers match, the last one in the model's list wins.
        for(Element el: elems) {
        	
        	if(ElementTypes.isScribbleContainer(el)) {
        		// check if the new scribble stroke starts within 50 units of a scribble container's bounds
        		Rectangle2D.Double bounds = el.getBounds();
        		// Bounds (100, 100, 200, 50) become (50, 50, 300, 150).
        		bounds.x -= 50.0;
        		bounds.y -= 50.0;
        		bounds.width += 100.0;
        		bounds.height += 100.0;
        		
        		if(bounds.contains(lastStrokeStartPoint)) {
        			foundScribCont = (ScribbleContainer) el;
        			scribFound = true;
        		}
        		
        	}
        }
        
        if(scribFound) {
        	// add stroke into existing scribble container
        	foundScribCont.addAbsoluteStrokeToScribble(currentStroke);
        } else {
        	// create new scribble container
        	Element par = e.getModel().getElementOnTarget(lastStrokeStartPoint.x, lastStrokeStartPoint.y);
            
            // no element at point? -> add scribble to canvas
            if(par == null) {
            	par = e.getModel().getCanvasConnector();
            }
            
            // create scribble with only the one stroke
            Scribble scrib = new Scribble();
            // The stroke's points are absolute document coordinates.
            scrib.setAbsolute();
            scrib.addStroke(currentStroke);
            
    		// create message
    		IMessage message = new CreateScribbleMessage(par, scrib);
    		e.getModel().getMessageController().process(message);
    		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
    		message.setFinished(true);
        }
        
        // Clears the drawn trace from the feedback layer.
        insertNewMouseTrace();
        e.getModel().repaint();
    }

    @Override
    public void mouseClicked(IDocMouseEvent e)
    {

    }

    @Override
    public void mouseExited(IDocMouseEvent e)
    {
        // Works only once: the field is cleared below.
        if(previousTracker != null)
        {
            getController().setCurrentTracker(previousTracker);
            getController().setCanvasCursor(11);
            
            // A gesture tracker gets its range detection and trace reset before it resumes.
            if(previousTracker instanceof GestureTracker)
            {
                ((GestureTracker) previousTracker).resetRangeDetectionAndInsertNewMouseTrace();
            }
            
            previousTracker = null;
        }
    }
    
    public void insertNewMouseTrace()
    {
        // Swaps the old trace for a new one in the current colour on the feedback layer.
        FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(mt);
        mt = new ScribbleToolMouseTrace();
        mt.setCurrentColor(currentColor);
        FeedbackLayerFactory.getFeedbackLayer().addLayerComponent(mt);
    }
    
    public void reset()
    {
    }

	@Override
	public boolean isHardLocked() {
		return true;
	}
}
