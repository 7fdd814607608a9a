package seeme.controller.message;

import seeme.commons.model.event.SnapshotEvent;
import seeme.model.structure.snapshotable.SnapshotManager;

/**
 * Base of the messages about a model's snapshots; the listeners get a snapshot event.
 */
public abstract class AbstractSnapshotMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	protected AbstractSnapshotMessage(final String aDescriptionKey) {
		super(aDescriptionKey);
	}

	protected SnapshotManager getSnapshotManager() {
		return model().getSnapshotManager();
	}

	@Override
	protected void fireChanged() {
		// Sends a SnapshotEvent instead of the plain change event, so listeners can tell snapshot
		// changes apart.
		model().fireModelChanged(new SnapshotEvent(model()));
	}
}
