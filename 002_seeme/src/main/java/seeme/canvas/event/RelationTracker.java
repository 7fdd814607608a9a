package seeme.canvas.event;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.apache.log4j.Logger;

import seeme.canvas.layer.LayerComponent;
import seeme.canvas.layer.feedback.FeedbackLayerFactory;
import seeme.canvas.tools.Transformation;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.system.SeeMeContextFactory;

/**
 * Draws a relation of one kind: pressed on one element and released on another (or on the same
 * one, or on the free canvas) it joins the two points. Each end is snapped to the grid or the
 * outline of the element under it and then attached to the topmost element there that takes
 * relation ends; an end inside an element moves onto its outline, where the line to the other end
 * leaves it. While dragging, a line on the feedback layer shows the relation.
 */
class RelationTracker extends Tracker {

	private static final Logger LOGGER = Logger.getLogger(RelationTracker.class);

	/**
	 * Shorter drags (in document units) make no relation.
	 */
	private static final double MIN_LENGTH = 5;

	/**
	 * Halvings that find an end on the outline (to far below a pixel).
	 */
	private static final int OUTLINE_STEPS = 30;

	private final RelationFactories.RelationFactory itsFactory;

	private Point2D.Double itsStart;

	private LineFeedback itsFeedback;

	RelationTracker(Controller aController, RelationFactories.RelationFactory aFactory) {
		super(aController);
		itsFactory = aFactory;
		LOGGER.debug("created.");
	}

	/**
	 * @return whether a relation is being drawn
	 */
	boolean isCreating() {
		return itsStart != null;
	}

	@Override
	public void mousePressed(IDocMouseEvent e) {
		super.mousePressed(e);
		if (!e.isButton1_Left()) {
			return;
		}
		// The start is snapped already on the press, so the feedback line begins where the
		// relation will.
		itsStart = snap(e.getModel(), e.getPoint());
		itsFeedback = new LineFeedback(itsStart);
		FeedbackLayerFactory.getFeedbackLayer().addLayerComponent(itsFeedback);
	}

	@Override
	public void mouseDragged(IDocMouseEvent e) {
		super.mouseDragged(e);
		if (itsStart == null) {
			return;
		}
		// The feedback end follows the raw pointer. Only the release snaps it and moves it onto an
		// outline.
		autoScroll(e);
		itsFeedback.setEnd(e.getPoint());
		e.getModel().repaint();
	}

	@Override
	public void mouseReleased(IDocMouseEvent e) {
		// A release with no left press before it (the start is null) makes nothing.
		if (itsStart == null) {
			return;
		}
		Model model = e.getModel();
		// Both ends are read before stop() clears the start. Each end is cut against the other's
		// snapped position, not its outline point.
		Point2D.Double start = toOutline(model, itsStart, e.getPoint());
		Point2D.Double end = toOutline(model, snap(model, e.getPoint()), itsStart);
		stop();
		// The length is measured after both ends moved onto outlines, so a drag that only crosses
		// into an element can still be too short.
		if (start.distance(end) >= MIN_LENGTH) {
			Relation relation = itsFactory.createRelation(model);
			// The relation goes onto the canvas first and its ends are placed after that; each end
			// then attaches where it can.
			relation.embed(model.getCanvasConnector());
			relation.getAnchorPoint1().setPosition(start);
			relation.getAnchorPoint1().embedIfPossible();
			relation.getAnchorPoint2().setPosition(end);
			relation.getAnchorPoint2().embedIfPossible();
			if (SeeMeContextFactory.getContext().getSeeMeSettings().isOptionErrorCheck()) {
				relation.computeErrorCode();
			}
			// An undo step is made only when a relation was made.
			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(model);
		}
		model.repaint();
	}

	@Override
	public void abort() {
		stop();
	}

	private void stop() {
		FeedbackLayerFactory.getFeedbackLayer().removeLayerComponent(itsFeedback);
		itsFeedback = null;
		itsStart = null;
	}

	/**
	 * @return where the line from the point towards the other lies on the outline of the element
	 *         under the point (just inside it), or the point itself
	 */
	private static Point2D.Double toOutline(Model aModel, Point2D.Double aPoint, Point2D.Double anOther) {
		Element hit = aModel.getElementOnTarget(aPoint.x, aPoint.y);
		if (hit == null || ElementTypes.isCanvasConnector(hit) || ElementTypes.isRelation(hit)) {
			return aPoint;
		}
		Shape shape = hit.getShape(new Transformation());
		// Nothing is cut when the point is outside the shape, or when the other end is inside the
		// same shape and the line never leaves it.
		if (!shape.contains(aPoint) || shape.contains(anOther)) {
			return aPoint;
		}
		Point2D.Double inside = aPoint;
		Point2D.Double outside = anOther;
		// Bisection keeps "inside" in the shape and "outside" out of it. Thirty halvings shrink a
		// 1000 unit gap to about 1e-6.
		for (int i = 0; i < OUTLINE_STEPS; i++) {
			Point2D.Double middle = new Point2D.Double((inside.x + outside.x) / 2, (inside.y + outside.y) / 2);
			if (shape.contains(middle)) {
				inside = middle;
			} else {
				outside = middle;
			}
		}
		// The inside end is returned, so the point stays within the shape.
		return inside;
	}

	/**
	 * @return the point snapped onto the grid or the outline of the element under it
	 */
	private Point2D.Double snap(Model aModel, Point2D.Double aPoint) {
		Element hit = aModel.getElementOnTarget(aPoint.x, aPoint.y);
		if (hit != null && ElementTypes.isCanvasConnector(hit)) {
			hit = null;
		}
		return getGridController().griddifyAnchorPoint(aPoint, hit);
	}

	/**
	 * The line from the start to the pointer while a relation is drawn.
	 */
	private static class LineFeedback extends LayerComponent {

		private static final long serialVersionUID = 1L;

		private final Point2D.Double itsStart;

		private Point2D.Double itsEnd;

		LineFeedback(Point2D.Double aStart) {
			itsStart = aStart;
			itsEnd = aStart;
			// The frame starts empty at the start point and grows in setEnd to cover both ends.
			setFrame(aStart.x, aStart.y, 0, 0);
		}

		void setEnd(Point2D.Double anEnd) {
			itsEnd = anEnd;
			setFrameFromDiagonal(itsStart, anEnd);
		}

		@Override
		public void paint(Graphics2D g, Transformation trans) {
			Stroke stroke = g.getStroke();
			g.setColor(Color.DARK_GRAY);
			// A thin line dashed 4 pixels on, 4 off. The caller's stroke is restored afterwards.
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f },
					0f));
			g.draw(new Line2D.Double(trans.toView(itsStart), trans.toView(itsEnd)));
			g.setStroke(stroke);
		}

		@Override
		public boolean isPermeable() {
			return true;
		}
	}
}
