package seeme.canvas.event;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import seeme.canvas.IInputController;
import seeme.canvas.MainView;
import seeme.commons.message.IMessage;
import seeme.commons.model.event.JustRepaintEvent;
import seeme.commons.model.message.IMessageController;
import seeme.gui.GUIHelper;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

/**
 * The input controller of the main view (bean "controller"). It holds the current tool as a
 * short code (the TOOL_* constants, see the tools table of the canvas), makes the tracker of the
 * tool and hands every mouse and key event the layers leave over to the current tracker. Trackers
 * hand over to each other through {@link #setCurrentTracker(Tracker)}.
 */
public class Controller implements IInputController {

	private static final Logger LOGGER = Logger.getLogger(Controller.class);

	/**
	 * The tool codes are grouped by tens. createTracker needs a case for each code, or switching
	 * to it throws.
	 */
	public static final short TOOL_SELECT = 10;
	public static final short TOOL_TEXT_SELECTION = 11;
	public static final short TOOL_SEMANTIC_SELECTION = 12;
	public static final short TOOL_PAN = 13;
	public static final short TOOL_ZOOM = 14;
	public static final short TOOL_COPY_FORMAT = 15;
	public static final short TOOL_HIGHLIGHT = 16;
	public static final short TOOL_ROLE = 20;
	public static final short TOOL_ACTIVITY = 21;
	public static final short TOOL_ENTITY = 22;
	public static final short TOOL_STANDARD_RELATION = 23;
	public static final short TOOL_META_RELATION = 24;
	public static final short TOOL_BIDIRECTIONAL_RELATION = 25;
	public static final short TOOL_AGGREGATION_RELATION = 26;
	public static final short TOOL_INHERITANCE_RELATION = 27;
	public static final short TOOL_NO_DIRECTION_RELATION = 28;
	public static final short TOOL_ENTITY_ON_RELATION = 29;
	public static final short TOOL_MODIFIER = 30;
	public static final short TOOL_COMMENT = 31;
	public static final short TOOL_HIDE = 32;
	public static final short TOOL_FREE_TEXT = 33;
	public static final short TOOL_VAGUENESS = 34;
	public static final short TOOL_DIVIDER = 35;
	public static final short TOOL_SCRIBBLE = 36;
	public static final short TOOL_ERASER = 37;
	public static final short TOOL_GESTURE = 38;
	public static final short TOOL_AND_CONNECTOR = 40;
	public static final short TOOL_OR_CONNECTOR = 41;
	public static final short TOOL_XOR_CONNECTOR = 42;

	/**
	 * The action that breaks off the gesture in progress (unless the tracker is hard-locked).
	 */
	public static final short ACTION_REFRESH = 3;

	/**
	 * The colour the scribble and pen tools draw with.
	 */
	static final Color SCRIBBLE_COLOR = Color.BLACK;

	/**
	 * Document distance the view scrolls per wheel notch, at zoom 1.
	 */
	private static final double WHEEL_STEP = 30;

	private MainView itsView;

	private GridController itsGridController;

	private Tracker itsCurrentTracker;

	private short itsCurrentTool;

	/** The selection when the mouse button went down, to tell a changed selection on release. */
	private List<Element> itsSelectionOnPress;

	public void setView(MainView aView) {
		itsView = aView;
	}

	/**
	 * @return the view the controller works on
	 */
	public MainView getView() {
		return itsView;
	}

	public void setGridController(GridController aGridController) {
		itsGridController = aGridController;
	}

	public GridController getGridController() {
		return itsGridController;
	}

	/**
	 * Starts with the select tool.
	 */
	public void init() {
		setCurrentTool(TOOL_SELECT);
	}

	/**
	 * @return the model of the view, or null
	 */
	public Model getModel() {
		return itsView == null ? null : itsView.getModel();
	}

	/**
	 * @return the message controller of the view's model
	 */
	public IMessageController getMessageController() {
		// Needs a view with a model; getModel returns null without one.
		return getModel().getMessageController();
	}

	public Tracker getCurrentTracker() {
		return itsCurrentTracker;
	}

	/**
	 * Hands the input to another tracker, e.g. from the select tracker to a move tracker and back.
	 */
	public void setCurrentTracker(Tracker aTracker) {
		// Unlike setCurrentTool, this neither aborts nor destroys the previous tracker and keeps
		// the current tool code.
		itsCurrentTracker = aTracker;
	}

	public short getCurrentTool() {
		return itsCurrentTool;
	}

	/**
	 * Ends the current tracker (a half-done gesture is broken off) and starts the tracker of the
	 * tool.
	 * 
	 * @param aTool one of the TOOL_* codes
	 */
	public void setCurrentTool(short aTool) {
		// The new tracker is made first, so an unknown code throws before the current tracker is
		// ended or the tool changes.
		Tracker tracker = createTracker(aTool);
		if (itsCurrentTracker != null) {
			itsCurrentTracker.abort();
			itsCurrentTracker.destroy();
		}
		itsCurrentTool = aTool;
		itsCurrentTracker = tracker;
		setCanvasCursor(Cursor.DEFAULT_CURSOR);
		LOGGER.debug("tool " + aTool + ": " + tracker.getClass().getSimpleName());
	}

	private Tracker createTracker(short aTool) {
		switch (aTool) {
		case TOOL_SELECT:
			return new SelectTracker(this);
		case TOOL_TEXT_SELECTION:
			return new TextSelectionTracker(this);
		case TOOL_SEMANTIC_SELECTION:
			return new SemanticTracker(this);
		case TOOL_PAN:
			return new PanningTracker(this, false);
		case TOOL_ZOOM:
			return new ZoomingTracker(this);
		case TOOL_COPY_FORMAT:
			// The selection is copied when the tool is chosen. Later selection changes do not
			// change what the format is taken from.
			return new CopyFormatTracker(this, new ArrayList<Element>(getModel().getAllSelectedElements()));
		case TOOL_HIGHLIGHT:
			return new HighlightTracker(this);
		case TOOL_ROLE:
			return new BasicElementTracker(this, ElementTypes.ROLE);
		case TOOL_ACTIVITY:
			return new BasicElementTracker(this, ElementTypes.ACTIVITY);
		case TOOL_ENTITY:
			return new BasicElementTracker(this, ElementTypes.ENTITY);
		case TOOL_STANDARD_RELATION:
			return new RelationTracker(this, new RelationFactories.Standard());
		case TOOL_META_RELATION:
			return new RelationTracker(this, new RelationFactories.Meta());
		case TOOL_BIDIRECTIONAL_RELATION:
			return new RelationTracker(this, new RelationFactories.Bidi());
		case TOOL_AGGREGATION_RELATION:
			return new RelationTracker(this, new RelationFactories.Aggregation());
		case TOOL_INHERITANCE_RELATION:
			return new RelationTracker(this, new RelationFactories.Inheritance());
		case TOOL_NO_DIRECTION_RELATION:
			return new RelationTracker(this, new RelationFactories.NoArrow());
		case TOOL_ENTITY_ON_RELATION:
			return new EntityOnRelationTracker(this);
		case TOOL_MODIFIER:
			return new ModifierTracker(this);
		case TOOL_COMMENT:
			return new CommentTracker(this);
		case TOOL_HIDE:
			return new HideTracker(this);
		case TOOL_FREE_TEXT:
			return new TextTracker(this);
		case TOOL_VAGUENESS:
			return new VaguenessTracker(this, ElementTypes.VAGUENESSMOUSEHOLE);
		case TOOL_DIVIDER:
			return new DividerCreationTracker(this);
		case TOOL_SCRIBBLE:
			return new ScribbleTracker(this, SCRIBBLE_COLOR);
		case TOOL_ERASER:
			return new ScribbleEraserTracker(this);
		case TOOL_GESTURE:
			return new GestureTracker(this);
		case TOOL_AND_CONNECTOR:
			return new ConnectorTracker(this, ElementTypes.ANDCONNECTOR);
		case TOOL_OR_CONNECTOR:
			return new ConnectorTracker(this, ElementTypes.ORCONNECTOR);
		case TOOL_XOR_CONNECTOR:
			return new ConnectorTracker(this, ElementTypes.XORCONNECTOR);
		default:
			throw new IllegalArgumentException("unknown tool: " + aTool);
		}
	}

	/**
	 * @param anAction {@link #ACTION_REFRESH}: breaks off the gesture in progress unless the
	 *            tracker is hard-locked, and repaints the view
	 */
	public void setCurrentAction(short anAction) {
		if (anAction != ACTION_REFRESH) {
			throw new IllegalArgumentException("unknown action: " + anAction);
		}
		// A hard-locked tracker keeps its gesture, but the view is repainted either way.
		if (itsCurrentTracker != null && !itsCurrentTracker.isHardLocked()) {
			itsCurrentTracker.abort();
		}
		if (itsView != null) {
			itsView.repaint();
		}
	}

	/**
	 * @return whether a relation is being drawn right now
	 */
	public boolean isCurrentlyCreatingRelation() {
		return itsCurrentTracker instanceof RelationTracker && ((RelationTracker) itsCurrentTracker).isCreating();
	}

	/**
	 * Shows the cursor for one of the trackers' cursor ids: 0 default, 1 move, 8 create, 9 and 11
	 * the hide tool's idle cursors, 12 and 13 hide or show a hit element, 14 open a link, 16 move
	 * a preview, 24 text selection, 25 apply a copied format.
	 */
	public void setCanvasCursor(int aCursorId) {
		// Without a view, nothing happens.
		if (itsView == null) {
			return;
		}
		int type;
		switch (aCursorId) {
		case 1:
		case 16:
			type = Cursor.MOVE_CURSOR;
			break;
		case 8:
		case 9:
		case 11:
			type = Cursor.CROSSHAIR_CURSOR;
			break;
		case 12:
		case 13:
		case 14:
		case 25:
			type = Cursor.HAND_CURSOR;
			break;
		case 24:
			type = Cursor.TEXT_CURSOR;
			break;
		// Id 0 and any id not listed get the default cursor.
		default:
			type = Cursor.DEFAULT_CURSOR;
			break;
		}
		itsView.setCursor(Cursor.getPredefinedCursor(type));
	}

	/**
	 * Tells the user that an input cannot be done.
	 */
	public void beep(String aMessage) {
		LOGGER.info("beep: " + aMessage);
		GUIHelper.displayMessage(aMessage);
	}

	/**
	 * Stores the view's zoom and centre in its model, so that an undo step keeps them.
	 */
	public void storeScreenPositions() {
		Model model = getModel();
		if (model != null) {
			model.setStoredScreenPosition(itsView);
		}
	}

	public void keyPressed(ActionEvent e, int aKeyCode) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.keyPressed(e, aKeyCode);
		}
	}

	public void keyReleased(int aKeyCode) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.keyReleased(aKeyCode);
		}
	}

	@Override
	public void abort() {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.abort();
		}
	}

	/**
	 * Deletes the selected elements and dividers of the event's model, as one undo step.
	 */
	@Override
	public void delete(DocKeyEvent event) {
		Model model = event.getModel();
		if (model == null) {
			return;
		}
		List<Element> selection = new ArrayList<Element>();
		for (Element e : model.getAllSelectedElements()) {
			// The canvas connector is never put into the delete message, even when it is selected.
			if (!ElementTypes.isCanvasConnector(e)) {
				selection.add(e);
			}
		}
		List<Divider> dividers = new ArrayList<Divider>(model.getSelectedDividers());
		// With nothing to delete, no undo step is made.
		if (selection.isEmpty() && dividers.isEmpty()) {
			return;
		}
		if (!selection.isEmpty()) {
			IMessage message = model.getMessageFactory().createDeleteElementsMessage(selection);
			model.getMessageController().process(message);
		}
		for (Divider divider : dividers) {
			model.removeDivider(divider);
		}
		// The message and the divider removals come before the single undo step, so one undo
		// restores both.
		model.deselectElements();
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		model.repaint();
	}

	@Override
	public void mouseClicked(IDocMouseEvent event) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mouseClicked(event);
		}
	}

	@Override
	public void mouseDragged(IDocMouseEvent event) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mouseDragged(event);
		}
	}

	@Override
	public void mouseEntered(IDocMouseEvent event) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mouseEntered(event);
		}
	}

	@Override
	public void mouseExited(IDocMouseEvent event) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mouseExited(event);
		}
	}

	@Override
	public void mouseMoved(IDocMouseEvent event) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mouseMoved(event);
		}
	}

	@Override
	public void mousePressed(IDocMouseEvent event) {
		// Taken before the tracker runs, because the tracker may change the selection during the
		// gesture.
		itsSelectionOnPress = event.getModel().getAllSelectedElements();
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mousePressed(event);
		}
	}

	/**
	 * After the tracker, a selection that the gesture changed is told to the model's listeners
	 * (actions, inspector, properties) with a repaint-only event.
	 */
	@Override
	public void mouseReleased(IDocMouseEvent event) {
		if (itsCurrentTracker != null) {
			itsCurrentTracker.mouseReleased(event);
		}
		Model model = event.getModel();
		// The comparison runs only when a press was recorded before this release.
		if (itsSelectionOnPress != null && !itsSelectionOnPress.equals(model.getAllSelectedElements())) {
			model.fireModelChanged(new JustRepaintEvent(model));
		}
		// Reset, so a later release without a press does not compare against an old selection.
		itsSelectionOnPress = null;
	}

	/**
	 * A wheel-aware tracker gets the wheel; otherwise the view scrolls (sideways with Shift).
	 */
	@Override
	public void mouseWheelMoved(IDocMouseEvent event) {
		if (itsCurrentTracker instanceof WheelAwareTracker) {
			((WheelAwareTracker) itsCurrentTracker).mouseWheelMoved(event);
			return;
		}
		// Events not made by the wheel, or without a canvas, are ignored.
		if (!(event.getMouseEvent() instanceof java.awt.event.MouseWheelEvent) || event.getCanvas() == null) {
			return;
		}
		double notches = ((java.awt.event.MouseWheelEvent) event.getMouseEvent()).getPreciseWheelRotation();
		// Precise rotation lets a fine wheel give fractions of a notch. One notch moves 15
		// document units at zoom 2 and 60 at zoom 0.5.
		double step = notches * WHEEL_STEP / event.getCanvas().getZoom();
		event.getCanvas().moveViewCenter(event.isShiftDown() ? new Point2D.Double(step, 0)
				: new Point2D.Double(0, step));
	}
}
