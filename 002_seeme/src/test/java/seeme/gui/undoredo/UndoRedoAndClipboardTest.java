/*
 * Drives the undo-redo and clipboard managers against a fresh model made before each test. Changes
 * go through the model's message controller, and each createUndoStep call records one undo step.
 * Undo and redo hand back a whole model, which the helpers install in the project manager on the
 * event thread before the test reads it. The clipboard test checks positions, selection and the
 * message recorder after copy, cut, paste and duplicate.
 */
package seeme.gui.undoredo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seeme.commons.model.event.JustRepaintEvent;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.DeleteElementsMessage;
import seeme.controller.message.ResizeBasicElementsMessage;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.controller.message.SetPositionsMessage;
import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeModel;
import seeme.gui.SeeMeProjectManager;
import seeme.gui.copypaste.CopyPasteManager;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * Steps made through messages are undone and redone by the UndoRedoManager; copy, cut, paste and
 * duplicate go through the CopyPasteManager.
 */
class UndoRedoAndClipboardTest {

	/**
	 * All three managers come from the application context rather than being built here.
	 */
	private final SeeMeProjectManager projects = SeeMeContextFactory.getContext().getSeeMeProjectManager();

	private final UndoRedoManager undoRedo = SeeMeContextFactory.getContext().getUndoRedoManager();

	private final CopyPasteManager clipboard = SeeMeContextFactory.getContext().getCopyPasteManager();

	private SeeMeModel seeMeModel;

	private Model model;

	@BeforeEach
	void newModel() throws Exception {
		// The model is created on the event thread, and invokeAndWait returns only once it exists,
		// so the next line can read it.
		SwingUtilities.invokeAndWait(() -> seeMeModel = projects.createNewModel());
		model = seeMeModel.getModel();
	}

	private Model undo() throws Exception {
		// Undo hands back a model object, which then replaces the current one in the project
		// manager.
		Model undone = (Model) undoRedo.undo(seeMeModel);
		// on the event thread, as the undo task does: its listeners move to the new model before
		// the queued refresh of the actions runs
		SwingUtilities.invokeAndWait(() -> projects.replaceModelInCurrentModel(undone));
		return undone;
	}

	private Model redo() throws Exception {
		Model redone = (Model) undoRedo.redo(seeMeModel);
		SwingUtilities.invokeAndWait(() -> projects.replaceModelInCurrentModel(redone));
		return redone;
	}

	/**
	 * Returns the first connector in the model, or null when it has none; these tests create at
	 * most one connector.
	 */
	private static Element only(final Model aModel) {
		for (Element e : aModel.getAllElements()) {
			if (ElementTypes.isConnector(e)) {
				return e;
			}
		}
		return null;
	}

	@Test
	void eachStepThroughMessagesIsUndoneAndRedone() throws Exception {
		IElementCreationMessage create = model.getMessageFactory().createCreateConnectorMessage(
				ElementTypes.ANDCONNECTOR, 100, 100);
		model.getMessageController().process(create);
		// Each processed message is followed by createUndoStep, so the five changes below become
		// five separate steps.
		undoRedo.createUndoStep(model);
		Element and = (Element) create.getCreatedElement();
		model.getMessageController().process(new SetPositionsMessage(and, 200, 150, false));
		undoRedo.createUndoStep(model);
		model.getMessageController().process(new ResizeBasicElementsMessage(Arrays.asList(and),
				Arrays.asList(40.0), Arrays.asList(40.0), 5, true));
		undoRedo.createUndoStep(model);
		model.getMessageController().process(new SetNameMessageWithAlignment(and, false, "and", 1, null, false));
		undoRedo.createUndoStep(model);
		model.getMessageController().process(new DeleteElementsMessage(Arrays.asList(and)));
		undoRedo.createUndoStep(model);
		assertEquals(null, only(model));

		Element named = only(undo());
		assertEquals("and", named.getName().getText());
		// Undoing the name leaves no name but keeps the width of 40 from the resize.
		Element resized = only(undo());
		assertFalse(resized.hasName());
		assertEquals(40, resized.getWidth(), 1e-9);
		// Undoing the resize brings back width 20, the connector's width before it, while the move
		// stays.
		Element moved = only(undo());
		assertEquals(20, moved.getWidth(), 1e-9);
		assertEquals(new Point2D.Double(200, 150), moved.getPosition());
		assertEquals(new Point2D.Double(100, 100), only(undo()).getPosition());
		assertEquals(null, only(undo()));

		// Redo replays the steps in their first order: the creation at (100, 100), then the move.
		assertEquals(new Point2D.Double(100, 100), only(redo()).getPosition());
		assertEquals(new Point2D.Double(200, 150), only(redo()).getPosition());
	}

	@Test
	void aDuplicateIsOneUndoStepAndAnUndoneSelectionEnablesCopy() throws Exception {
		BasicElement a = new BasicElement(model, ElementTypes.ENTITY);
		a.embed(model.getCanvasConnector());
		model.setSelectedElement(a);
		// The step is recorded with a selected and before the duplicate, so undo returns to that
		// selection.
		undoRedo.createUndoStep(model);
		clipboard.duplicate(model, 200, 200);
		model.deselectElements();
		// Deselecting and firing a repaint event lets the actions refresh, and with nothing
		// selected Copy is expected off.
		model.fireModelChanged(new JustRepaintEvent(model));
		assertFalse(SeeMeActions.getSeeMeAction("action.Copy").isEnabled());

		Model undone = undo();
		// An empty task waits until every event queued before it, such as the refresh of the
		// actions, has run.
		SwingUtilities.invokeAndWait(() -> {
		});
		// Only the original entity remains, the duplicate being undone, and it is selected again,
		// so Copy is on.
		assertEquals(1, undone.getCanvasConnector().getSpecialChilds(ElementTypes.ENTITY).size());
		assertEquals(1, undone.getAllSelectedElements().size());
		assertTrue(SeeMeActions.getSeeMeAction("action.Copy").isEnabled());
	}

	@Test
	void copyCutPasteAndDuplicateGoThroughTheClipboard() throws Exception {
		BasicElement a = new BasicElement(model, ElementTypes.ENTITY);
		a.embed(model.getCanvasConnector());
		a.setPosition(20, 20);
		a.setWidth(100);
		a.setHeight(50);
		a.setName("a", 0, false);

		model.setSelectedElement(a);
		clipboard.copy(model);
		assertTrue(clipboard.isClipboardLoaded());
		// Pasting selects the copy and places it at the given point.
		clipboard.paste(model, 300, 200);
		List<Element> pasted = model.getAllSelectedElements();
		assertEquals(1, pasted.size());
		assertEquals(new Point2D.Double(300, 200), pasted.get(0).getPosition());
		assertEquals("a", pasted.get(0).getName().getText());

		// Cut removes the selected pasted element, and the following paste still has something to
		// insert.
		clipboard.cut(model);
		assertTrue(pasted.get(0).isDeleted());
		clipboard.paste(model, 500, 100);
		assertEquals(new Point2D.Double(500, 100), model.getAllSelectedElements().get(0).getPosition());

		model.setSelectedElement(a);
		int recorded = model.getMessageRecorder().getCurrentIndex();
		clipboard.duplicate(model, 20, 300);
		assertEquals(new Point2D.Double(20, 300), model.getAllSelectedElements().get(0).getPosition());
		// Three entities: a, the second paste and the duplicate; the first paste was cut.
		assertEquals(3, model.getCanvasConnector().getSpecialChilds(ElementTypes.ENTITY).size());
		// Duplicate adds exactly one message to the recorder, described with the duplicate text,
		// so it is one step.
		assertEquals(recorded + 1, model.getMessageRecorder().getCurrentIndex());
		assertEquals(SeeMeResourceGrabber.getText("duplicate"), model.getMessageRecorder().getTape()
				.getMessage(recorded + 1).getDescription());
	}
}
