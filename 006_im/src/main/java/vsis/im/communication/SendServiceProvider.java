package vsis.im.communication;

import vsis.im.ServiceProvider;
import vsis.im.model.message.Message;

/**
 * ein SendServiceProvider ist ein Interface vom SendService und bietet einige Funktionen fuer das Senden
 * von Nachrichten an.
 */
public interface SendServiceProvider extends ServiceProvider
{

	/**
	 * Key passed to registerService and getService for the send service.
	 */
	public final static String SERVICE_NAME = "SendService";
	
	public void send(Message paramMessage) throws MessageNotSendException;


}
