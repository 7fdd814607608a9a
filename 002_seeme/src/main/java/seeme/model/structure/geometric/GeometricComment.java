package seeme.model.structure.geometric;

import java.awt.geom.Point2D;

import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Relation;
import seeme.model.structure.utils.Utils;

/**
 * The geometry of a comment: where its nose tip goes so that it touches what the comment is on.
 */
public class GeometricComment extends GeometricRectangle {

	private static final long serialVersionUID = 1L;

	public GeometricComment(final CommentContainer aComment) {
		super(aComment);
	}

	/**
	 * @return the point of the comment's owner nearest to the wanted tip: on the outline of its
	 *         parent element, on the line of its parent relation or of its divider; a comment on
	 *         the canvas keeps the wanted tip
	 */
	public Point2D.Double calculateNoseTip(final double aX, final double aY) {
		CommentContainer comment = (CommentContainer) getElement();
		Point2D.Double wanted = new Point2D.Double(aX, aY);
		Divider divider = comment.getDivider();
		// A divider wins over the parent: a comment on a divider always snaps to the divider's
		// line.
		if (divider != null) {
			return divider.getNearestPoint(wanted);
		}
		Element owner = comment.getParent();
		// With no parent, or the canvas as parent, there is nothing to touch, so the tip stays
		// where it was wanted.
		if (owner == null || ElementTypes.isCanvasConnector(owner)) {
			return wanted;
		}
		if (owner instanceof Relation) {
			return ((Relation) owner).getNearestPoint(wanted);
		}
		// Any other owner is treated as a box: the tip goes onto the outline of its bounds.
		return Utils.nearestPointOnOutline(owner.getBounds(), wanted);
	}
}
