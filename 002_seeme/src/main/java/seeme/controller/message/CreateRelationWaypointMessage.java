package seeme.controller.message;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.Relation;

/**
 * Puts a way point (a bend) at the given point into the nearest segment of a relation.
 */
public class CreateRelationWaypointMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Relation itsRelation;

	private final double itsX;

	private final double itsY;

	CreateRelationWaypointMessage(final Relation aRelation, final double aX, final double aY) {
		super("message.createWaypoint");
		itsRelation = aRelation;
		itsX = aX;
		itsY = aY;
	}

	@Override
	protected Element create() {
		// The new way point is the element this creation returns.
		return resolve(itsRelation).addWayPoint(new Point2D.Double(itsX, itsY));
	}
}
