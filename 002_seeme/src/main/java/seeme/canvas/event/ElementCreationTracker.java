package seeme.canvas.event;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import seeme.canvas.InPlaceEditor;
import seeme.commons.message.IMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.ResizeBasicElementsMessage;
import seeme.controller.message.SetNameMessageWithAlignment;
import seeme.model.structure.Defaults;
import seeme.model.structure.Element;
import seeme.model.structure.ElementSet;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.utils.builder.BuilderUtil;
import seeme.system.SeeMeContextFactory;

/**
 * Base tracker for drag- or click-creating an element. A drag event only stores itself and
 * restarts a 100 ms timer task that does the creation, resizing, auto-scroll and broom work, so
 * scrolling goes on while the mouse rests at the edge.
 */
public abstract class ElementCreationTracker extends Tracker {
	private static final Logger LOGGER = Logger
			.getLogger(ElementCreationTracker.class);

	private Element element; // the element that will be created
	private Element lastElement; // for double click
	HashSet<Element> transElements; // solve the double overlap problem
	boolean alreadyTrans;
	private boolean sizedByDrag; // mouse is drawn
	private boolean alreadyCreated;
	private boolean autoBroomed;
	private int dragcount = 0;

	private Image broom;
	private List<Element> emptyList;
	private int gridstep;

	private IDocMouseEvent firstEvent;
	private IDocMouseEvent dragEvent;
	/**
	 * The timer is static and shared by all trackers; each tracker has its own task, which runs on
	 * the timer thread, not the event thread.
	 */
	private static Timer timer = new Timer();
	private TimerTask task;

	private class scollTask extends TimerTask {
		@Override
		public void run() {
			// One tick at a time with mouseReleased and destroy, which end the drag: a tick whose
			// task they have replaced (or a new drag event has) does nothing.
			synchronized (ElementCreationTracker.this) {
				if (task != this) {
					return;
				}
				// Read once so that a drag event arriving mid-run cannot change the event used within
				// this run.
				IDocMouseEvent e = dragEvent;

				// first click
				if (dragcount == 0) {
					firstEvent = e;
					getGridController().griddifyMouseEvent(firstEvent.getMouseEvent());
				}
				// Creation waits for the third tick (dragcount 2), so a short press with little
				// movement is left to mouseClicked instead of making an element.
				if (dragcount > 1) {
					if (e.isButton1_Left()) {
						// create Element
						if (!alreadyCreated) {
							// Kept so a following double click can tell whether it hit the element
							// made just before this one.
							lastElement = element;
							element = createElement(firstEvent);
							if (element != null) {
								alreadyCreated = true;
							}
							e.getModel().repaint();
						}
					}

					// Runs once per drag. The new element is made transparent so it does not hide
					// overlapping elements while it is dragged, and mouseReleased restores it.
					if (!alreadyTrans) {
						transElements = new HashSet<Element>();
						if (alreadyCreated) {
							// solve the double overlap problem
							if (!element.isTransparent()) {
								element.setTransparent(true);
								transElements.add(element);
							}
						}
						alreadyTrans = true;
					}

					// auto scrolling
					autoScroll(e);

					// check for autoBroom
					if (e.isControlDown() || autoBroomed) {
						// Once Control has been seen, brooming continues for the rest of the drag even
						// after Control is released. The broom list and grid step are set up only on
						// the first such tick.
						if (!autoBroomed) {
							// initialize broom
							AutoBroom.createNewList();
							gridstep = AutoBroom.calcGridStep(getGridController());
						}
						// broom it
						if (ElementTypes.isBasicElement(element)
								|| ElementTypes.isModifier(element)) {
							// Only basic elements and modifiers push overlapping elements aside.
							// Parents and children are passed so the element's own hierarchy is not
							// moved.
							AutoBroom.moveOverlappingElements(e.getModel(),
									element, getGridController(), emptyList,
									gridstep, AutoBroom.getAllValidParentsRecursive(element),
									element.getAllChilds());
							// draw broom symbol
							Graphics g = e.getCanvas().getGraphics();
							// only for bigger elements
							if (element.getWidth() > 6*6 && element.getHeight() > 6*6) 
								g.drawImage(broom, (int) (element.getX()
										+ element.getWidth() / 2 - 16),
										(int) (element.getY()
										+ element.getHeight() / 2 - 16), null);
						}
						// The broom icon is 32x32, so subtracting 16 centres it. It is drawn only when
						// both sides exceed 36.
						autoBroomed = true;
					}
					if (alreadyCreated) {
						getGridController().griddifyMouseEvent(e.getMouseEvent());

						// The live pointer position is used instead of the stored event, so the size
						// keeps updating on timer ticks with no new drag event. Screen pixels are
						// divided by zoom to get document units.
						Point tmp = MouseInfo.getPointerInfo().getLocation();
						SwingUtilities.convertPointFromScreen(tmp, e.getCanvas());
						tmp.x /= getController().getView().getZoom();
						tmp.y /= getController().getView().getZoom();
						Point2D.Double newPoint = getGridController().griddifyPoint(
								new Point2D.Double(
										Double.valueOf(tmp.getX()), Double
												.valueOf(tmp.getY())));

						double width = newPoint.getX() - firstEvent.getX();
						double height = newPoint.getY() - firstEvent.getY();

						// Dragging up or left moves the origin and flips the sign. For example, first
						// x 100 and pointer 60 gives x 60 and width 40; back right of 100 the origin is
						// 100 again.
						if (width <= 0) {
							width = -width;
							element.setX(firstEvent.getX() - width);
						} else {
							element.setX(firstEvent.getX());
						}
						if (height <= 0) {
							height = -height;
							element.setY(firstEvent.getY() - height);
						} else {
							element.setY(firstEvent.getY());
						}

						element.setWidth(width);
						element.setHeight(height);

						// repaint for goods
						sizedByDrag = true;
						e.getModel().repaint();
					}
				}

				dragcount++;
			}
		}
	}

	/**
	 * Clears the selection so the new element is not combined with earlier selected ones.
	 */
	ElementCreationTracker(Controller controller) {
		super(controller);
		controller.getModel().deselectElements();
		ImageIcon broomIcon = SeeMeResourceGrabber.getAnyIcon("Broom.gif");
		broom = broomIcon.getImage();
		emptyList = new ArrayList<Element>();

		// auto scrolling
		task = new scollTask();

		LOGGER.debug("ElementCreationTracker angelegt.");
	}

	/**
	 * Creates a new element
	 * 
	 * @param e
	 *            the left upper corner of the new element
	 * @return the new element
	 */
	protected abstract Element createElement(IDocMouseEvent e);

	/**
	 * Each drag event replaces the pending task. A cancelled TimerTask cannot be rescheduled, so a
	 * new one is created each time.
	 */
	public void mouseDragged(IDocMouseEvent e) {
		dragEvent = e;

		task.cancel();
		task = new scollTask();
		timer.purge();
		timer.schedule(task, 0, 100); // auto scrolling
	}

	public synchronized void mouseReleased(IDocMouseEvent e) {
		// Stopped first so no timer tick resizes the element while the code below finalizes it:
		// a tick still running ends before, and one that starts after finds its task replaced.
		task.cancel();
		task = new scollTask();
		timer.purge();
		if (alreadyCreated) {
			boolean autosize = false; // see below

			// resize bigger
			Defaults d = element.getModel().getDefaults();
			// A drag uses the MinDrag sizes. A plain click uses MinimalWidthOf and MinimalHeightOf
			// and may auto-size, because the size came from no gesture.
			if (sizedByDrag) {
				if (element.getWidth() < d
						.getDouble("MinDragWidth" + (element.getType()))) {
					element.setWidth(d.getDouble("MinDragWidth"
							+ (element.getType())));
				}

				if (element.getHeight() < d.getDouble("MinDragHeight"
						+ (element.getType()))) {
					element.setHeight(d.getDouble("MinDragHeight"
							+ (element.getType())));
				}
			} else {
				if (element.getWidth() < d.getDouble("MinimalWidthOf"
						+ (element.getType()))) {
					element.setWidth(d.getDouble("MinimalWidthOf"
							+ (element.getType())));
				}

				if (element.getHeight() < d.getDouble("MinimalHeightOf"
						+ (element.getType()))) {
					element.setHeight(d.getDouble("MinimalHeightOf"
							+ (element.getType())));
				}

				autosize = SeeMeContextFactory.getContext().getSeeMeSettings()
				.getAutoSizeOnCreate();
			}

			// gridify new position and size

			if (getGridController().isGridActive()) {
				int grid = getGridController().getGrid();
				element.setX(getGridController().griddifyValue(
						((int) element.getX())));
				element.setY(getGridController().griddifyValue(
						((int) element.getY())));

				element.setWidth(getGridController().griddifyValue(
						(int) element.getWidth()));
				element.setHeight(getGridController().griddifyValue(
						((int) element.getHeight())));

				// fix element width and height to fit grid
				if (((int) element.getWidth() + element.getX()) % grid != 0) {
					element.setWidth(element.getWidth()
							+ (grid - (element.getWidth() + element.getX())
									% grid));
				}
				if (((int) element.getHeight() + element.getY()) % grid != 0) {
					element.setHeight(element.getHeight()
							+ (grid - (element.getHeight() + element.getY())
									% grid));
				}
			}
			sizedByDrag = false;
			if (SeeMeContextFactory.getContext().getSeeMeSettings()
					.isOptionErrorCheck()) {
				element.computeErrorCode();
			}

			// Neue Groesse in Kind-Objekten mitfuehren
			List<Element> el = new ArrayList<Element>();
			List<Number> widths = new ArrayList<Number>();
			List<Number> heights = new ArrayList<Number>();

			el.add(element);
			widths.add(Double.valueOf(element.getWidth()));
			heights.add(Double.valueOf(element.getHeight()));

			IMessage message;

			// Sends the final size through the message controller so children follow and the
			// resize is recorded.
			message = new ResizeBasicElementsMessage(el, widths, heights, 5, true);
			e.getModel().getMessageController().process(message);
			message.setFinished(true);

			// auto sized...
			if (ElementTypes.isElementModifier(element)) {
				element.getPresentation().setAutosizeActive(true);
			}

			// set name
			if (!ElementTypes.isModifier(element)) {
				int alignment = 0;
				if (ElementTypes.isRole(element)) {
					alignment = 1;
				}
				message = new SetNameMessageWithAlignment(element, true,
						BuilderUtil.getDefaultName(element), alignment, null,
						autosize);
				e.getModel().getMessageController().process(message);
			}
			if (ElementTypes.isBasicModifier(element)) {
				int alignment = 1;
				message = new SetNameMessageWithAlignment(element, true,
						BuilderUtil.getDefaultName(element), alignment, null,
						autosize);

				e.getModel().getMessageController().process(message);
			}
			// resort broom_list.
			if (autoBroomed) {
				if(!AutoBroom.getBroomedElements().isEmpty()) {
					AutoBroom.makeFinalBroomMessage(e.getModel());

					// Merges the last two recorded messages into one macro, so one undo step
					// reverts both the creation and the broom moves.
					int index = e.getModel().getMessageRecorder()
					.getCurrentIndex();

					String desc = e.getModel().getMessageRecorder().getTape()
					.getMessage(index).getDescription();
					desc += " " + SeeMeResourceGrabber.getText("broom.withBroom");

					e.getModel().getMessageRecorder().createMakroWithDescription(
							index - 1, index, desc, false);
				}
				autoBroomed = false;
			}
			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
		}

		// solve the double overlap problem
		if (transElements != null) {
			for (Element se : transElements) {
				se.setTransparent(false);
			}
		}
		alreadyTrans = false;

		alreadyCreated = false;
		dragcount = 0;
	}

	/**
	 * Stops the drag's task and drops an element left half-made when the tracker ends mid-gesture.
	 */
	public synchronized void destroy() {
		task.cancel();
		task = new scollTask();
		timer.purge();
		if (alreadyCreated) {
			element.delete();
		}
	}

	/**
	 * A double click on the just created element opens the in-place editor,
	 * a single click creates a new element.
	 */
	public void mouseClicked(IDocMouseEvent e) {
		
		final double x = e.getX();
		final double y = e.getY();

		// only change single element
		Element hitElement = e.getModel().getElementOnTarget(x, y,
				ElementSet.getElementSet_BasicElements());
		ArrayList<Element> elList = new ArrayList<Element>();
		elList.addAll(e.getModel().getAllElementOnTarget(x, y,
				ElementSet.getElementSet_BasicElements()));

		if (e.isButton1_Left() && e.getClickCount() > 1) {
			if (hitElement != null
					&& (ElementTypes.isBasicElement(hitElement) || ElementTypes
							.isBasicModifier(hitElement))) {
				// The double click's first click made a new element over lastElement. That element
				// is deleted without recording, so the double click edits the earlier element's
				// name instead of leaving a duplicate.
				if (hitElement == element) {
					if (elList.contains(lastElement)) {
						ArrayList<Element> el = new ArrayList<Element>();
						el.add(hitElement);

						e.getModel().getMessageRecorder().deleteLastMessage();
						IMessage message = getMessageFactory(e.getModel())
								.createDeleteElementsMessage(el);
						message.setShallBeRecorded(false);
						e.getModel().getMessageController().process(message);

						if (lastElement.hasName()) {
							InPlaceEditor.createInPlaceEditor(lastElement
									.getName().getDisplay());
						}

					} else {
						if (hitElement.hasName()) {
							InPlaceEditor.createInPlaceEditor(hitElement
									.getName().getDisplay());
						}
					}
				}
			}
		}

		// A single click creates at the snapped click point and finishes at once through
		// mouseReleased, using the click minimum sizes.
		if (e.isButton1_Left() && e.getClickCount() == 1) {
			lastElement = element;
			getGridController().griddifyMouseEvent(e.getMouseEvent());
			element = createElement(e);
			alreadyCreated = (element != null);
			e.getModel().repaint();
			mouseReleased(e);
		}

		dragcount = 0;
	}

	public void mouseMoved(IDocMouseEvent e) {
		getController().setCanvasCursor(8);
		super.mouseMoved(e);
	}
}
