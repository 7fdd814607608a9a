package seeme.controller.message;

import java.awt.geom.Point2D;
import java.util.List;

import seeme.model.structure.Element;
import seeme.model.structure.Relation;
import seeme.model.structure.RelationPoint;
import seeme.model.structure.TextContainer;
import seeme.model.structure.attributeable.Specifing;

/**
 * Sets the cardinality text of an element or relation; a new one goes beside the element's
 * bottom-right corner, or beside a relation's line just before its second end.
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
			// back from the end along the last piece of the line, and beside it
			List<RelationPoint> points = ((Relation) anOwner).getRelationPoints();
			Point2D.Double end = points.get(points.size() - 1).getPosition();
			Point2D.Double before = points.get(points.size() - 2).getPosition();
			// The minimum of 1 keeps coincident end points from dividing by zero; then dx and dy
			// are 0 and the text sits on the end point.
			double length = Math.max(end.distance(before), 1);
			double dx = (before.x - end.x) / length;
			double dy = (before.y - end.y) / length;
			// Goes 2 x OFFSET back along the line and OFFSET to the side: with end (0, 0) and
			// before (100, 0) the result is (24, 12).
			return new Point2D.Double(end.x + 2 * OFFSET * dx - OFFSET * dy, end.y + 2 * OFFSET * dy + OFFSET * dx);
		}
		// Goes OFFSET right of the bottom-right corner and TextContainer.PAD below it.
		return new Point2D.Double(anOwner.getX() + anOwner.getWidth() + OFFSET,
				anOwner.getY() + anOwner.getHeight() + TextContainer.PAD);
	}
}
