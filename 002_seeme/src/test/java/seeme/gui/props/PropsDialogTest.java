/*
 * Tests the properties dialog that GUIHelper shares between both tests, for a SeeMeModel and for a
 * role element. For the model, the name field shows the name, and after a rename and a second
 * showPropertiesFor call it shows the new name, which the inner Model also carries. For the
 * element, the dialog shows a two-entry list together with the type and name fields.
 */
package seeme.gui.props;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seeme.commons.ui.SeeMeResourceGrabber.getText;
import static seeme.gui.DialogTestSupport.fieldAfter;
import static seeme.gui.DialogTestSupport.find;
import static seeme.gui.DialogTestSupport.onEdt;

import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import seeme.gui.GUIHelper;
import seeme.gui.SeeMeModel;
import seeme.model.structure.BasicElement;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;

/**
 * Tests the properties dialog for a model and for an element.
 */
class PropsDialogTest {

	@AfterAll
	static void close() throws Exception {
		// Both tests use the one shared dialog, so it is hidden once after all of them.
		onEdt(() -> GUIHelper.getPropsDialog().setVisible(false));
	}

	@Test
	void showsTheModelUnderItsNewName() throws Exception {
		SeeMeModel model = new SeeMeModel();
		model.setModel(new Model("Model A"));
		// The name is set on the wrapper as well as on the inner Model, so the field shows "Model
		// A" whichever of the two the dialog reads.
		model.setName("Model A");
		PropsDialog dialog = GUIHelper.getPropsDialog();

		onEdt(() -> dialog.showPropertiesFor(model));
		assertEquals("Model A", fieldAfter(dialog.getContentPane(), getText("elementPropsPanel.name")).getText());

		onEdt(() -> {
			model.setName("Renamed");
			dialog.showPropertiesFor(model);
		});
		assertEquals("Renamed", fieldAfter(dialog.getContentPane(), getText("elementPropsPanel.name")).getText());
		// Renaming the SeeMeModel must also rename the inner Model.
		assertEquals("Renamed", model.getModel().getName());
	}

	@Test
	void showsTheElementPanelsForAnElement() throws Exception {
		Model model = new Model("Model B");
		BasicElement role = new BasicElement(model, ElementTypes.ROLE);
		role.embed(model.getCanvasConnector());
		role.setName("Clerk", 1, false);
		PropsDialog dialog = GUIHelper.getPropsDialog();

		onEdt(() -> dialog.showPropertiesFor(role));

		// For a role, the first list in the dialog holds two entries.
		assertEquals(2, find(dialog.getContentPane(), JList.class).get(0).getModel().getSize());
		assertEquals(getText("ROLE"), fieldAfter(dialog.getContentPane(), getText("elementPropsPanel.type")).getText());
		assertEquals("Clerk", fieldAfter(dialog.getContentPane(), getText("elementPropsPanel.name")).getText());
	}
}
