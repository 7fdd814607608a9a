package seeme.system.plugin;

import java.util.EventObject;

/**
 * Tells that a plug-in is starting, has started or failed to start; the source is the class of the
 * plug-in's proxy.
 */
public class PlugInStartEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * aProxyClass must not be null: EventObject rejects a null source.
	 */
	public PlugInStartEvent(Class<?> aProxyClass) {
		super(aProxyClass);
	}
}
