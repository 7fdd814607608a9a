package seeme.system.plugin;

/**
 * An object of the context that wants to hear how the plug-ins start: once before and once after
 * the installed plug-ins are started, and for each plug-in that starts or fails to.
 */
public interface IPlugInLifecycleAware {

	public void beforeStartingActivatedPlugIns();

	public void afterActivatedPlugInsStarted();

	/**
	 * Called for each plug-in before its proxy is made; the event's source is the proxy class.
	 */
	public void onPlugInStarting(PlugInStartEvent aEvent);

	public void onPlugInStarted(PlugInStartEvent aEvent);

	public void onPlugInStartFailed(PlugInStartEvent aEvent);

	public void onPlugInShuttingDown(PlugInShutDownEvent aEvent);

	public void onPlugInShutDown(PlugInShutDownEvent aEvent);

	public void onPlugInShutDownFailed(PlugInShutDownEvent aEvent);
}
