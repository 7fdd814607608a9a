/*
 * Checks the shrink manager that belongs to a model. Shrinking pulls elements together over the
 * room of hidden ones, expanding undoes it, and hide steps can be backed up, cleared and restored.
 * Hiding goes through HideElementMessage on the model's message controller. After a shrink, a mark
 * element is the last child of the hidden element's parent, and a MakeShowStepMessage on that mark
 * shows the element again and gives it and its neighbours their old positions.
 */
package seeme.model.structure.shrinkable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seeme.model.structure.ModelFixture.element;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import seeme.controller.message.HideElementMessage;
import seeme.controller.message.MakeShowStepMessage;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.Model;

/**
 * Shrinking closes the space of hidden elements; expanding gives it back; hide steps are backed up
 * and restored.
 */
class ShrinkManagerTest {

	private final Model model = new Model("shrink.som");

	/**
	 * Taken from the model, so shrink and expand act on this model's canvas.
	 */
	private final ShrinkManager manager = model.getShrinkManager();

	@Test
	void shrinkingClosesTheSpaceOfHiddenElementsAndExpandingGivesItBack() {
		BasicElement outer = element(model.getCanvasConnector(), 0, 0, 400, 100);
		outer.setName("outer", 0, false);
		BasicElement kept = element(outer, 20, 20, 60, 40);
		BasicElement hidden = element(outer, 300, 20, 60, 40);
		BasicElement right = element(model.getCanvasConnector(), 600, 0, 100, 100);
		model.getMessageController().process(new HideElementMessage(hidden));
		manager.setShrinklevel(3);
		// With setDrawYActive(false) the heights are expected to stay as they are: outer stays 100
		// high.
		manager.setDrawYActive(false);

		manager.shrink();

		// the mark of the hidden element (325..335) is content: 10 units are kept before and after it
		Element mark = outer.getChilds().get(outer.getChilds().size() - 1);
		// kept ends at x 80, so the mark starts at 80 + 10 = 90 and, being 10 wide, ends at 100.
		// Outer's width is that plus 10 more, 110.
		assertEquals(80 + 10, mark.getX(), 1e-9);
		assertEquals(80 + 10 + 10 + 10, outer.getWidth(), 1e-9);
		assertEquals(100, outer.getHeight(), 1e-9);
		// right, formerly at 600, moves to 120: the 200-unit gap after outer's old edge shrinks to
		// 10 after its new edge at 110.
		assertEquals(new Point2D.Double(110 + 10, 0), right.getPosition());
		// kept lies before the hidden element and keeps its place.
		assertEquals(new Point2D.Double(20, 20), kept.getPosition());

		// expandAll restores the widths and positions from before the shrink, including the hidden
		// element's own position.
		manager.expandAll();

		assertEquals(400, outer.getWidth(), 1e-9);
		assertEquals(new Point2D.Double(600, 0), right.getPosition());
		assertEquals(new Point2D.Double(300, 20), hidden.getPosition());
	}

	@Test
	void backedUpHideStepsAreRestored() {
		BasicElement e = element(model.getCanvasConnector(), 0, 0, 100, 50);
		model.getMessageController().process(new HideElementMessage(e));

		// The current hide steps are backed up; after unhiding everything, e is shown and the
		// manager reports manual backup mode.
		manager.backupModelHideSteps(false);
		model.unhideFastAllSubelements(model.getCanvasConnector());
		assertTrue(e.isVisible());
		assertTrue(manager.isInManualBackupMode());

		// With true as the first argument, e stays shown. With false, the backed-up hide comes
		// back and backup mode ends.
		manager.restoreHideSteps(true, false);
		assertTrue(e.isVisible());
		manager.restoreHideSteps(false, false);
		assertFalse(e.isVisible());
		assertFalse(manager.isInManualBackupMode());
	}

	@Test
	void aShowStepInAShrunkModelGivesTheShownElementItsRoomBack() {
		element(model.getCanvasConnector(), 0, 0, 50, 30);
		BasicElement middle = element(model.getCanvasConnector(), 250, 0, 50, 30);
		BasicElement right = element(model.getCanvasConnector(), 500, 0, 50, 30);
		model.getMessageController().process(new HideElementMessage(middle));
		manager.shrink();
		// The hidden middle element's room is closed, so right moves to the left of where middle
		// began.
		assertTrue(right.getX() < 250);

		Element mark = model.getCanvasConnector().getChilds().get(model.getCanvasConnector().getChilds().size() - 1);
		// The mark is the canvas's last child after the shrink. A show step on it brings middle
		// back to 250 and right back to 500.
		model.getMessageController().process(new MakeShowStepMessage(mark));

		assertTrue(middle.isVisible());
		assertEquals(new Point2D.Double(250, 0), middle.getPosition());
		assertEquals(new Point2D.Double(500, 0), right.getPosition());
	}
}
