package seeme.controller.message;

import java.util.HashSet;

import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;

/**
 * Puts an entity on a relation, centred at the point of the line nearest to the given one.
 */
public class CreateEntityOnRelationMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsRelation;

	private final double itsX;

	private final double itsY;

	CreateEntityOnRelationMessage(final Element aRelation, final double aX, final double aY) {
		super("message.createEntityOnRelation");
		itsRelation = aRelation;
		itsX = aX;
		itsY = aY;
	}

	@Override
	protected Element create() {
		BasicElement entity = new BasicElement(model(), ElementTypes.ENTITYONRELATION);
		setDefaultSize(entity);
		// Embedded before the move so the entity is placed on the relation it belongs to.
		entity.embed(resolve(itsRelation));
		// Fresh empty sets on each call, so no state is shared between executions or replays.
		entity.moveFast(itsX, itsY, new HashSet<Element>(), new HashSet<Element>());
		return entity;
	}
}
