package seeme.controller.message;

import java.awt.geom.Point2D;

import seeme.model.structure.Element;
import seeme.model.structure.Relation;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * Sets the cardinality text of an element or relation; a new one goes beside the element's
 * bottom-right corner, or beside a relation's second end.
 */
public class BECardinalityCreateMessage extends AbstractSetTextMessage {

	private static final long serialVersionUID = 1L;

	/** Distance of a new cardinality from the corner or end it belongs to. */
	private static final double OFFSET = 12;

	public BECardinalityCreateMessage(final Element aParent, final String aText) {
		super("message.setCardinality", aParent, Specifing.CARDINALITY, aText, null, 0);
	}

	@Override
	protected Point2D.Double getNewCenter(final Element anOwner) {
		if (anOwner instanceof Relation) {
			Point2D.Double end = ((Relation) anOwner).getAnchorPoint2().getPosition();
			return new Point2D.Double(end.x + OFFSET, end.y - OFFSET);
		}
		return new Point2D.Double(anOwner.getX() + anOwner.getWidth() + OFFSET,
				anOwner.getY() + anOwner.getHeight() + TextContainer.PAD);
	}
}
