package seeme.canvas.event;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.editor.SeeMePopupMenu;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.canvas.layer.feedback.SelectTrackerFeedback;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.TextContainer;
import seeme.system.SeeMeContextFactory;

/**
 * Tracker for selecting, moving and editing free texts and cardinality
 * containers. Pressing on a text selects it, dragging a hit text moves the
 * selected texts, dragging on the background draws a selection rectangle that
 * selects texts, cardinalities and dividers inside it.
 */
public class TextSelectionTracker extends Tracker {
	/**
	 * The logger is obtained for SelectTracker, so messages from this class are logged under that
	 * category.
	 */
	private final static Logger LOGGER = Logger.getLogger(SelectTracker.class);
	private SelectTrackerUtils utils;
	private List<TextContainer> selectedTexts;
	private TextContainer selectedOnPress;
	private TextContainer hitText;
	private SelectTrackerFeedback rectFeedback;
	/**
	 * Stays -1 until the first press reads the setting; any drag distance exceeds -1, so a drag
	 * before a press skips the threshold.
	 */
	private int moveThreshold = -1;
	/*
	 * Smart selection can be used optionally (without holding a key pressed).
	 */
	public boolean smartSelection = false;
	/**
	 * Set by the release of a right click and cleared by the next press; a release that comes
	 * without a press of its own (the press closed the popup menu) first clears the rubberband and
	 * replays the press handling before the state is reset.
	 */
	private boolean wasRightClicked;
	private boolean activatedByAltKey = false;
	List<Element> selectedElements;

	TextSelectionTracker(Controller controller) {
		super(controller);
		utils = new SelectTrackerUtils(this);
		selectedTexts = new ArrayList<TextContainer>();
		LOGGER.debug("Created TextSelectionTracker");
	}

	/**
	 * Pressing a mouse button selects or deselects the hit text depending on
	 * whether it is already selected and whether multi-selection is active.
	 * A press on the background without multi-selection deselects all elements.
	 * Initializes the rubberband feedback rectangle.
	 */
	@Override
	public void mousePressed(IDocMouseEvent e) {
		// Read on every press so a changed setting takes effect with the next gesture.
		moveThreshold = SeeMeContextFactory.getContext().getSeeMeSettings()
				.getMoveTreshold();
		wasRightClicked = false;
		selectedOnPress = null;
		hitText = null;

		rectFeedback = new SelectTrackerFeedback();
		rectFeedback.start(e.getPoint());

		Model model = e.getModel();
		// Snapshot of the selected texts at press time; it becomes the element list passed to the
		// move tracker when dragging starts.
		selectedTexts = getAllSelectedTexts(model);
		Element possibleHit = model.getElementOnTarget(e.getX(), e.getY());
		// Only free texts and the two kinds of cardinality containers count as hits; any other
		// element under the pointer leaves hitText null, and the press is treated as a background
		// press.
		if (possibleHit != null
				&& (ElementTypes.isTextContainer(possibleHit)
						|| ElementTypes.isCardinalityContainerOfRelation(possibleHit) || ElementTypes
						.isCardinalityContainerOfElement(possibleHit))) {
			hitText = (TextContainer) possibleHit;
		}

		if (e.isButton1_Left() || e.isButton3_Right()) {
			if (hitText != null) {
				// if non-multiselection and element is in selectedElements,
				// then DO NOT change the existing selectedElements.
				// Otherwise for all other cases handle selection.
				if (!isMultiSelection(e) || !model.isInSelection(hitText)) {
					// With multi-selection, a press on an already selected text changes nothing,
					// so a drag can move the whole group; toggling that text is left to the
					// release.
					handleSelectionStateOfTexts(e);
				}
			} else if (!isMultiSelection(e)) {
				// when clicking in background deselect all elements
				deselectAll(model);
			}
		}
	}

	/**
	 * With multi-selection active, releasing the left button on a hit text
	 * changes its selection state. In addition the feedback rectangle is removed.
	 */
	@Override
	public void mouseReleased(IDocMouseEvent e) {
		// The replayed press overwrites hitText and selectedTexts from this release event before
		// the multi-selection toggle below runs.
		if (wasRightClicked) {
			// remove rubberband rectangle if present when right clicking
			stopRectFeedback();
			// re-run the press handling for this event
			mousePressed(e);
		}
		// The toggle happens on release, not on press, so that shift-dragging a selected text
		// moves it instead of deselecting it.
		if (hitText != null && e.isButton1_Left() && isMultiSelection(e)) {
			handleSelectionStateOfTexts(e);
		}
		if (e.isButton3_Right()) {
			wasRightClicked = true;
		} else {
			wasRightClicked = false;
		}
		stopRectFeedback();
		e.getModel().repaint();
	}

	/**
	 * Shows the popup menu on right mouse click and opens the edit dialog
	 * when a text is double clicked.
	 */
	@Override
	public void mouseClicked(IDocMouseEvent e) {
		Model model = e.getModel();
		if (e.isButton3_Right()) {
			if (hitText != null) {
				// A right click on an unselected text selects it first, so the popup acts on the
				// text under the pointer; a selected text stays selected.
				if (!model.isInSelection(hitText)) {
					handleSelectionStateOfTexts(e);
				}
				// display popup
				SeeMePopupMenu.getInstance().display(e, hitText);
			} else {
				// currently popupmenu just needs a connector as target element
				SeeMePopupMenu.getInstance().display(e,
						model.getCanvasConnector());
			}
		}
		if (e.isButton1_Left() && e.getClickCount() > 1 && hitText != null) {
			// double click opens the edit dialog
			deselectAll(model);
			handleSelectionStateOfTexts(e);
			utils.displayEditDialogForElementOnDoubleClick(hitText, e);
		}
	}

	/**
	 * Once the pointer moved beyond the move threshold, dragging a hit text
	 * starts moving the selected texts. Otherwise the feedback rectangle is
	 * updated and texts, cardinalities and dividers inside it are selected.
	 */
	@Override
	public void mouseDragged(IDocMouseEvent e) {
		// A drag can arrive after stopRectFeedback, for example after a right click; the rectangle
		// then starts at the first drag point.
		if (rectFeedback == null) {
			rectFeedback = new SelectTrackerFeedback();
			rectFeedback.start(e.getPoint());
		}
		// The rectangle's start corner is converted to view coordinates and compared with the raw
		// event point, so the threshold is measured in screen pixels and does not depend on zoom.
		double aktdist = Math.abs(e.getOriginalPoint()
				.distance(
						e.getCanvas().getTransformation()
								.toView(
										new Point2D.Double(rectFeedback.getX(),
												rectFeedback.getY()))));
		// Below the threshold the drag is ignored, so small jitter during a click neither moves
		// texts nor opens a rectangle.
		if (aktdist < moveThreshold) {
			// do nothing
		} else {
			getController().setCanvasCursor(1);
			if (hitText != null
					&& !ElementTypes.isCanvasConnector(hitText)) {
				// Control passes to a MoveTracker with copies of the selection lists; this tracker
				// is handed over as the one to return to.
				getController().setCurrentTracker(
						new MoveTracker(getController(), this, new ArrayList(selectedTexts), new ArrayList(), e));
				stopRectFeedback();
			} else {
				autoScroll(e);
				// update feedback rectangle
				rectFeedback.setSecondCorner(e.getPoint());
				e.getModel().repaint();
				
				// The selection is rebuilt from scratch on every drag step, so shrinking the
				// rectangle drops texts it no longer covers.
				Rectangle2D selectionBounds = rectFeedback.getBounds2D();
				// all elements should be deselected before selecting new elements
				e.getModel().deselectElements();
				// Dividers must be deselected separately
				e.getModel().deselectAllDividers();
				//select first text diagram elements
				e.getModel().selectTextContainerAndCardinalities(selectionBounds);
				//now that all texts are selected, select dividers
				e.getModel().selectDividers(selectionBounds);
			}
		}
	}

	/**
	 * A selected, movable text container under the pointer gets its own cursor.
	 */
	@Override
	public void mouseMoved(IDocMouseEvent e) {
		// Default cursor 24 is used everywhere except over a selected text that can be moved.
		int cursor = 24;
		// hitText is only set by a press, so the move cursor appears only over the text that was
		// pressed last.
		if (hitText != null && e.getModel().isInSelection(hitText) && hitText.isHit(e.getPoint())
				&& hitText.isMoveable(0.0, 0.0)) {
			cursor = 1;
		}
		getController().setCanvasCursor(cursor);
	}

	/**
	 * Same type filter as the hit test in mousePressed; keep the two in step.
	 */
	private List<TextContainer> getAllSelectedTexts(Model model) {
		List<TextContainer> allSelectedTexts = new ArrayList<TextContainer>();
		for (Element element : model.getAllSelectedElements()) {
			if (ElementTypes.isTextContainer(element)
					|| ElementTypes.isCardinalityContainerOfRelation(element)
					|| ElementTypes.isCardinalityContainerOfElement(element)) {
				allSelectedTexts.add((TextContainer) element);
			}
		}
		return allSelectedTexts;
	}

	private void handleSelectionStateOfTexts(IDocMouseEvent e) {
		Model model = e.getModel();
		// Without a hit text, a single selection clears the element selection, but dividers remain
		// selected.
		if (hitText == null) {
			if (!isMultiSelection(e)) {
				model.deselectElements();
			}
			return;
		}
		if (!isMultiSelection(e)) {
			// Single selection also drops dividers, because setSelectedElement below only replaces
			// element selection.
			model.deselectAllDividers();
		}
		if (!model.isInSelection(hitText)) {
			if (!isMultiSelection(e)) {
				// de-selecting elements must be invoked for changing from multi-selection to 
				// single-selection and then the hit-element should be selected
				model.setSelectedElement(hitText);
			} else {
				model.addElement(hitText);
			}
			// Remembers the text selected by this press, so the multi-selection toggle on the
			// following release does not immediately deselect it again.
			selectedOnPress = hitText;
		} else if (model.isInSelection(hitText) && isMultiSelection(e)
				&& hitText != selectedOnPress) {
			//remove element from selection if multi-selection is applied
			model.deselectElement(hitText);
		} 
		// Refreshed after every change, so a later drag moves the current selection.
		selectedTexts = getAllSelectedTexts(model);
	}

	private void deselectAll(Model model) {
		model.deselectElements();
		model.deselectAllDividers();
		selectedTexts.clear();
	}

	private void stopRectFeedback() {
		if (rectFeedback != null) {
			rectFeedback.stop();
		}
		// Also sweeps the feedback layer for SelectTrackerFeedback components, so leftover
		// rectangles disappear even when the field was already null.
		rectFeedback = null;
		FeedbackLayerFactory.getFeedbackLayer().removeLayerComponents(
				SelectTrackerFeedback.class, true);
	}

	private boolean isMultiSelection(IDocMouseEvent e) {
		// smartSelection makes every click behave as if shift were held.
		return e.isShiftDown() || smartSelection;
	}

	List<Divider> selectedDivider = new ArrayList<Divider>();
	MoveTracker moveTracker;
	List<Element> lastSelectedElements = null;
}
