/*
 * Stores a snapshot name at construction and, when executed, has the snapshot manager delete the
 * snapshot with that name.
 */
package seeme.controller.message;

/**
 * Deletes a snapshot of the model.
 */
public class DeleteSnapshotMessage extends AbstractSnapshotMessage {

	private static final long serialVersionUID = 1L;

	private final String itsName;

	public DeleteSnapshotMessage(final String aName) {
		super("message.deleteSnapshot");
		itsName = aName;
	}

	@Override
	protected void doExecute() {
		getSnapshotManager().deleteSnapshot(itsName);
	}
}
