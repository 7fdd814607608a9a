package seeme.model.structure;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Set;

import seeme.canvas.tools.Transformation;
import seeme.controller.message.MessageUtils;

/**
 * A basic element: a role (round ends), an activity (rounded corners), an entity (a rectangle),
 * or an entity put on a relation (placed by its centre on the relation). Basic elements hold
 * nested elements, texts, modifiers, segment lines and the ends of relations.
 */
public class BasicElement extends Element {

	private static final long serialVersionUID = 1L;

	/**
	 * @param aType
	 *            ROLE, ACTIVITY, ENTITY or ENTITYONRELATION
	 */
	public BasicElement(final Model aModel, final String aType) {
		super(aModel, aType);
	}

	@Override
	public Shape getShape(final Transformation aTransformation) {
		// Arcs are computed in view coordinates, so they scale with zoom.
		Rectangle2D.Double v = aTransformation.toView2D(getBounds());
		if (ElementTypes.isRole(this)) {
			// The arc is the short side, so the ends become semicircles. For example, 120x40 gives
			// arc 40.
			double arc = Math.min(v.width, v.height);
			return new RoundRectangle2D.Double(v.x, v.y, v.width, v.height, arc, arc);
		} else if (ElementTypes.ACTIVITY.equals(getType())) {
			// For example, 120x40 gives arc 40/3, about 13.3.
			double arc = Math.min(v.width, v.height) / 3;
			return new RoundRectangle2D.Double(v.x, v.y, v.width, v.height, arc, arc);
		}
		return v;
	}

	@Override
	protected boolean isResizeable() {
		return true;
	}

	@Override
	protected boolean canBeAnchored() {
		return true;
	}

	@Override
	protected boolean canEmbed(final Element anElement) {
		// An entity on a relation never takes nested elements.
		return !ElementTypes.isEntityOnRelation(this) && MessageUtils.isEmbeddable(anElement);
	}

	/**
	 * An entity on a relation takes the values as its new centre, moved onto the relation.
	 */
	@Override
	public void moveFast(final double aDx, final double aDy, final Set<Element> aSelected,
			final Set<Element> aNotSelected) {
		// Here aDx and aDy are used as a target point, not a delta. For example, if the nearest
		// point is (100,50) and the size is 40x20, the position becomes (80,40).
		if (ElementTypes.isEntityOnRelation(this) && getParent() instanceof Relation) {
			Point2D.Double p = ((Relation) getParent()).getNearestPoint(new Point2D.Double(aDx, aDy));
			setPosition(p.x - getWidth() / 2, p.y - getHeight() / 2);
		} else {
			super.moveFast(aDx, aDy, aSelected, aNotSelected);
		}
	}

	@Override
	public void embedIfPossible() {
		// An entity on a relation stays on its relation and is never re-embedded.
		if (!ElementTypes.isEntityOnRelation(this)) {
			super.embedIfPossible();
		}
	}
}
