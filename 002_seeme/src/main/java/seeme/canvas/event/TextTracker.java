package seeme.canvas.event;

import org.apache.log4j.Logger;

import seeme.canvas.InPlaceEditor;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.model.structure.TextContainer;
import seeme.system.SeeMeContextFactory;

/**
 * The {@link TextTracker TextTracker} creates a free text element at the point where the mouse
 * button is released and opens an in-place editor for it.
 */
public class TextTracker extends Tracker {
	private static final Logger LOGGER = Logger.getLogger(TextTracker.class);

	TextTracker(Controller aController) {
		super(aController);
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {
		double x = e.getX();
		double y = e.getY();
		IElementCreationMessage message = SeeMeContextFactory.getContext().getSeeMeProjectManager().
				getCurrentModel().getModel().getMessageFactory().createCreateFreeTextMessageWithAlignment(
						SeeMeContextFactory.getContext().getSeeMeProjectManager().getCurrentModel().getModel().getCanvasConnector(), 
						SeeMeResourceGrabber.getText("attributeDialog.newFreetext"), x, y, 0, null);
		// The creation is not recorded, and no undo step is created here.
		message.setShallBeRecorded(false);
        e.getModel().getMessageController().process(message);
        // edit the created text container right away
        InPlaceEditor.createInPlaceEditorForNewElement((TextContainer) message.getCreatedElement());
	}
}
