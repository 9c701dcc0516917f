package vsis.im;

/**
 * All Services shall implement this interface. 
 * <ul>
 * <li> First all service classes are instantiated
 * <li> After that the "init" methods are called in the correct order
 * <li> And at the end the "start" methods are called in the correct order
 * </ul>
 */
public interface ServiceProvider
{
	/**
	 * Initialize the service.
	 */
	public void init();

	/**
	 * Start the service.
	 */
	public void start();

	/**
	 * Stop the service.
	 */
	public void stop();

}
