package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.Segment;
import seeme.model.structure.VerticalSegment;

/**
 * Draws a vertical segment line down an element at a distance from its left edge.
 */
public class CreateVerticalSegmentLineMessage extends CreateSegmentLineMessage {

	private static final long serialVersionUID = 1L;

	public CreateVerticalSegmentLineMessage(final Element aParent, final double aDistance) {
		super("message.createVerticalSegmentLine", aParent, aDistance);
	}

	@Override
	protected Segment createSegment(final double aDistance) {
		return new VerticalSegment(model(), aDistance);
	}
}
