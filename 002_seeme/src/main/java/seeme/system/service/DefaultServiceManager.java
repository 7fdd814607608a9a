package seeme.system.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * The service registry of the context (bean "serviceManager"). The bean file registers the
 * services the editor ships with through {@link #setServices(Map)}; managers may register more at
 * run time.
 */
public class DefaultServiceManager implements IServiceManager {

	private static final Logger LOGGER = Logger.getLogger(DefaultServiceManager.class);

	/**
	 * Names keep the order of their first registration; each list keeps its services in
	 * registration order, which getServices returns. Guarded by its own monitor.
	 */
	private final Map<String, List<Object>> itsServices = new LinkedHashMap<String, List<Object>>();

	/**
	 * Listeners may be added or removed while an event is told; the loop sees the list as it was
	 * when it began.
	 */
	private final List<ServiceListener<?>> itsListeners = new CopyOnWriteArrayList<ServiceListener<?>>();

	/**
	 * Registers the services of the bean file.
	 * 
	 * @param aServices
	 *            the services, by the name to register them under
	 */
	public void setServices(Map<String, List<Object>> aServices) {
		Validate.notNull(aServices, "Parameter 'aServices' must not be null.");

		for (Map.Entry<String, List<Object>> entry : aServices.entrySet()) {
			for (Object service : entry.getValue()) {
				// Each service is told to the listeners present now; listeners added later do not
				// hear of it.
				registerService(entry.getKey(), service, null);
			}
		}
	}

	@Override
	public <T> List<T> getServices(String aName, Class<T> aType) {
		// A new list each call, so callers cannot change the registry through it; services of that
		// name but another type are skipped.
		List<T> ret = new ArrayList<T>();
		synchronized (itsServices) {
			List<Object> services = itsServices.get(aName);
			if (services != null) {
				for (Object service : services) {
					if (aType.isInstance(service)) {
						ret.add(aType.cast(service));
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void registerService(String aName, Object aService, Map<String, ?> aProperties) {
		Validate.notNull(aName, "Parameter 'aName' must not be null.");
		Validate.notNull(aService, "Parameter 'aService' must not be null.");

		synchronized (itsServices) {
			List<Object> services = itsServices.get(aName);
			if (services == null) {
				services = new ArrayList<Object>();
				itsServices.put(aName, services);
			}
			// No duplicate check: the same object registered twice is listed and returned twice.
			services.add(aService);
		}
		LOGGER.debug("registered service " + aName + ": " + aService);

		// Told outside the lock, so a listener may look the services up again.
		ServiceEvent<Object> event = new ServiceEvent<Object>(this, aName, aService, ServiceEvent.REGISTERED);
		for (ServiceListener<?> listener : itsListeners) {
			listener.serviceChanged(event);
		}
	}

	@Override
	public void addServiceListener(ServiceListener<?> aListener) {
		Validate.notNull(aListener, "Parameter 'aListener' must not be null.");

		itsListeners.add(aListener);
	}

	@Override
	public void removeServiceListener(ServiceListener<?> aListener) {
		// Removing a listener that was never added does nothing.
		itsListeners.remove(aListener);
	}
}
