package vsis.im;

import java.util.HashMap;

/**
 * The ServiceProviderManager is the central class for all service objects.<br>
 * The idea is, that all services will register themselves here under the following (unique) key: <br>
 *   A string contained in the attribute <i>SERVICE_NAME</i> in one of the implemented interfaces.<br>
 * The attribute is located as a static constant in the defining interface.
 * <pre>
 * static String SERVICE_NAME = vsis.im.PersistanceService;
 * </pre>
 * @see vsis.im.ServiceProviderManager.SERVICE_NAME_FIELD
 * @see vsis.im.ServiceProvider
 *
 */

/* Implementation notice: The manager is a Singleton!
 * Access it with: <br>
 * <i> myServiceProviderManager = ServiceProviderManager.getInstance() </i>;
 */
public class ServiceProviderManager
{
	/**
	 * This constant defines the name of the required (!) field 
	 * containing the service id.<br>
	 * The field must be located in one of the implemented interfaces!!!
	 */
	public final static String SERVICE_NAME_FIELD = "SERVICE_NAME";

	/**
	 * The services. Service name as key and service as value.
	 */
	private HashMap services = new HashMap();

	/**
	 * Singleton instance handle.
	 */
	private static ServiceProviderManager instance = null; 

	/**
	 * Default constructor. Protected because this class is a Singleton.
	 */
	protected ServiceProviderManager()
	{
	}

	/**
	 * Get the singleton instance.
	 * @return the ServiceManager
	 */
	public static ServiceProviderManager getInstance()
	{
		// Created on the first call and the same instance returned afterwards; there is no locking
		// around the check.
		if (instance == null)
		{
			instance = new ServiceProviderManager();
		}
		return instance;
	}

	/**
	 * Register a service provider for a specific id.
	 * @param serviceProvider the service object
	 * @param key             a unique (!) service id
	 */
	public void registerService(ServiceProvider serviceProvider, String key)
	{
		// A key already present is overwritten without notice.
		services.put(key, serviceProvider);
	}

	/**
	 * Get the service provider with a specific id
	 * @param key the unique (!) service id as defined in the field <i>SERVICE_NAME</i>
	 * @return serviceObject the service object (must be casted)
	 */
	public ServiceProvider getService(String key)
	{
		// Returns null for a key that was never registered, and for a service whose init failed
		// before registration.
		return (ServiceProvider)services.get(key);
	}
}
