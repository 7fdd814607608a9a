package seeme.canvas.event;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import seeme.canvas.layer.CanvasLayer;
import seeme.canvas.layer.LayerComponent;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.canvas.layer.feedback.SnapFeedback;
import seeme.canvas.renderer.RelationLayoutter;
import seeme.canvas.tools.SnapPoints;
import seeme.canvas.tools.Transformation;
import seeme.commons.message.IMessage;
import seeme.controller.message.SetPositionsMessage;
import seeme.gui.snap.SnapComponent;
import seeme.gui.snap.SnapPoint;
import seeme.model.structure.CommentContainer;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.WayPoint;
import seeme.model.structure.geometric.GeometricComment;
import seeme.system.SeeMeContextFactory;

/**
 * Moves a waypoint by drag, or with clickable by a later click, optionally snapping to snap
 * components, then returns control to previousTracker.
 */
public class WayPointMoveTracker extends Tracker {

	private Tracker previousTracker;
	private List<SnapFeedback> snapFeedbacks;
	private CanvasLayer<LayerComponent> layer;
	private boolean clickable;
	private boolean storedLayerVisible;
	private Set<SnapComponent> snapComponents;
	private Point2D currentPoint;
	private boolean snapMode;
	// each tracker holds reference to it's canvas's graphics.
	// need to redraw the selected relation manually,
	// because otherwise wp will be drawn at obsolete
	// position, leading to inconsistency.
	protected final Graphics2D g2D;

	public WayPointMoveTracker(Controller controller, Tracker previousTracker, WayPoint wp,
			IDocMouseEvent evt) {
		this(controller, previousTracker, wp, evt, false);
	}

	/**
	 * non-modal movement of {@link WayPoint}, being user-selected.
	 * 
	 * @param controller
	 *            the {@link Controller}
	 * @param previousTracker
	 *            where to go back to after "moving" ends.
	 * @param wp
	 *            that wp clicked
	 * @param evt
	 *            to get current coordinates from.
	 * @param clickable
	 *            true uses 1click, instead of 1press-move-release -tracking;
	 *            requires a FeedbackLayer.
	 */
	public WayPointMoveTracker(Controller controller, Tracker previousTracker, WayPoint wp,
			IDocMouseEvent evt, boolean clickable) {
		super(controller);
		// Graphics are captured once here and reused for every immediate redraw during dragging;
		// cleanUp disposes them.
		this.g2D = evt.getCanvas().getGraphics();

		this.wayPoint = wp;
		this.previousTracker = previousTracker;
		this.clickable = clickable;
		this.pressed = false;
		this.wpSet = false;

		// get setup
		layer = FeedbackLayerFactory.getFeedbackLayer();
		// Clickable mode relies on the feedback layer for visible snap targets, so it refuses to
		// start without one.
		if (clickable && layer == null) {
			throw new IllegalStateException("[clickable] is set, but no FeedbackLayer is available");
		}
		snapComponents = SnapPoints.getSnapComponents(wp);

		filterComponents();

		// Snapping is on when Control is held at start or in clickable mode, and stays fixed for
		// this tracker.
		snapMode = evt.isControlDown() || clickable;

		// only draw when allowed
		// this will erase resp. redraw on visibility change of the layer
		storedLayerVisible = true;
		if (snapMode) {
			if (layer != null) {
				storedLayerVisible = layer.isVisible();
				layer.setVisible(true); // need visible layer for initial
										// snap-feedback
				// now create all feedbacks, then register
				snapFeedbacks = new LinkedList<SnapFeedback>();
				for (SnapComponent c : snapComponents) {
					SnapFeedback splc = SnapFeedback.createSnapFeedback(c, this);
					// Components that yield no feedback are skipped and still take part in
					// snapping.
					if (splc == null) {
						continue;
					}
					snapFeedbacks.add(splc);
					layer.addLayerComponent(splc);
				}
				controller.getModel().repaint();
			}
		}
		if (wayPoint.getRelationPointBefore() != null) {
			this.beforePoint = wayPoint.getRelationPointBefore().getPosition();
		} else {
			this.beforePoint = null;

		}
		if (wayPoint.getRelationPointBehind() != null) {
			this.behindPoint = wayPoint.getRelationPointBehind().getPosition();
		} else {
			this.behindPoint = null;
		}

	}

	private Point2D behindPoint;
	private Point2D beforePoint;

	public boolean isClickable() {
		return clickable;
	}

	/**
	 * Keeps snap points on this waypoint, on empty canvas or on a relation, then drops points
	 * absorbed by a more attractive one; non-point components always stay.
	 */
	private void filterComponents() {
		Model model = getController().getModel();
		// remove snap point inside elements not of interest
		Iterator<SnapComponent> iter = snapComponents.iterator();
		while (iter.hasNext()) {
			SnapComponent c = iter.next();
			if (!(c instanceof SnapPoint)) {
				continue;
			}
			SnapPoint p = (SnapPoint) c;
			Element elementOnTarget = model.getElementOnTarget(p.getX(), p.getY());
			if (elementOnTarget == wayPoint // dont act on myself
					|| elementOnTarget == null // generic snap point - not on
												// element
					|| ElementTypes.isRelation(elementOnTarget)) { // relation
																	// itself
				continue; // keep.
			}
			// clean up: remove bad beasts
			iter.remove();

		}

		// remove less attractive, overlapping SPs.
		iter = snapComponents.iterator();
		while (iter.hasNext()) {
			SnapComponent sc = iter.next();
			if (!(sc instanceof SnapPoint)) {
				continue;
			}
			SnapPoint sp = (SnapPoint) sc;
			if (hasMoreAttractiveSnapPointInRange(sp)) {
				iter.remove();
			}
		}
	}

	/**
	 * Only other SnapPoints can absorb; grid-like components are never compared.
	 */
	private boolean hasMoreAttractiveSnapPointInRange(SnapPoint sp) {
		// look if someone else is more attractive. Us not: remove.
		for (SnapComponent sc : snapComponents) {
			if (sc == sp) {
				continue; // useless
			}
			if (!(sc instanceof SnapPoint)) {
				continue; // cant look at the grid system.
			}
			SnapPoint tsp = (SnapPoint) sc;
			// look if stronger snap point lies within our area
			if (tsp.absorbs(sp)) {
				return true;
			}
		}
		return false;
	}

	private WayPoint wayPoint;

	Element hitElement;

	@Override
	public void mousePressed(IDocMouseEvent e) {

		pressed = true;

		// get hit elements
		hitElement = SeeMeContextFactory.getContext().getController().getModel().getElementOnTarget(e.getX(), e.getY());
	}

	boolean pressed;

	@Override
	public void mouseDragged(IDocMouseEvent evt) {

		// Once pressed, the drag is ignored unless the press hit a waypoint; with no press yet the
		// drag is handled, which serves clickable mode.
		if (pressed
				&& // if pressed:
				!(pressed && (hitElement != null) && (ElementTypes.isWayPoint(hitElement)))) {
			// if hitElement is not WayPoint ignore
			return;
		} else {
			Transformation transformation = evt.getCanvas().getTransformation();
			currentPoint = getPoint(evt);

			// With Shift, the point is recomputed from the preceding relation point and the raw
			// mouse position, so snapping and the grid are bypassed.
			if (evt.isShiftDown()) {
				Relation parent = this.wayPoint.getRelation();

				Point2D.Double end = new Point2D.Double(evt.getX(), evt.getY());
				Point2D.Double start = parent.getRelationPointContainer().getBefore(wayPoint).getPosition();

				currentPoint = RelationLayoutter.calculateCorrectEnd(start, end);
			}

			// The position is set directly and by message so the immediate redraw below shows the
			// new place; no undo step is made while dragging.
			wayPoint.setPosition(new Point2D.Double(currentPoint.getX(), currentPoint.getY()));

			wpSet = true;

			IMessage message = new SetPositionsMessage(wayPoint, currentPoint.getX(), currentPoint.getY(), false);
			evt.getModel().getMessageController().process(message);
			// nose tip of the relation's comment gets recalculated
			Relation rel = wayPoint.getRelation();
			List<Element> child = rel.getAllChilds();
			// Comment nose tips on the relation are recalculated from their current tips so they
			// follow the moved segment.
			for (Element comment_child : child) {
				if (ElementTypes.isComment(comment_child)) {
					CommentContainer cc = (CommentContainer) comment_child;
					cc.setNoseTip(((GeometricComment) cc.getGeometricComponent()).calculateNoseTip((cc.getNoseTip().getX()),
							(cc.getNoseTip().getY())));
				}
			}

			// repaint relation immediately
			wayPoint.getRelation().drawScheme(transformation, g2D, false);
		}

	}

	/**
	 * Snapping, if active, happens before grid alignment, so the grid has the final say.
	 */
	private Point2D getPoint(IDocMouseEvent evt) {

		Point2D np = evt.getPoint();
		if (snapMode) {
			np = testSnapComponents(np);
		}
		np = getGridController().griddifyPoint(np);
		return np;
	}

	private Point2D testSnapComponents(Point2D point) {
		// Ordered by attraction, so the first candidate wins when several snap.
		TreeSet<SnapComponent> candidates = new TreeSet<SnapComponent>(SnapComponent.ATTRACTION_COMPARATOR);
		for (SnapComponent p : snapComponents) {
			if (p.snap(point)) {
				candidates.add(p);
			}
		}
		if (candidates.isEmpty()) {
			return point;
		}
		// first candidate by attraction order
		return candidates.first().getPoint(point);
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {

		// A release after a press that missed a waypoint ends tracking without moving it further;
		// a point moved before is committed.
		if (pressed // if pressed:
				&&
				!(pressed && (hitElement != null) && (ElementTypes.isWayPoint(hitElement)))) {
			// if hitElement is not WayPoint ignore
			pressed = false;
			if (wpSet) {
				setWayPointPosition(wayPoint.getPosition(), e);
			} else {
				cleanUp(e);
			}
			return;
		} else {
			pressed = false;
			this.getController().setCanvasCursor(Cursor.DEFAULT_CURSOR);
			// In clickable mode a point already set by motion is committed by the next click, not
			// by this release.
			if (clickable && wpSet) {
				return; // wait for next click
			} else {
				Point2D np = getPoint(e);

				if (e.isShiftDown()) {
					Relation parent = this.wayPoint.getRelation();

					Point2D.Double end = new Point2D.Double(e.getX(), e.getY());
					Point2D.Double start = parent.getRelationPointContainer().getBefore(wayPoint).getPosition();
					np = RelationLayoutter.calculateCorrectEnd(start, end);
				}

				setWayPointPosition(np, e);

				// nose tip of the relation's comment gets recalculated
				Relation rel = this.wayPoint.getRelation();
				List<Element> child = rel.getAllChilds();
				for (Element comment_child : child) {
					if (ElementTypes.isComment(comment_child)) {
						CommentContainer cc = (CommentContainer) comment_child;
						cc.setNoseTip(((GeometricComment) cc.getGeometricComponent()).calculateNoseTip((cc.getNoseTip().getX()),
								(cc.getNoseTip().getY())));
					}
				}
			}
		}
	}

	@Override
	public void mouseClicked(IDocMouseEvent e) {
		// Clicks only end tracking in clickable mode, committing the point moved before.
		if (!clickable) {
			return;
		}
		setWayPointPosition(wayPoint.getPosition(), e);
	}

	boolean wpSet = false;

	/**
	 * Commits the position with an undo step and ends tracking.
	 */
	public void setWayPointPosition(Point2D np, IDocMouseEvent e) {
		wayPoint.setPosition(new Point2D.Double(np.getX(), np.getY()));

		wpSet = true;
		IMessage message = new SetPositionsMessage(wayPoint, np.getX(), np.getY(), false);
		e.getModel().getMessageController().process(message);
		SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(e.getModel());
		cleanUp(e);
	}

	/**
	 * Removes feedbacks, restores layer visibility and hands control back; with no previousTracker
	 * this tracker stays current.
	 */
	private void cleanUp(IDocMouseEvent e) {
		if (layer != null) {
			if (snapMode) {
				for (SnapFeedback splc : snapFeedbacks) {
					layer.removeLayerComponent(splc);
				}
			}
			layer.setVisible(storedLayerVisible);
		}
		if (previousTracker != null) {
			getController().setCurrentTracker(previousTracker);
		}
		g2D.dispose();
		e.getModel().repaint();
	}

}
