package seeme.model.structure;

import java.awt.geom.Point2D;

/**
 * Builds models the way the creation messages do: elements embedded under the canvas, relation
 * ends embedded in the elements they join.
 */
public final class ModelFixture {

	private ModelFixture() {
	}

	/**
	 * @return a new ENTITY under the parent
	 */
	public static BasicElement element(Element aParent, double aX, double aY, double aWidth, double aHeight) {
		// ENTITY is the default type.
		return element(aParent, ElementTypes.ENTITY, aX, aY, aWidth, aHeight);
	}

	public static BasicElement element(Element aParent, String aType, double aX, double aY, double aWidth,
			double aHeight) {
		// The element is created in the parent's model and embedded before it is placed and sized.
		BasicElement e = new BasicElement(aParent.getModel(), aType);
		e.embed(aParent);
		e.setPosition(aX, aY);
		e.setWidth(aWidth);
		e.setHeight(aHeight);
		return e;
	}

	public static Relation relation(Element aFrom, Point2D.Double aStart, Element aTo, Point2D.Double anEnd) {
		// The relation belongs to aFrom's model, so aTo must be in the same model.
		Relation r = Relation.createStandardRelation(aFrom.getModel());
		// The relation hangs under the canvas, and each anchor under the element it joins. Anchor
		// positions are model coordinates, not offsets in the element.
		r.embed(aFrom.getModel().getCanvasConnector());
		r.getAnchorPoint1().embed(aFrom);
		r.getAnchorPoint1().setPosition(aStart);
		r.getAnchorPoint2().embed(aTo);
		r.getAnchorPoint2().setPosition(anEnd);
		return r;
	}
}
