package vsis.im.profileadvertisement.request;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeMsgEvent;

import org.junit.Test;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.ReceiveService;
import vsis.im.crypt.JceService;
import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.profileadvertisement.ProfileAdvertisementFactory;
import vsis.im.profileadvertisement.extensions.ProfileExtensionFactory;
import vsis.im.storage.ModelPersistenceController;

/**
 * The check of an expired profile: the owner's reply, a message type that no protocol registers,
 * reaches the request service through the receive service and completes the request.
 */
public class ProfileRequestReplyTest {

	@Test(timeout = 30000)
	public void replyToProfileRequestReachesRequestService() throws Exception {
		System.setProperty("jxtaim.home", Files.createTempDirectory("jim-request").toString());
		ServiceProviderManager services = ServiceProviderManager.getInstance();
		ModelPersistenceController pc = new ModelPersistenceController();
		pc.init();
		pc.start();
		services.registerService(pc, "PersistenceController");
		JceService jce = new JceService();
		services.registerService(jce, JceService.SERVICE_NAME);
		jce.start();
		ProfileExtensionFactory extensions = new ProfileExtensionFactory();
		extensions.init();
		extensions.start();
		services.registerService(extensions, "ProfileExtensionFactory");
		AdvertisementFactory.registerAdvertisementInstance(ProfileAdvertisement.getAdvertisementType(), new ProfileAdvertisementFactory());
		pc.getUser().setUserProfile("me", "Me", "me@mail.example");
		pc.getUser().setUuid("uuid-of-me");
		User owner = new User();
		owner.setUserProfile("owner", "Owner O'Wner", "owner@mail.example");
		owner.setUuid("uuid-of-the-owner");
		Buddy ownerAsBuddy = new Buddy();
		ownerAsBuddy.setUuid(owner.getUuid());
		pc.getBuddyList().addBuddy(ownerAsBuddy);

		ReceiveService receiver = new ReceiveService();
		receiver.init();
		services.registerService(receiver, "ReceiveService");
		ProfileAdvertisementRequestService requests = new ProfileAdvertisementRequestService();
		requests.init();
		requests.start();
		final ProfileAdvertisement[] completed = new ProfileAdvertisement[1];
		requests.registerObserver(adv -> completed[0] = adv);
		// No send service here: the request is only queued, as after a send.
		requests.verifyProfile(ProfileAdvertisementFactory.getInstance(owner));
		assertEquals(1, requests.getNotVerifiedProfileAdvertisements().length);

		// Both uuids of the reply are buddies here, so reading it needs no search service.
		ProfileAdvertisementReplyMessage reply = new ProfileAdvertisementReplyMessage(owner, ownerAsBuddy);
		Message wire = new Message();
		wire.addMessageElement(new ByteArrayMessageElement("Type", null, reply.getCommand().getBytes(), null));
		wire.addMessageElement(new ByteArrayMessageElement("Content", null, reply.toXML().getBytes(), null));
		receiver.pipeMsgEvent(new PipeMsgEvent(this, wire));

		assertEquals("uuid-of-the-owner", completed[0].getID().toString());
		assertEquals("0.2", completed[0].getProtocolVersion());
		assertEquals("Owner O&apos;Wner", completed[0].getName());
		assertEquals(0, requests.getNotVerifiedProfileAdvertisements().length);
	}
}
