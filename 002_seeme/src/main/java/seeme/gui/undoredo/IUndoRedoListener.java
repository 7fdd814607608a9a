package seeme.gui.undoredo;

import java.util.EventListener;

/**
 * Told by the UndoRedoManager after it has undone or redone a step.
 */
public interface IUndoRedoListener extends EventListener {

	/**
	 * Called after a step was undone.
	 */
	public void undoDone();

	/**
	 * Called after a step was redone.
	 */
	public void redoDone();
}
