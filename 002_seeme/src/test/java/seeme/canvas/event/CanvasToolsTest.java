/*
 * Tests each Controller tool by selecting it through a fresh CanvasFixture, sending mouse gestures
 * in document coordinates and then checking the model or the view. The model checks cover
 * elements, relations, selection, dividers, the message tape and undo steps; the view checks cover
 * zoom and centre. Many steps sleep so that the trackers' timer ticks run before a release or a
 * check. TickHold swaps in a grid controller whose first snap off the EDT stalls, so that a
 * release lands while a tick is running. The controller comes from the shared context, so each
 * test restores the tool, the grid and any added layer it changed.
 */
package seeme.canvas.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import seeme.canvas.InPlaceEditor;
import seeme.commons.model.event.ModelEvent;
import seeme.controller.message.BECardinalityCreateMessage;
import seeme.gui.SeeMeActions;
import seeme.model.structure.BasicElement;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Relation;
import seeme.model.structure.ScribbleContainer;
import seeme.model.structure.TextContainer;
import seeme.model.structure.WayPoint;
import seeme.model.structure.attributeable.Specifing;

/**
 * Each tool through the Controller, with mouse events on the main view (under Xvfb).
 */
class CanvasToolsTest {

	private CanvasFixture f;

	@BeforeEach
	void open() throws Exception {
		f = new CanvasFixture();
	}

	@AfterEach
	void close() throws Exception {
		// The controller belongs to the shared context, so the tool is reset to select before the
		// view goes back to its old parent.
		f.tool(Controller.TOOL_SELECT);
		f.close();
	}

	@Test
	void elementToolCreatesAnElementByClickAndByDrag() throws Exception {
		// The click gives one activity of default size at 100,100. The drag from 300,100 to
		// 450,250 gives one of 450-300=150 by 250-100=150.
		f.tool(Controller.TOOL_ACTIVITY);
		f.click(100, 100, 1);
		f.leftDrag(300, 100, 450, 250, 0);

		List<Element> activities = f.all(ElementTypes.ACTIVITY);
		assertEquals(2, activities.size());
		// The order follows model.getAllElements(), in which the clicked element comes before the
		// dragged one.
		Element clicked = activities.get(0);
		assertEquals(100, clicked.getX(), 1);
		assertEquals(100, clicked.getY(), 1);
		// A click gives the default size, then the name fits the element to itself.
		assertTrue(clicked.hasName());
		assertTrue(clicked.getWidth() > 20 && clicked.getHeight() > 20);
		Element dragged = activities.get(1);
		// The tolerances cover the rounding to screen pixels and the integer steps of the
		// fixture's drag.
		assertEquals(300, dragged.getX(), 2);
		assertEquals(100, dragged.getY(), 2);
		assertEquals(150, dragged.getWidth(), 3);
		assertEquals(150, dragged.getHeight(), 3);
	}

	@Test
	void aDragLeftAndBackRightPutsTheElementAtItsStart() throws Exception {
		// The pointer goes from the start up and left to 200,150 and then to 450,300, each time
		// with a pause for the ticks. The result must span from the press, 300,200, to the end:
		// 450-300=150 wide and 300-200=100 high, so the detour does not move the start.
		f.tool(Controller.TOOL_ACTIVITY);
		f.press(300, 200, MouseEvent.BUTTON1, 0, 1);
		f.drag(300, 200);
		Thread.sleep(400);
		f.drag(200, 150);
		Thread.sleep(300);
		f.drag(450, 300);
		Thread.sleep(300);
		f.release(450, 300, MouseEvent.BUTTON1, 0, 0);

		Element dragged = f.all(ElementTypes.ACTIVITY).get(0);
		assertEquals(300, dragged.getX(), 2);
		assertEquals(200, dragged.getY(), 2);
		assertEquals(150, dragged.getWidth(), 3);
		assertEquals(100, dragged.getHeight(), 3);
	}

	@Test
	void leavingTheElementToolMidDragCreatesNothingLater() throws Exception {
		f.tool(Controller.TOOL_ACTIVITY);
		f.press(300, 200, MouseEvent.BUTTON1, 0, 1);
		f.drag(310, 205);
		// Changing the tool while the button is still down must keep any later tick from creating
		// an element. The 400 ms wait gives ticks time to run.
		f.tool(Controller.TOOL_SELECT);
		Thread.sleep(400);

		assertTrue(f.all(ElementTypes.ACTIVITY).isEmpty());
		// The release comes only after the check, so the tool change alone is what ended the
		// gesture.
		f.release(310, 205, MouseEvent.BUTTON1, 0, 0);
	}

	@Test
	void aReleaseDuringADragTickLeavesTheNextDragItsOwnStart() throws Exception {
		f.tool(Controller.TOOL_ACTIVITY);
		f.press(100, 100, MouseEvent.BUTTON1, 0, 1);
		f.drag(200, 160);
		// TickHold is installed after the first drag, so the next snap off the EDT is the one
		// held. The release is sent once the latch shows a tick has started, while that tick
		// sleeps for 300 ms. The result of await is not checked: after two seconds the release
		// goes out anyway.
		TickHold hold = new TickHold(f);
		try {
			hold.held.await(2, TimeUnit.SECONDS);
			f.release(200, 160, MouseEvent.BUTTON1, 0, 0);
		} finally {
			hold.close();
		}
		// A second, separate drag must start at its own press, 400,400, and not take over the
		// start of the first gesture.
		f.leftDrag(400, 400, 500, 460, 0);

		List<Element> activities = f.all(ElementTypes.ACTIVITY);
		assertEquals(2, activities.size());
		// The first gesture still creates an element, recognised here by its name.
		assertTrue(activities.get(0).hasName());
		assertEquals(400, activities.get(1).getX(), 4);
		assertEquals(400, activities.get(1).getY(), 4);
	}

	/**
	 * The controller's grid (off), but the first point that a drag tick snaps on the timer thread
	 * waits there a moment, so that a release comes while the tick runs.
	 */
	private static final class TickHold extends GridController {

		/**
		 * Kept to reach the controller again in close.
		 */
		private final CanvasFixture f;

		/**
		 * The controller's own grid controller, put back by close. Until then, snapping uses this
		 * object's inherited GridController state.
		 */
		private final GridController grid;

		/**
		 * Counted down once, on the first held snap, so a test can wait for the moment a tick is
		 * running.
		 */
		final CountDownLatch held = new CountDownLatch(1);

		TickHold(CanvasFixture aFixture) throws Exception {
			f = aFixture;
			grid = f.controller.getGridController();
			// The swap runs on the EDT, where the controller is used.
			CanvasFixture.onEdt(() -> f.controller.setGridController(this));
		}

		void close() throws Exception {
			// Must be called, as the tests do in finally, or the shared controller keeps this
			// stalling grid.
			CanvasFixture.onEdt(() -> f.controller.setGridController(grid));
		}

		@Override
		public Point2D.Double griddifyPoint(Point2D p) {
			hold();
			return super.griddifyPoint(p);
		}

		@Override
		public java.awt.Point griddifyPoint(java.awt.Point p) {
			hold();
			return super.griddifyPoint(p);
		}

		private void hold() {
			// Only a call off the EDT, that is on a timer thread, is held, and only the first one,
			// because the latch is then zero. The EDT is never put to sleep, so the release it
			// dispatches can arrive during the pause.
			if (!javax.swing.SwingUtilities.isEventDispatchThread() && held.getCount() > 0) {
				held.countDown();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the timer thread can still see it.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Test
	void relationToolJoinsTwoElements() throws Exception {
		BasicElement a = f.activity(100, 100);
		BasicElement b = f.activity(400, 300);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		// From the centre of a, 100+60,100+30, to the centre of b, 400+60,300+30, so each end lies
		// inside one activity.
		f.leftDrag(160, 130, 460, 330, 0);

		assertEquals(1, f.model.getAllRelations().size());
		Relation relation = f.model.getAllRelations().iterator().next();
		assertSame(a, relation.getAnchorPoint1().getParent());
		assertSame(b, relation.getAnchorPoint2().getParent());
		assertEquals(Relation.STANDARDRELATION, relation.getRelationType());
	}

	@Test
	void commentFreeTextAndInPlaceEditingCommitTheirText() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_COMMENT);
		// 190,140 lies inside the activity, 100..220 by 100..160, so the comment belongs to a and
		// is read back through its COMMENT specification.
		f.click(190, 140, 1);
		f.typeIntoEditor("a comment");
		f.tool(Controller.TOOL_FREE_TEXT);
		f.click(400, 400, 1);
		f.typeIntoEditor("free");
		f.tool(Controller.TOOL_SELECT);
		f.click(110, 105, 1);
		// A single click selects the activity. The following click with a count of 2 opens the
		// in-place editor on its name, which typeIntoEditor commits with Ctrl+Enter.
		f.click(110, 105, 2);
		f.typeIntoEditor("renamed");

		CommentContainer comment = (CommentContainer) a.getSpecification("COMMENT").getDisplay();
		assertEquals("a comment", comment.getText());
		TextContainer free = (TextContainer) f.all(ElementTypes.TEXTCONTAINER).stream()
				.filter(ElementTypes::isFreeText).findFirst().get();
		assertEquals("free", free.getText());
		assertEquals("renamed", a.getName().getText());
		// After the last commit no in-place editor may remain current.
		assertEquals(null, InPlaceEditor.getCurrentIPE());
	}

	@Test
	void anInPlaceCardinalityEditIsKeptAfterTheNextClick() throws Exception {
		BasicElement a = f.activity(100, 100);
		// The cardinality is created through a processed message so it has a display, whose centre
		// is the target of the clicks.
		f.model.getMessageController().process(new BECardinalityCreateMessage(a, "2..5"));
		TextContainer cardinality = a.getSpecification(Specifing.CARDINALITY).getDisplay();
		double x = cardinality.getBounds().getCenterX();
		double y = cardinality.getBounds().getCenterY();
		f.tool(Controller.TOOL_SELECT);
		f.click(x, y, 1);
		f.click(x, y, 2);
		f.typeIntoEditor("7");
		// A click elsewhere after the commit must not bring back the old text.
		f.click(400, 400, 1);

		assertEquals("7", a.getSpecification(Specifing.CARDINALITY).getText());
	}

	@Test
	void anInPlaceEditorTakenOffForANewTextCommitsNothingLater() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_SELECT);
		f.click(110, 105, 1);
		f.click(110, 105, 2);
		String name = a.getName().getText();
		// Changes the name editor's text without committing it.
		f.onEdt(() -> seeme.gui.DialogTestSupport.find(f.view, javax.swing.JTextArea.class).get(0).setText("draft"));
		// The action takes the name's editor off for a new text. The typed text then goes to the
		// first text area in the view, and the name must still be what it was before the draft.
		f.onEdt(() -> f.context.getSeeMeController().currentAction("action.Text", false));
		f.typeIntoEditor("free");
		f.click(400, 400, 1);

		assertEquals(name, a.getName().getText());
	}

	@Test
	void selectToolMovesAndResizesTheSelection() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_SELECT);
		// The drag moves the pointer by 250-150=100 by 170-120=50, so a goes from 100,100 to about
		// 200,150.
		f.leftDrag(150, 120, 250, 170, 0);

		// The move starts where the pointer leaves the move threshold (3 pixels).
		assertEquals(200, a.getX(), 4);
		assertEquals(150, a.getY(), 4);
		assertTrue(f.model.isInSelection(a));
		assertTrue(f.controller.getCurrentTracker() instanceof SelectTracker);

		// the knob at the lower right corner
		double x = a.getX();
		double right = x + a.getWidth();
		double bottom = a.getY() + a.getHeight();
		// Dragging the lower-right knob by 40,30 gives 120+40=160 by 60+30=90, with the left edge
		// kept at x.
		f.leftDrag(right, bottom, right + 40, bottom + 30, 0);

		assertEquals(x, a.getX(), 0.01);
		assertEquals(160, a.getWidth(), 4);
		assertEquals(90, a.getHeight(), 4);

		// an arrow key moves the selection by 8 pixels; its release ends the move
		f.onEdt(() -> f.controller.keyPressed(null, KeyEvent.VK_RIGHT));
		f.onEdt(() -> f.controller.keyReleased(KeyEvent.VK_RIGHT));
		// The release ends the key move. The wait gives the move's ticks time to finish before x,
		// which the resize left unchanged, is checked against x+8.
		Thread.sleep(800);

		assertEquals(x + 8, a.getX(), 0.01);
		assertTrue(f.controller.getCurrentTracker() instanceof SelectTracker);
	}

	@Test
	void anEntityOnARelationMovedWithAnArrowKeyStaysOnItsRelationAndTheMoveEnds() throws Exception {
		f.activity(100, 100);
		f.activity(400, 100);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 130, 0);
		f.tool(Controller.TOOL_ENTITY_ON_RELATION);
		// 300,130 lies on the horizontal relation between the two activities.
		f.click(300, 130, 1);
		Element entity = f.all(ElementTypes.ENTITYONRELATION).get(0);
		f.tool(Controller.TOOL_SELECT);
		f.click(entity.getBounds().getCenterX(), entity.getBounds().getCenterY(), 1);
		double x = entity.getX();
		double y = entity.getY();

		f.onEdt(() -> f.controller.keyPressed(null, KeyEvent.VK_RIGHT));
		f.onEdt(() -> f.controller.keyReleased(KeyEvent.VK_RIGHT));
		Thread.sleep(800);

		assertEquals(x + 8, entity.getX(), 0.01);
		// The relation is horizontal, so a move along it to the right keeps y; the tracker must be
		// back to SelectTracker afterwards.
		assertEquals(y, entity.getY(), 0.01);
		assertTrue(f.controller.getCurrentTracker() instanceof SelectTracker);
	}

	@Test
	void aDragOnAPreviewsKnobLeavesResizingWorking() throws Exception {
		BasicElement a = f.activity(100, 100);
		// A PREVIEW text container of a at 400,100, whose own knob is dragged first.
		Element preview = a.addTextContainer(new Specifing(Specifing.PREVIEW, Specifing.PREVIEW, ""), 400, 100);
		f.tool(Controller.TOOL_SELECT);
		f.click(preview.getBounds().getCenterX(), preview.getBounds().getCenterY(), 1);
		double right = preview.getX() + preview.getWidth();
		double bottom = preview.getY() + preview.getHeight();
		f.leftDrag(right, bottom, right + 40, bottom + 30, 0);

		// Selects a again. Its lower-right knob is at 100+120,100+60, so the drag from 220,160 by
		// 40,30 must still resize it to 160 by 90.
		f.click(150, 120, 1);
		f.leftDrag(220, 160, 260, 190, 0);

		assertEquals(160, a.getWidth(), 4);
		assertEquals(90, a.getHeight(), 4);
	}

	@Test
	void aReleaseDuringAResizeTickEndsTheResizeAfterIt() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_SELECT);
		f.click(150, 120, 1);
		// The press is on a's lower-right knob, 220,160, after a was selected by the click.
		f.press(220, 160, MouseEvent.BUTTON1, 0, 1);
		TickHold hold = new TickHold(f);
		try {
			f.drag(240, 175);
			hold.held.await(2, TimeUnit.SECONDS);
			f.release(240, 175, MouseEvent.BUTTON1, 0, 0);
		} finally {
			hold.close();
		}
		Thread.sleep(400);

		// The pointer moved 240-220=20, so the width becomes 120+20=140. The element must not be
		// left transparent once the resize has ended after the held tick.
		assertEquals(140, a.getWidth(), 4);
		assertFalse(a.isTransparent());
	}

	@Test
	void leavingTheSelectToolMidResizeStopsTheResize() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_SELECT);
		f.click(150, 120, 1);
		f.press(220, 160, MouseEvent.BUTTON1, 0, 1);
		f.drag(240, 175);
		Thread.sleep(300);
		// Choosing the select tool again, with the button still down, must end the resize.
		f.tool(Controller.TOOL_SELECT);
		f.pointer(f.screen(300, 220));
		Thread.sleep(300);
		// The pointer goes on to 300,220 before the release. A resize still running would reach
		// 300-100=200 wide, but the width must stay 140.
		f.release(300, 220, MouseEvent.BUTTON1, 0, 0);

		assertEquals(140, a.getWidth(), 4);
	}

	@Test
	void aMoveEndsWithItsTicksAtTheReleaseDuringATickAndAtAToolChange() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_SELECT);
		TickHold hold = new TickHold(f);
		try {
			f.press(150, 120, MouseEvent.BUTTON1, 0, 1);
			f.drag(165, 135);
			f.drag(180, 150);
			hold.held.await(2, TimeUnit.SECONDS);
			f.release(180, 150, MouseEvent.BUTTON1, 0, 0);
		} finally {
			hold.close();
		}
		// The wait lets the tick that was held finish before the transparency is checked.
		Thread.sleep(400);
		assertFalse(a.isTransparent());

		// The second move starts inside a at its place after the first move.
		f.press(a.getX() + 50, 140, MouseEvent.BUTTON1, 0, 1);
		f.drag(a.getX() + 60, 150);
		f.drag(a.getX() + 70, 160);
		Thread.sleep(300);
		f.tool(Controller.TOOL_SELECT);
		// x is read after the tool change. The later pointer move and release must leave it as it
		// is.
		double x = a.getX();
		f.pointer(f.screen(500, 400));
		Thread.sleep(300);
		f.release(500, 400, MouseEvent.BUTTON1, 0, 0);

		assertEquals(x, a.getX(), 0.01);
	}

	@Test
	void aClickThatSelectsTellsTheModelListeners() throws Exception {
		BasicElement a = f.activity(100, 100);
		List<ModelEvent> events = new java.util.ArrayList<ModelEvent>();
		f.model.addChangeListener(events::add);
		f.tool(Controller.TOOL_SELECT);
		f.click(150, 120, 1);

		assertTrue(f.model.isInSelection(a));
		// Selecting sends at least one model event that does not affect persistence, and the Copy
		// action becomes enabled.
		assertTrue(events.stream().anyMatch(e -> !e.affectsPersistence()));
		assertTrue(SeeMeActions.getSeeMeAction("action.Copy").isEnabled());
	}

	@Test
	void aDragMovesTheSelectionByThePointersDistanceWhileTheModelIsSlow() throws Exception {
		BasicElement a = f.activity(100, 400);
		// a listener that takes longer than the time between two drag events
		f.model.addChangeListener(event -> {
			if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		f.tool(Controller.TOOL_SELECT);
		// The pointer moves by 60,200, so a must go from 100,400 to 160,600 however many ticks
		// were slowed.
		f.leftDrag(150, 420, 210, 620, 0);

		assertEquals(160, a.getX(), 4);
		assertEquals(600, a.getY(), 4);
	}

	@Test
	void aRightDragMovesAlongTheLongerAxisByThePointersDistanceAtAnyZoom() throws Exception {
		BasicElement a = f.activity(500, 400);
		Element preview = a.addTextContainer(new Specifing(Specifing.PREVIEW, "preview", ""), 550, 450);
		f.onEdt(() -> {
			// At zoom 2 each document unit is two screen pixels, so the fixture's drag takes about
			// twice as many steps.
			f.view.setZoom(2.0);
			f.view.setViewCenter(new Point2D.Double(600, 500));
		});
		// the hide tool moves a preview pressed with any button; the right one keeps it on one axis
		f.tool(Controller.TOOL_HIDE);
		// The right drag moves by 50,30 in the document. The longer axis is x, so the preview goes
		// from 550 to 600 and keeps y 450.
		f.drag(MouseEvent.BUTTON3, 580, 480, 630, 510, 0);

		assertEquals(600, preview.getX(), 2);
		assertEquals(450, preview.getY(), 0.01);
	}

	@Test
	void wayPointSnapsToTheCornerOfItsNeighbours() throws Exception {
		f.activity(100, 100);
		f.activity(400, 300);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 330, 0);
		Relation relation = f.model.getAllRelations().iterator().next();
		Point2D.Double start = relation.getAnchorPoint1().getPosition();
		Point2D.Double end = relation.getAnchorPoint2().getPosition();
		WayPoint wayPoint = relation.addWayPoint(new Point2D.Double(300, 200));
		f.tool(Controller.TOOL_SELECT);
		// The control mask goes with the press, every drag event and the release. The target lies
		// 3 to the right of the second end's x and 2 above the first end's y.
		f.leftDrag(300, 200, end.x + 3, start.y - 2, InputEvent.CTRL_DOWN_MASK);

		// Snapped onto the ray upwards from the second end, 3 units from the pointer.
		assertEquals(end.x, wayPoint.getX(), 0.01);
		assertEquals(start.y - 2, wayPoint.getY(), 1);
	}

	@Test
	void aWayPointMovedInClickableModeIsOneUndoStepAtTheClick() throws Exception {
		f.activity(100, 100);
		f.activity(400, 300);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 330, 0);
		Relation relation = f.model.getAllRelations().iterator().next();
		WayPoint wayPoint = relation.addWayPoint(new Point2D.Double(300, 200));
		f.tool(Controller.TOOL_SELECT);
		// An undo step before the moves gives a state to go back to with the way point at 300,200.
		f.context.getUndoRedoManager().createUndoStep(f.model);
		MouseEvent press = new MouseEvent(f.view, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 200, 1, false, MouseEvent.BUTTON1);
		// The tracker is set directly with true as its last argument, starting from a press built
		// at 300,200, which equals the document point at zoom 1.
		f.onEdt(() -> f.controller.setCurrentTracker(new WayPointMoveTracker(f.controller, f.controller.getCurrentTracker(),
				wayPoint, new DocMouseEvent(press, f.view, f.model), true)));
		f.leftDrag(300, 200, 330, 170, 0);
		// A click on the way point's new place ends the first move.
		f.click(wayPoint.getX(), wayPoint.getY(), 1);
		Point2D.Double moved = wayPoint.getPosition();
		// once more, finished by a click beside the point
		f.onEdt(() -> f.controller.setCurrentTracker(new WayPointMoveTracker(f.controller, f.controller.getCurrentTracker(),
				wayPoint, new DocMouseEvent(press, f.view, f.model), true)));
		f.leftDrag(moved.x, moved.y, moved.x + 30, moved.y + 30, 0);
		// The second move ends with a click beside the point, after which the tracker must be a
		// SelectTracker again.
		f.click(200, 400, 1);

		assertTrue(f.controller.getCurrentTracker() instanceof SelectTracker);
		seeme.gui.SeeMeModel steps = f.context.getSeeMeProjectManager().findModelByModel(f.model);
		// The first undo goes back to the state after the first move and the second to the way
		// point's start. Relation point 1 is the way point, between the two anchors.
		seeme.model.structure.Model undone = (seeme.model.structure.Model) f.context.getUndoRedoManager().undo(steps);
		assertEquals(moved, undone.getAllRelations().iterator().next().getRelationPoints().get(1).getPosition());
		undone = (seeme.model.structure.Model) f.context.getUndoRedoManager().undo(steps);
		assertEquals(new Point2D.Double(300, 200), undone.getAllRelations().iterator().next().getRelationPoints().get(1).getPosition());
	}

	@Test
	void dividerToolDrawsADivider() throws Exception {
		f.tool(Controller.TOOL_DIVIDER);
		// The press begins the divider, the move gives its end, and the press with a count of 2
		// finishes it.
		f.press(50, 400, MouseEvent.BUTTON1, 0, 1);
		f.move(500, 405);
		f.press(500, 405, MouseEvent.BUTTON1, 0, 2);

		List<Divider> dividers = f.model.getDividerList();
		assertEquals(1, dividers.size());
		DividerSegment segment = dividers.get(0).getDividerSegments().get(0);
		assertEquals(50, segment.getX1(), 1);
		assertEquals(500, segment.getX2(), 1);
		// The end was 5 below the start, yet the segment comes out level.
		assertEquals(segment.getY1(), segment.getY2(), 0.01);
	}

	@Test
	void aDoublePressWithoutAMoveAfterADividerAddsNoDivider() throws Exception {
		f.tool(Controller.TOOL_DIVIDER);
		f.press(50, 400, MouseEvent.BUTTON1, 0, 1);
		f.move(500, 405);
		f.press(500, 405, MouseEvent.BUTTON1, 0, 2);
		// A press and a double press at one point with no move in between must not add a second
		// divider.
		f.press(300, 200, MouseEvent.BUTTON1, 0, 1);
		f.press(300, 200, MouseEvent.BUTTON1, 0, 2);
		// leaving the tool drops the divider begun at the last press
		f.tool(Controller.TOOL_SELECT);

		assertEquals(1, f.model.getDividerList().size());
	}

	@Test
	void aCommentOnASwimlaneDraggedAslantMovesOnlyAsTheSwimlane() throws Exception {
		Divider swimlane = new Divider();
		// A vertical swimlane at x 300 from y 100 to 600.
		swimlane.setSegmentsFromPointList(java.util.Arrays.asList(new Point2D.Double(300, 100), new Point2D.Double(300, 600)));
		f.model.addDivider(swimlane);
		f.tool(Controller.TOOL_COMMENT);
		f.click(450, 300, 1);
		f.typeIntoEditor("lane");
		CommentContainer comment = (CommentContainer) f.all(ElementTypes.COMMENTCONTAINER).get(0);
		f.model.setSelectedElement(comment);
		swimlane.setSelected(true);
		// Ties the selected comment to the selected divider, and the deselection below leaves
		// nothing selected for the drag.
		f.model.connectSelectedDividerAndElement();
		f.model.deselectElements();
		f.model.deselectAllDividers();
		double y = comment.getY();
		double tipY = comment.getNoseTip().y;
		f.tool(Controller.TOOL_SELECT);
		// The drag on the swimlane goes 60 right and 60 down. Only the x part moves it, to about
		// 360, while its top stays at 100.
		f.leftDrag(300, 500, 360, 560, 0);

		double x = swimlane.getDividerSegments().get(0).getX1();
		assertEquals(360, x, 4);
		assertEquals(100, swimlane.getDividerSegments().get(0).getY1(), 0.01);
		// The comment's tip follows the swimlane's new x but keeps its y, and the comment itself
		// does not move down.
		assertEquals(x, comment.getNoseTip().x, 0.01);
		assertEquals(tipY, comment.getNoseTip().y, 0.01);
		assertEquals(y, comment.getY(), 0.01);
	}

	@Test
	void scribbleIsDrawnAndErased() throws Exception {
		f.tool(Controller.TOOL_SCRIBBLE);
		f.leftDrag(100, 500, 300, 520, 0);

		List<Element> scribbles = f.all(ElementTypes.SCRIBBLECONTAINER);
		assertEquals(1, scribbles.size());
		assertFalse(((ScribbleContainer) scribbles.get(0)).getScribble().getStrokes().isEmpty());

		f.tool(Controller.TOOL_ERASER);
		// The eraser stroke spans the whole scribble, 100..300 at y 500..520.
		f.leftDrag(90, 505, 310, 515, 0);

		assertTrue(f.all(ElementTypes.SCRIBBLECONTAINER).isEmpty());
		assertEquals(1, deleteMessages());
	}

	@Test
	void aScribbleErasedInTwoStrokesIsDeletedOnce() throws Exception {
		f.tool(Controller.TOOL_SCRIBBLE);
		f.leftDrag(100, 500, 300, 520, 0);
		f.tool(Controller.TOOL_ERASER);
		// The two strokes overlap between 180 and 190. The scribble must still be deleted by a
		// single message.
		f.leftDrag(90, 505, 190, 515, 0);
		f.leftDrag(180, 505, 310, 515, 0);

		assertTrue(f.all(ElementTypes.SCRIBBLECONTAINER).isEmpty());
		assertEquals(1, deleteMessages());
	}

	/**
	 * Counts every DeleteElementsMessage on the model's message recorder tape since the fixture
	 * made the model.
	 */
	private int deleteMessages() {
		seeme.controller.message.MessageTape tape = f.model.getMessageRecorder().getTape();
		int deletes = 0;
		for (int i = 0; i < tape.size(); i++) {
			if (tape.getMessage(i) instanceof seeme.controller.message.DeleteElementsMessage) {
				deletes++;
			}
		}
		return deletes;
	}

	@Test
	void hideToolHidesAnElement() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.tool(Controller.TOOL_HIDE);
		f.click(150, 120, 1);

		assertFalse(a.isVisible());
	}

	@Test
	void aQuickHideDragEndingOnAPreviewLeavesTheHideTool() throws Exception {
		BasicElement a = f.activity(100, 100);
		Element preview = a.addTextContainer(new Specifing(Specifing.PREVIEW, Specifing.PREVIEW, ""), 400, 100);
		f.tool(Controller.TOOL_HIDE);
		// The press is at 300,160, outside the activity. A single drag event jumps to the
		// preview's centre, and the release follows at once.
		f.press(300, 160, MouseEvent.BUTTON1, 0, 1);
		f.drag(preview.getBounds().getCenterX(), preview.getBounds().getCenterY());
		f.release(preview.getBounds().getCenterX(), preview.getBounds().getCenterY(), MouseEvent.BUTTON1, 0, 0);
		Thread.sleep(400);

		// After the wait for the ticks, the hide tool's tracker must still be current.
		assertTrue(f.controller.getCurrentTracker() instanceof HideTracker);
	}

	@Test
	void zoomAndPanChangeTheView() throws Exception {
		// An activity far away makes the document large enough to scroll around 600,600.
		f.activity(1500, 1500);
		f.onEdt(() -> f.view.setViewCenter(new Point2D.Double(600, 600)));
		Point2D.Double center = f.view.getViewCenter();
		f.tool(Controller.TOOL_PAN);
		// The pointer moves by -100,-50, and the view centre moves the other way by +100,+50. The
		// pan then hands back to the select tracker.
		f.leftDrag(600, 600, 500, 550, 0);

		Point2D.Double panned = f.view.getViewCenter();
		assertEquals(center.x + 100, panned.x, 2);
		assertEquals(center.y + 50, panned.y, 2);
		assertTrue(f.controller.getCurrentTracker() instanceof SelectTracker);

		f.tool(Controller.TOOL_ZOOM);
		// A drag to the right with the zoom tool must enlarge the zoom.
		f.leftDrag(600, 600, 700, 600, 0);

		assertTrue(f.view.getZoom() > 1.0);
	}

	@Test
	void zoomingOutAndInGivesBackTheViewNearTheDocumentsCorner() throws Exception {
		f.activity(100, 100);
		java.awt.Point before = f.screen(100, 100);

		f.onEdt(() -> {
			// Both actions run in one EDT job, so the check sees the view after the pair.
			f.context.getSeeMeController().currentAction("action.ZoomOut", false);
			f.context.getSeeMeController().currentAction("action.ZoomIn", false);
		});

		assertEquals(1.0, f.view.getZoom(), 1e-9);
		// Zooming out and back in must leave zoom exactly 1 and document point 100,100 on the same
		// screen pixel.
		assertEquals(before, f.screen(100, 100));
	}

	@Test
	void theZoomToolKeepsThePressedPointAfterTheViewMetTheDocumentsCorner() throws Exception {
		f.activity(300, 300);
		f.tool(Controller.TOOL_ZOOM);
		// The first, leftward zoom drag is what takes the view against the document's corner.
		f.leftDrag(310, 310, 250, 310, 0);
		// The screen place of the pressed point is read after the first drag. The second drag must
		// enlarge the zoom and keep that place within 5 pixels.
		java.awt.Point pressed = f.screen(310, 310);
		double zoom = f.view.getZoom();

		f.leftDrag(310, 310, 320, 310, 0);

		assertTrue(f.view.getZoom() > zoom);
		assertEquals(pressed.x, f.screen(310, 310).x, 5);
		assertEquals(pressed.y, f.screen(310, 310).y, 5);
	}

	@Test
	void createdElementSnapsToTheGrid() throws Exception {
		// The grid is on only for this gesture and turned off in finally, as the controller is
		// shared.
		f.onEdt(() -> f.controller.getGridController().setGridActive(true));
		try {
			f.tool(Controller.TOOL_ROLE);
			f.leftDrag(104, 97, 247, 183, 0);
		} finally {
			f.onEdt(() -> f.controller.getGridController().setGridActive(false));
		}

		Element role = f.all(ElementTypes.ROLE).get(0);
		int grid = f.controller.getGridController().getGrid();
		// Both corners of the role must lie on multiples of the grid, with the top left within one
		// grid step of the press near 100,100.
		assertEquals(0, role.getX() % grid, 0.01);
		assertEquals(0, role.getY() % grid, 0.01);
		assertEquals(100, role.getX(), grid);
		assertEquals(100, role.getY(), grid);
		assertEquals(0, (role.getX() + role.getWidth()) % grid, 0.01);
		assertEquals(0, (role.getY() + role.getHeight()) % grid, 0.01);
	}

	@Test
	void aMovedElementEndsOnTheGrid() throws Exception {
		BasicElement a = f.activity(100, 400);
		f.onEdt(() -> f.controller.getGridController().setGridActive(true));
		try {
			f.tool(Controller.TOOL_SELECT);
			// The start at y 421 is off the grid, yet the element must end on it.
			f.leftDrag(150, 421, 210, 620, 0);
		} finally {
			f.onEdt(() -> f.controller.getGridController().setGridActive(false));
		}

		int grid = f.controller.getGridController().getGrid();
		assertEquals(0, a.getX() % grid, 0.01);
		assertEquals(0, a.getY() % grid, 0.01);
	}

	@Test
	void connectorModifierEntityAndVaguenessToolsAddTheirElements() throws Exception {
		BasicElement a = f.activity(100, 100);
		BasicElement b = f.activity(400, 100);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 130, 0);
		f.tool(Controller.TOOL_AND_CONNECTOR);
		// 300,400 and 100,400 are empty, so the connector and the modifier stand alone. The entity
		// goes onto the relation, and the vagueness click at 120,110 lies inside a only.
		f.click(300, 400, 1);
		f.tool(Controller.TOOL_MODIFIER);
		f.click(100, 400, 1);
		f.tool(Controller.TOOL_ENTITY_ON_RELATION);
		f.click(300, 130, 1);
		f.tool(Controller.TOOL_VAGUENESS);
		f.click(120, 110, 1);

		assertEquals(1, f.all(ElementTypes.ANDCONNECTOR).size());
		assertEquals(1, f.all(ElementTypes.BASICMODIFIER).size());
		assertEquals(1, f.all(ElementTypes.ENTITYONRELATION).size());
		assertTrue(a.hasVagueness());
		assertFalse(b.hasVagueness());
	}

	@Test
	void semanticSelectionTakesTheNeighboursAndThePenTapsOrScribbles() throws Exception {
		BasicElement a = f.activity(100, 100);
		BasicElement b = f.activity(400, 100);
		BasicElement c = f.activity(100, 400);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 130, 0);
		f.tool(Controller.TOOL_SEMANTIC_SELECTION);
		// A 50 down drag on a also takes b, its neighbour by the relation: b goes from 100 to 150,
		// while the unconnected c keeps 400.
		f.leftDrag(130, 110, 130, 160, 0);

		assertTrue(f.model.isInSelection(a) && f.model.isInSelection(b));
		assertFalse(f.model.isInSelection(c));
		assertEquals(150, b.getY(), 4);
		assertEquals(400, c.getY(), 0.01);

		f.tool(Controller.TOOL_GESTURE);
		// A tap with the gesture tool on c selects c alone.
		f.click(130, 430, 1);

		assertTrue(f.model.isInSelection(c));
		assertFalse(f.model.isInSelection(a));

		// A stroke in an empty place with the gesture tool makes a scribble.
		f.leftDrag(300, 600, 400, 620, 0);

		assertEquals(1, f.all(ElementTypes.SCRIBBLECONTAINER).size());
	}

	@Test
	void anElementWithARelationIsSelectedAloneAndResizedWithTheRelationEndOnItsEdge() throws Exception {
		BasicElement a = f.activity(100, 100);
		f.activity(400, 100);
		f.tool(Controller.TOOL_STANDARD_RELATION);
		f.leftDrag(160, 130, 460, 130, 0);
		Relation relation = f.model.getAllRelations().iterator().next();
		f.tool(Controller.TOOL_SELECT);
		f.click(150, 120, 1);

		// The click on a selects only a, not the relation that starts on it.
		assertEquals(java.util.Arrays.asList(a), f.model.getAllSelectedElements());

		double right = a.getX() + a.getWidth();
		double bottom = a.getY() + a.getHeight();
		f.leftDrag(right, bottom, right + 40, bottom + 30, 0);

		assertEquals(160, a.getWidth(), 4);
		// After widening a to 160, the relation's first anchor must sit on a's new right edge
		// within half a unit.
		assertEquals(a.getX() + a.getWidth(), relation.getAnchorPoint1().getX(), 0.5);
	}

	@Test
	void aModifierDraggedOntoAnElementsBottomKeepsItsTextInItsMiddle() throws Exception {
		f.activity(100, 100);
		f.tool(Controller.TOOL_MODIFIER);
		f.click(400, 400, 1);
		Element free = f.all(ElementTypes.BASICMODIFIER).get(0);
		f.tool(Controller.TOOL_SELECT);
		// The modifier's centre is dragged to 160,161. x 160 is a's middle, 100+60, and y 161 is
		// just below its bottom edge, 100+60.
		f.leftDrag(free.getBounds().getCenterX(), free.getBounds().getCenterY(), 160, 161, 0);

		// On the element the modifier becomes an ELEMENTMODIFIER, whose CONDITION text must stay
		// centred on it.
		Element attached = f.all(ElementTypes.ELEMENTMODIFIER).get(0);
		TextContainer text = attached.getSpecification("CONDITION").getDisplay();
		assertEquals(attached.getBounds().getCenterX(), text.getBounds().getCenterX(), 5);
		assertEquals(attached.getBounds().getCenterY(), text.getBounds().getCenterY(), 5);
	}

	@Test
	void aModifierDraggedOntoAnElementsBottomWhileZoomedSnapsUnderThePointer() throws Exception {
		f.activity(100, 100);
		f.onEdt(() -> {
			f.view.setZoom(2.0);
			f.view.setViewCenter(new Point2D.Double(200, 200));
		});
		f.tool(Controller.TOOL_MODIFIER);
		f.click(250, 250, 1);
		Element free = f.all(ElementTypes.BASICMODIFIER).get(0);
		f.tool(Controller.TOOL_SELECT);
		f.leftDrag(free.getBounds().getCenterX(), free.getBounds().getCenterY(), 160, 161, 0);

		Element attached = f.all(ElementTypes.ELEMENTMODIFIER).get(0);
		// At zoom 2 the attached modifier must centre within 3 units of the drop point.
		assertEquals(160, attached.getBounds().getCenterX(), 3);
		assertEquals(160, attached.getBounds().getCenterY(), 3);
	}

	@Test
	void aPressedLayerComponentGetsEachDragOnce() throws Exception {
		CountingComponent pressed = new CountingComponent(false);
		seeme.canvas.layer.CanvasLayer<CountingComponent> layer = new seeme.canvas.layer.CanvasLayer<CountingComponent>(200);
		layer.addLayerComponent(pressed);
		f.context.getLayerManager().addLayer(layer);
		try {
			// 25 drag events of 4 pixels each
			f.leftDrag(600, 300, 700, 300, 0);
		} finally {
			// The layer manager is shared through the context, so the layer is removed even when
			// the drag fails.
			f.context.getLayerManager().removeLayer(layer);
		}

		assertEquals(25, pressed.drags);
	}

	@Test
	void aThresholdLayerGetsEveryDragPastTheThreshold() throws Exception {
		CountingComponent threshold = new CountingComponent(false);
		seeme.canvas.layer.CanvasLayer<CountingComponent> layer = new seeme.canvas.layer.CanvasLayer<CountingComponent>(200);
		layer.addLayerComponent(threshold);
		layer.setUseThreshold(true);
		seeme.canvas.LayerManager layers = f.context.getLayerManager();
		layers.addLayer(layer);
		try {
			// 25 drag events of 4 pixels each, all beyond the move threshold
			f.leftDrag(600, 300, 700, 300, 0);
		} finally {
			layers.removeLayer(layer);
		}

		// The layer keeps the manager it was added to even after its removal.
		assertSame(layers, layer.getLayerManager());
		assertEquals(25, threshold.drags);
	}

	@Test
	void aShiftRightClickOnASelectedTextKeepsItSelected() throws Exception {
		TextContainer text = freeText(200, 200);
		f.tool(Controller.TOOL_TEXT_SELECTION);
		Point2D.Double at = center(text);
		f.click(at.x, at.y, 1);
		f.press(at.x, at.y, MouseEvent.BUTTON3, InputEvent.SHIFT_DOWN_MASK, 1);
		f.release(at.x, at.y, MouseEvent.BUTTON3, InputEvent.SHIFT_DOWN_MASK, 1);
		// Closes the popup that the right click may have opened, so it does not take the next
		// events.
		f.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());

		assertTrue(f.model.isInSelection(text));
	}

	@Test
	void afterARightClickAShiftClickAddsATextAndARectangleSelectsTexts() throws Exception {
		TextContainer first = freeText(200, 200);
		TextContainer second = freeText(200, 400);
		f.tool(Controller.TOOL_TEXT_SELECTION);
		Point2D.Double at = center(first);
		// A right click on the first text, whose menu is closed at once, before the shift click
		// adds the second.
		f.press(at.x, at.y, MouseEvent.BUTTON3, 0, 1);
		f.release(at.x, at.y, MouseEvent.BUTTON3, 0, 1);
		f.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
		Point2D.Double to = center(second);
		f.press(to.x, to.y, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK, 1);
		f.release(to.x, to.y, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK, 1);

		assertTrue(f.model.isInSelection(first));
		assertTrue(f.model.isInSelection(second));

		f.press(at.x, at.y, MouseEvent.BUTTON3, 0, 1);
		f.release(at.x, at.y, MouseEvent.BUTTON3, 0, 1);
		f.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
		// The rectangle from 100,350 to 500,500 holds the second text at 200,400 but not the first
		// at 200,200, so only the second stays selected.
		f.leftDrag(100, 350, 500, 500, 0);

		assertFalse(f.model.isInSelection(first));
		assertTrue(f.model.isInSelection(second));
	}

	private TextContainer freeText(double x, double y) throws Exception {
		// Builds the creation message with the model's factory on its canvas connector and
		// processes it on the EDT, then returns the element the message reports as created.
		seeme.commons.model.message.IElementCreationMessage message = f.model.getMessageFactory()
				.createCreateFreeTextMessageWithAlignment(f.model.getCanvasConnector(), "text", x, y, 0, null);
		f.onEdt(() -> f.model.getMessageController().process(message));
		return (TextContainer) message.getCreatedElement();
	}

	private static Point2D.Double center(Element anElement) {
		return new Point2D.Double(anElement.getBounds().getCenterX(), anElement.getBounds().getCenterY());
	}

	/**
	 * A component over the whole document that counts the drags it gets.
	 */
	private static final class CountingComponent extends seeme.canvas.layer.LayerComponent {

		private static final long serialVersionUID = 1L;

		private final boolean permeable;

		int drags;

		CountingComponent(boolean isPermeable) {
			super();
			permeable = isPermeable;
			// Covers 0..5000 on both axes, so any press in the tests hits it.
			setRect(0, 0, 5000, 5000);
		}

		@Override
		public void paint(java.awt.Graphics2D g, seeme.canvas.tools.Transformation trans) {
		}

		@Override
		public boolean isPermeable() {
			return permeable;
		}

		@Override
		public void mouseDragged(IDocMouseEvent event) {
			// Incremented on the EDT. The test reads it only after the fixture's invokeAndWait
			// calls have returned.
			drags++;
		}
	}
}
