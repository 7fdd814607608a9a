package seeme.system;

/**
 * An object of the context that wants to hear when the editor has started and when it is about to
 * exit, for instance to restore and store its state in the settings.
 */
public interface ISystemLifecycleAware {

	/**
	 * Called once when the editor has started and its window is shown.
	 */
	public void afterStarted();

	/**
	 * Called once when the editor is about to exit, while the settings can still be written.
	 */
	public void beforeExit();
}
