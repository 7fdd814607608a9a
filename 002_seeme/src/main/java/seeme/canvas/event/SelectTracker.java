package seeme.canvas.event;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.editor.SeeMePopupMenu;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.canvas.layer.feedback.SelectTrackerFeedback;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.WayPoint;
import seeme.system.SeeMeContextFactory;

/**
 * The tracker of the select tool. A press selects the element under the pointer (Shift adds to
 * the selection, a Shift click on a selected element takes it out again), a press on the
 * background starts a rubber band. Once the pointer has moved beyond the move threshold the
 * gesture is handed on: a resize knob of a selected element to the {@link ResizeTracker}, a way
 * point to the {@link WayPointMoveTracker}, any other element to the {@link MoveTracker}, a
 * divider to the {@link DividerMoveTracker} (a second press on a selected divider grabs the one
 * segment under the pointer: {@link DividerSegmentMoveTracker}); they come back here on release.
 * Arrow keys move the selection, a right click opens the popup menu, a middle click puts a segment
 * line into the element under the pointer, a double click edits the element's text.
 */
public class SelectTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(SelectTracker.class);

	/**
	 * The rubber band of the current selection gesture; autoscrolling moves its second corner.
	 */
	public static SelectTrackerFeedback rectFeedback = new SelectTrackerFeedback();

	/**
	 * True from a press until the gesture has ended (also while a tracker it handed on works), so
	 * that autosave waits.
	 */
	public boolean trackerActive = false;

	private final SelectTrackerUtils utils;

	private int moveThreshold;

	private IDocMouseEvent pressEvent;

	private Element hitElement;

	private boolean selectedOnPress;

	private Element resizeElement;

	private int resizeKnob;

	private Divider hitDivider;

	private DividerSegment hitSegment;

	private boolean rubberBand;

	private boolean dragged;

	SelectTracker(Controller aController) {
		super(aController);
		utils = new SelectTrackerUtils(this);
		LOGGER.debug("created.");
	}

	@Override
	public void mousePressed(IDocMouseEvent e) {
		super.mousePressed(e);
		// This is set before any return, so right and middle presses also hold off autosave until
		// release.
		trackerActive = true;
		// The threshold is read on every press, so a changed setting applies from the next
		// gesture.
		moveThreshold = SeeMeContextFactory.getContext().getSeeMeSettings().getMoveTreshold();
		pressEvent = e;
		// The state of the last gesture is cleared; the later steps read only what this press
		// sets.
		hitElement = null;
		selectedOnPress = false;
		resizeElement = null;
		hitDivider = null;
		hitSegment = null;
		rubberBand = false;
		dragged = false;

		Model model = e.getModel();
		Point2D.Double p = e.getPoint();
		Element hit = getHitElement(model, p);

		if (!e.isButton1_Left()) {
			// The popup and the segment line act on the element under the pointer.
			if (hit != null && !model.isInSelection(hit)) {
				select(model, hit, false);
			}
			model.repaint();
			return;
		}

		// Knobs of selected elements are tested before the hit element, so a knob over another
		// element starts a resize.
		for (Element selected : model.getAllSelectedElements()) {
			if (selected.isResizeAreaHit(p)) {
				resizeElement = selected;
				resizeKnob = selected.getResizeKnob(p);
				return;
			}
		}

		if (hit != null) {
			hitElement = hit;
			if (!model.isInSelection(hit)) {
				select(model, hit, isMultiSelection(e));
				// This marks that the press itself selected the element, so the release does not
				// take it out again at once.
				selectedOnPress = true;
			}
			utils.checkForCommentAction(hit);
		} else {
			Divider divider = model.getHitDivider(p);
			if (divider != null) {
				if (divider.isSelected()) {
					// The segment may be null when the pointer misses every segment; the drag then
					// moves the whole divider.
					hitSegment = getHitSegment(divider, p);
				} else if (!isMultiSelection(e)) {
					model.deselectElements();
					model.deselectAllDividers();
				}
				divider.setSelected(true);
				hitDivider = divider;
			} else {
				if (!isMultiSelection(e)) {
					model.deselectElements();
					model.deselectAllDividers();
				}
				utils.checkForCommentAction(null);
				rubberBand = true;
				rectFeedback = new SelectTrackerFeedback();
				rectFeedback.start(p);
			}
		}
		model.repaint();
	}

	@Override
	public void mouseDragged(IDocMouseEvent e) {
		super.mouseDragged(e);
		if (pressEvent == null || !e.isButton1_Left()) {
			return;
		}
		// Until the pointer leaves the threshold nothing happens. Once it has, the check is
		// skipped for the rest of the gesture.
		if (!dragged && e.getOriginalPoint().distance(pressEvent.getOriginalPoint()) < moveThreshold) {
			return;
		}
		dragged = true;
		Model model = e.getModel();
		Tracker next = null;
		if (resizeElement != null) {
			// Only what the knob can resize: a relation or a relation end in the selection would
			// hold the whole selection at its size.
			List<Element> resized = new ArrayList<Element>();
			for (Element selected : model.getAllSelectedElements()) {
				// Zero offsets only ask whether the knob's direction can resize the element.
				if (selected.isResizeableInXDirection(0, 0, resizeKnob)
						|| selected.isResizeableInYDirection(0, 0, resizeKnob)) {
					resized.add(selected);
				}
			}
			next = new ResizeTracker(getController(), this, resized, resizeKnob, pressEvent);
		} else if (hitElement instanceof WayPoint) {
			next = new WayPointMoveTracker(getController(), this, (WayPoint) hitElement, pressEvent);
			// The way point tracker is fed the original press before the drag.
			next.mousePressed(pressEvent);
		} else if (hitElement != null) {
			// The selection lists are copied, so later selection changes do not alter what moves.
			// This tracker gets the current event, not the press.
			next = new MoveTracker(getController(), this, new ArrayList<Element>(model.getAllSelectedElements()),
					new ArrayList<Divider>(model.getSelectedDividers()), e);
		} else if (hitSegment != null) {
			next = new DividerSegmentMoveTracker(getController(), this, hitSegment, pressEvent);
		} else if (hitDivider != null) {
			next = new DividerMoveTracker(getController(), this, new ArrayList<Divider>(model.getSelectedDividers()),
					pressEvent);
		}
		if (next != null) {
			// The press is dropped, so this tracker ignores the gesture from now on. The new
			// tracker gets this drag, so the first move is not lost.
			pressEvent = null;
			getController().setCurrentTracker(next);
			next.mouseDragged(e);
			return;
		}
		if (rubberBand) {
			autoScroll(e);
			rectFeedback.setSecondCorner(e.getPoint());
			Rectangle2D bounds = rectFeedback.getBounds2D();
			// Each drag recomputes the selection from the band alone, so shrinking the band
			// deselects again.
			model.deselectElements();
			model.deselectAllDividers();
			model.selectElements(bounds);
			model.selectDividers(bounds);
			selectRelationPoints(model);
			model.repaint();
		}
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {
		Model model = e.getModel();
		if (rubberBand) {
			stopRectFeedback();
		} else if (hitElement != null && !dragged && !selectedOnPress && isMultiSelection(e)) {
			model.deselectElement(hitElement);
			if (ElementTypes.isRelation(hitElement)) {
				utils.deselectRelationPoints(model, (Relation) hitElement);
			}
		}
		trackerActive = false;
		pressEvent = null;
		rubberBand = false;
		model.repaint();
	}

	@Override
	public void mouseClicked(IDocMouseEvent e) {
		Model model = e.getModel();
		Element hit = getHitElement(model, e.getPoint());
		if (e.isButton3_Right()) {
			if (hit == null && model.getHitDivider(e.getPoint()) != null) {
				utils.displayContextMenuForDivider(e);
			} else {
				SeeMePopupMenu.getInstance().display(e, hit != null ? hit : model.getCanvasConnector());
			}
		} else if (e.isButton2_Middle()) {
			TrackerUtils.createSegment(e, getController());
		} else if (e.isButton1_Left() && e.getClickCount() > 1 && hit != null) {
			utils.displayEditDialogForElementOnDoubleClick(hit, e);
		}
	}

	@Override
	public void mouseMoved(IDocMouseEvent e) {
		// No button is down, so any gesture handed on has ended.
		trackerActive = false;
		Model model = e.getModel();
		Element hit = model.getElementOnTarget(e.getX(), e.getY());
		// Cursor 1 shows over a selected element that can move, 0 everywhere else.
		getController().setCanvasCursor(hit != null && model.isInSelection(hit) && hit.isMoveable(0, 0) ? 1 : 0);
	}

	/**
	 * Arrow keys move the selection through a move tracker that takes over until the keys are
	 * released.
	 */
	@Override
	public void keyPressed(ActionEvent e, int key) {
		if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN && key != KeyEvent.VK_LEFT && key != KeyEvent.VK_RIGHT) {
			return;
		}
		Model model = getController().getModel();
		// With nothing selected the arrow keys do nothing.
		if (model == null || (model.getAllSelectedElements().isEmpty() && model.getSelectedDividers().isEmpty())) {
			return;
		}
		MoveTracker moveTracker = new MoveTracker(getController(), this,
				new ArrayList<Element>(model.getAllSelectedElements()),
				new ArrayList<Divider>(model.getSelectedDividers()), e);
		getController().setCurrentTracker(moveTracker);
		// The key is passed on, so this first press already moves the selection.
		moveTracker.keyPressed(e, key);
	}

	@Override
	public void abort() {
		stopRectFeedback();
		trackerActive = false;
		pressEvent = null;
		rubberBand = false;
	}

	/**
	 * @return the element under the point, not the canvas
	 */
	private Element getHitElement(Model model, Point2D.Double p) {
		Element hit = model.getElementOnTarget(p.x, p.y);
		// The canvas counts as background, not as a hit.
		return hit == null || ElementTypes.isCanvasConnector(hit) ? null : hit;
	}

	private void select(Model model, Element anElement, boolean aMulti) {
		if (aMulti) {
			model.addElement(anElement);
		} else {
			// A plain selection replaces everything, dividers included.
			model.deselectAllDividers();
			model.setSelectedElement(anElement);
		}
		selectRelationPoints(model);
	}

	/**
	 * A relation whose both ends sit on selected elements moves along whole, with its way points.
	 * (The ends of a relation on one selected element move with that element anyway.)
	 */
	private void selectRelationPoints(Model model) {
		for (Relation relation : model.getAllRelations()) {
			if (model.isInSelection(relation.getAnchorPoint1().getParent())
					&& model.isInSelection(relation.getAnchorPoint2().getParent())) {
				utils.selectRelationPoints(model, relation);
			}
		}
	}

	private static DividerSegment getHitSegment(Divider aDivider, Point2D p) {
		for (DividerSegment segment : aDivider.getDividerSegments()) {
			if (segment.isHit(p)) {
				return segment;
			}
		}
		return null;
	}

	private void stopRectFeedback() {
		rectFeedback.stop();
		// All bands are swept off the layer by class, including ones left from earlier gestures.
		FeedbackLayerFactory.getFeedbackLayer().removeLayerComponents(SelectTrackerFeedback.class, true);
	}

	private boolean isMultiSelection(IDocMouseEvent e) {
		return e.isShiftDown();
	}
}
