/*
 * Drives a small model through its message controller and checks the effects of hiding, showing,
 * relation substitution and snapshots. Each test gets fresh fields: a model, two 100 by 50
 * elements (a at (0,0) and b at (300,0)) on the canvas, and a relation from a's top-right corner
 * to b's top-left corner. The marks helper collects every Mousehole among all elements. That is
 * how a test finds the placeholder left behind by a hide, and how it confirms that the placeholder
 * has gone again.
 */
package seeme.controller.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import seeme.commons.model.message.IMessageController;
import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.InnerMousehole;
import seeme.model.structure.Model;
import seeme.model.structure.ModelFixture;
import seeme.model.structure.Mousehole;
import seeme.model.structure.Relation;
import seeme.model.structure.SubstitutionRelation;

/**
 * Hide and show steps, and snapshots of what a model shows.
 */
class HideAndSnapshotTest {

	private final Model model = new Model("presentation.som");

	private final IMessageController controller = model.getMessageController();

	private final BasicElement a = ModelFixture.element(model.getCanvasConnector(), 0, 0, 100, 50);

	private final BasicElement b = ModelFixture.element(model.getCanvasConnector(), 300, 0, 100, 50);

	private final Relation relation = MessagesTest.relation(a, b);

	private List<Mousehole> marks() {
		List<Mousehole> marks = new ArrayList<Mousehole>();
		for (Element e : model.getAllElements()) {
			if (e instanceof Mousehole) {
				marks.add((Mousehole) e);
			}
		}
		return marks;
	}

	@Test
	void aHiddenElementComesBackWithTheShowStepOfItsMark() {
		model.addElement(b);
		// Hiding b also hides the relation attached to it and empties the selection.
		controller.process(new HideElementMessage(b));

		assertFalse(b.isVisible());
		assertFalse(relation.isVisible());
		assertTrue(model.getAllSelectedElements().isEmpty());
		Mousehole mark = marks().get(0);
		assertSame(model.getCanvasConnector(), mark.getParent());
		assertEquals(Arrays.<Element> asList(b, relation), mark.getHiddenElements());
		// The mark sits at b's centre: x 300 + 100 / 2 = 350, y 0 + 50 / 2 = 25.
		assertEquals(new Point2D.Double(350, 25), new Point2D.Double(mark.getBounds().getCenterX(),
				mark.getBounds().getCenterY()));

		// Processing the show step of the mark makes b and its relation visible again and removes
		// the mark from the model.
		controller.process(new MakeShowStepMessage(mark));

		assertTrue(b.isVisible());
		assertTrue(relation.isVisible());
		assertTrue(marks().isEmpty());
	}

	@Test
	void theRelationsBetweenTwoElementsAreSubstitutedAndComeBackWhenTheSubstitutionIsDissolved() {
		Relation second = MessagesTest.relation(b, a);
		// Both relations between a and b, one in each direction, are replaced by one substitution
		// relation whose ends lie on a and on b.
		SubstituteRelationsMessage substitute = new SubstituteRelationsMessage(Arrays.<Element> asList(a, b));
		controller.process(substitute);

		Relation substitution = (Relation) substitute.getCreatedElement();
		assertSame(a, substitution.getAnchorPoint1().getParent());
		assertSame(b, substitution.getAnchorPoint2().getParent());
		assertFalse(relation.isVisible() || second.isVisible());

		// Dissolving the substitution deletes it and makes both original relations visible again.
		controller.process(model.getMessageFactory()
				.createUnsubstituteSubstRelationMessage((SubstitutionRelation) substitution));

		assertTrue(relation.isVisible() && second.isVisible() && substitution.isDeleted());
	}

	@Test
	void elementsHiddenTogetherInOneElementShareOneInnerMark() {
		// c and d are children of a, not of the canvas. Hiding them in one message yields a single
		// InnerMousehole inside a rather than one mark per element.
		BasicElement c = ModelFixture.element(a, 10, 20, 20, 20);
		BasicElement d = ModelFixture.element(a, 60, 20, 20, 20);

		controller.process(new HideElementsMessage(Arrays.<Element> asList(c, d), true));

		List<Mousehole> marks = marks();
		assertEquals(1, marks.size());
		assertTrue(marks.get(0) instanceof InnerMousehole);
		assertSame(a, marks.get(0).getParent());
		assertEquals(Arrays.<Element> asList(c, d), marks.get(0).getHiddenElements());
	}

	@Test
	void aRestoredSnapshotBringsBackPlacesAndHiddenElements() {
		// The snapshot start records a at (0,0) with b visible, and moved records a at (500,500)
		// with b hidden.
		controller.process(new MakeSnapshotMessage("start"));
		controller.process(new SetPositionsMessage(a, 500, 500, false));
		controller.process(new HideElementMessage(b));
		controller.process(new MakeSnapshotMessage("moved"));
		// The two names happen to be in both creation order and alphabetical order.
		assertEquals(Arrays.asList("start", "moved"), model.getSnapshotManager().getAllSnapshotsSorted());

		controller.process(new RestoreSnapshotMessage("start"));

		assertEquals(new Point2D.Double(0, 0), a.getPosition());
		// The relation's first end follows a back to a's top-right corner: x 0 + 100 = 100, y 0.
		assertEquals(new Point2D.Double(100, 0), relation.getAnchorPoint1().getPosition());
		assertTrue(b.isVisible());
		assertTrue(marks().isEmpty());

		// Showing the next snapshot steps from start to moved, so a moves again and b is hidden
		// behind a new mark.
		controller.process(model.getMessageFactory().createShowNextSnapshotMessage());
		assertEquals(new Point2D.Double(500, 500), a.getPosition());
		assertFalse(b.isVisible());
		assertEquals(1, marks().size());

		// moved is the last snapshot, so showing the next one leaves a where it is.
		controller.process(model.getMessageFactory().createShowNextSnapshotMessage());
		assertEquals(new Point2D.Double(500, 500), a.getPosition());

		// Showing the previous snapshot steps back to start, bringing back a's old place and b.
		controller.process(model.getMessageFactory().createShowPreviousSnapshotMessage());
		assertEquals(new Point2D.Double(0, 0), a.getPosition());
		assertTrue(b.isVisible());

		// Deleting a snapshot removes only that name and keeps the other one.
		controller.process(new DeleteSnapshotMessage("start"));
		assertEquals(Arrays.asList("moved"), model.getSnapshotManager().getAllSnapshotsSorted());
	}
}
