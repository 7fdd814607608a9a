package seeme.model.structure;

/**
 * A vertical segment line: a line from the top to the bottom of its parent at a distance from
 * the parent's left edge.
 */
public class VerticalSegment extends Segment {

	private static final long serialVersionUID = 1L;

	public VerticalSegment(final Model aModel, final double aDistance) {
		super(aModel, ElementTypes.VERTICALSEGMENTLINE, aDistance);
	}

	@Override
	public double getX() {
		// Example: parent x 30 and distance 10 give a line at x 40.
		return getParent() == null ? getDistance() : getParent().getX() + getDistance();
	}

	@Override
	public double getY() {
		return getParent() == null ? 0 : getParent().getY();
	}

	@Override
	public double getWidth() {
		// Width 0 makes Segment.getLine vertical.
		return 0;
	}

	@Override
	public double getHeight() {
		return getParent() == null ? 0 : getParent().getHeight();
	}
}
