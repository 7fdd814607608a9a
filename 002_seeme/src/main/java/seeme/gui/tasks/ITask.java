package seeme.gui.tasks;

/**
 * A job of the editor that an action key starts: the SeeMeController runs the task bound to the
 * key (see the bean file) with {@link #execute(ITaskContext)}.
 */
public interface ITask {

	/**
	 * Runs the task.
	 * 
	 * @param aTaskContext
	 *            the context the task is run from
	 */
	public void execute(ITaskContext aTaskContext);
}
