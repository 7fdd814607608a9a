package seeme.canvas.event;

import java.awt.geom.Point2D;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.model.structure.BasicElement;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;

/**
 * Draws a basic element of one kind (role, activity or entity) by a click or a drag; the element
 * goes into the innermost element that encloses the point, else onto the canvas.
 */
class BasicElementTracker extends ElementCreationTracker {

	private static final Logger LOGGER = Logger.getLogger(BasicElementTracker.class);

	private final String itsType;

	BasicElementTracker(Controller aController, String aType) {
		super(aController);
		// Only role, activity and entity are allowed. Any other type fails at construction with an
		// IllegalArgumentException.
		Validate.isTrue(ElementTypes.ROLE.equals(aType) || ElementTypes.ACTIVITY.equals(aType)
				|| ElementTypes.ENTITY.equals(aType), "unbekannte Art: " + aType);
		itsType = aType;
		LOGGER.debug("created for " + aType);
	}

	@Override
	protected Element createElement(IDocMouseEvent e) {
		return place(new BasicElement(e.getModel(), itsType), e);
	}

	/**
	 * Puts a new element with no size at the event point into the model.
	 */
	static Element place(Element anElement, IDocMouseEvent e) {
		Model model = e.getModel();
		Point2D.Double p = e.getPoint();
		anElement.setX(p.x);
		anElement.setY(p.y);
		// The canvas comes first so the element always has a parent. embedIfPossible may then move
		// it into an enclosing element.
		anElement.embed(model.getCanvasConnector());
		anElement.embedIfPossible();
		return anElement;
	}
}
