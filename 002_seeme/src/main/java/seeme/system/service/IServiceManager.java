package seeme.system.service;

import java.util.List;
import java.util.Map;

/**
 * The registry of services (bean "serviceManager"): objects registered under a name, usually the
 * name of the interface they implement (e.g. the exporters under IExporter.SERVICE_NAME), and
 * the listeners told of each registration.
 */
public interface IServiceManager {

	/**
	 * @param aName
	 *            the name the services are registered under
	 * @param aType
	 *            the type the services must have
	 * @return the services of that name and type in the order of registration; empty if none
	 */
	public <T> List<T> getServices(String aName, Class<T> aType);

	/**
	 * Registers a service and tells the listeners.
	 * 
	 * @param aName
	 *            the name to register it under
	 * @param aService
	 *            the service
	 * @param aProperties
	 *            properties describing the service, or null; they are not used for lookups
	 */
	public void registerService(String aName, Object aService, Map<String, ?> aProperties);

	/**
	 * The listener hears of every later registration, of any name; services registered before are
	 * not told to it again.
	 */
	public void addServiceListener(ServiceListener<?> aListener);

	/**
	 * A listener that was never added is ignored.
	 */
	public void removeServiceListener(ServiceListener<?> aListener);
}
