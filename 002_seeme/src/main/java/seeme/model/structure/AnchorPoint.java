package seeme.model.structure;

/**
 * An end of a relation. It is a sub element of the element (or {@link Specificator}) the relation
 * ends on, so it moves with it; an end not on any element hangs on the canvas connector.
 */
public class AnchorPoint extends RelationPoint {

	private static final long serialVersionUID = 1L;

	public AnchorPoint(final Model aModel, final Relation aRelation) {
		super(aModel, ElementTypes.ANCHORPOINT, aRelation);
	}

	/**
	 * @return true if the end lies on an element (not on the bare canvas)
	 */
	public boolean isSpecified() {
		// A detached end, with no parent, counts as not specified.
		return hasParent() && !ElementTypes.isCanvasConnector(getParent());
	}

	/**
	 * Attaches the end to the topmost element under it that takes relation ends (not to its own
	 * relation's parts), or to the canvas connector.
	 */
	@Override
	public void embedIfPossible() {
		// The canvas connector is the fallback when no element under the end takes it.
		Element target = getModel().getCanvasConnector();
		for (Element candidate : getModel().getAllElementOnTarget(getX(), getY())) {
			// Parts of its own relation and the relation itself are skipped so the end never
			// attaches to itself. The first match wins.
			if (candidate.canBeAnchored() && candidate.getParent() != getRelation() && candidate != getRelation()) {
				target = candidate;
				break;
			}
		}
		// No re-embed is done when the end already sits on the target.
		if (target != getParent()) {
			embed(target);
		}
	}

	/**
	 * A relation does not outlive one of its ends.
	 */
	@Override
	public void delete() {
		super.delete();
		// The check skips a relation that is already deleted, so deleting both ends deletes it
		// once.
		if (!getRelation().isDeleted()) {
			getRelation().delete();
		}
	}

	/**
	 * Ends are copied by their relation, not with the element they sit on.
	 */
	@Override
	protected boolean isCopiedWithParent() {
		return false;
	}
}
