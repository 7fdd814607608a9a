package seeme.canvas.event;

import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import seeme.canvas.Canvas;
import seeme.commons.message.IMessage;
import seeme.commons.model.event.JustRepaintEvent;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.controller.message.ChangeCommentMessageWithPosition;
import seeme.controller.message.DragEndMessage;
import seeme.controller.message.DragMoveMessage;
import seeme.controller.message.SetPositionsMessage;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.BasicModifier;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.DividerSegment;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Modifier;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.Specificator;
import seeme.model.structure.TextContainer;
import seeme.model.structure.geometric.GeometricComment;
import seeme.system.SeeMeContextFactory;

public class MoveTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(MoveTracker.class);

	private static final int ARROWRELEASEDELAY = 500;


	private Tracker previousTracker;

	// pixels moved per arrow key press when the grid is not active
	static final int MOVEVALUE = 8;

	/**
	 * Diameter of the area around a comment's nose tip in which a drag grabs the nose tip
	 */
	public static int selectThreshold = 55;

	private List<Element> selectedElements;
	private List<Divider> selectedDivider;

	/**
	 * All elements that are currently selected
	 */
	private Set<Element> selected;

	/**
	 * All elements that are not selected
	 */
	private Set<Element> notSelected;

	private HashSet<Element> transElements;

	/**
	 * @return The selected elements
	 */
	public List<Element> getSelectedElements() {
		return selectedElements;
	}

	/*
	 * This is a reference that the MoveTracker needs to cancel the unsnap feature if not canceled by mouseRelease.
	 * It is not referencing the created Modifier while unsnapping.
	 */
	private BasicModifier unsnappedModifier = null;
	/**
	 * This snappedModifier is a reference to the Modifier that should and ideally will be unsnapped if not canceled by the mouseRelease methode during the Tracking.
	 * it is the "reference counter part" for the unsnapModifier
	 */
	private Modifier snappedModifier = null;
	private Point lastPoint;
	private Point startPoint;
	private boolean firstBacksnap = false;
	private boolean isSelectionTransparent;

	/*
	 * Whether a drag with the right mouse button currently moves parallel to the x axis
	 */
	private boolean parallelToX = false;
	/**
	 * Filled by no method of this class.
	 */
	ArrayList<Element> toDelete = new ArrayList<>();

	private IDocMouseEvent dragEvent;

	private class scollTask extends TimerTask
	{
		@Override
		public void run()
		{			
			// One tick at a time with mouseReleased and destroy, which end the drag: a tick whose
			// task they have replaced (or a new drag event has) does nothing.
			synchronized (MoveTracker.this) {
				if (task != this) {
					return;
				}
				// dragEvent holds the newest drag event; mouseDragged replaces it before each
				// reschedule, so every tick works on the latest pointer state.
				IDocMouseEvent e = dragEvent;
				lastEvent = e;
				lastMouseEvent = e;			
				// The pointer is read afresh from the screen on every tick, so autoscroll keeps moving
				// the selection even while the mouse stands still outside the canvas.
				Point tmp = MouseInfo.getPointerInfo().getLocation();
				SwingUtilities.convertPointFromScreen(tmp, e.getCanvas());
				Point newPoint = getGridController().griddifyPoint(tmp);

				/*
				 * dx and dy describe how much pixels the mouse has moved relative to
				 * the model.
				 */
				double dx = 0, dy = 0;

				// Elements deleted during the drag (for example by an unsnap) are dropped from the
				// list before anything moves; the result is a new list, so the list handed to the
				// constructor is left unchanged.
				selectedElements = filterDeletedElements(selectedElements);

				if (!isSelectionTransparent) {
					transElements = TrackerUtils.setSelectionTransparent(selectedElements);
					isSelectionTransparent = true;
				}

				// Scrolling runs before dx and dy are worked out, so the delta is taken against
				// lastPoint from the previous tick.
				autoScroll(e);

				if (e.isButton1_Left()) {
					// Left-button drag: the pointer delta is divided by the zoom to get model units,
					// e.g. 20 px at zoom 2 gives dx = 10.
					dx = (newPoint.x - lastPoint.x) / getController().getView().getZoom();
					dy = (newPoint.y - lastPoint.y) / getController().getView().getZoom();
				} else if (e.isButton3_Right()) {
					// Right-button drag locks movement to the axis on which the pointer has travelled
					// further from startPoint. When the dominant axis changes, that tick undoes the
					// offset on the old axis and applies the whole offset on the new one, so the
					// element jumps from one axis line to the other. As for the left button, the
					// deltas are divided by the zoom.
					if (Math.abs(newPoint.x - startPoint.x) > Math.abs(newPoint.y - startPoint.y)) {
						if (parallelToX) {
							dx = (newPoint.x - lastPoint.x) / getController().getView().getZoom();
							dy = 0;
						} else {
							// Switch to the x axis: e.g. start (100,100), last (104,110) and now
							// (130,112) give dx = 30, dy = -10 at zoom 1, which undoes the y offset
							// built up while locked to y.
							dx = (newPoint.x - startPoint.x) / getController().getView().getZoom();
							dy = (startPoint.y - lastPoint.y) / getController().getView().getZoom();
							parallelToX = true;
						}
					} else {
						if (!parallelToX) {
							dx = 0;
							dy = (newPoint.y - lastPoint.y) / getController().getView().getZoom();
						} else {
							// Switch to the y axis: the x offset built up so far is undone, and the
							// full y offset from startPoint is applied.
							dx = (startPoint.x - lastPoint.x) / getController().getView().getZoom();
							dy = (newPoint.y - startPoint.y) / getController().getView().getZoom();
							parallelToX = false;
						}
					}
				}

				// A single selected modifier needs snap and unsnap handling, so it goes to
				// handleModifierDrag. Every other selection is moved element by element.
				if (!(selectedElements.size() == 1 && (ElementTypes.isModifier(selectedElements.get(0)) || ElementTypes.isBasicModifier(selectedElements.get(0))))) {
					boolean nt = false;
				
					Iterator<Element> iterator = selectedElements.iterator();
					while (iterator.hasNext())
					{
						Element elem = iterator.next();
						// The message carries the whole selection, so it is sent once for each
						// element. If it aligns the elements, the loop stops and the elements after it
						// are not moved this tick.
						IMessage myMessage = new DragMoveMessage(selectedElements, newPoint.getX(), newPoint.getY());
						e.getModel().getMessageController().process(myMessage);

						if (((DragMoveMessage) myMessage).isWasAligned())
							break;

						if (elem.isMoveable(dx, dy)) {
							if (ElementTypes.isEntityOnRelation(elem)) {
								// An entity on a relation is positioned absolutely at the pointer,
								// snapped to its parent, and not moved by a delta.
								Point2D.Double p = getGridController().griddifyAnchorPoint(e.getPoint(), elem.getParent());
								elem.moveFast(p.getX(), p.getY(), selected, notSelected);
							} else {
								if (ElementTypes.isComment(elem)) {
									CommentContainer cc = (CommentContainer) elem;

									oldNoseTipX = (int) ((CommentContainer) elem).getNoseTip().x;
									oldNoseTipY = (int) ((CommentContainer) elem).getNoseTip().y;

									// Only on the first tick of a drag: a press inside the
									// selectThreshold circle around the nose tip (scaled by the zoom,
									// in view coordinates) grabs the nose tip rather than the comment
									// body.
									if (firstDrag) {
										// The circle's diameter is selectThreshold in view pixels,
										// e.g. 55 at zoom 2 gives 110, so the box's top-left lies d/2
										// = 55 px from the nose tip.
										double d = selectThreshold * SeeMeContextFactory.getContext().getController().getView().getTransformation().getZoom();
										double highlight_circle_xx = SeeMeContextFactory.getContext().getController().getView().getTransformation().toView(oldNoseTipX);
										double highlight_circle_yy = SeeMeContextFactory.getContext().getController().getView().getTransformation().toView(oldNoseTipY);
										double topLeftXX = highlight_circle_xx - (d / 2);
										double topLeftYY = highlight_circle_yy - (d / 2);
										Ellipse2D.Double noseTipArea = new Ellipse2D.Double(topLeftXX, topLeftYY, d, d);

										if (noseTipArea.contains(e.getOriginalPoint().getX(), e.getOriginalPoint().getY())) {
											isNosetipSelected.add(elem);
											nosetip = true;
											for (Element elem2 : selectedElements) {
												// other selected comments on the canvas move their nose tips along
												if (elem2 != elem && ElementTypes.isComment(elem2) && ElementTypes.isCanvasConnector(elem2.getParent())) {
													isNosetipSelected.add(elem2);
													nosetip = true;
												}
											}
										}
									}
									if (isNosetipSelected.contains(elem)) {
										nt = true;
										elem.moveFast(dx, dy, selected, notSelected);
										((CommentContainer) elem).setNoseTip(new Point2D.Double((((CommentContainer) elem).getNoseTip().getX() + dx), (((CommentContainer) elem).getNoseTip().getY() + dy)));
									} else {
										elem.moveFast(dx, dy, selected, notSelected);
									}
								} else if (ElementTypes.isElementModifier(elem) || ElementTypes.isRelationModifier(elem)) {
									// A snapped modifier whose parent is also selected moves with the
									// parent and is not moved a second time. Otherwise it moves to the
									// raw event coordinates.
									if (!selectedElements.contains(elem.getParent())) {
										elem.moveFast(e.getX(), e.getY(), selected, notSelected);
									}
								} else {
									elem.moveFast(dx, dy, selected, notSelected);
								}
							}
						}
					}
				
					// When no nose tip was dragged, every comment in the model has its nose tip worked
					// out again, so tips stay attached to the targets that moved.
					if (!nt) {
						List<Element> child = e.getModel().getAllElements();
						for (Element comment_child : child) {
							if (ElementTypes.isComment(comment_child)) {
								CommentContainer cc = (CommentContainer) comment_child;
								cc.setNoseTip(((GeometricComment) cc.getGeometricComponent()).calculateNoseTip(cc.getNoseTip().getX(), cc.getNoseTip().getY()));
							}
						}
					}
				}
				// If 1 modifier only is selected
				else {
					handleModifierDrag(dx, dy, e);
				}

				// Dividers run after the elements: a vertical swimlane takes only dx and a horizontal
				// one only dy.
				for (Divider div : selectedDivider) {
					if (div.isVertSwimlane()) {
						div.getPositionable().move(dx, 0);
					} else if (div.isHorizSwimlane()) {
						div.getPositionable().move(0, dy);
					} else {
						div.getPositionable().move(dx, dy);
					}
				}

				// lastPoint is taken as the base for the next tick's delta only after all moves have
				// been applied.
				lastPoint = newPoint;
				e.getModel().repaint();
				// Once the first tick is over, nose-tip grabbing is no longer tested for this drag.
				firstDrag = false;
			}
		}	
	}

	/**
	 * Static, so one timer and one task are shared by all MoveTracker instances. mouseDragged
	 * replaces the task on every drag event.
	 */
	private static Timer timer = new Timer();
	private static TimerTask task;
	/**
	 * Default constructor used internally by seeme.
	 * 
	 * @param controller
	 *            the controller
	 * @param previousTracker
	 *            the tracker which has been active before the MoveTracker has been activated
	 * @param selectedElements
	 *            the list of already selected elements
	 * @param e
	 *            a mouse-pressed event
	 */
	public MoveTracker(Controller controller, Tracker previousTracker, List<Element> selectedElements, List<Divider> selectedDivider, IDocMouseEvent e) {
		super(controller);
		this.lastEvent = null; 
		this.previousTracker = previousTracker;
		this.selectedElements = selectedElements;
		this.selectedDivider = selectedDivider;
		// The start point is read from the live pointer in canvas coordinates, not from the event,
		// and snapped to the grid, so it matches what scollTask reads on each tick.
		lastPoint = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(lastPoint, e.getCanvas());
		lastPoint = getGridController().griddifyPoint(lastPoint);
		startPoint = lastPoint;
		selected = new HashSet<>();
		notSelected = new HashSet<>();
		// filter must run before fillSelectionMaps, so dropped sub-elements are not added to the
		// selected set.
		filter();
		fillSelectionMaps(e.getModel());
		// remember a single moved modifier as the one that may be unsnapped
		if (selectedElements.size() == 1	&& selectedElements.get(0) instanceof Modifier) {
			snappedModifier = (Modifier) selectedElements.get(0);
		}

		if (getGridController().isGridActive()) {
			// When the grid is active, the selection is snapped to the grid once at the start, so
			// the following deltas keep it on the grid.
			griddifyElements(e.getModel());
		}
		firstDrag = true;
		LOGGER.debug("MoveTracker created.");
		task = new scollTask();
		
	}
	
	/**
	 * Keyboard variant. lastPoint has not been set at this point, so startPoint is null and
	 * fillSelectionMaps is not called, which leaves both selection sets empty. The drag task must
	 * not run on an instance built this way.
	 */
	MoveTracker(Controller controller, Tracker previousTracker, List<Element> selectedElements, List<Divider> selectedDivider, ActionEvent e) {		
		super(controller);
		this.lastEvent = null;
		this.previousTracker = previousTracker;
		this.selectedElements = selectedElements;
		this.selectedDivider = selectedDivider;
		startPoint = lastPoint;
		selected = new HashSet<>();
		notSelected = new HashSet<>();
		filter();
		// remember a single moved modifier as the one that may be unsnapped
		if (selectedElements.size() == 1	&& selectedElements.get(0) instanceof Modifier) {
			snappedModifier = (Modifier) selectedElements.get(0);
		}	
		firstDrag = true;
		task = new scollTask();
		LOGGER.debug("MoveTracker created.");
	}
	public enum ARROWDIRECTION {
		DOWN, UP, LEFT, RIGHT
	}
	/**
	 * Moves the selected elements in the given direction.
	 *
	 * @param direction
	 *            the direction to move in
	 */
	public void moveWithArrowKeys(ARROWDIRECTION direction) {

	    // if user clicks a arrow key during the move type timer, cancel the timer
	    if (moveReleaseTimer != null) {
	        moveReleaseTimer.cancel();
	        moveReleaseTimer = null;
	    }

	    // With the grid active, the step is one grid cell. Otherwise it is MOVEVALUE view pixels
	    // turned into model units, e.g. 8 / zoom 2 = 4. The cast to int truncates, so at a zoom
	    // above 8 the step becomes 0.
	    int moveValue = (int) (getGridController().isGridActive() ? getGridController().getGrid():MOVEVALUE / getController().getView().getZoom());

		switch (direction) {
		case DOWN:
			moveByValue(0, moveValue);
			break;

		case UP:
			moveByValue(0, -moveValue);
			break;

		case LEFT:
			moveByValue(-moveValue, 0);
			break;

		case RIGHT:
			moveByValue(moveValue, 0);
			break;

		default:
			break;
		}
	}

	Timer moveReleaseTimer=null;
	Integer valueForAutoscrollX;
	Integer valueForAutoscrollY;

	/**
	 * Used to call the mouseReleased() methode after the ARROWRELEASEDELAY is over.
	 */
	public void moveWithArrowKeysFinished(){

        // An undo step is recorded on every key release, and mouseReleased records another one
        // after the delay.
        final Model model = SeeMeContextFactory.getContext().getController().getModel();
        SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
	    if (moveReleaseTimer != null) {
	        moveReleaseTimer.cancel();
	    }

	    moveReleaseTimer = new Timer();
	    // mouseReleased runs on the timer thread after ARROWRELEASEDELAY ms, with a fake event
	    // whose click count is -1 to mark a keyboard move.
	    moveReleaseTimer.schedule(new java.util.TimerTask(){

            @Override
            public void run() {
                model.fireModelChanged(new JustRepaintEvent(model));
                FakeIDocMouseEvent fakeEvent = new FakeIDocMouseEvent();
                fakeEvent.setClickCount(-1);
                fakeEvent.setModel(model);
                mouseReleased(fakeEvent);

            }}, ARROWRELEASEDELAY);
	}

	/**
	 * Moves the selection by a fixed model delta and snaps each new position to the grid. It then
	 * collects the leading edge of the moved bounds in the direction of movement, for
	 * autoscrolling.
	 */
	public void moveByValue(int dx, int dy) {
		valueForAutoscrollX=null;
		valueForAutoscrollY=null;
		if (!isSelectionTransparent) {
			transElements = TrackerUtils.setSelectionTransparent(selectedElements);
			isSelectionTransparent = true;
		}

        Model model = SeeMeContextFactory.getContext().getController().getModel();
		selectedElements = filterDeletedElements(selectedElements);

		// Nothing is selected, so there is nothing to move or scroll.
		if( selectedElements.size() + selectedDivider.size() == 0 ){
		    return;
		}

		Iterator<Element> iterator = selectedElements.iterator();
		while (iterator.hasNext()) {
			Element elem = iterator.next();
			// Modifiers attached to something and relations are taken out of the list itself here,
			// so they no longer belong to the selection for the rest of this tracker.
			if (ElementTypes.isElementModifier(elem) || ElementTypes.isRelationModifier(elem) || ElementTypes.isRelation(elem)) {
				iterator.remove();
			} else {
				IMessage myMessage = new DragMoveMessage(selectedElements, elem.getX() + dx, elem.getY() + dy);
				model.getMessageController().process(myMessage);

				if (((DragMoveMessage) myMessage).isWasAligned())
					break;

				if (elem.isMoveable(dx, dy)) {
					double oldY = elem.getY();
					double oldX = elem.getX();
					// The target point is snapped and then turned back into a delta, because
					// moveFast takes an offset, not a position. An entity on a relation takes the
					// target's centre instead, which its moveFast puts onto the relation.
					Point2D.Double p = getGridController().griddifyPoint(new Point2D.Double(oldX + dx, oldY + dy));					
					if (ElementTypes.isEntityOnRelation(elem)) {
						elem.moveFast(p.getX() + elem.getWidth() / 2, p.getY() + elem.getHeight() / 2, selected, notSelected);
					} else {
						elem.moveFast(p.getX() - oldX, p.getY() - oldY, selected, notSelected);
					}

					double elemValue;

					// When moving right or not at all, the right edge is the one to track (the
					// largest value). When moving left, the left edge is tracked (the smallest
					// value). The y axis below works the same way with bottom and top.
					if (dx >= 0) {
						elemValue = elem.getX() + elem.getWidth();
						if (valueForAutoscrollX == null || elemValue > valueForAutoscrollX) {
							valueForAutoscrollX = (int)elemValue;
						}
					} else {
						elemValue = elem.getX();
						if (valueForAutoscrollX == null || elemValue < valueForAutoscrollX) {
							valueForAutoscrollX = (int)elemValue;
						}
					}


					if (dy >= 0) {
						elemValue = elem.getY() + elem.getHeight();
						if (valueForAutoscrollY == null || elemValue > valueForAutoscrollY) {
							valueForAutoscrollY = (int)elemValue;
						}
					} else {
						elemValue = elem.getY();
						if (valueForAutoscrollY == null || elemValue < valueForAutoscrollY) {
							valueForAutoscrollY = (int)elemValue;
						}
					}



				}
			}
		}

		for (Divider div : selectedDivider) {
			// A vertical swimlane moves only along x and a horizontal one only along y. Index 0 of
			// the x/y tuple is the snap reference.
			int nDy = div.isVertSwimlane() ? 0 : dy;
			int nDx = div.isHorizSwimlane() ? 0 : dx;
			double oldY = div.getPositionable().getYTuple()[0];
			double oldX = div.getPositionable().getXTuple()[0];

			Point2D.Double p = getGridController().griddifyPoint(new Point2D.Double(oldX + nDx, oldY + nDy));				
			div.getPositionable().move(p.getX() - oldX, p.getY() - oldY);

			int temp;

			if(! div.isHorizSwimlane() ){
				if (dx >= 0) {
					temp = (int)div.getPositionable().getXTuple()[1];
					valueForAutoscrollX = (valueForAutoscrollX == null || temp > valueForAutoscrollX) ? temp:valueForAutoscrollX;
				} else {
					temp = (int)div.getPositionable().getXTuple()[0];
					valueForAutoscrollX = (valueForAutoscrollX == null || temp < valueForAutoscrollX) ? temp:valueForAutoscrollX;
				}
			}else{
				// A horizontal swimlane gives no x extent. -1 is used only to fill the slot so
				// autoscroll can still run, and a real value is never overwritten.
				valueForAutoscrollX= (valueForAutoscrollX==null)? -1:valueForAutoscrollX;
			}

			if(! div.isVertSwimlane() ){
				if (dy >= 0) {
					temp = (int)div.getPositionable().getYTuple()[1];
					valueForAutoscrollY = (valueForAutoscrollY == null || temp > valueForAutoscrollY) ? temp:valueForAutoscrollY;
				} else {
					temp = (int)div.getPositionable().getYTuple()[0];
					valueForAutoscrollY = (valueForAutoscrollY == null || temp < valueForAutoscrollY) ? temp:valueForAutoscrollY;
				}
			}else{
				valueForAutoscrollY = (valueForAutoscrollY==null)? -1:valueForAutoscrollY;
			}
		}

		// Autoscroll runs only when both axes received a value. A fake event carries the edge
		// point in place of the pointer.
		if(valueForAutoscrollX!=null && valueForAutoscrollY!=null){
			FakeIDocMouseEvent fakeEvent = new FakeIDocMouseEvent();
			fakeEvent.setClickCount(-1);
			fakeEvent.setOriginalPoint(new Point(valueForAutoscrollX,valueForAutoscrollY));
			fakeEvent.setCanvas(SeeMeContextFactory.getContext().getController().getView());		   
			autoScroll(fakeEvent);
		}
		model.repaint();
		
	}

	/**
	 * Removes from the selection the sub-elements that must not be moved on their own. Cardinality
	 * containers are always kept, and free text is kept even when its parent is selected.
	 */
	private void filter() {

		List<Element> toRemove = new ArrayList<>();

		for (Element e : selectedElements) {
			boolean remove = false;

			// Cardinality containers are kept even though later branches might otherwise remove
			// them.
			if (ElementTypes.isCardinalityContainerOfElement(e) || ElementTypes.isCardinalityContainerOfRelation(e)) {
				remove = false;
			} else if (ElementTypes.isVaguenessMousehole(e) || ElementTypes.isInnerMousehole(e)
					|| ElementTypes.isInnerMouseholeOfAnchorPoint(e) || ElementTypes.isInnerMouseholeOfSpecificator(e)) {
				remove = true;
			} else if (ElementTypes.isTextContainer(e)) {
				if (selectedElements.contains(e.getParent())) {
					remove = true;
				}
				// This test runs after the parent check, so free text stays selected even when its
				// parent is.
				if(((TextContainer) e).getSpecification().getKey().equals("FREETEXT")){
					remove = false;
				}
			} else if (ElementTypes.isAnchorPoint(e)) {
				// remove anch if parent is selected (modmodel because of super
				// modifier)
				if (e.getModel().isInSelection(e.getParent())) {
					remove = true;
				}

				// remove anch child if parent rel anch is selected
				if (ElementTypes.isSpecifier(e.getParent())) {
					Specificator s = (Specificator) e.getParent();

					if (ElementTypes.isRelation(s.getParent())) {
						Relation r = (Relation) s.getParent();
						Model model = r.getModel();

						// An anchor point whose owning relation already has a selected anchor
						// point is moved through that relation, not by itself.
						if (model.isInSelection(r.getAnchorPoint1()) || model.isInSelection(r.getAnchorPoint2())) {
							remove = true;
						}
					}
				}
			}

			if (remove) {
				toRemove.add(e);
			}
		}
		selectedElements.removeAll(toRemove);
	}

	/**
	 * Fill the maps "selected" and "notSelected" according to whether an
	 * element is selected
	 * 
	 * @param model
	 */
	private void fillSelectionMaps(Model model) {
		// selected and notSelected are passed to each moveFast, which can then tell which elements
		// it moves together with the selection.
		for (Element e : model.getAllElements()) {
			// add AnchorPoint to selected so it is lifted
			if (selectedElements.contains(e)) {
				if (ElementTypes.isBasicElement(e) || ElementTypes.isSuperModifier(e) || ElementTypes.isBasicModifier(e) || ElementTypes.isAnchorPoint(e)) {
					selected.add(e);

				}
			} else {
				if (ElementTypes.isBasicElement(e) || ElementTypes.isSuperModifier(e) || ElementTypes.isBasicModifier(e)) {
					notSelected.add(e);
					// The canvas connector is counted as not selected whenever any unselected
					// element is found.
					notSelected.add(e.getModel().getCanvasConnector());
				}
			}
		}
	}

	/**
	 * Aligns the selected elements to the grid.
	 */
	private void griddifyElements(Model model) {
		for (Element e : selectedElements) {
			if (!(ElementTypes.isElementModifier(e) || ElementTypes.isRelationModifier(e) || ElementTypes.isRelation(e))) {
				if (ElementTypes.isConnector(e)) {
					// Connectors are snapped by their centre, e.g. x 10, width 20 gives centre 20,
					// which is snapped and then shifted back by 10.
					Point2D.Double currentLocation = new Point2D.Double(e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2);
					Point2D.Double griddifiedLocation = getGridController().griddifyPoint(currentLocation);
					model.getMessageController().process(new SetPositionsMessage(e, griddifiedLocation.x - e.getWidth() / 2,
							griddifiedLocation.y - e.getHeight() / 2, false));
				} else if (ElementTypes.isTextContainer(e) && !ElementTypes.isFreeText(e)) {
					// Text containers are snapped on a point 6 units up and to the left, and the 6
					// is added back afterwards.
					Point2D.Double currentLocation = new Point2D.Double(e.getX() - 6, e.getY() - 6);
					Point2D.Double griddifiedLocation = getGridController().griddifyPoint(currentLocation);
					model.getMessageController().process(new SetPositionsMessage(e, griddifiedLocation.x + 6,
							griddifiedLocation.y + 6, false));
				}else if (ElementTypes.isFreeText(e)) {
					Point2D.Double currentLocation = new Point2D.Double(e.getX(), e.getY());
					Point2D.Double griddifiedLocation = getGridController().griddifyPoint(currentLocation);
					model.getMessageController().process(new SetPositionsMessage(e, griddifiedLocation.x,
							griddifiedLocation.y, false));
				}  else {
					Point2D.Double currentLocation = new Point2D.Double(e.getX(), e.getY());
					Point2D.Double griddifiedLocation = getGridController().griddifyPoint(currentLocation);
					model.getMessageController().process(new SetPositionsMessage(e, griddifiedLocation.x, griddifiedLocation.y, false));
				}

			}
		}
	}

	@Override
	public synchronized void mouseReleased(IDocMouseEvent e) {
		// The drag task is stopped before the positions are committed, so no late tick moves
		// elements after the commit: a tick still running ends before, and one that starts after
		// finds its task replaced.
		task.cancel();
		task = new scollTask();
		timer.purge();
		lastEvent = null;
		
		isNosetipSelected.clear();
		Model model = e.getModel();
		IMessage myMessage = new DragEndMessage();
		e.getModel().getMessageController().process(myMessage);
		selectedElements = filterDeletedElements(selectedElements);
		if (SeeMeContextFactory.getContext().getSeeMeSettings().isOptionErrorCheck()) {
			List<Element> can = model.getAllVisibleElements();
			for(int i=0;i<can.size();i++){
				can.get(i).computeErrorCode();
			}
		}
		List<Number> x = new Vector<>();
		List<Number> y = new Vector<>();
		// After a removal i steps back, so the element that moves up into its place is taken next.
		// Modifiers are dropped only for keyboard moves (click count -1).
		for (int i=0; i<selectedElements.size();i++) {
		     Element el = selectedElements.get(i);
			// remove SuperModifiers which is not selected
			if (e.getClickCount() == -1
					&& (ElementTypes.isElementModifier(el) || ElementTypes.isRelationModifier(el))) {
				selectedElements.remove(i--);
			} else {
				// The fake release event of a keyboard move has no pointer point, so the
				// element's centre, where the keys put it, stands in for the pointer.
				Point2D.Double p = e.getPoint() != null ? e.getPoint()
						: new Point2D.Double(el.getX() + el.getWidth() / 2, el.getY() + el.getHeight() / 2);
				if (ElementTypes.isEntityOnRelation(el) || ElementTypes.isElementModifier(el)
						|| ElementTypes.isRelationModifier(el)) {
					// Attached modifiers and entities on relations are kept inside their parent's
					// x range, 10 units in from either edge. With a relation as parent, the raw
					// pointer x is used.
					if (p.getX() - el.getWidth() / 2 <= el.getParent().getX()
							&& !ElementTypes.isRelation(el.getParent())) {
						x.add(el.getParent().getX() + el.getWidth() / 2 + 10);
					} else if (p.getX() + el.getWidth() / 2 >= el.getParent().getX()
							+ el.getParent().getWidth()
							&& !ElementTypes.isRelation(el.getParent())) {
						x.add(el.getParent().getX() + el.getParent().getWidth() - el.getWidth() / 2 - 10);
					} else {
						x.add(p.getX());
					}
				} else {
					x.add(el.getX());
				}
				
				if (ElementTypes.isEntityOnRelation(el) || ElementTypes.isElementModifier(el)) {
					y.add(p.getY());
				} else {
					y.add(el.getY());
				}


				if(ElementTypes.isAnchorPoint(el)){
					el.embedIfPossible();
				}

			}
		}

		if (!selectedElements.isEmpty()) {
			for(Element elem:selectedElements){
				// A dropped nose tip picks up a new owner. A divider under the pointer comes
				// first, then the first element under the nose tip that fits, and otherwise the
				// canvas.
				if(ElementTypes.isComment(elem) && nosetip){

					// Check if nosetip is made on surface of divider
					Divider div = SeeMeContextFactory.getContext().getController().getModel().getHitDivider(e.getPoint());
					Element possibleHitElement = null;

					List<Element> l = model.getAllElementOnTarget(((CommentContainer)elem).getNoseTip().getX(), ((CommentContainer)elem).getNoseTip().getY());

					for(Element eleme : l){
						if (ElementTypes.isBasicElement(eleme) || ElementTypes.isConnector(eleme) || ElementTypes.isModifier(eleme) || ElementTypes.isRelationModifier(eleme) || ElementTypes.isRelation(eleme) || ElementTypes.isEntityOnRelation(eleme)) {
							possibleHitElement = eleme;
							break;
						}
					}

					if (div != null) {
						ChangeCommentMessageWithPosition m = new ChangeCommentMessageWithPosition(e.getModel().getCanvasConnector(),div,(CommentContainer)elem,((CommentContainer)elem).getNoseTip().getX(),((CommentContainer)elem).getNoseTip().getY(),SeeMeContextFactory.getContext().getController().getModel().getAllElementOnTarget(((CommentContainer)elem).getNoseTip().getX(), ((CommentContainer)elem).getNoseTip().getY()));
						e.getModel().getMessageController().process(m);
					} else {
						// Check if nosetip is on element
						if(possibleHitElement!=null) {
							ChangeCommentMessageWithPosition m = new ChangeCommentMessageWithPosition(possibleHitElement,null,(CommentContainer)elem,((CommentContainer)elem).getNoseTip().getX(),((CommentContainer)elem).getNoseTip().getY(),SeeMeContextFactory.getContext().getController().getModel().getAllElementOnTarget(((CommentContainer)elem).getNoseTip().getX(), ((CommentContainer)elem).getNoseTip().getY()));
							e.getModel().getMessageController().process(m);
						}else {
							ChangeCommentMessageWithPosition m = new ChangeCommentMessageWithPosition(e.getModel().getCanvasConnector(),null,(CommentContainer)elem,((CommentContainer)elem).getNoseTip().getX(),((CommentContainer)elem).getNoseTip().getY(),SeeMeContextFactory.getContext().getController().getModel().getAllElementOnTarget(((CommentContainer)elem).getNoseTip().getX(), ((CommentContainer)elem).getNoseTip().getY()));
							e.getModel().getMessageController().process(m);
						}
					}

				}
			}
			// x and y were built in step with the elements that stayed in the list, so indexes
			// match those of selectedElements.
			IMessage message = new SetPositionsMessage(selectedElements, x, y, false);
			model.getMessageController().process(message);
			message.setFinished(true);

			handleModifierRelease(e);
		}

		if (!selectedDivider.isEmpty()) {
			List<Double> x1Pos = new ArrayList<>(), y1Pos = new ArrayList<>(), x2Pos = new ArrayList<>(), y2Pos = new ArrayList<>();
			// Every segment of every divider in the model is recorded, not only the selected ones.
			for (Divider div : model.getDividerList()) {
				for (DividerSegment divSeg : div.getDividerSegments()) {
					x1Pos.add(divSeg.getX1());
					y1Pos.add(divSeg.getY1());
					x2Pos.add(divSeg.getX2());
					y2Pos.add(divSeg.getY2());
				}
			}

			IMessage message = getMessageFactory(e.getModel())	.createSetDividerSegmentsPositionMessage(model, x1Pos, y1Pos, x2Pos, y2Pos);

			e.getModel().getMessageController().process(message);

			message.setFinished(true);

			// combine both position changing messages (element and divider) to
			// one makro message
			int index = model.getMessageRecorder().getCurrentIndex();
			String desc = SeeMeResourceGrabber.getText("setElementAndDividerPosition");
			// The element and divider position messages, the last two recorded, are merged into
			// one macro so a single undo reverts both.
			model.getMessageRecorder().createMakroWithDescription(index - 1, index, desc, false);
		}

		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
		
		model.repaint();
		model.updateAfterMove(selectedElements);
		// Control goes back to the previous tracker before transparency is reset. Any move after
		// this point no longer reaches this tracker.
		getController().setCurrentTracker(previousTracker);

		TrackerUtils.setSelectionNonTransparent(transElements);
		isSelectionTransparent = false;
		getController().setCanvasCursor(Cursor.DEFAULT_CURSOR);
		e.getModel().fireModelChanged(new JustRepaintEvent(e.getModel()));

	}
	IDocMouseEvent lastMouseEvent=null;
	IDocMouseEvent lastEvent=null;
	ArrayList<Element> isNosetipSelected = new ArrayList<>();
	int oldNoseTipX = 0;
	int oldNoseTipY = 0;
	boolean nosetip = false;
	boolean firstDrag = true;

	@Override
	public void mouseDragged(IDocMouseEvent e) {
		// restart the periodic autoscroll/move task with the latest drag event
		dragEvent = e;
		
		// Each drag event cancels the task and schedules a new one at once, repeating every 100 ms,
		// so autoscroll goes on between events. The one timer thread runs one tick at a time, so a
		// tick still running finishes before the new task takes up its lastPoint.
		task.cancel();
		task = new scollTask();	
		timer.purge();
		timer.schedule(task, 0, 100);
		
	}	

	/**
	 * Grows clpRct to cover elem, its relations and its visible children. When clpRct is null, a
	 * new rectangle is started. visitedRels stops relations that point back at each other from
	 * recursing without end.
	 */
	private Rectangle2D.Double unionClipRect(Element elem, Rectangle2D.Double clpRct,
			Set<Relation> visitedRels) {

		Rectangle2D.Double clipRect = clpRct;

		if (ElementTypes.isRelation(elem)) {
			clipRect = calcRelationBounds((Relation) elem, clipRect, visitedRels);
		} else if (ElementTypes.isWayPoint(elem) || ElementTypes.isAnchorPoint(elem)) {
			clipRect = calcRelationBounds(((RelationPoint) elem).getRelation(), clipRect, visitedRels);
		} else {
			if (clipRect != null) {
				Rectangle2D.union(elem.getVisibleBounds(), clipRect, clipRect);
			} else {
				clipRect = elem.getVisibleBounds();
			}
		}

		List<Element> childs = elem.getAllChilds();
		for (Element child : childs) {
			if (ElementTypes.isWayPoint(child) || ElementTypes.isAnchorPoint(child)) {
				clipRect = calcRelationBounds(((RelationPoint) child).getRelation(), clipRect, visitedRels);
			} else if (ElementTypes.isComment(child) || ElementTypes.isTextContainer(child) ||
					ElementTypes.isModifier(child) ||
					ElementTypes.isCardinalityContainerOfElement(child) ||
					ElementTypes.isCardinalityContainerOfRelation(child)) {
				// clipRect is never null here, because the branch above has already set it.
				Rectangle2D.union(child.getVisibleBounds(), clipRect, clipRect);
			}
		}
		return clipRect;
	}

	private Rectangle2D.Double calcRelationBounds(Relation rel, Rectangle2D.Double clpRct,
			Set<Relation> visitedRels) {

		Rectangle2D.Double clipRect = clpRct;

		// Each relation is counted only once, which breaks cycles through anchor points on
		// specifiers.
		if (!visitedRels.add(rel)) {
			return clipRect;
		}


		if (clipRect != null) {
			Rectangle2D.union(rel.getBounds(), clipRect, clipRect);
		} else {
			clipRect = rel.getBounds();
		}


		List<Element> childs = rel.getAllChilds();
		for (Element child : childs) {
			if (ElementTypes.isSpecifier(child)) {
				Rectangle2D.union(child.getVisibleBounds(), clipRect, clipRect);
				List<Element> specChilds = child.getSpecialChilds("ANCHORPOINT");
				for (Element specChild : specChilds) {
					clipRect = calcRelationBounds(((AnchorPoint) specChild).getRelation(), clipRect, visitedRels);
				}
			} else if (child.isVisible()) {
				clipRect = unionClipRect(child, clipRect, visitedRels);
			}
		}

		return clipRect;
	}

	private List<Element> filterDeletedElements(List<Element> unfilteredList) {
		List<Element> result = new ArrayList<>();
		for (Element e : unfilteredList) {
			if (!e.isDeleted()) {
				result.add(e);
			}
		}
		return result;
	}

	/*
	 * Moves, handles the snappings and snapalignings of the modifiers according
	 * to their needs
	 */

	private void handleModifierDrag(double dx, double dy, IDocMouseEvent e) {
		if (selectedElements.size() == 1
				&& ElementTypes.isBasicModifier(selectedElements.get(0))) {
			// drag of a free modifier snaps to an element or moves along
			BasicModifier modifier = (BasicModifier) selectedElements.get(0);

			Element snapElement = SnapModifierUtils.getSnapForElement(e.getPoint(), modifier,
					this, e.getCanvas().getTransformation());

			if (snapElement != null) {
				// snap to snap element (change modifier drawing)
				Point2D.Double snapPoint = SnapModifierUtils.getSnapPoint(modifier, snapElement,
						e.getPoint(), e.getCanvas().getTransformation());
				modifier.setPosition(snapPoint.x, snapPoint.y);
			} else {
				// move along
				// if drag comes whithout focus at drop point, move return to
				// focus first
				if (firstBacksnap) {
					modifier.setPosition(e.getPoint().getX()
							- modifier.getWidth() / 2.0,
							e.getPoint().getY() - modifier.getHeight() / 2.0);
					firstBacksnap = false;
				}
				modifier.moveFast(dx, dy, selected, notSelected);
			}
		} else if (selectedElements.size() == 1
				&& (ElementTypes.isElementModifier(selectedElements.get(0)) || ElementTypes
						.isRelationModifier(selectedElements.get(0)))) {
			// drag of a snapped modifier unsnaps it when it can be unsnapped,
			// otherwise it moves along

			if (SnapModifierUtils.canUnsnap(snappedModifier, e.getPoint(),
					e.getCanvas().getTransformation())) {
				// unsnapping
				if (unsnappedModifier == null) {
					// first creation of active unsnapped modifier during move
					// out of range

					// hide the snapped modifier and its children
					snappedModifier.setVisible(false);
					for (Element child : snappedModifier.getAllChilds()) {
						child.setVisible(false);
					}

					Point2D.Double newLocation = new Point2D.Double();
					newLocation.x = e.getX() - snappedModifier.getWidth() / 2.0;
					newLocation.y = e.getY() - snappedModifier.getHeight()
							/ 2.0;
					unsnappedModifier = SnapModifierUtils
							.createBasicModifierFromModifier(snappedModifier,
									newLocation);

					unsnappedModifier.setTransparent(true);

					selectedElements.clear();
					selectedElements.add(unsnappedModifier);
				}
				List<Element> move = new ArrayList<>();
				move.add(unsnappedModifier);
				IMessage myMessage = new DragMoveMessage(move, e.getX(),
						e.getY());
				e.getModel().getMessageController().process(myMessage);

			} else {
				// move on
				if (snappedModifier.isVisible() == false) {
					snappedModifier.setVisible(true);
				}
				if (unsnappedModifier != null) {
					SnapModifierUtils.deleteElement(unsnappedModifier);
					unsnappedModifier = null;
					selectedElements.clear();
					selectedElements.add(snappedModifier);
				}

				IMessage myMessage = new DragMoveMessage(selectedElements,
						e.getX(), e.getY());
				e.getModel().getMessageController().process(myMessage);
				snappedModifier.moveFast(e.getPoint().getX(), e.getPoint()
						.getY(), selected, notSelected);
			}
		}
	}

	/*
	 * Handles mouseRelease after dragging according to snapping and
	 * snapalignment
	 */
	private void handleModifierRelease(IDocMouseEvent e) {

		if (e.getCanvas() == null) {
			// without a canvas there is nothing to snap
			return;
		}

		if (selectedElements.size() == 1
				&& ElementTypes.isBasicModifier(selectedElements.get(0))) {
			// free modifier dropped
			BasicModifier toSnap = (BasicModifier) selectedElements.get(0);
			// snap alignment ?
			Element newParent = SnapModifierUtils.getSnapForElement(e.getPoint(), toSnap, this,
					e.getCanvas().getTransformation());
			// snappedModifier is not null here, so the drop follows an unsnap and works on both
			// the copy and the original.
			if (snappedModifier != null) {
				// unsnapping occured during drag
				if (newParent == null) {
					// unsnapping remains
					toSnap.setTransparent(false);
					SnapModifierUtils.deleteElement(snappedModifier);
					snappedModifier = null;
				} else if (newParent != null
						&& newParent.equals(snappedModifier.getParent())) {
					// reroll inside snapelement
					Point2D.Double moveVector = SnapModifierUtils.reroll(
							snappedModifier, unsnappedModifier, e.getPoint(),
							e.getCanvas().getTransformation());
					snappedModifier.move(moveVector.x, moveVector.y);
					unsnappedModifier = null;
				} else if (newParent != null
						&& !newParent.equals(snappedModifier.getParent())) {
					// a relation that already has a modifier gets no further one
					boolean conversionAllowed = true;
					// A relation that already has a modifier child gets no further one, and the
					// modifier stays free.
					if(ElementTypes.isRelation(newParent)){
						for(Element child : newParent.getChilds()){
							if(ElementTypes.isModifier(child)){
								conversionAllowed = false;
							}
						}
					}
					if(conversionAllowed){
						SnapModifierUtils.createModifierFromBasicModifier(
								unsnappedModifier, newParent,
								e.getCanvas().getTransformation());
						SnapModifierUtils.deleteElement(unsnappedModifier);
						SnapModifierUtils.deleteElement(snappedModifier);
					} else {
						toSnap.setTransparent(false);
						SnapModifierUtils.deleteElement(snappedModifier);
						snappedModifier = null;
					}
				}
			} else {
				if (newParent != null) {
					// initial snapping
					// a relation that already has a modifier gets no further one
					boolean conversionAllowed = true;
					if(ElementTypes.isRelation(newParent)){
						for(Element child : newParent.getChilds()){
							if(ElementTypes.isModifier(child)){
								conversionAllowed = false;
							}
						}
					}
					if(conversionAllowed){
						SnapModifierUtils.createModifierFromBasicModifier(toSnap,
								newParent, e.getCanvas().getTransformation());
						SnapModifierUtils.deleteElement(toSnap);
					}
				}
			}
		}
	}

	@Override
	public synchronized void destroy() {
		 // The drag's ticks stop first. Only a tracker that has handled a drag tick needs ending.
		 // lastEvent is cleared on release, so a second call does nothing.
		 task.cancel();
		 task = new scollTask();
		 timer.purge();
		 if(lastEvent==null) return;
		 Model model = lastEvent.getModel();
		 IMessage myMessage = new DragEndMessage();
		 lastEvent.getModel().getMessageController().process(myMessage);
		 selectedElements = filterDeletedElements(selectedElements);
		 if (SeeMeContextFactory.getContext().getSeeMeSettings().isOptionErrorCheck()) {
			 List<Element> can = model.getAllVisibleElements();
			 for(int i=0;i<can.size();i++){
				 can.get(i).computeErrorCode();
			 }
		 }
		 List<Number> x = new Vector<>();
		 List<Number> y = new Vector<>();
		 for (int i=0; i<selectedElements.size();i++) {
			 Element el = selectedElements.get(i);
			 // remove SuperModifiers which is not selected
			 if (lastEvent.getClickCount() == -1
					 && (ElementTypes.isElementModifier(el) || ElementTypes.isRelationModifier(el))) {
				 selectedElements.remove(i);
			 } else {
				 // Unlike mouseReleased, an attached modifier's position is stored by its centre
				 // x, and no parent clamping is done.
				 if (ElementTypes.isModifier(el)) {
					 // Calculate Mid and not upper left corner
					 if (!ElementTypes.isBasicModifier(el)) {
						 x.add(el.getX() + el.getWidth() / 2);
					 }
					 else{ x.add(el.getX());}
				 } else {
					 x.add(el.getX());
				 }
				 y.add(el.getY());
				 if(ElementTypes.isAnchorPoint(el)){
					 el.embedIfPossible();
				 }
			 }
		 }
		 if (!selectedElements.isEmpty()) {
			 IMessage message = new SetPositionsMessage(selectedElements, x, y, false);
			 model.getMessageController().process(message);
			 message.setFinished(true);
			 handleModifierRelease(lastEvent);
		 }
		 if (!selectedDivider.isEmpty()) {
			 List<Double> x1Pos = new ArrayList<>(), y1Pos = new ArrayList<>(), x2Pos = new ArrayList<>(), y2Pos = new ArrayList<>();
			 for (Divider div : model.getDividerList()) {
				 for (DividerSegment divSeg : div.getDividerSegments()) {
					 x1Pos.add(divSeg.getX1());
					 y1Pos.add(divSeg.getY1());
					 x2Pos.add(divSeg.getX2());
					 y2Pos.add(divSeg.getY2());
				 }
			 }
			 IMessage message = getMessageFactory(lastEvent.getModel())	.createSetDividerSegmentsPositionMessage(model, x1Pos, y1Pos, x2Pos, y2Pos);
			 lastEvent.getModel().getMessageController().process(message);
			 message.setFinished(true);
			 // combine both position changing messages (element and divider) to
			 // one makro message
			 int index = model.getMessageRecorder().getCurrentIndex();
			 String desc = SeeMeResourceGrabber.getText("setElementAndDividerPosition");
			 model.getMessageRecorder().createMakroWithDescription(index - 1, index, desc, false);
		 }
		 SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(lastEvent.getModel());
		 model.repaint();
		 model.updateAfterMove(selectedElements);
		 getController().setCurrentTracker(previousTracker);
		 TrackerUtils.setSelectionNonTransparent(transElements);
		 isSelectionTransparent = false;
		 getController().setCanvasCursor(Cursor.DEFAULT_CURSOR);
		 lastEvent.getModel().fireModelChanged(new JustRepaintEvent(lastEvent.getModel()));
		 lastEvent = null;
	     
		
	}
	
	

	/**
	 * Releasing an arrow key schedules the end of a keyboard move.
	 */
	@Override
	public void keyReleased(int key) {
	    switch (key) {
	      case KeyEvent.VK_UP:
	      case KeyEvent.VK_DOWN:
	      case KeyEvent.VK_LEFT:
	      case KeyEvent.VK_RIGHT:
	        moveWithArrowKeysFinished();
	        break;
	      default:
	        break;
	    }

	}


	/**
	 * @param firstBacksnap
	 *            the firstBacksnap to set
	 */
	protected void setFirstBacksnap(boolean firstBacksnap) {
		this.firstBacksnap = firstBacksnap;
	}

	@Override
	public void keyPressed(ActionEvent e, int key) {
		switch (key) {
		case KeyEvent.VK_UP:
			moveWithArrowKeys(ARROWDIRECTION.UP);
			break;

		case KeyEvent.VK_DOWN:
			moveWithArrowKeys(ARROWDIRECTION.DOWN);
			break;

		case KeyEvent.VK_LEFT:
			moveWithArrowKeys(ARROWDIRECTION.LEFT);
			break;

		case KeyEvent.VK_RIGHT:
			moveWithArrowKeys(ARROWDIRECTION.RIGHT);
			break;

		default:
			break;
		}
	}
	
	protected class FakeIDocMouseEvent implements IDocMouseEvent {

		Model model;
		Canvas canvas;
		int clickCount;
		Point originalPoint;
		
		@Override
		public MouseEvent getMouseEvent() {
			return null;
		}

		@Override
		public Model getModel() {
			return model;
		}

		@Override
		public Point2D.Double getPoint() {
			return null;
		}

		@Override
		public Canvas getCanvas() {
			return canvas;
		}

		@Override
		public Point getOriginalPoint() {
			return originalPoint;
		}

		@Override
		public int getClickCount() {
			return clickCount;
		}

		@Override
		public double getX() {
			return 0;
		}

		@Override
		public double getY() {
			return 0;
		}

		@Override
		public boolean isAltDown() {
			return false;
		}

		@Override
		public boolean isShiftDown() {
			return false;
		}

		@Override
		public boolean isControlDown() {
			return false;
		}

		@Override
		public boolean isButton1_Left() {
			return false;
		}

		@Override
		public boolean isButton2_Middle() {
			return false;
		}

		@Override
		public boolean isButton3_Right() {
			return false;
		}

		@Override
		public boolean isConsumed() {
			return false;
		}

		@Override
		public void consume() {
		}
		
		public void setModel(Model model) {
			this.model = model;
		}
		
		public void setCanvas(Canvas canvas) {
			this.canvas = canvas;
		}
		
		public void setClickCount(int clickCount) {
			this.clickCount = clickCount;
		}
		
		public void setOriginalPoint(Point originalPoint) {
			this.originalPoint = originalPoint;
		}
		
	}

}
