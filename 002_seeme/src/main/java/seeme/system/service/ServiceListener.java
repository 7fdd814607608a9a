package seeme.system.service;

import java.util.EventListener;

/**
 * Hears of every service change in the {@link IServiceManager}; T is the type of the services the
 * listener cares about. {@link ServiceAdapter} picks the events of one service name.
 */
public interface ServiceListener<T> extends EventListener {

	/**
	 * @param aEvent
	 *            the change, of any service name
	 */
	public void serviceChanged(ServiceEvent<?> aEvent);
}
