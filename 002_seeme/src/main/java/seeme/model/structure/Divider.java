package seeme.model.structure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.model.structure.positionable.Positionable;
import seeme.model.structure.utils.Utils;

/**
 * A divider: a line of {@link DividerSegment}s that splits the canvas, not an element. A single
 * vertical or horizontal segment is a swimlane border; four segments closing a rectangle frame an
 * area. Comments can point at a divider. The model keeps its dividers in a list.
 */
public class Divider implements Serializable, Positionable {

	private static final long serialVersionUID = 1L;

	private static final Color COLOR = Color.GRAY;

	private final List<DividerSegment> itsSegments = new ArrayList<DividerSegment>();

	private final List<CommentContainer> itsComments = new ArrayList<CommentContainer>();

	private boolean itsSelected;

	/**
	 * Set by the model; null until the divider is added to one.
	 */
	private Model itsModel;

	/**
	 * @return the model the divider was added to, or null
	 */
	public Model getModel() {
		return itsModel;
	}

	void setModel(final Model aModel) {
		itsModel = aModel;
	}

	/**
	 * Makes the segments from one corner point to the next.
	 */
	public void setSegmentsFromPointList(final List<Point2D.Double> aPoints) {
		itsSegments.clear();
		// n points give n - 1 segments, so fewer than two points leave none. A closed rectangle
		// needs five points, with the last equal to the first.
		for (int i = 0; i < aPoints.size() - 1; i++) {
			Point2D.Double a = aPoints.get(i);
			Point2D.Double b = aPoints.get(i + 1);
			itsSegments.add(new DividerSegment(this, a.x, a.y, b.x, b.y));
		}
	}

	public List<DividerSegment> getDividerSegments() {
		// The live list: DividerSegment.move walks it to drag the neighbouring ends.
		return itsSegments;
	}

	public Positionable getPositionable() {
		return this;
	}

	@Override
	public void move(final double aDx, final double aDy) {
		for (DividerSegment s : itsSegments) {
			// shift, not DividerSegment.move: the whole divider moves by the full distance, and
			// segment move would drop one component of it.
			s.shift(aDx, aDy);
		}
	}

	@Override
	public double[] getXTuple() {
		Rectangle2D.Double b = getBounds();
		return new double[] { b.getMinX(), b.getMaxX() };
	}

	@Override
	public double[] getYTuple() {
		Rectangle2D.Double b = getBounds();
		return new double[] { b.getMinY(), b.getMaxY() };
	}

	public boolean isVertSwimlane() {
		return itsSegments.size() == 1 && itsSegments.get(0).isVertical();
	}

	public boolean isHorizSwimlane() {
		// Exact equality of the coordinates. A zero-length segment counts as both a vertical and a
		// horizontal swimlane.
		return itsSegments.size() == 1 && itsSegments.get(0).getY1() == itsSegments.get(0).getY2();
	}

	/**
	 * @return true for four segments that close a rectangle
	 */
	public boolean isRect() {
		if (itsSegments.size() != 4) {
			return false;
		}
		DividerSegment first = itsSegments.get(0);
		DividerSegment last = itsSegments.get(3);
		// Only checks that the last segment ends where the first starts; the sides are not checked
		// for being axis-parallel.
		return first.getX1() == last.getX2() && first.getY1() == last.getY2();
	}

	/**
	 * @return the rectangle around all segments
	 */
	public Rectangle2D.Double getBounds() {
		Rectangle2D.Double bounds = null;
		for (DividerSegment s : itsSegments) {
			Rectangle2D r = s.getLine().getBounds2D();
			if (bounds == null) {
				bounds = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
			} else {
				bounds.add(r);
			}
		}
		// Without segments this gives an empty rectangle at the origin, so both tuples are {0, 0}.
		return bounds == null ? new Rectangle2D.Double() : bounds;
	}

	public List<CommentContainer> getComments() {
		// A copy, so changing the returned list leaves the divider's own list as it is.
		return new ArrayList<CommentContainer>(itsComments);
	}

	void addComment(final CommentContainer aComment) {
		if (!itsComments.contains(aComment)) {
			itsComments.add(aComment);
		}
	}

	void removeComment(final CommentContainer aComment) {
		itsComments.remove(aComment);
	}

	/**
	 * @return the top-level elements the divider borders: inside a rectangular divider, or crossed
	 *         by a swimlane's line
	 */
	public Collection<Element> getConnectedElements() {
		List<Element> connected = new ArrayList<Element>();
		// A divider outside any model borders nothing.
		if (itsModel == null) {
			return connected;
		}
		Rectangle2D.Double bounds = getBounds();
		// Only the canvas's direct children are tested; elements nested in them go along with
		// their parent.
		for (Element e : itsModel.getCanvasConnector().getChilds()) {
			if (!e.isVisible() || ElementTypes.isRelation(e)) {
				continue;
			}
			// A rectangle takes only elements wholly inside it; any other divider takes elements
			// that one of its segments touches.
			if (isRect() ? bounds.contains(e.getBounds()) : crosses(e.getBounds())) {
				connected.add(e);
			}
		}
		return connected;
	}

	private boolean crosses(final Rectangle2D aRect) {
		for (DividerSegment s : itsSegments) {
			if (s.getLine().intersects(aRect)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSelected() {
		return itsSelected;
	}

	public void setSelected(final boolean aSelected) {
		itsSelected = aSelected;
	}

	/**
	 * @return true if a segment is within the hit distance of the point
	 */
	public boolean isHit(final Point2D aPoint) {
		for (DividerSegment s : itsSegments) {
			if (s.isHit(aPoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the point of the divider nearest to the given one
	 */
	public Point2D.Double getNearestPoint(final Point2D aPoint) {
		Point2D.Double best = null;
		for (DividerSegment s : itsSegments) {
			Point2D.Double p = Utils.nearestPointOnSegment(s.getLine(), aPoint);
			// Strict comparison, so on a tie the earlier segment wins.
			if (best == null || p.distance(aPoint) < best.distance(aPoint)) {
				best = p;
			}
		}
		// Without segments the point itself is returned, as a copy.
		return best == null ? new Point2D.Double(aPoint.getX(), aPoint.getY()) : best;
	}

	/**
	 * Draws the segments as dashed grey lines, in the selection colour while selected.
	 */
	public void draw(final Transformation aTransformation, final Graphics2D aGraphics, final Color aSelectionColor) {
		// The line is 2 pixels per zoom unit but at least 1 pixel (zoom 0.25 gives 1, zoom 2 gives
		// 4). The dashes scale with it: 8 widths on, 4 widths off.
		float width = (float) Math.max(1, aTransformation.getZoom() * 2);
		aGraphics.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
				new float[] { 8f * width, 4f * width }, 0f));
		aGraphics.setColor(itsSelected ? aSelectionColor : COLOR);
		for (DividerSegment s : itsSegments) {
			aGraphics.draw(new Line2D.Double(aTransformation.toView(new Point2D.Double(s.getX1(), s.getY1())),
					aTransformation.toView(new Point2D.Double(s.getX2(), s.getY2()))));
		}
	}
}
