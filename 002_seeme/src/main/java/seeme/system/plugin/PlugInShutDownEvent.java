package seeme.system.plugin;

import java.util.EventObject;

/**
 * Tells that a plug-in is shutting down, has shut down or failed to; the source is the class of the
 * plug-in's proxy.
 */
public class PlugInShutDownEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * aProxyClass must not be null: EventObject rejects a null source.
	 */
	public PlugInShutDownEvent(Class<?> aProxyClass) {
		super(aProxyClass);
	}
}
