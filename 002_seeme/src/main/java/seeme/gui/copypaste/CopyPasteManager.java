/*
 * Carries out cut, copy, paste and duplicate on a model by sending copy, paste and delete messages
 * through its message controller and then creating an undo step. It holds the current CopyContent,
 * which is set only through setCurrentCopyContent. init registers two listeners on the event
 * center. On a focus change or on a change to the focused model, they recompute which edit actions
 * are enabled from the Decider rules and from whether the clipboard holds content. init needs
 * itsEventCenter, which @Resource marks for injection.
 */
package seeme.gui.copypaste;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

import seeme.commons.model.IModel;
import seeme.commons.model.event.ModelEvent;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.CopyElementsMessage;
import seeme.controller.message.DeleteWithoutChildsMessage;
import seeme.controller.message.PasteElementsMessage;
import seeme.gui.SeeMeAction;
import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeModel;
import seeme.gui.event.FocusTracer;
import seeme.gui.event.IEventCenter;
import seeme.gui.event.ModelFocusAdapter;
import seeme.model.ctx.ICopyPasteManager_for_Model;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

public class CopyPasteManager implements ICopyPasteManager_for_Model {

	private class CopyPasteUIAdjustments_on_FocusChanges extends ModelFocusAdapter {

		/**
		 * After changing the model focus, this class sets the appropriate
		 * enablement of all the cut / copy / paste / delete - buttons and
		 * menuitems.
		 */

		@Override
		public void modelFocused(final SeeMeModel next) {
			CopyPasteManager.LOGGER.debug("modelFocussed: adjust UI.");
			CopyPasteManager.this.setStateOfSeeMeActions(next.getModel());
		}
	}

	private class CopyPasteUIAdjustments_on_ModelChanges implements
			FocusTracer.TracingModelChangeListener {
		/**
		 * After selection changes, this class sets the appropriate enablement
		 * of all the cut / copy / paste / delete - buttons and menuitems.
		 */

		public void modelChanged(final ModelEvent event) {
			CopyPasteManager.LOGGER.debug("modelChanged: adjust UI.");
			CopyPasteManager.this.setStateOfSeeMeActions(event.getModel());
		}
	}

	private final static Logger LOGGER = Logger
			.getLogger(CopyPasteManager.class);

	@Resource
	private IEventCenter itsEventCenter;

	/**
	 * Null until setCurrentCopyContent is called; the methods here never assign it otherwise.
	 */
	private CopyContent copyContent;

	/**
	 * Each action is looked up by key on every call and may be null, which setStateOfSeeMeActions
	 * checks.
	 */
	private static SeeMeAction getCopyAction() {
		return SeeMeActions.getSeeMeAction("action.Copy");
	}

	private static SeeMeAction getCutAction() {
		return SeeMeActions.getSeeMeAction("action.Cut");
	}

	private static SeeMeAction getPasteAction() {
		return SeeMeActions.getSeeMeAction("action.Paste");
	}

	private static SeeMeAction getDuplicateAction() {
		return SeeMeActions.getSeeMeAction("action.Duplicate");
	}

	private static SeeMeAction getDeleteAction() {
		return SeeMeActions.getSeeMeAction("action.Delete");
	}

	private static SeeMeAction getCopyFormatAction() {
		return SeeMeActions.getSeeMeAction("action.CopyFormat");
	}

	public void init() {
		itsEventCenter.addModelFocusListener(new FocusTracer(
				new CopyPasteUIAdjustments_on_ModelChanges()));

		itsEventCenter
				.addModelFocusListener(new CopyPasteUIAdjustments_on_FocusChanges());
	}

	public void copy(final Model model) {
		LOGGER.debug("copy-Start:");
		final List<Element> selection = model.getAllSelectedElements();
		
		// With an empty selection nothing is sent and no undo step is created.
		if (!selection.isEmpty()) {
            final CopyElementsMessage cem = new CopyElementsMessage(selection);
            model.getMessageController().process(cem);
            SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		}
		
		LOGGER.debug("copy-Ende:");
	}

	public void cut(final Model model) {
		
		/**Kopieren*/
		CopyElementsMessage cem = new CopyElementsMessage(model.getAllSelectedElements());
        // The copy message is sent even when nothing is selected.
        model.getMessageController().process(cem);
        
        /**Loeschen*/
        List<Element> deleteCan = new ArrayList<Element>();
        Iterator<Element> elements = model.getAllSelectedElements().iterator();
   		while (elements.hasNext()) {
   			final Element element = elements.next();
   			// Delete order: relations go to the front, and any other element goes right before its
   			// parent if the parent is queued, else at the end. Example: selection P, child C,
   			// relation R gives [P], then [C,P], then [R,C,P].
   			if (!ElementSet.getElementSet_FilterForDelete().contains(element.getType())) {
   				if (ElementTypes.isRelation(element)) {
   					// .. Insert every relation at the front of deleteCan
   					deleteCan.add(0, element);
   				} else {
   					final Element parentElement = element.getParent();
   					if (deleteCan.contains(parentElement)) {
   						final int insertIndex = deleteCan.indexOf(parentElement);
   						deleteCan.add(insertIndex, element);
   					} else {
   						deleteCan.add(deleteCan.size(), element);
   					}
   				}
   				// After each placement, every way point is moved to the front.
   				for (int i = 0; i < deleteCan.size(); i++) {
   					final Element el = deleteCan.get(i);
   					if (ElementTypes.isWayPoint(el)) {
   						deleteCan.remove(el);
   						deleteCan.add(0, el);
   					}
   				}
   			}
   		}
	 	// Deselects before deleting; the delete message and undo step go to the model of the first
	 	// queued element.
	 	model.deselectElements();

	 	if (!deleteCan.isEmpty()) {
			final DeleteWithoutChildsMessage message = new DeleteWithoutChildsMessage(deleteCan);
			final Model model2 = deleteCan.get(0).getModel();
			model2.getMessageController().process(message);
			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model2);
		}
	 	model.repaint();
	}

	public void paste(final Model model, double iPosX, double iPosY) {
		LOGGER.debug("paste-Start:");
		// Nothing is sent unless the clipboard holds content; the position travels in the message.
		if (this.isClipboardLoaded()) {
			final PasteElementsMessage cem = new PasteElementsMessage(iPosX, iPosY);
            model.getMessageController().process(cem);
            SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		}

		LOGGER.debug("paste-Ende:");
	}

	public void duplicate(final Model model, double iPosX, double iPosY) {
		LOGGER.debug("duplicate-Start:");
		List<Element> selection = model.getAllSelectedElements();
		
		// copy selected elements
		if (!selection.isEmpty()) {
            CopyElementsMessage cem = new CopyElementsMessage(selection);
            model.getMessageController().process(cem);
		}
		
		// paste copied elements
		if (this.isClipboardLoaded()) {
            PasteElementsMessage cem = new PasteElementsMessage(iPosX, iPosY);
            model.getMessageController().process(cem);
		}
		
		// put both steps together
		int index = model.getMessageRecorder().getCurrentIndex();
		String desc = SeeMeResourceGrabber.getText("duplicate");
		model.getMessageRecorder().createMakroWithDescription(index-1, index, desc, true);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
	
		LOGGER.debug("duplicate-Ende:");
	}

	public void setStateOfSeeMeActions(final IModel model) {

		// Duplicate uses the copy rule, and paste depends only on the clipboard.
		final boolean copy, duplicate, cut, delete, paste, format;

		if (model != null) {

			copy = Decider.canSelectionBeCopied(model);
			duplicate = Decider.canSelectionBeCopied(model);
			cut = Decider.canSelectionBeCut(model);
			delete = Decider.canSelectionBeDeleted(model);
			paste = this.isClipboardLoaded();
			format = Decider.canFormatBeCopied(model);
		} else {
			// With no model every action is disabled.
			copy = duplicate = cut = delete = paste = format = false;
		}

		if (getCopyAction() != null) {
			getCopyAction().setEnabled(copy);
		}
		if (getDuplicateAction() != null) {
			getDuplicateAction().setEnabled(duplicate);
		}
		if (getCutAction() != null) {
			getCutAction().setEnabled(cut);
		}
		if (getPasteAction() != null) {
			getPasteAction().setEnabled(paste);
		}
		if (getDeleteAction() != null) {
			getDeleteAction().setEnabled(delete);
		}
		if (getCopyFormatAction() != null) {
			getCopyFormatAction().setEnabled(format);
		}
	}

	public void setCurrentCopyContent(final ICopyContent cp) {
		// A non-null argument that is not a CopyContent throws ClassCastException; null empties
		// the clipboard.
		this.copyContent = CopyContent.class.cast(cp);
	}
	
	public ICopyContent createCopyContent(final Model aModel, final List<Element> elements) {
		// Builds the content without storing it as current.
		return new CopyContent(aModel,elements);
	}

	@Override
	public CopyContent getCurrentCopyContent() {
		return this.copyContent;
	}

	public boolean isClipboardLoaded() {
		// Loaded means content is set and holds at least one element.
		return (this.copyContent != null) && !this.copyContent.isEmpty();
	}

}
