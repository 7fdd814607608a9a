package seeme.controller.message;

import seeme.model.structure.Element;
import seeme.model.structure.Segment;

/**
 * Draws a horizontal segment line across an element at a distance from its top edge.
 */
public class CreateSegmentLineMessage extends AbstractCreationMessage {

	private static final long serialVersionUID = 1L;

	private final Element itsParent;

	private final double itsDistance;

	public CreateSegmentLineMessage(final Element aParent, final double aDistance) {
		this("message.createSegmentLine", aParent, aDistance);
	}

	CreateSegmentLineMessage(final String aDescriptionKey, final Element aParent, final double aDistance) {
		super(aDescriptionKey);
		itsParent = aParent;
		itsDistance = aDistance;
	}

	/**
	 * @return a new line at the distance
	 */
	protected Segment createSegment(final double aDistance) {
		return new Segment(model(), aDistance);
	}

	@Override
	protected Element create() {
		Segment segment = createSegment(itsDistance);
		// The parent is resolved on each execution; the line's distance is fixed when the message
		// is made.
		segment.embed(resolve(itsParent));
		return segment;
	}
}
