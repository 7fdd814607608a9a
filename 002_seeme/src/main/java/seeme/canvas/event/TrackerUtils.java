package seeme.canvas.event;

import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import seeme.commons.message.IMessage;
import seeme.controller.message.CreateSegmentLineMessage;
import seeme.controller.message.CreateVerticalSegmentLineMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.util.ModelUtils;
import seeme.system.SeeMeContextFactory;

public class TrackerUtils {
	
	/**
	 * create a segment within a "free place" model
	 * @param e
	 * @param controller
	 */
	public static void createSegment(IDocMouseEvent e, Controller controller) {
		// The hit test uses the grid-snapped point.
		Point2D.Double p = controller.getGridController().griddifyPoint(e.getPoint());
		Model aModel = e.getModel();
    	if(e.isButton2_Middle()||e.isButton3_Right()){//only the middle or right button creates segments
    		// select the vertical segment line set    		
    		ElementSet set = ElementSet.getElementSet("VERTICALSEGMENTLINE");
    		Element hitElement = ModelUtils.getHitVerticalSegmentLineParent(aModel, p, set);
    		// clicked over a basic modifier (only set over basic modifier)
    		if(hitElement != null && ElementTypes.isBasicModifier(hitElement)){
    			// For a basic modifier the offset comes from the raw event y; for other elements
    			// it comes from the snapped x.
    			double distance = e.getY() - hitElement.getY();
    			
    			IMessage message = new CreateSegmentLineMessage(hitElement, distance);
    			// set the segment over the parent element
    			aModel.getMessageController().process(message);
       
    			// One undo step per created segment line.
    			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
           
    		}
    		else 
    			// clicked over a "normal" element
    			 if(hitElement != null){
    				double distance = p.getX() - hitElement.getX();
    		  			
    		  			IMessage message = new CreateVerticalSegmentLineMessage(hitElement, distance);
    		  			// set the segment over the parent element
    		  			aModel.getMessageController().process(message);
    		     
    		  			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
                  
    			}
    			else
    				controller.beep("no parent of vertical segment line hit.");
    	}
        
        
	}

	/**
	 * applies a segment to the "selected" element
	 * if the element is a modifier set the vertical segment line height
	 * @param lastClickPoint
	 * @param aModel
	 */
	public static void applySegment(Point2D.Double lastClickPoint, Model aModel) {
		Element hitElement;
		Point2D.Double p;
		
		// select the element over we click
		if(aModel.getAllSelectedElements().size() != 1 || lastClickPoint == null){//if not exactly 1 element
			
			for(Element ele: aModel.getAllSelectedElements()) {
				double distance = ModelUtils.getMinimalSegmentDistance();
				// create a modify message for applying the vertical segment
				if (ele != null && !ElementTypes.isTextContainer(ele)) { // text containers mustn't have a segment line
					// if it is a modifier -> create vertical segment
					if(ElementTypes.isElementModifier(ele) 
							|| ElementTypes.isRelationModifier(ele) 
							|| ElementTypes.isBasicModifier(ele)){
						
						IMessage message = new CreateVerticalSegmentLineMessage(
								ele, distance);
						aModel.getMessageController().process(message);
			    		// create an undo step
		                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(aModel);
		                
					} else {// create horizontal segments => default behavior
						IMessage message = new CreateSegmentLineMessage(ele,
								distance);
						aModel.getMessageController().process(message);
			    		// create an undo step
		                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(aModel);
					}
				}
				
			}
		}
		else{//if just one_selected element
			
			// With exactly one element, the offset from the snapped click is clamped up to the
			// minimal distance; for example, a click 3 units right of a basic modifier with a
			// minimum of 10 gives 10.
			hitElement = aModel.getAllSelectedElements().get(0);
			p = SeeMeContextFactory.getContext().getController().getGridController().griddifyPoint(lastClickPoint);
			if(hitElement != null && ElementTypes.isBasicModifier(hitElement)){
				double distance = p.getX() - hitElement.getX();
				
				if(distance < ModelUtils.getMinimalSegmentDistance()){
					distance = ModelUtils.getMinimalSegmentDistance();
				}
	  			
	  			IMessage message = new CreateVerticalSegmentLineMessage(hitElement, distance);
	  			// set the segment over the parent element
	  			aModel.getMessageController().process(message);
	     
         		// create an undo step
                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(aModel);

			} else if(hitElement != null){
			
				double distance = p.getY() - hitElement.getY();
				
				if(distance < ModelUtils.getMinimalSegmentDistance()){
					distance = ModelUtils.getMinimalSegmentDistance();
				}
	  			
	  			IMessage message = new CreateSegmentLineMessage(hitElement, distance);
	  			// set the segment over the parent element
	  			aModel.getMessageController().process(message);
	     
         		// create an undo step
                SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(aModel);

			}
		}
		
	}
	
	/**
	 * 
	 * @param selectedElements
	 * @return the HashSet of changed elements
	 */
	public static HashSet<Element> setSelectionTransparent(List<Element> selectedElements) {
		// Only elements whose state was actually changed are returned, so the caller can restore
		// just those.
		HashSet<Element> transElements = new HashSet();
		for (Element se : selectedElements) {
			// process all childs
			for (Element ch : se.getAllChilds()) {
				// Only element-modifier children are made transparent along with their parent.
				if (ElementTypes.isElementModifier(ch)) {
					if (!ch.isTransparent()) {
						ch.setTransparent(true);
						transElements.add(ch);
					}
				}
			}
			if (!se.isTransparent()) {
				se.setTransparent(true);
				transElements.add(se);
			}
		}
		return transElements;
	}

	/**
	 * set all elements non transparent at the end of translation
	 * @param realStartSelectedElements
	 */
	public static void setSelectionNonTransparent(Set<Element> realStartSelectedElements) {
		if (realStartSelectedElements != null) {
			for (Element se : realStartSelectedElements) {
				// Resets every given element unconditionally; passing the set from
				// setSelectionTransparent restores only what that call changed.
				se.setTransparent(false);
			}
		}
	}
}
