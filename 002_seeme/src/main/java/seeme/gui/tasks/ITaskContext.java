package seeme.gui.tasks;

/**
 * The context a task is run from. The SeeMeController hands itself to each task it runs.
 */
public interface ITaskContext {
}
