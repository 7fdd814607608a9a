package seeme.controller.message;

import java.util.List;

import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Relation;
import seeme.model.structure.SubstitutionRelation;

/**
 * Substitutes the visible relations between two elements by one substitution relation, which
 * takes the ends of the first of them; the others are hidden until the substitution is dissolved
 * ({@link UnsubstituteSubstRelationMessage}).
 */
public class SubstituteRelationsMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsFirst;

	private final Element itsSecond;

	public SubstituteRelationsMessage(final List<Element> aTwoElements) {
		super("message.substitute");
		// The list needs at least two elements; any after the second are ignored.
		itsFirst = aTwoElements.get(0);
		itsSecond = aTwoElements.get(1);
	}

	@Override
	protected Element create() {
		Element a = resolve(itsFirst);
		Element b = resolve(itsSecond);
		SubstitutionRelation substitution = null;
		for (Relation r : model().getAllRelations()) {
			// Existing substitution relations and hidden relations are skipped, so substituting
			// again does not hide an earlier substitute.
			if (!ElementTypes.isSubstitutionRelation(r) && r.isVisible() && r.joins(a, b)) {
				// Only the first matching relation supplies the ends; every match is hidden.
				if (substitution == null) {
					substitution = new SubstitutionRelation(model());
					substitution.embed(model().getCanvasConnector());
					attach(substitution.getAnchorPoint1(), r.getAnchorPoint1());
					attach(substitution.getAnchorPoint2(), r.getAnchorPoint2());
				}
				r.setVisible(false);
			}
		}
		// Null when no visible relation joins the two elements.
		return substitution;
	}

	private static void attach(final AnchorPoint anEnd, final AnchorPoint aTemplate) {
		// The end takes the template's position and is embedded in the same parent as the
		// template.
		anEnd.setPosition(aTemplate.getPosition());
		anEnd.embed(aTemplate.getParent());
	}
}
