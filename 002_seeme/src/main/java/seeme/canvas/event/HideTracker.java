/*
 * Handles the mouse in the hide tool, chooses what to hide, show or select from the mouse buttons,
 * the Shift key and how long the pointer rested on each element, and keeps the cursor in step. A
 * left press clears the dwell record, keeps the press point and creates a one-shot timer; left
 * drags past 20 pixels restart that timer, while smaller moves credit elapsed time to the element
 * under the pointer. On a left release the element with the most dwell time, or else the one under
 * the pointer, is turned into a message by its type, processed, and recorded as an undo step. A
 * right drag draws a rectangle and selects inside it, a right release after it hides the whole
 * selection, and a right click without drag opens the popup menu. Press must come before drag and
 * release, because it sets startSelectionRect, lastMouseEvent and currentTimer, which the other
 * handlers read without creating them.
 */
package seeme.canvas.event;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Timer;

import org.apache.log4j.Logger;

import seeme.canvas.editor.SeeMePopupMenu;
import seeme.canvas.tools.Transformation;
import seeme.commons.message.IMessage;
import seeme.controller.message.HideElementMessage;
import seeme.controller.message.HideElementsMessage;
import seeme.controller.message.HideExclusiveMessage;
import seeme.controller.message.MakeShowStepMessage;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.InnerMouseholeOfAnchorpoint;
import seeme.model.structure.Mousehole;
import seeme.model.structure.PreviewContainer;
import seeme.model.structure.Segment;
import seeme.model.structure.SubstitutionRelation;
import seeme.model.structure.TextContainer;
import seeme.model.structure.VaguenessMousehole;
import seeme.system.SeeMeContextFactory;

public class HideTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(HideTracker.class);

	/**
	 * Delay in milliseconds of the one-shot timer; when it fires over a preview container, control
	 * passes to a MoveTracker.
	 */
	private final static int TIMERDELAY = 200;

	/**
	 * Letzte Eingabe. Notwendig, um den Timer zu steuern.
	 */
	private IDocMouseEvent lastMouseEvent;

	/**
	 * Timer zur Steuerung der feinen änderungen der Tracker.
	 */
	protected Timer currentTimer;

	/**
	 * Speichert die Elemente, die in einem Hide berücksichtigt werden sollen und wie lange sie unter dem Mauspos waren.
	 */
	private Hashtable<Element, Double> victimTimes;

	/**
	 * Letzt erfasste Zeit.
	 */
	private double lastTime = -1;

	/**
	 * Letzt gewähltes Opfer.
	 */
	private Element lastElement;

	/**
	 * Press point in original canvas coordinates; the corner of the right-drag rectangle and the
	 * anchor for the 20 pixel threshold, moved to the current point whenever a left drag crosses
	 * that threshold.
	 */
	private Point2D.Double startSelectionRect;

	/**
	 * Set only by a right drag past the threshold; on right release it decides between hiding the
	 * selection and opening the popup menu.
	 */
	private boolean wasDragged;

	/**
	 * Latched true once the pointer leaves the 20 pixel circle, so later drags closer to the
	 * anchor still take the drag branch.
	 */
	private boolean wasOutsideThreshold;

	protected HideTracker(Controller aController) {
		super(aController);
		// Maps each element to the summed nanoseconds the pointer stayed over it during the
		// current left drag.
		victimTimes = new Hashtable<Element, Double>();
		LOGGER.debug("created.");
	}

	@Override
	public void mouseMoved(final IDocMouseEvent e) {
		// Hovering only updates the cursor; nothing is hidden or selected.
		Element el = e.getModel().getElementOnTarget(e.getX(), e.getY(), ElementSet.getElementSet_hideTrackerElements());
		setCursor(e, el);
	}

	@Override
	public void mouseDragged(final IDocMouseEvent e) {
		super.mouseDragged(e);
		// Kept so the timer callbacks test the newest pointer position, not the event they were
		// created with.
		lastMouseEvent = e;

		// The 20 pixel threshold lets small jitter during a click count as dwell sampling; once it
		// has been crossed, wasOutsideThreshold keeps the drag branch active until release.
		if (wasOutsideThreshold || startSelectionRect.distance(e.getPoint()) > 20) {
			wasOutsideThreshold = true;

			if (e.isButton3_Right()) {
				wasDragged = true;

				// The repaint is requested before drawing so the rectangle, drawn straight onto
				// the canvas graphics and not stored, does not remain as a trace from earlier
				// drags.
				autoScroll(e);
				e.getModel().repaint();
				Graphics g = e.getCanvas().getGraphics();

				Point2D eventP = e.getOriginalPoint();
				int rectx, recty;
				if (startSelectionRect == null) {
					startSelectionRect = new Point2D.Double(e.getOriginalPoint().getX(), e.getOriginalPoint()
							.getY());

				}
				// The rectangle corner is the smaller coordinate on each axis; start (100,50) and
				// pointer (60,80) give x 60, y 50, width 40, height 30.
				if (startSelectionRect.getX() <= eventP.getX()) {
					rectx = (int) startSelectionRect.getX();
				} else {
					rectx = (int) (eventP.getX());
				}

				if (startSelectionRect.getY() <= eventP.getY()) {
					recty = (int) startSelectionRect.getY();
				} else {
					recty = (int) (eventP.getY());
				}

				Rectangle2D selectionBounds = new Rectangle2D.Double(rectx, recty, Math.abs(eventP.getX()
						- startSelectionRect.getX()), Math.abs(eventP.getY() - startSelectionRect.getY()));

				Color oldC = g.getColor();
				if (e.isButton3_Right()) {
					g.setColor(Color.BLUE);
				}
				g.drawRect((int) selectionBounds.getX(), (int) selectionBounds.getY(),
						(int) selectionBounds.getWidth(), (int) selectionBounds.getHeight());

				if (e.isButton3_Right()) {
					g.setColor(oldC);
				}
				g.dispose();
				// Without Shift the rectangle replaces the selection; with Shift it adds to it.
				if (!e.isShiftDown()) {
					e.getModel().deselectElements();
				}
				Transformation trans = e.getCanvas().getTransformation();
				// The rectangle is in screen coordinates and is mapped to document coordinates
				// before the hit test.
				e.getModel().selectElements(trans.toDocument(selectionBounds));
			}

			if (e.isButton1_Left()) {
				// Each jump of more than 20 pixels discards the dwell samples and restarts the
				// timer, so a release within TIMERDELAY of the last jump finds the timer running
				// and hides nothing.
				if (startSelectionRect.distance(e.getPoint()) > 20) {

					// Bereinigung der Listen noetig!

					startSelectionRect = e.getPoint();

					if (!victimTimes.isEmpty()) {
						victimTimes.clear();
						lastTime = -1;
					}

					if (currentTimer != null) {
						currentTimer.stop();
						currentTimer = null;
					}

					currentTimer = new Timer(TIMERDELAY, new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent ae) {

							updateCursor(e);
							Element el = e.getModel().getElementOnTarget(lastMouseEvent.getX(),
									lastMouseEvent.getY(), ElementSet.getElementSet_hideTrackerElements());

							if (el instanceof PreviewContainer) {
								ArrayList<Element> ellist = new ArrayList<Element>();
								ellist.add(el);
								getController().setCurrentTracker(
										new MoveTracker(getController(), getController().getCurrentTracker(),
												ellist, new ArrayList(), lastMouseEvent));
							}
						}
					});

					currentTimer.setRepeats(false);
					// Sets cursor 11, the same value setCursor uses when no element is under the
					// pointer; updateCursor leaves it in place while the timer runs.
					getController().setCanvasCursor(11);

					currentTimer.start();
				} else {
					// The time since the previous sample is credited to the element hit at that
					// sample: samples at t0 over A, t1 over B and t2 over B give A t1-t0 and B
					// t2-t1.
					double currentTime = System.nanoTime();
					Element currentElement = e.getModel().getElementOnTarget(e.getX(), e.getY(),
							ElementSet.getElementSet_hideTrackerElements());

					// lastTime of -1 means no previous sample, so the first sample after a press
					// only records time and element.
					if (lastTime > 0) {
						// Zeitdifferenz seit letzem mouseover
						double td = currentTime - lastTime;

						if (lastElement != null) {
							if (victimTimes.containsKey(lastElement)) {
								Double amount = victimTimes.get(lastElement);
								double lastam = amount.doubleValue();
								lastam += td;
								victimTimes.put(lastElement, new Double(lastam));

							} else {
								victimTimes.put(lastElement, new Double(td));
							}
						} else {
							lastTime = -1;
						}
					}

					lastTime = currentTime;
					lastElement = currentElement;
					updateCursor(e);
				}

			}
		}
	}

	@Override
	public void mousePressed(final IDocMouseEvent e) {
		super.mousePressed(e);

		// Every press starts with an empty dwell record and no previous sample.
		lastTime = -1;
		lastElement = null;
		if (!victimTimes.isEmpty()) {
			victimTimes.clear();
		}

		startSelectionRect = new Point2D.Double(e.getOriginalPoint().getX(), e.getOriginalPoint().getY());
		lastMouseEvent = e;

		// The timer is created here but not started; after a plain click it is not running, so the
		// release test passes, and it is started only by a left drag crossing the threshold.
		currentTimer = new Timer(TIMERDELAY, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {

				// The timer does not repeat, so it is no longer running when this fires and
				// updateCursor does set the cursor.
				updateCursor(e);
				Element el = e.getModel().getElementOnTarget(lastMouseEvent.getX(), lastMouseEvent.getY(),
						ElementSet.getElementSet_hideTrackerElements());

				if (el instanceof PreviewContainer) {
					ArrayList<Element> ellist = new ArrayList<Element>();
					ellist.add(el);
					getController().setCurrentTracker(
							new MoveTracker(getController(), getController().getCurrentTracker(), ellist,
									new ArrayList(), lastMouseEvent));
				}
			}
		});

		currentTimer.setRepeats(false);

		updateCursor(e);

		// Hard cursor update bei Hide vor Move

		Element el = e.getModel().getElementOnTarget(lastMouseEvent.getX(), lastMouseEvent.getY(),
				ElementSet.getElementSet_hideTrackerElements());

		// A press directly on a preview container selects it and switches at once to a
		// MoveTracker, passing the current tracker along.
		if (el instanceof PreviewContainer) {
			ArrayList<Element> ellist = new ArrayList<Element>();
			ellist.add(el);
			SeeMeContextFactory.getContext().getController().getModel().setSelectedElement(el);
			getController().setCurrentTracker(
					new MoveTracker(getController(), getController().getCurrentTracker(), ellist,
							new ArrayList(), lastMouseEvent));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseReleased(final IDocMouseEvent e) {
		lastMouseEvent = e;

		// The hide runs only once the timer has fired; a release before TIMERDELAY ms does nothing
		// on the left button, and the timer is stopped below.
		if (e.isButton1_Left() && currentTimer != null && !currentTimer.isRunning()) {
			getController().setCanvasCursor(9);

			double x = e.getX();
			double y = e.getY();
			ElementSet set = ElementSet.getElementSet_hideTrackerElements();
			// Default target is the element under the release point; it is kept unless the dwell
			// record names another.
			Element victim = e.getModel().getElementOnTarget(x, y, set);

			// Letzte Sequenz mit höchster Zeitspanne bestimmen, falls keine Auswahl
			// statf fand.

			double currentTime = System.nanoTime();
			// The last interval, from the final drag sample up to now, is credited just like in
			// mouseDragged.
			if (lastTime > 0) {
				// Zeitdifferenz seit letzem mouseover
				double td = currentTime - lastTime;

				if (lastElement != null) {
					if (victimTimes.containsKey(lastElement)) {
						Double amount = victimTimes.get(lastElement);
						double lastam = amount.doubleValue();
						lastam += td;
						victimTimes.put(lastElement, new Double(lastam));

					} else {
						victimTimes.put(lastElement, new Double(td));
					}
				}
			}
			lastTime = -1;
			lastElement = null;
			// Only strictly positive times win, so ties keep the first key in the Hashtable
			// enumeration order, and an all-zero record keeps the default target.
			if (!victimTimes.isEmpty()) {
				Element longestElement = null;
				double longestTime = 0;

				for (Enumeration<Element> keys = victimTimes.keys(); keys.hasMoreElements();) {
					Element curelem = keys.nextElement();
					double currentTimeAmount = victimTimes.get(curelem).doubleValue();

					if (currentTimeAmount > longestTime) {
						longestTime = currentTimeAmount;
						longestElement = curelem;
					}

				}

				if (longestElement != null) {
					victim = longestElement;
				}
			}
			victimTimes.clear();

			if (victim != null) { // Element wurde gefunden
				if (!e.isShiftDown()) {
					Object o;

					// The message depends on the type, tested in this order: mousehole, comment or
					// text under a canvas connector, LINK text, preview container, other text,
					// then any element with a hideable component.
					if (victim instanceof Mousehole) { // Mousehole
						o = new MakeShowStepMessage(victim);
					} else if (ElementTypes.isSubstitutionRelation(victim) && e.isShiftDown()) { // Substitutions
						o = getMessageFactory(e.getModel()).createUnsubstituteSubstRelationMessage(
								(SubstitutionRelation) victim);
					} else if (ElementTypes.isComment(victim)
							|| (ElementTypes.isTextContainer(victim) && ElementTypes
									.isCanvasConnector(victim.getParent()))) {
						o = new HideElementMessage(victim);
					} else if (ElementTypes.isTextContainer(victim)) {
						TextContainer el = (TextContainer) victim;
						if (el.getSpecification().getKey().equals("LINK")) {
							o = getMessageFactory(e.getModel()).createShowLinkMessage(el);
						} else if (ElementTypes.isPreviewContainer(victim)) {
							// The preview container is hidden directly, with no message and
							// therefore no undo step.
							PreviewContainer pc = (PreviewContainer) el;
							pc.setVisible(false);
							o = null;
							e.getModel().repaint();
						} else {
							Element vicpar = victim.getParent();
							// Text inside a vagueness mousehole hides the mousehole's parent, or
							// the parent of that element when it is a segment.
							if (vicpar instanceof VaguenessMousehole) {
								Element vmousepar = vicpar.getParent();
								if (vmousepar instanceof Segment)
									o = new HideElementMessage(vmousepar.getParent());
								else
									o = new HideElementMessage(vmousepar);
							} else
								o = new HideElementMessage(victim.getParent());
						}
					} else if (victim.hasHideableComponent()) { // Rest
						if (e.isShiftDown())
							o = new HideExclusiveMessage(victim);
						else
							o = new HideElementMessage(victim);
					} else
						o = null;

					// An undo step is recorded only when a message was processed.
					if (o != null) {
						e.getModel().getMessageController().process((IMessage) o);

						SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
					}
				} else {
					// With Shift, a LINK text container hides its parent and any other text
					// container does nothing.
					if (ElementTypes.isTextContainer(victim)) {
						TextContainer el = (TextContainer) victim;
						if (el.getSpecification().getKey().equals("LINK")) {
							IMessage message = new HideElementMessage(victim.getParent());
							e.getModel().getMessageController().process(message);
							SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
						}
					} else {
						// Any other element is deselected if it was selected and otherwise passed
						// to addElement.
						if (e.getModel().getAllSelectedElements().contains(victim))
							e.getModel().deselectElement(victim);
						else
							e.getModel().addElement(victim);
					}

				}
			} else { // Nix gefunden
				// A release over nothing clears the selection.
				e.getModel().deselectElements();
			}
			x = e.getX();
			y = e.getY();
			set = ElementSet.getElementSet_hideTrackerElements();
			// The cursor is chosen again because the hide may have changed what lies under the
			// pointer.
			Element el = e.getModel().getElementOnTarget(x, y, set);
			setCursor(e, el);
		} else if (e.isButton3_Right() && wasDragged) { // Ende Selektion
			getController().setCanvasCursor(9);
			// Every selected element is hidden in one message and one undo step, then the
			// selection is cleared.
			IMessage message = new HideElementsMessage(e.getModel().getAllSelectedElements(), true);
			e.getModel().getMessageController().process(message);
			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
			e.getModel().deselectElements();
			e.getModel().repaint();
		} else if (e.isButton3_Right() && !wasDragged) { // Popup-Menue

			Element el = e.getModel().getElementOnTarget(e.getX(), e.getY(),
					ElementSet.getElementSet_hideTrackerElements());

			if (e.isButton3_Right() || e.isButton2_Middle()) {
				SeeMePopupMenu.getInstance().display(e, el, Controller.TOOL_HIDE);
			}

		}
		// The drag flags are reset on every release so the next press starts without them, and a
		// hold timer still running is stopped, so it cannot start a move with no button held.
		wasDragged = false;
		wasOutsideThreshold = false;
		if (currentTimer != null) {
			currentTimer.stop();
		}
	}

	/**
	 * Ohne Funktion
	 */
	@Override
	public void mouseClicked(final IDocMouseEvent e) {
	}

	/**
	 * Setzt den Cursor
	 * 
	 * @param e
	 *            Event
	 * @param el
	 *            Element
	 */
	private void setCursor(final IDocMouseEvent e, final Element el) {

		// Cursor codes are tested in order, so a LINK text container gets 12 with Shift and 14
		// without before any other case, and a mousehole gets 13 unless Shift is held over an
		// InnerMouseholeOfAnchorpoint, which gives 12.
		int cursor;
		if (el != null) { // Element gefunden
			if (ElementTypes.isTextContainer(el)
					&& ((TextContainer) el).getSpecification().getKey().equals("LINK") && e.isShiftDown()) // Link
				// ?
				cursor = 12;
			else if (ElementTypes.isTextContainer(el)
					&& ((TextContainer) el).getSpecification().getKey().equals("LINK")) // LINK
				// !
				cursor = 14;
			else if (el instanceof Mousehole) {
				if (!e.isShiftDown() || !(el instanceof InnerMouseholeOfAnchorpoint))
					cursor = 13;
				else
					// SHIFT
					cursor = 12;
			} else if (el instanceof PreviewContainer)
				cursor = 16;
			else if ((ElementTypes.isSubstitutionRelation(el) && e.isShiftDown()))
				cursor = 13;
			else if (!ElementTypes.isCanvasConnector(el))
				cursor = 12;
			else
				cursor = 11;
		} else // Kein Element gefunden
			cursor = 11;

		SeeMeContextFactory.getContext().getController().setCanvasCursor(cursor);
	}

	/**
	 * Hilfsfunktion zum Auffrischen des Cursors bei Timerupdate
	 */
	void updateCursor(final IDocMouseEvent e) {

		// While the timer runs the cursor set at the drag restart stays in place; only once it has
		// stopped is the cursor recomputed.
		if (!currentTimer.isRunning()) { // Cursor updaten
			Element el = e.getModel().getElementOnTarget(lastMouseEvent.getX(), lastMouseEvent.getY(),
					ElementSet.getElementSet_hideTrackerElements());
			// Position and Shift state come from lastMouseEvent, not from the event given as the
			// argument.
			setCursor(lastMouseEvent, el);
		}
	}

	@Override
	public boolean isHardLocked() {
		return true;
	}
}
