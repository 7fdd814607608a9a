/*
 * Checks that the first inspector of the shared inspector panel follows the selection of the
 * current model. The test creates a new current model, embeds a named activity in it, and then
 * selects or deselects that activity, firing a model change each time. It reads the name and type
 * fields through their labels with fieldAfter, and after deselection it expects the no-selection
 * label.
 */
package seeme.gui.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seeme.commons.ui.SeeMeResourceGrabber.getText;
import static seeme.gui.DialogTestSupport.fieldAfter;
import static seeme.gui.DialogTestSupport.find;
import static seeme.gui.DialogTestSupport.onEdt;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import seeme.commons.model.event.JustRepaintEvent;
import seeme.gui.SeeMeModel;
import seeme.model.structure.BasicElement;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * Tests that the inspector panel shows the selected element.
 */
class SelectionInspectorTest {

	@Test
	void theInspectorShowsTheSelectedElement() throws Exception {
		// This assumes the inspector panel holds at least one inspector.
		Inspector panel = SeeMeContextFactory.getContext().getInspectorPanel().getInspectorList().get(0);
		SeeMeModel[] current = new SeeMeModel[1];
		onEdt(() -> current[0] = SeeMeContextFactory.getContext().getSeeMeProjectManager().createNewModel());
		Model model = current[0].getModel();
		BasicElement activity = new BasicElement(model, ElementTypes.ACTIVITY);
		activity.embed(model.getCanvasConnector());
		activity.setName("Check order", 1, false);

		// Selecting the activity and firing the event run together on the event thread, and the
		// event is what makes listeners such as the inspector refresh.
		onEdt(() -> {
			model.setSelectedElement(activity);
			model.fireModelChanged(new JustRepaintEvent(model));
		});
		assertEquals("Check order", fieldAfter(panel, getText("elementPropsPanel.name")).getText());
		// The type is shown as the localized text for the element type's name.
		assertEquals(getText("ACTIVITY"), fieldAfter(panel, getText("elementPropsPanel.type")).getText());

		onEdt(() -> {
			model.deselectElements();
			model.fireModelChanged(new JustRepaintEvent(model));
		});
		// Any label in the panel with the no-selection text passes, wherever it sits.
		assertTrue(find(panel, JLabel.class).stream()
				.anyMatch(l -> getText("inspector.selection.none").equals(l.getText())));
	}
}
