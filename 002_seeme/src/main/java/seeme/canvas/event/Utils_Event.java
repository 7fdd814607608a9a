/*
 * Adds one edit to every relation reached from the model's selection, and records a single undo
 * step when any edit was issued. filterListForRelations turns selected relations, anchor points
 * and waypoints into a list of their relations with no duplicates. changeMultipleRelations then
 * sends each relation to a helper, which builds a message and hands it to the model's message
 * controller. The helpers either create an entity on the relation, a relation modifier or a
 * waypoint, or change the relation type. Each helper returns whether it sent anything, which
 * decides the undo step.
 */
package seeme.canvas.event;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import seeme.commons.message.IMessage;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.controller.message.CreateRelationModifierMessage;
import seeme.model.structure.AnchorPoint;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.WayPoint;
import seeme.system.SeeMeContextFactory;

public class Utils_Event {

	public static java.awt.geom.Point2D.Double getRelationsCenterPoint(Relation rel) {
		Point2D.Double p1 = rel.getAnchorPoint1().getPosition();
		// With waypoints present, the segment runs from anchor 1 to the first waypoint, index 1 of
		// the relation's points (anchor 1 is index 0); with none it runs anchor to anchor.
		Point2D.Double p2 = (!rel.getWayPoints().isEmpty()) ? rel.getWayPointAt(1).getPosition() : rel.getAnchorPoint2().getPosition();
		// Halves each coordinate difference; for example p1 (0,0) and p2 (10,4) give (5,2).
		return new Point2D.Double(p1.getX() + (p2.getX() - p1.getX()) / 2,
				p1.getY() + (p2.getY() - p1.getY()) / 2);
	}

	public static ArrayList<Relation> filterListForRelations(List<Element> list) {
		ArrayList<Relation> relations = new ArrayList<Relation>();
		// Not reset per element, so an element of another type repeats the previous relation,
		// which the contains check then skips.
		Relation relation = null;

		for (Element element : list) {
			if (ElementTypes.isRelation(element)) {
				relation = (Relation) element;
			} else if (ElementTypes.isAnchorPoint(element)) {
				relation = ((AnchorPoint) element).getRelation();
			} else if (ElementTypes.isWayPoint(element)) {
				relation = ((WayPoint) element).getRelation();
			}
			if ((relation != null) && (!relations.contains(relation))) {
				relations.add(relation);
			}
		}
		return relations;
	}

	public static enum RelationChangeType {
		ENTITY_ON_RELATION, CHANGE_RELATION, RELATIONMODIFIER, WAYPOINT;

		private RelationChangeType() {
		}
	}

	// mehrere Relationen bearbeiten, z.B. WayPoint hinzufügen, RelationArt
	// ändern, Modifikator hinzufügen oder ElementOnRelation hinzufügen
	public static void changeMultipleRelations(IDocMouseEvent event, RelationChangeType type, Object additional) {
		Relation rel;
		Point2D.Double newPoint;
		boolean change = false;
		// alle Relationen der ausgewählten Elemente
		for (Iterator iterator = filterListForRelations(event.getModel().getAllSelectedElements()).iterator(); iterator
				.hasNext();) {
			rel = (Relation) iterator.next();

			// Counts all selected elements, not relations, so selecting a relation together with
			// its own waypoint gives 2 and uses the segment midpoint.
			if (event.getModel().getAllSelectedElements().size() > 1)
				newPoint = getRelationsCenterPoint(rel);
			else
				newPoint = event.getPoint();

			switch (type) {
			case ENTITY_ON_RELATION:
				change |= createEntityOnRelation(rel, event.getModel(), newPoint);
				break;
			case CHANGE_RELATION:
				change |= changeRelation(rel, event, additional);
				break;
			case RELATIONMODIFIER:
				change |= createRelationModifier(event.getModel(), rel, newPoint);
				break;
			case WAYPOINT:
				change |= createWaypoint(event, rel);
				break;
			default:
				break;
			}
		}
		// One undo step covers the whole batch, and none is made when every helper declined.
		if (change) {
			SeeMeContextFactory.getContext().getUndoRedoManager().createUndoStep(event.getModel());
		}
	}

	/**
	 * The caller may pass null, which places the modifier at the first segment's midpoint. Returns
	 * true only when a creation message was sent, so the caller's undo decision follows it.
	 */
	public static boolean createRelationModifier(Model model, Relation rel, Point2D.Double newPoint) {
		// Modifikator nur hinzufügen wenn keiner vorhanden ist
		if (newPoint == null)
			newPoint = getRelationsCenterPoint(rel);

		boolean hasModifier = false;
		// Any relation-modifier child blocks creation; the loop keeps scanning but the result is
		// the same.
		for (Element child : rel.getChilds()) {
			if (ElementTypes.isRelationModifier(child))
				hasModifier = true;
		}
		if (!hasModifier) {
			// Botschaft zum Erstellen eines Modifikators erzeugen
			CreateRelationModifierMessage crmm = new CreateRelationModifierMessage(rel, newPoint.getX(), newPoint.getY());
			// und an den MessageController senden
			model.getMessageController().process(crmm);
		}
		return !hasModifier;
	}

	/**
	 * Redoes the caller's placement rule, using the event point for a single selection and the
	 * midpoint otherwise, and always reports a change.
	 */
	private static boolean createWaypoint(IDocMouseEvent event, Relation rel) {
		Point2D.Double newPoint = getRelationsCenterPoint(rel);
		if (event.getModel().getAllSelectedElements().size() == 1)
			newPoint = event.getPoint();

		IElementCreationMessage crwm = event.getModel().getMessageFactory().createCreateRelationWaypointMessage(rel, newPoint.getX(),
				newPoint.getY());
		event.getModel().getMessageController().process(crwm);
		return true;
	}

	/**
	 * Same pattern as createRelationModifier: a null point falls back to the midpoint, and nothing
	 * is sent when an entity-on-relation child already exists.
	 */
	public static boolean createEntityOnRelation(Relation rel, Model model, Point2D.Double newPoint) {
		// EntityOnRelation nur hinzufügen wenn keines vorhanden ist

		if (newPoint == null)
			newPoint = getRelationsCenterPoint(rel);

		boolean hasEntity = false;
		for (Element child : rel.getChilds()) {
			if (ElementTypes.isEntityOnRelation(child)) {
				hasEntity = true;
			}
		}
		if (!hasEntity) {
			IMessage ceorm = model.getMessageFactory().createCreateEntityOnRelationMessage(rel, newPoint.getX(), newPoint.getY());
			model.getMessageController().process(ceorm);
		}
		return !hasEntity;
	}

	private static boolean changeRelation(Relation rel, IDocMouseEvent event, Object additional) {

		// additional must be an Integer tool code. Another type fails the cast and null fails
		// unboxing. The Short is unboxed again for the switch against the Controller constants.
		Short type = Integer.valueOf((Integer) additional).shortValue();
		switch (type) {
		case Controller.TOOL_STANDARD_RELATION: {
			IMessage std = event.getModel().getMessageFactory().createChangeRelationTypeMessage(rel, "STANDARDRELATION");
			event.getModel().getMessageController().process(std);
			break;
		}
		case Controller.TOOL_META_RELATION: {
			IMessage meta = event.getModel().getMessageFactory().createChangeRelationTypeMessage(rel, "METARELATION");
			event.getModel().getMessageController().process(meta);
			break;
		}
		case Controller.TOOL_BIDIRECTIONAL_RELATION: {
			// Bidirectional and undirected relations use dedicated factory methods instead of a
			// type name.
			IMessage doppel = event.getModel().getMessageFactory().createChangeRelationTypeToDoppelRelationMessage(rel);
			event.getModel().getMessageController().process(doppel);
			break;
		}
		case Controller.TOOL_AGGREGATION_RELATION: {
			IMessage aggreg = event.getModel().getMessageFactory().createChangeRelationTypeMessage(rel, "AGGREGATIONRELATION");
			event.getModel().getMessageController().process(aggreg);
			break;
		}
		case Controller.TOOL_INHERITANCE_RELATION: {
			IMessage vererb = event.getModel().getMessageFactory().createChangeRelationTypeMessage(rel, "INHERITANCERELATION");
			event.getModel().getMessageController().process(vererb);
			break;
		}
		case Controller.TOOL_NO_DIRECTION_RELATION: {
			IMessage unspez = event.getModel().getMessageFactory().createChangeRelationTypeToUnspezRelationMessage(rel);
			event.getModel().getMessageController().process(unspez);
			break;
		}
		default:
			// An unknown code aborts changeMultipleRelations before its undo step, so relations
			// processed earlier in the loop stay changed without one.
			throw new IllegalStateException("unbekannte Art: " + type);
		}
		return true;
	}
}
