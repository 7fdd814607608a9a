package seeme.controller.message;

import seeme.commons.model.event.JustRepaintEvent;

/**
 * Sent when a live drag ends (before the positions are recorded): it closes the drag that the
 * {@link DragMoveMessage}s opened. Not recorded.
 */
public class DragEndMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	public DragEndMessage() {
		super("message.dragEnd");
		// Not recorded; the drop records the positions.
		setShallBeRecorded(false);
	}

	@Override
	protected void doExecute() {
		// Without this, the next drag would find the old start and snap to it.
		DragMoveMessage.closeDrag(model());
	}

	@Override
	protected void fireChanged() {
		model().fireModelChanged(new JustRepaintEvent(model()));
	}
}
