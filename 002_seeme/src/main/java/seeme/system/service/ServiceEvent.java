package seeme.system.service;

import java.util.EventObject;

/**
 * Tells a {@link ServiceListener} that a service changed: which service, under which name, and how.
 */
public class ServiceEvent<T> extends EventObject {

	private static final long serialVersionUID = 1L;

	/** The type of an event for a service that has been registered. */
	public static final int REGISTERED = 1;

	private final String itsServiceName;

	/**
	 * Not serialized: in a deserialized event getService returns null.
	 */
	private final transient T itsService;

	/**
	 * REGISTERED is the only type the service manager sends.
	 */
	private final int itsType;

	/**
	 * @param aSource
	 *            the service manager
	 * @param aServiceName
	 *            the name the service is registered under
	 * @param aService
	 *            the service
	 * @param aType
	 *            what happened, e.g. {@link #REGISTERED}
	 */
	public ServiceEvent(Object aSource, String aServiceName, T aService, int aType) {
		super(aSource);
		itsServiceName = aServiceName;
		itsService = aService;
		itsType = aType;
	}

	public String getServiceName() {
		return itsServiceName;
	}

	public T getService() {
		return itsService;
	}

	/**
	 * @return what happened to the service, e.g. {@link #REGISTERED}
	 */
	public int getType() {
		return itsType;
	}
}
