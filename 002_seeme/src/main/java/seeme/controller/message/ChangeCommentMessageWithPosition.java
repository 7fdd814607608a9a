package seeme.controller.message;

import java.awt.geom.Point2D;
import java.util.List;

import seeme.model.structure.CommentContainer;
import seeme.model.structure.Divider;
import seeme.model.structure.Element;
import seeme.model.structure.geometric.GeometricComment;
import seeme.model.structure.attributeable.Specifing;

/**
 * Gives a comment whose nose tip was dropped a new owner (an element, or the canvas) and, or
 * instead, a divider, and puts the nose tip on the owner's point nearest to the drop point. The
 * comment's attribute moves from its old owner to the new one.
 */
public class ChangeCommentMessageWithPosition extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsOwner;

	private final Divider itsDivider;

	private final CommentContainer itsComment;

	private final double itsX;

	private final double itsY;

	/**
	 * @param aDivider
	 *            the divider the comment now points at, or null
	 * @param anElementsAtTip
	 *            the elements under the drop point; the owner is chosen among them by the caller
	 */
	public ChangeCommentMessageWithPosition(final Element anOwner, final Divider aDivider,
			final CommentContainer aComment, final double aTipX, final double aTipY,
			final List<Element> anElementsAtTip) {
		super("message.changeCommentOwner");
		itsOwner = anOwner;
		itsDivider = aDivider;
		itsComment = aComment;
		itsX = aTipX;
		itsY = aTipY;
	}

	@Override
	protected void doExecute() {
		CommentContainer comment = resolve(itsComment);
		Element owner = resolve(itsOwner);
		Element oldOwner = comment.getParent();
		// The attribute moves only when the owner changes; the same owner keeps it where it is.
		if (oldOwner != owner) {
			Specifing specification = comment.getSpecification();
			// A comment without a parent has no attribute to remove.
			if (oldOwner != null) {
				oldOwner.getAttributeComponent().removeSpecification(specification);
			}
			comment.embed(owner);
			// The comment is embedded first, then the new owner gets the attribute, so both point
			// at the new owner.
			owner.getAttributeComponent().addSpecification(specification);
		}
		// The divider is set every time; null clears an earlier one.
		comment.setDivider(itsDivider);
		// Computed after embedding, so the tip is found on the new owner.
		Point2D.Double tip = ((GeometricComment) comment.getGeometricComponent()).calculateNoseTip(itsX, itsY);
		comment.setNoseTip(tip);
	}
}
