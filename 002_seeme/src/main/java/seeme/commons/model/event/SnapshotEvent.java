package seeme.commons.model.event;

import seeme.commons.model.IModel;

/**
 * A model event sent when the snapshots of a model were made, restored, deleted or reordered.
 */
public class SnapshotEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	public SnapshotEvent(final IModel aModel) {
		// Every snapshot event passes true as the second argument to ModelEvent.
		super(aModel, true);
	}
}
