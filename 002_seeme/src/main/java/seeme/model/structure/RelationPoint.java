package seeme.model.structure;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.List;

import seeme.canvas.tools.Transformation;
import seeme.commons.profile.IProfile;

/**
 * A point of a relation's line: an end ({@link AnchorPoint}) or a bend ({@link WayPoint}). It is a
 * point (x, y) without size; it is hit within a few units and drawn only as its selection.
 */
public abstract class RelationPoint extends Element {

	private static final long serialVersionUID = 1L;

	/** How near (document units) a point must be to hit a relation point or line. */
	public static final double HIT_TOLERANCE = 4;

	private Relation itsRelation;

	protected RelationPoint(final Model aModel, final String aType, final Relation aRelation) {
		super(aModel, aType);
		itsRelation = aRelation;
	}

	public Relation getRelation() {
		return itsRelation;
	}

	public void setPosition(final Point2D.Double aPoint) {
		setPosition(aPoint.x, aPoint.y);
	}

	public RelationPoint getRelationPointBefore() {
		return itsRelation.getRelationPointContainer().getBefore(this);
	}

	public RelationPoint getRelationPointBehind() {
		return itsRelation.getRelationPointContainer().getBehind(this);
	}

	@Override
	public boolean contains(final double aX, final double aY) {
		// A hit is a circle of radius HIT_TOLERANCE around the point, in document units. A
		// distance of exactly 4 still counts.
		return Point2D.distance(getX(), getY(), aX, aY) <= HIT_TOLERANCE;
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		Point2D.Double p = aTransformation.toView(getPosition());
		// Half the tolerance in view units, so the drawn square is one tolerance wide. It is
		// smaller than the hit circle, whose diameter is two tolerances.
		double r = aTransformation.toView(HIT_TOLERANCE) / 2;
		return new Rectangle2D.Double(p.x - r, p.y - r, 2 * r, 2 * r);
	}

	@Override
	protected void drawSelf(final Transformation aTransformation, final Graphics2D aGraphics, final IProfile aProfile) {
		// a relation point is drawn as part of its relation's line
	}

	@Override
	protected void drawSelection(final Transformation aTransformation, final Graphics2D aGraphics,
			final IProfile aProfile) {
		aGraphics.setColor(aProfile.getSelectionColor(DEFAULT_SELECTION, this));
		aGraphics.fill(getShape(aTransformation));
	}

	@Override
	protected void copyReferences(final Element anOriginal, final Hashtable<Object, Object> aTable,
			final List<Element> aSelection) {
		super.copyReferences(anOriginal, aTable, aSelection);
		// If the table holds no copy of the relation (the relation was not copied), the copied
		// point keeps the original relation.
		Relation relationCopy = (Relation) aTable.get(((RelationPoint) anOriginal).itsRelation);
		if (relationCopy != null) {
			itsRelation = relationCopy;
		}
	}
}
