package vsis.im.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.storage.ModelPersistenceController;

/**
 * The session key exchange as it travels: the request carries the key wrapped for the receiver,
 * the response gives back the session id or a refusal. Both sides are this one user here (the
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
	public void requestCarriesTheSessionKeyWrappedUnencrypted() throws Exception {
		SecretKey key = jce.generateSessionKey();
		SessionRequestMessage request = new SessionRequestMessage(key);
		request.setSender(user);
		request.setReceiver(buddy);
		assertFalse(request.isToBeEncrypted());
		assertEquals("n:CryptSession/1.0/Request", request.getCommand());
		assertEquals(Message.CRYPTO_SESSION_REQUEST_MESSAGE, request.getType());
		String xml = request.toXML();
		assertFalse("key travels wrapped", xml.contains(jce.keyToString(key)));

		SessionRequestMessage received = new SessionRequestMessage();
		received.fromXML(xml);
		assertArrayEquals(key.getEncoded(), received.getSessionKey().getEncoded());
		assertEquals(new CryptoSession(buddy, key).getSessionId(),
				new CryptoSession(received.getSender(), received.getSessionKey()).getSessionId());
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

	@Test(timeout = 20000)
	public void responseAcceptsWithTheSessionIdUnchanged() throws Exception {
		String id = new CryptoSession(buddy, jce.generateSessionKey()).getSessionId();
		SessionResponseMessage response = new SessionResponseMessage(id);
		response.setSender(user);
		response.setReceiver(buddy);
		assertEquals("n:CryptSession/1.0/Response", response.getCommand());
		assertFalse(response.isToBeEncrypted());
		SessionResponseMessage received = new SessionResponseMessage();
		received.fromXML(response.toXML());
		assertEquals(id, received.getSessionId());
		assertFalse(received.isSessionRefused());
	}

	@Test(timeout = 20000)
	public void responseRefusesWithStatusAndReason() throws Exception {
		SessionResponseMessage response = new SessionResponseMessage((short) 2, "User has not enabled encryption of messages");
		response.setSender(user);
		response.setReceiver(buddy);
		SessionResponseMessage received = new SessionResponseMessage();
		received.fromXML(response.toXML());
		assertTrue(received.isSessionRefused());
		assertNotNull(received.getSessionId());
	}
}
