package seeme.controller.message;

/**
 * Shows the next (or previous) snapshot of the model's presentation; at the end nothing changes.
 */
public class ShowSnapshotStepMessage extends AbstractSnapshotMessage {

	private static final long serialVersionUID = 1L;

	private final boolean itsNext;

	/**
	 * @param aNext
	 *            true for the next snapshot, false for the previous one
	 */
	ShowSnapshotStepMessage(final boolean aNext) {
		// The description key follows the direction, so each one shows its own text.
		super(aNext ? "message.nextSnapshot" : "message.previousSnapshot");
		itsNext = aNext;
	}

	@Override
	protected void doExecute() {
		if (itsNext) {
			getSnapshotManager().showNextSnapshot();
		} else {
			getSnapshotManager().showPreviousSnapshot();
		}
	}
}
