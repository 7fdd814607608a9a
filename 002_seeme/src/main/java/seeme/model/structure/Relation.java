package seeme.model.structure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;
import seeme.model.structure.utils.Utils;

/**
 * A relation: a line from its first {@link AnchorPoint} through its {@link WayPoint}s to its second
 * anchor point. Its kind (standard, meta, bidirectional, aggregation, inheritance, no direction)
 * decides the arrow heads. Its sub elements are the way points, specificators, an entity and a
 * modifier on it, and its texts; its area is the line.
 */
public class Relation extends Element {

	private static final long serialVersionUID = 1L;

	public static final String STANDARDRELATION = "STANDARDRELATION";
	public static final String METARELATION = "METARELATION";
	public static final String BIDIRECTIONALRELATION = "BIDIRECTIONALRELATION";
	public static final String AGGREGATIONRELATION = "AGGREGATIONRELATION";
	public static final String INHERITANCERELATION = "INHERITANCERELATION";
	public static final String NODIRECTIONRELATION = "NODIRECTIONRELATION";

	/** Length of an arrow head in document units. */
	private static final double ARROW = 10;

	private String itsRelationType;

	private AnchorPoint itsAnchorPoint1;

	private AnchorPoint itsAnchorPoint2;

	private RelationPointContainer itsPoints = new RelationPointContainer();

	protected Relation(final Model aModel, final String aType, final String aRelationType) {
		super(aModel, aType);
		itsRelationType = aRelationType;
		itsAnchorPoint1 = new AnchorPoint(aModel, this);
		itsAnchorPoint2 = new AnchorPoint(aModel, this);
		// The anchors start as the only two points, and way points always go between them. So a
		// relation always has at least two points and one segment, which getOutline, getBounds and
		// drawSelf rely on.
		itsPoints.insert(0, itsAnchorPoint1);
		itsPoints.insert(1, itsAnchorPoint2);
	}

	public Relation(final Model aModel, final String aRelationType) {
		this(aModel, ElementTypes.RELATION, aRelationType);
	}

	public static Relation createStandardRelation(final Model aModel) {
		return new Relation(aModel, STANDARDRELATION);
	}

	public static Relation createMetaRelation(final Model aModel) {
		return new Relation(aModel, METARELATION);
	}

	public static Relation createBidirectionStandardRelation(final Model aModel) {
		return new Relation(aModel, BIDIRECTIONALRELATION);
	}

	public static Relation createAggregationRelation(final Model aModel) {
		return new Relation(aModel, AGGREGATIONRELATION);
	}

	public static Relation createInheritanceRelation(final Model aModel) {
		return new Relation(aModel, INHERITANCERELATION);
	}

	public static Relation createNodirectionStandardRelation(final Model aModel) {
		return new Relation(aModel, NODIRECTIONRELATION);
	}

	/**
	 * @return the kind, e.g. {@link #STANDARDRELATION}
	 */
	public String getRelationType() {
		return itsRelationType;
	}

	public void setRelationType(final String aRelationType) {
		itsRelationType = aRelationType;
	}

	public AnchorPoint getAnchorPoint1() {
		return itsAnchorPoint1;
	}

	public AnchorPoint getAnchorPoint2() {
		return itsAnchorPoint2;
	}

	/**
	 * @return true if the ends of the relation sit on the two elements, either way round
	 */
	public boolean joins(final Element anA, final Element aB) {
		Element first = itsAnchorPoint1.getParent();
		Element second = itsAnchorPoint2.getParent();
		// The order of the arguments does not matter.
		return (first == anA && second == aB) || (first == aB && second == anA);
	}

	public RelationPointContainer getRelationPointContainer() {
		return itsPoints;
	}

	/**
	 * @return the points in line order (a copy)
	 */
	public Vector<RelationPoint> getRelationPoints() {
		// The copy keeps callers from reordering the line.
		return new Vector<RelationPoint>(itsPoints.getPoints());
	}

	/**
	 * @return the way points in line order
	 */
	public List<WayPoint> getWayPoints() {
		List<WayPoint> wayPoints = new ArrayList<WayPoint>();
		for (RelationPoint p : itsPoints.getPoints()) {
			if (p instanceof WayPoint) {
				wayPoints.add((WayPoint) p);
			}
		}
		return wayPoints;
	}

	/**
	 * @param anIndex
	 *            the index among the relation's points, where 0 is the first anchor point, so the
	 *            first way point has index 1
	 */
	public WayPoint getWayPointAt(final int anIndex) {
		// An index that hits an anchor point throws ClassCastException.
		return (WayPoint) itsPoints.getPoints().get(anIndex);
	}

	/**
	 * Puts a way point at the given point into the segment of the line nearest to it.
	 *
	 * @return the new way point
	 */
	public WayPoint addWayPoint(final Point2D.Double aPoint) {
		int segment = getNearestSegment(aPoint);
		WayPoint wayPoint = new WayPoint(getModel(), this);
		wayPoint.embed(this);
		wayPoint.setPosition(aPoint);
		// Segment i runs from point i to point i + 1, so the new point goes at i + 1. With points
		// A1, W, A2 and nearest segment 1, it lands between W and A2.
		itsPoints.insert(segment + 1, wayPoint);
		return wayPoint;
	}

	/**
	 * Puts a way point at the given point in the given place of the line's points (1 = right after
	 * the first anchor point), e.g. to rebuild a line point by point.
	 *
	 * @return the new way point
	 */
	public WayPoint insertWayPoint(final int anIndex, final Point2D.Double aPoint) {
		WayPoint wayPoint = new WayPoint(getModel(), this);
		wayPoint.embed(this);
		wayPoint.setPosition(aPoint);
		// anIndex must lie from 1 up to the second anchor's index, so the anchors stay at the
		// ends.
		itsPoints.insert(anIndex, wayPoint);
		return wayPoint;
	}

	/**
	 * @return the pieces of the line from one point to the next
	 */
	@Override
	protected List<Line2D.Double> getOutline() {
		List<Line2D.Double> segments = new ArrayList<Line2D.Double>();
		Vector<RelationPoint> points = itsPoints.getPoints();
		// n points give n - 1 segments.
		for (int i = 0; i < points.size() - 1; i++) {
			segments.add(new Line2D.Double(points.get(i).getPosition(), points.get(i + 1).getPosition()));
		}
		return segments;
	}

	private int getNearestSegment(final Point2D aPoint) {
		List<Line2D.Double> segments = getOutline();
		int best = 0;
		// Ties keep the earlier segment.
		for (int i = 1; i < segments.size(); i++) {
			if (segments.get(i).ptSegDist(aPoint) < segments.get(best).ptSegDist(aPoint)) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * @return the point of the line nearest to the given one
	 */
	public Point2D.Double getNearestPoint(final Point2D aPoint) {
		return Utils.nearestPointOnSegment(getOutline().get(getNearestSegment(aPoint)), aPoint);
	}

	/**
	 * Puts the entity and the modifier on the relation back onto its line (after the line moved),
	 * each at the point of the line nearest to its centre.
	 */
	public void keepPartsOnLine() {
		// The loop runs over a copy, so moving a part cannot disturb the child list being walked.
		for (Element child : new ArrayList<Element>(getChilds())) {
			if (ElementTypes.isEntityOnRelation(child) || child instanceof Modifier) {
				Rectangle2D.Double b = child.getBounds();
				// Moving a part to its own centre lets its moveFast pull it onto the line again;
				// no other elements move with it.
				child.moveFast(b.getCenterX(), b.getCenterY(), new HashSet<Element>(), new HashSet<Element>());
			}
		}
	}

	/**
	 * Position and size come from the points, not from stored fields.
	 */
	@Override
	public double getX() {
		return getBounds().x;
	}

	@Override
	public double getY() {
		return getBounds().y;
	}

	@Override
	public double getWidth() {
		return getBounds().width;
	}

	@Override
	public double getHeight() {
		return getBounds().height;
	}

	/**
	 * @return the rectangle around the relation's points
	 */
	@Override
	public Rectangle2D.Double getBounds() {
		Rectangle2D.Double bounds = null;
		for (RelationPoint p : itsPoints.getPoints()) {
			// The first point gives an empty rectangle that the others grow. Points (0,0) and
			// (30,10) give x 0, y 0, width 30, height 10. The result is null only without points.
			if (bounds == null) {
				bounds = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
			} else {
				bounds.add(p.getX(), p.getY());
			}
		}
		return bounds;
	}

	@Override
	public Rectangle2D.Double getVisibleBounds() {
		Rectangle2D.Double bounds = super.getVisibleBounds();
		// Each side grows by one arrow length. 0, 0, 30, 10 becomes -10, -10, 50, 30.
		bounds.setRect(bounds.x - ARROW, bounds.y - ARROW, bounds.width + 2 * ARROW, bounds.height + 2 * ARROW);
		return bounds;
	}

	@Override
	public boolean contains(final double aX, final double aY) {
		Point2D.Double p = new Point2D.Double(aX, aY);
		// A hit is within HIT_TOLERANCE of the line, in document units.
		return getNearestPoint(p).distance(p) <= RelationPoint.HIT_TOLERANCE;
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Path2D.Double path = new Path2D.Double();
		boolean first = true;
		for (RelationPoint p : itsPoints.getPoints()) {
			Point2D.Double v = aTransformation.toView(p.getPosition());
			if (first) {
				path.moveTo(v.x, v.y);
				first = false;
			} else {
				path.lineTo(v.x, v.y);
			}
		}
		return path;
	}

	@Override
	public double getOrthogonalOutlineAngle(final Point2D aPoint) {
		Line2D.Double segment = getOutline().get(getNearestSegment(aPoint));
		// This is the direction of the nearest segment turned by 90 degrees, in radians; a segment
		// running right gives PI / 2.
		return Math.atan2(segment.y2 - segment.y1, segment.x2 - segment.x1) + Math.PI / 2;
	}

	/**
	 * @return 2 if an end of the relation is not on an element, else 0
	 */
	@Override
	public int computeErrorCode() {
		int code = itsAnchorPoint1.isSpecified() && itsAnchorPoint2.isSpecified() ? 0 : 2;
		setErrorCode(code);
		return code;
	}

	/**
	 * Deleting a relation takes its ends off the elements they sit on.
	 */
	@Override
	public void delete() {
		super.delete();
		itsAnchorPoint1.delete();
		itsAnchorPoint2.delete();
	}

	/**
	 * Copies the ends (onto the copies of their elements where those are copied) and the way
	 * points in line order.
	 */
	@Override
	protected void copyReferences(final Element anOriginal, final Hashtable<Object, Object> aTable,
			final List<Element> aSelection) {
		super.copyReferences(anOriginal, aTable, aSelection);
		Relation original = (Relation) anOriginal;
		itsPoints = new RelationPointContainer();
		List<RelationPoint> copies = new ArrayList<RelationPoint>();
		for (RelationPoint p : original.itsPoints.getPoints()) {
			copies.add((RelationPoint) p.duplicate(aTable, aSelection, getModel()));
		}
		itsPoints.setAll(copies);
		// The anchors are taken from the ends of the copied list, relying on the anchors being
		// first and last.
		itsAnchorPoint1 = (AnchorPoint) copies.get(0);
		itsAnchorPoint2 = (AnchorPoint) copies.get(copies.size() - 1);
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		Shape line = getShape(aTransformation);
		Color color = aProfile.getElementBorderColor(getBorderColor(), this);
		Stroke stroke = aProfile.getElementStroke(getLineStroke(aTransformation), aTransformation, this);
		aGraphics.setColor(color);
		aGraphics.setStroke(stroke);
		aGraphics.draw(line);
		// Arrow heads are drawn with the plain stroke, so a meta relation's dashes do not break
		// them.
		aGraphics.setStroke(defaultStroke(aTransformation));
		Vector<RelationPoint> points = itsPoints.getPoints();
		// Needs at least two points. With only the anchors, beforeEnd is the start and afterStart
		// is the end.
		Point2D.Double end = aTransformation.toView(points.get(points.size() - 1).getPosition());
		Point2D.Double beforeEnd = aTransformation.toView(points.get(points.size() - 2).getPosition());
		Point2D.Double start = aTransformation.toView(points.get(0).getPosition());
		Point2D.Double afterStart = aTransformation.toView(points.get(1).getPosition());
		double size = aTransformation.toView(ARROW);
		if (BIDIRECTIONALRELATION.equals(itsRelationType)) {
			// Both tips point outward: the first at the start, the second at the end.
			aGraphics.fill(arrowHead(afterStart, start, size, false));
			aGraphics.fill(arrowHead(beforeEnd, end, size, false));
		} else if (STANDARDRELATION.equals(itsRelationType) || METARELATION.equals(itsRelationType)) {
			aGraphics.fill(arrowHead(beforeEnd, end, size, false));
		} else if (INHERITANCERELATION.equals(itsRelationType) || AGGREGATIONRELATION.equals(itsRelationType)) {
			// Inheritance gets a hollow triangle and aggregation a hollow diamond, both 1.5 times
			// the size. A no-direction relation gets no head.
			Shape head = arrowHead(beforeEnd, end, size * 1.5, AGGREGATIONRELATION.equals(itsRelationType));
			aGraphics.setColor(Color.WHITE);
			aGraphics.fill(head);
			aGraphics.setColor(color);
			aGraphics.draw(head);
		}
	}

	/**
	 * Draws the bare line of the relation straight onto the graphics (while a point is dragged),
	 * without profile, texts and sub elements.
	 *
	 * @param aSelected
	 *            true to draw it in the selection colour
	 */
	public void drawScheme(final Transformation aTransformation, final Graphics2D aGraphics, final boolean aSelected) {
		// Drawing on a copy of the graphics, disposed afterwards, keeps colour and stroke changes
		// away from the caller.
		Graphics2D g = (Graphics2D) aGraphics.create();
		g.setColor(aSelected ? DEFAULT_SELECTION : getBorderColor());
		g.setStroke(getLineStroke(aTransformation));
		g.draw(getShape(aTransformation));
		g.dispose();
	}

	/**
	 * @return the stroke of the line before the profile adjusts it: dashed for meta relations
	 */
	protected Stroke getLineStroke(final Transformation aTransformation) {
		float width = ((BasicStroke) defaultStroke(aTransformation)).getLineWidth();
		if (METARELATION.equals(itsRelationType)) {
			// Dashes scale with the line: width 1 gives 6 units on and 4 off.
			return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 6f * width, 4f * width }, 0f);
		}
		return new BasicStroke(width);
	}

	/**
	 * @return a triangle (or with aDiamond a rhombus) with its tip at aTip, pointing away from
	 *         aFrom
	 */
	protected static Shape arrowHead(final Point2D aFrom, final Point2D aTip, final double aSize, final boolean aDiamond) {
		double angle = Math.atan2(aTip.getY() - aFrom.getY(), aTip.getX() - aFrom.getX());
		// Each side of the head opens by PI / 7, about 25.7 degrees, from the line.
		double spread = Math.PI / 7;
		Path2D.Double head = new Path2D.Double();
		head.moveTo(aTip.getX(), aTip.getY());
		head.lineTo(aTip.getX() - aSize * Math.cos(angle - spread), aTip.getY() - aSize * Math.sin(angle - spread));
		if (aDiamond) {
			// The side corners lie size * cos(spread) back along the line, so twice that puts the
			// far corner symmetric. Size 15 gives about 27.0.
			double back = 2 * aSize * Math.cos(spread);
			head.lineTo(aTip.getX() - back * Math.cos(angle), aTip.getY() - back * Math.sin(angle));
		}
		head.lineTo(aTip.getX() - aSize * Math.cos(angle + spread), aTip.getY() - aSize * Math.sin(angle + spread));
		head.closePath();
		return head;
	}

	@Override
	protected void drawSelection(final Transformation aTransformation, final Graphics2D aGraphics,
			final IProfile aProfile) {
		aGraphics.setColor(aProfile.getSelectionColor(DEFAULT_SELECTION, this));
		aGraphics.setStroke(new BasicStroke(aProfile.getSelectionThickness(2f, this)));
		aGraphics.draw(getShape(aTransformation));
		for (RelationPoint p : itsPoints.getPoints()) {
			// Each point's shape is also filled, marking the points of a selected relation.
			aGraphics.fill(p.getShape(aTransformation));
		}
	}
}
