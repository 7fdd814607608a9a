/*
 * Exercises editing messages against a real Model. Each test builds elements with the fixture,
 * sends messages through the model's controller, and asserts on geometry, names or the recorder's
 * tape. Elements are given as x, y, width, height, and each expected number follows from those
 * inputs, as traced at the steps below. The static relation helper is also used by the hide and
 * snapshot tests.
 */
package seeme.controller.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seeme.model.structure.ModelFixture.element;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.model.message.IMessageController;
import seeme.model.structure.BasicElement;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.ModelFixture;
import seeme.model.structure.Relation;

/**
 * Changing a model through its message controller, and the history the recorder keeps.
 */
class MessagesTest {

	private final Model model = new Model("messages.som");

	private final IMessageController controller = model.getMessageController();

	/**
	 * @return a relation from the top-right corner of one element to the top-left corner of the other
	 */
	static Relation relation(final Element aFrom, final Element aTo) {
		// The start point lies on the right edge, x + width. For an element at (0,0) that is 100
		// wide, the start is (100,0).
		return ModelFixture.relation(aFrom, new Point2D.Double(aFrom.getX() + aFrom.getWidth(), aFrom.getY()), aTo,
				new Point2D.Double(aTo.getX(), aTo.getY()));
	}

	@Test
	void namingMovingResizingAndDeletingChangeTheModel() {
		BasicElement role = element(model.getCanvasConnector(), 10, 10, 100, 50);
		BasicElement other = element(model.getCanvasConnector(), 300, 10, 100, 50);
		Relation relation = relation(role, other);

		controller.process(new SetNameMessageWithAlignment(role, true, "Customer", 1, null, false));
		// The second message differs only in its text, yet the name stays Customer. Only the later
		// call with false and alignment 0 replaces it with Client.
		controller.process(new SetNameMessageWithAlignment(role, true, "Default", 1, null, false));
		assertEquals("Customer", role.getName().getText());
		controller.process(new SetNameMessageWithAlignment(role, false, "Client", 0, null, false));
		assertEquals("Client", role.getName().getText());

		controller.process(new SetPositionsMessage(role, 50, 100, false));
		assertEquals(new Point2D.Double(50, 100), role.getPosition());
		// The name's display keeps an inset of 4 inside the element, so after the move its x is 50
		// + 4 = 54.
		assertEquals(50 + 4, role.getName().getDisplay().getX(), 1e-9);

		// knob 5 (bottom right) grows by the pointer's move, knob 1 (top left) moves the top-left edges
		controller.process(new ResizeBasicElementsMessage(Arrays.<Element> asList(role), Arrays.asList(30.0),
				Arrays.asList(20.0), 5, false));
		// Knob 5 adds the deltas to the size: width 100 + 30 = 130, height 50 + 20 = 70.
		assertEquals(130, role.getWidth(), 1e-9);
		assertEquals(70, role.getHeight(), 1e-9);
		controller.process(new ResizeBasicElementsMessage(Arrays.<Element> asList(role), Arrays.asList(10.0),
				Arrays.asList(-10.0), 1, false));
		// Knob 1 moves the top-left corner by (10,-10) to (60,90), and the size changes the other
		// way: width 130 - 10 = 120, height 70 + 10 = 80.
		assertEquals(new Point2D.Double(60, 90), role.getPosition());
		assertEquals(120, role.getWidth(), 1e-9);
		assertEquals(80, role.getHeight(), 1e-9);
		// The name's display keeps 4 on each side, so its width is 120 - 8 = 112.
		assertEquals(120 - 8, role.getName().getDisplay().getWidth(), 1e-9);

		// Deleting role also deletes the relation that ends on it, which leaves only other in the
		// model.
		controller.process(new DeleteElementsMessage(Arrays.<Element> asList(role)));
		assertTrue(role.isDeleted());
		assertTrue(relation.isDeleted());
		assertEquals(Arrays.<Element> asList(other), model.getAllElements());
	}

	@Test
	void creationMessagesGiveTheirElement() {
		BasicElement owner = element(model.getCanvasConnector(), 100, 100, 100, 50);

		// The connector is created at (120,120), inside owner's bounds (x 100 to 200, y 100 to
		// 150), so owner becomes its parent.
		IElementCreationMessage connector = model.getMessageFactory()
				.createCreateConnectorMessage(ElementTypes.ANDCONNECTOR, 120, 120);
		controller.process(connector);
		assertSame(owner, connector.getCreatedElement().getParent());

		// A comment on owner stores its text as owner's COMMENT specification. Its nose tip points
		// at owner's right edge, x 100 + 100 = 200, at the height of the comment's centre.
		CreateNewCommentMessageWithAlignment comment = new CreateNewCommentMessageWithAlignment(owner, "why?", 300,
				110, 0, null);
		controller.process(comment);
		CommentContainer c = (CommentContainer) comment.getCreatedElement();
		assertEquals("why?", owner.getSpecification("COMMENT").getText());
		assertEquals(new Point2D.Double(200, c.getBounds().getCenterY()), c.getNoseTip());

		CreateElementModifierMessage modifier = new CreateElementModifierMessage(owner, 500, 0);
		controller.process(modifier);
		Element m = modifier.getCreatedElement();
		// The modifier does not land at the given (500,0). Its centre lies on owner's bottom edge,
		// y 100 + 50 = 150, at x 190.
		assertEquals(new Point2D.Double(190, 150),
				new Point2D.Double(m.getX() + m.getWidth() / 2, m.getY() + m.getHeight() / 2));
	}

	@Test
	void cuttingKeepsTheElementsInsideTheDeletedOne() {
		BasicElement outer = element(model.getCanvasConnector(), 0, 0, 300, 200);
		BasicElement inner = element(outer, 20, 40, 60, 40);
		outer.setName("outer", 0, false);

		// Deleting outer without its children moves inner up to the canvas instead of deleting it
		// along with outer.
		controller.process(new DeleteWithoutChildsMessage(Arrays.<Element> asList(outer)));

		assertTrue(outer.isDeleted());
		assertFalse(inner.isDeleted());
		assertSame(model.getCanvasConnector(), inner.getParent());
		assertEquals(Arrays.<Element> asList(inner), model.getAllElements());
	}

	@Test
	void aDragBroughtBackToItsStartSnapsOntoTheStartPlaces() {
		BasicElement e = element(model.getCanvasConnector(), 10, 10, 100, 50);
		List<Element> dragged = Collections.<Element> singletonList(e);

		DragMoveMessage first = new DragMoveMessage(dragged, 60, 30);
		controller.process(first);
		// The manual moves put e where the pointer would carry it. After +40 it is at (50,10), and
		// after -38,+1 it is at (12,11), which is 2 and 1 units from its start.
		e.move(40, 0);
		controller.process(new DragMoveMessage(dragged, 100, 30));
		e.move(-38, 1);
		DragMoveMessage back = new DragMoveMessage(dragged, 62, 31);
		// The pointer is back at (62,31), 2 and 1 units from the first pointer position (60,30).
		// That is close enough for the message to snap e onto its start (10,10) and report
		// wasAligned.
		controller.process(back);

		assertFalse(first.isWasAligned());
		assertTrue(back.isWasAligned());
		assertEquals(new Point2D.Double(10, 10), e.getPosition());

		// Ending the drag discards the start places, so the same pointer position afterwards no
		// longer snaps.
		controller.process(new DragEndMessage());
		DragMoveMessage afterEnd = new DragMoveMessage(dragged, 62, 31);
		controller.process(afterEnd);
		assertFalse(afterEnd.isWasAligned());
	}

	@Test
	void theLastTwoRecordedMessagesBecomeOneMacro() {
		BasicElement e = element(model.getCanvasConnector(), 10, 10, 100, 50);
		MessageRecorder recorder = model.getMessageRecorder();

		controller.process(new SetPositionsMessage(e, 20, 20, false));
		SetPositionsMessage unrecorded = new SetPositionsMessage(e, 25, 25, false);
		unrecorded.setShallBeRecorded(false);
		controller.process(unrecorded);
		controller.process(new SetNameMessageWithAlignment(e, false, "e", 0, null, false));
		controller.process(new SetPositionsMessage(e, 30, 40, false));
		// The unrecorded move is skipped, so the tape holds three entries: move, name, move. Index
		// 2 is the last of them.
		assertEquals(2, recorder.getCurrentIndex());

		int index = recorder.getCurrentIndex();
		// Merging entries 1 and 2 into one macro shortens the tape by one, so the index drops from
		// 2 to 1 and entry 0 keeps its Move description.
		recorder.createMakroWithDescription(index - 1, index, "name and move", false);

		assertEquals(1, recorder.getCurrentIndex());
		assertEquals("name and move", recorder.getTape().getMessage(1).getDescription());
		assertEquals("Move", recorder.getTape().getMessage(0).getDescription());

		// Resetting e and then replaying the macro shows that the macro carries the final move to
		// (30,40).
		e.setPosition(0, 0);
		model.getMessageController().replayMessage(recorder.getTape().getMessage(1));
		assertEquals(new Point2D.Double(30, 40), e.getPosition());

		// Removing the last entry leaves only the first move, at index 0.
		recorder.deleteLastMessage();
		assertEquals(0, recorder.getCurrentIndex());
	}

	@Test
	void whatSitsOnARelationFollowsItsLineAndResizingKeepsItsEndsOnTheEdge() {
		BasicElement a = element(model.getCanvasConnector(), 0, 0, 100, 50);
		BasicElement b = element(model.getCanvasConnector(), 300, 0, 100, 50);
		// The relation runs horizontally from a's right edge (100,25) to b's left edge (300,25).
		// The entity is created at its midpoint (200,25).
		Relation r = ModelFixture.relation(a, new Point2D.Double(100, 25), b, new Point2D.Double(300, 25));
		IElementCreationMessage entity = model.getMessageFactory().createCreateEntityOnRelationMessage(r, 200, 25);
		controller.process(entity);
		Element onLine = (Element) entity.getCreatedElement();

		// Moving b down by 200 tilts the relation. The entity's centre must still lie on the line,
		// at distance 0 from its nearest point.
		controller.process(new SetPositionsMessage(b, 300, 200, false));
		Point2D.Double centre = new Point2D.Double(onLine.getBounds().getCenterX(), onLine.getBounds().getCenterY());
		assertEquals(0, r.getNearestPoint(centre).distance(centre), 1e-9);

		// the end on the right edge of a stays on it when that edge moves
		controller.process(new ResizeBasicElementsMessage(Arrays.<Element> asList(a), Arrays.asList(40.0),
				Arrays.asList(0.0), 4, false));
		// Knob 4 widens a by 40, so the right edge goes from 100 to 140 and the first end moves
		// with it to (140,25).
		assertEquals(new Point2D.Double(140, 25), r.getAnchorPoint1().getPosition());
	}
}
