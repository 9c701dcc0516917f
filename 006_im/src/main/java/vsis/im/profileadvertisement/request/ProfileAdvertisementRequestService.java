/*
 * Sends profile requests for other users' advertisements and matches the replies against a queue
 * of pending requests. verifyProfile sends a request to the advertisement's owner and queues that
 * advertisement. When a reply arrives, messageReceived removes the queued entry with the same ID
 * and passes the reply's advertisement to the registered observer. Advertisements still in the
 * queue are the ones reported as unverified. init must run before verifyProfile, and
 * registerObserver must run before the first matching reply.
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
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.search.BuddyFactory;
import vsis.im.storage.ModelPersistenceController;

/**
 * This service sends ProfileAdvertisementRequests and receives the replies to them.
 */

public class ProfileAdvertisementRequestService implements ServiceProvider, MessageListener {
	private ProfileAdvertisementQueue queue = new ProfileAdvertisementQueue();
	private SendServiceProvider ssp = null;
	private ProfileAdvertisementRequestObserver pavo = null;
	
	public static final String SERVICE_NAME = "profileAdvertisementRequestService";
	private Logger log = null;
	
	public void registerObserver(ProfileAdvertisementRequestObserver pavo) {
		this.pavo = pavo;
	}
	
	public void verifyProfile(ProfileAdvertisement adv) {
		User iam = ((ModelPersistenceController) ServiceProviderManager.getInstance().getService("PersistenceController")).getUser();
		// The user's own advertisement, whose ID string equals the local UUID, is skipped, and so
		// is any request while the local user has no name. In those cases nothing is sent and
		// nothing is queued.
		if(!iam.getUuid().equals(adv.getID().toString()) && iam.getName() != null) {
			try {
				ProfileAdvertisementRequestMessage message = new ProfileAdvertisementRequestMessage(iam, BuddyFactory.getInstance(adv));
				this.log.debug("Sende ein ProfilRequest für '" + adv.getNickName() + "' ");
				ssp.send(message);
			} catch (Exception e) {		
				this.log.error("Error while sending a request for a Advertisment.", e);
			}
			// The advertisement is queued even when sending failed, so it stays listed as
			// unverified until a matching reply arrives.
			queue.enqueue(adv);
		}
	}
	
	public ProfileAdvertisement[] getNotVerifiedProfileAdvertisements() {
		return queue.getNotYetDequeued();
	}
	
	public void init() {
		log = Logger.getLogger(ProfileAdvertisementRequestService.class);
		ssp =  (SendServiceProvider)ServiceProviderManager.getInstance().getService(
				"SendService"); 
	}
	
	public void start() {
		try {
			ReceiveServiceProvider rsp = (ReceiveServiceProvider)ServiceProviderManager.getInstance().getService(
					"ReceiveService");
			rsp.addMessageListener(this, vsis.im.profileadvertisement.request.ProfileAdvertisementReplyMessage.class);
		} catch(RuntimeException e) {
			this.log.error("Error while retrieving the SendServiceProvider.", e);
		}
	}
	
	public void stop() {
		// Unregistering stops reply messages from reaching this listener, so the observer gets no
		// further calls.
		ReceiveServiceProvider rsp = (ReceiveServiceProvider)ServiceProviderManager.getInstance().getService(
				"ReceiveService");
		rsp.removeMessageListener(this, vsis.im.profileadvertisement.request.ProfileAdvertisementReplyMessage.class);
	}
	
	public void messageReceived(Message aMessage) {
		if(aMessage instanceof ProfileAdvertisementReplyMessage) {
			ProfileAdvertisement newAdv = ((ProfileAdvertisementReplyMessage) aMessage).getAdvertisement();
			if (queue.selectiveDequeue(newAdv) != null) {
				// The observer receives the advertisement from the reply, not the queued one. A
				// reply with no pending entry is dropped, whether it is unsolicited or a second
				// reply for the same ID.
				pavo.requestComplete(newAdv);
			}
		}
	}
	
}
