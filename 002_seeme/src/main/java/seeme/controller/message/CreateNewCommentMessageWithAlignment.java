package seeme.controller.message;

import seeme.model.structure.CommentContainer;
import seeme.model.structure.Element;
import seeme.model.structure.geometric.GeometricComment;
import seeme.model.structure.attributeable.Specifing;

/**
 * Puts a new comment with its top-left corner at the given point; its nose points at the nearest
 * point of its owner (an element, a relation, or the canvas, where it has no nose).
 */
public class CreateNewCommentMessageWithAlignment extends CreateAttributeMessage {

	private static final long serialVersionUID = 1L;

	public CreateNewCommentMessageWithAlignment(final Element anOwner, final String aText, final double aX,
			final double aY, final int anAlignment, final TextFormatValue aFormat) {
		// The specification is made once per message; on a replay it already has a display, so the
		// parent class shows a copy.
		super("message.createComment", anOwner, aX, aY, new Specifing(Specifing.COMMENT, Specifing.COMMENT, aText),
				aText, aFormat, anAlignment);
	}

	@Override
	protected Element create() {
		CommentContainer comment = (CommentContainer) super.create();
		// The nose tip is taken from the container's centre, so it can only be set after
		// super.create() has placed the container.
		comment.setNoseTip(((GeometricComment) comment.getGeometricComponent()).calculateNoseTip(
				comment.getBounds().getCenterX(), comment.getBounds().getCenterY()));
		return comment;
	}
}
