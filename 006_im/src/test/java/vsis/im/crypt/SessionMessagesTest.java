package vsis.im.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.WorkQueue;

/**
 * The session key as it travels: the request carries it wrapped for the receiver, and only the
 * receiver's key unwraps it. Both sides are this one user here (the
 * buddy has the user's own public key), so the receiver can unwrap what was wrapped for it.
 */
public class SessionMessagesTest {

	static User user;
	static Buddy buddy;
	static JceService jce;

	@BeforeClass
	public static void services() throws Exception {
		System.setProperty("jxtaim.home", Files.createTempDirectory("jim-crypt").toString());
		ModelPersistenceController pc = new ModelPersistenceController();
		pc.init();
		pc.start();
		ServiceProviderManager.getInstance().registerService(pc, "PersistenceController");
		user = pc.getUser();
		user.setUuid("uuid-of-the-user");
		jce = new JceService();
		ServiceProviderManager.getInstance().registerService(jce, JceService.SERVICE_NAME);
		jce.start();
		buddy = new Buddy();
		buddy.setUuid(user.getUuid());
		buddy.setNick("me-as-buddy");
		buddy.setPublicKey(user.getPublicKey());
		pc.getBuddyList().addBuddy(buddy);
	}

	@Test(timeout = 20000)
	public void requestCarriesTheSessionKeyWrappedForTheReceiver() throws Exception {
		SecretKey key = jce.generateSessionKey();
		SessionRequestMessage request = new SessionRequestMessage(key);
		request.setSender(user);
		request.setReceiver(buddy);
		String xml = request.toXML();
		assertFalse("key travels wrapped", xml.contains(jce.keyToString(key)));

		SessionRequestMessage received = new SessionRequestMessage();
		received.fromXML(xml);
		assertArrayEquals(key.getEncoded(), received.getSessionKey().getEncoded());
		assertEquals(new CryptoSession(buddy, key).getSessionId(),
				new CryptoSession(received.getSender(), received.getSessionKey()).getSessionId());
	}

	/** The queue a negotiation waits on: stop returns as soon as a consumer has taken the last item. */
	@Test(timeout = 20000)
	public void stopReturnsOnceTheQueueIsDrained() throws Exception {
		final WorkQueue queue = new WorkQueue();
		queue.addWork("response");
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
					queue.getWork(1000);
				} catch (InterruptedException e) {
				}
			}
		}.start();
		long start = System.currentTimeMillis();
		assertTrue(queue.stop(5000));
		assertTrue(System.currentTimeMillis() - start < 4000);
	}

	@Test(timeout = 20000)
	public void requestWrappedForAnotherKeyCannotBeUnwrapped() throws Exception {
		Buddy other = new Buddy();
		other.setUuid(user.getUuid());
		other.setPublicKey(java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
		SessionRequestMessage request = new SessionRequestMessage(jce.generateSessionKey());
		request.setSender(user);
		request.setReceiver(other);
		SessionRequestMessage received = new SessionRequestMessage();
		received.fromXML(request.toXML());
		assertNull(received.getSessionKey());
	}
}
