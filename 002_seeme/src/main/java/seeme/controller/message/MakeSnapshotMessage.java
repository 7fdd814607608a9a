package seeme.controller.message;

import seeme.model.structure.snapshotable.SnapshotManager;

/**
 * Takes a snapshot of the model under a name, with the model's view (see
 * {@link SnapshotManager#deriveViewContext}).
 */
public class MakeSnapshotMessage extends AbstractSnapshotMessage {

	private static final long serialVersionUID = 1L;

	private final String itsName;

	public MakeSnapshotMessage(final String aName) {
		super("message.makeSnapshot");
		itsName = aName;
	}

	@Override
	protected void doExecute() {
		// The snapshot keeps the view derived from the model now.
		getSnapshotManager().makeSnapshot(itsName, SnapshotManager.deriveViewContext(model()));
	}
}
