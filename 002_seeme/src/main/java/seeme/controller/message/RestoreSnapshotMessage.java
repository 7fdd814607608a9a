package seeme.controller.message;

/**
 * Brings back the state of the model kept in a snapshot, with the view's centre.
 */
public class RestoreSnapshotMessage extends AbstractSnapshotMessage {

	private static final long serialVersionUID = 1L;

	private final String itsName;

	public RestoreSnapshotMessage(final String aName) {
		super("message.restoreSnapshot");
		itsName = aName;
	}

	@Override
	protected void doExecute() {
		// Restores by name; passing true brings back the view's centre as well, per the class
		// comment.
		getSnapshotManager().restoreSnapshot(itsName, true);
	}
}
