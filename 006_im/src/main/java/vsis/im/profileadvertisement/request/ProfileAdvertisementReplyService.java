/*
 * Answers incoming profile requests by sending the local user's current profile advertisement back
 * to the sender. start fetches the send service and registers this object with the receive service
 * for request messages. messageReceived then builds a reply addressed to the request's sender; the
 * reply's constructor creates the advertisement from the user. Errors during lookup are logged and
 * not rethrown, and the same holds for errors during sending.
 */
package vsis.im.profileadvertisement.request;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageListener;
import vsis.im.communication.ReceiveServiceProvider;
import vsis.im.communication.SendServiceProvider;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.profileadvertisement.ProfileAdvertisementFactory;
import vsis.im.storage.ModelPersistenceController;

public class ProfileAdvertisementReplyService implements ServiceProvider, MessageListener {
	private SendServiceProvider ssp = null;
	
	public static final String SERVICE_NAME = "profileAdvertisementReplyService";
	private Logger log = null;
	
	public void init() {
		log = Logger.getLogger(ProfileAdvertisementReplyService.class);		
	}
	
	public void start() {
		try {
			ssp =  (SendServiceProvider)ServiceProviderManager.getInstance().getService(
					"SendService"); 
			ReceiveServiceProvider rsp = (ReceiveServiceProvider)ServiceProviderManager.getInstance().getService(
					"ReceiveService");
			rsp.addMessageListener(this, vsis.im.profileadvertisement.request.ProfileAdvertisementRequestMessage.class);
		} catch(RuntimeException e) {
			this.log.error("Error while retrieving the SendServiceProvider.", e);
		}
	}
	
	public void stop() {
		
	}
	
	/**
	 * Other message types are ignored, because the listener is registered only for request
	 * messages.
	 */
	public void messageReceived(Message aMessage) {
		if(aMessage instanceof ProfileAdvertisementRequestMessage) {
			try {
				User iam = ((ModelPersistenceController) ServiceProviderManager.getInstance().getService("PersistenceController")).getUser();
				ProfileAdvertisementFactory.getInstance(iam);
				ssp.send(new ProfileAdvertisementReplyMessage(iam, aMessage.getSender()));
			} catch(Exception e) {
				this.log.error("Error while sending a reply to a request.", e);
			}
		}
	}
}
