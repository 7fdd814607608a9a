/*
 * Creates an entity-on-relation element on the relation under the mouse, with at most one per
 * relation, by processing a creation message; the inherited drag and click handling calls
 * createElement and sizes the result. Between clicks, hovering over a relation draws feedback on
 * it, and a press clears that feedback.
 */
package seeme.canvas.event;

import java.awt.geom.Point2D;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.commons.model.message.IElementCreationMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;

public class EntityOnRelationTracker extends ElementCreationTracker {

    private static final Logger LOGGER = Logger.getLogger(EntityOnRelationTracker.class);

    private Element mouseOver;

    EntityOnRelationTracker(Controller controller) {
        super(controller);
        LOGGER.debug("created.");
    }

    @Override
    protected Element createElement(IDocMouseEvent e) {
    	// Stays null when the mouse is not on a relation or the relation already has such an
    	// entity; the superclass then treats creation as not done.
    	Element element = null;
    	
    	Element hitElement = e.getModel().getElementOnTarget(e.getX(), e.getY());
    	
        if (hitElement != null && ElementTypes.isRelation(hitElement)) {
        	//EntityOnRelation schon vorhanden ?
        	List<Element> childs = hitElement.getChilds ();
        	boolean hasEntity = false;
        	// Scans every child, so any single entity-on-relation child blocks a second one.
        	for (int i = 0; i <= childs.size() - 1; i++) {
        		Element child = childs.get(i);
        		if (ElementTypes.isEntityOnRelation(child)) {
        			hasEntity = true;
        		}
        	}
        	
        	if (!hasEntity) {
	            // With the grid active, this is the hot-spot corner or relation intersection
	            // nearest the mouse; otherwise it is the mouse point unchanged.
	            Point2D.Double p = getGridController().griddifyAnchorPoint(e.getPoint(), hitElement);
	            IElementCreationMessage message =
	                getMessageFactory(e.getModel()).createCreateEntityOnRelationMessage(hitElement,
	                                                                    p.getX(),
	                                                                    p.getY());
	            e.getModel().getMessageController().process(message);
	            element = (Element) message.getCreatedElement();
        	}
        }
        return element;
    }
    
	public void mouseMoved(IDocMouseEvent e) {
    	Element el = e.getModel().getElementOnTarget(e.getX(), e.getY()); 
    	
    	if (el != null) {
    		
    		// Feedback is redrawn only when the pointer reaches a different element, and is drawn
    		// only for relations.
    		if (el != mouseOver) {
    			if (mouseOver != null)
    				mouseOver.cancelFeedback(e.getCanvas().getTransformation(), e.getCanvas().getGraphics());
        		if (ElementTypes.isRelation(el)) {
        			mouseOver = el;
        			mouseOver.drawRelationFeedback( e.getPoint(), e.getCanvas().getTransformation(), e.getCanvas().getGraphics());
        		}
    		}		
    	}
    	else {
    		// Leaving every element removes the old feedback and forgets it.
    		if (mouseOver != null) 
    			mouseOver.cancelFeedback(e.getCanvas().getTransformation(), e.getCanvas().getGraphics());
    		mouseOver = null;
    	}
	}
	
	public void mousePressed(IDocMouseEvent e) {
		if (mouseOver != null) {
				mouseOver.cancelFeedback(e.getCanvas().getTransformation(), e.getCanvas().getGraphics());
		}
		mouseOver = null;
	}
}
