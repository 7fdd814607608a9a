package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Relation;
import seeme.model.structure.SubstitutionRelation;

/**
 * Dissolves a substitution relation: the hidden relations between the two elements it joins are
 * shown again and the substitution relation is deleted.
 */
public class UnsubstituteSubstRelationMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final SubstitutionRelation itsRelation;

	UnsubstituteSubstRelationMessage(final SubstitutionRelation aRelation) {
		super("message.unsubstitute");
		itsRelation = aRelation;
	}

	@Override
	protected void doExecute() {
		// Works on what resolve gives for the stored relation, not on the field itself.
		SubstitutionRelation substitution = resolve(itsRelation);
		Element a = substitution.getAnchorPoint1().getParent();
		Element b = substitution.getAnchorPoint2().getParent();
		for (Relation r : model().getAllRelations()) {
			// Only relations hidden in their own right are shown again; other substitution
			// relations between the same two elements stay as they are.
			if (!ElementTypes.isSubstitutionRelation(r) && !r.isVisibleSelf() && r.joins(a, b)) {
				r.setVisible(true);
			}
		}
		substitution.delete();
	}
}
