package seeme.model.structure;

/**
 * A bend of a relation's line; a sub element of its relation.
 */
public class WayPoint extends RelationPoint {

	private static final long serialVersionUID = 1L;

	public WayPoint(final Model aModel, final Relation aRelation) {
		super(aModel, ElementTypes.WAYPOINT, aRelation);
	}

	/**
	 * A way point is copied by its relation, which keeps the points in order.
	 */
	@Override
	protected boolean isCopiedWithParent() {
		return false;
	}

	@Override
	public void delete() {
		// Taken out of the relation's point order before the element itself is deleted, so the
		// line no longer passes through it.
		getRelation().getRelationPointContainer().remove(this);
		super.delete();
	}
}
