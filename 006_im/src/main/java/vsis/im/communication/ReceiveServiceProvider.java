package vsis.im.communication;

import vsis.im.ServiceProvider;

/**
 * Ein ReceiveServiceProvider ist die Schnittstelle des Empfangsdienstes und bietet
 * einige Funktionen fuer den Empfang von Nachrichten an.
 */
public interface ReceiveServiceProvider extends ServiceProvider, MessageObserver
{

	/**
	 * Name under which this service is registered with ServiceProviderManager.
	 */
	public final static String SERVICE_NAME = "ReceiveService";


}
