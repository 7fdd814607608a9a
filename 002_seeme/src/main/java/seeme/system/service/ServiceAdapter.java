package seeme.system.service;

import org.apache.commons.lang.Validate;

/**
 * A {@link ServiceListener} for the services of one name: only their events reach
 * {@link #serviceChangedFiltered(ServiceEvent)}.
 */
public abstract class ServiceAdapter<T> implements ServiceListener<T> {

	private final String itsServiceName;

	/**
	 * @param aServiceName
	 *            the name of the services to hear of
	 */
	public ServiceAdapter(String aServiceName) {
		Validate.notNull(aServiceName, "Parameter 'aServiceName' must not be null.");

		itsServiceName = aServiceName;
	}

	/**
	 * The cast trusts that every service under this name is a T; no type check is made here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void serviceChanged(ServiceEvent<?> aEvent) {
		// The name must match exactly; an event with a null name never matches.
		if (itsServiceName.equals(aEvent.getServiceName())) {
			serviceChangedFiltered((ServiceEvent<T>) aEvent);
		}
	}

	/**
	 * @param aEvent
	 *            a change of a service of this adapter's name
	 */
	protected abstract void serviceChangedFiltered(ServiceEvent<T> aEvent);
}
