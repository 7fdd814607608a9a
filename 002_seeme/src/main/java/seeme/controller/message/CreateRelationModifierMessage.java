package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;

/**
 * Attaches a new modifier to a relation; its centre goes to the point of the line nearest to the
 * given one.
 */
public class CreateRelationModifierMessage extends CreateElementModifierMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * @param aRelation
	 *            the relation (an element the modifier sits on)
	 */
	public CreateRelationModifierMessage(final Element aRelation, final double aCenterX, final double aCenterY) {
		super("message.createRelationModifier", aRelation, aCenterX, aCenterY);
	}

	@Override
	protected String getModifierType() {
		return ElementTypes.RELATIONMODIFIER;
	}
}
