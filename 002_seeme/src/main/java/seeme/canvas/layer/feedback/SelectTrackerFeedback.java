package seeme.canvas.layer.feedback;

/**
 * The rubber band of the selection trackers, a {@link RectangularFeedback} of its own class so
 * that leftover bands can be swept off the feedback layer by class.
 */
public class SelectTrackerFeedback extends RectangularFeedback {

	private static final long serialVersionUID = 1L;
}
