package vsis.im.crypt;

import java.io.StringReader;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import vsis.im.ServiceProviderManager;
import vsis.im.model.message.KeyMessage;
import vsis.im.model.message.Message;

/**
 * Asks the receiver to open a crypto session. It carries the new session key, wrapped with the
 * receiver's public key; the receiver unwraps it with the user's private key. The message itself
 * is never encrypted.
 */
public class SessionRequestMessage extends KeyMessage {
	static final long serialVersionUID = 777343326887138478L;
	public static final String COMMAND_NAME = "n:CryptSession/1.0/Request";

	private static Logger log = Logger.getLogger(SessionRequestMessage.class);

	private SecretKey sessionKey;

	public SessionRequestMessage() {
		super();
		setToBeEncrypted(false);
	}

	public SessionRequestMessage(SecretKey sessionKey) {
		this();
		this.sessionKey = sessionKey;
	}

	public SecretKey getSessionKey() {
		return sessionKey;
	}

	public int getType() {
		return Message.CRYPTO_SESSION_REQUEST_MESSAGE;
	}

	public String getCommand() {
		return COMMAND_NAME;
	}

	/**
	 * The session key is wrapped here, because the receiver is only known after construction.
	 */
	public String contentToXML() {
		JceService jce = (JceService) ServiceProviderManager.getInstance().getService(JceService.SERVICE_NAME);
		String wrappedKey = jce.cipherSessionKey(sessionKey, getReceiver().getPublicKey());

		StringBuffer sb = new StringBuffer();
		sb.append("<session-request>");
		sb.append("<session-key>");
		sb.append(wrappedKey);
		sb.append("</session-key>");
		sb.append("</session-request>");
		return sb.toString();
	}

	public void contentFromXML(String content) {
		try {
			Document doc = getNonvalidatingParser().parse(new InputSource(new StringReader(content)));
			String wrappedKey = doc.getElementsByTagName("session-key").item(0).getTextContent();

			JceService jce = (JceService) ServiceProviderManager.getInstance().getService(JceService.SERVICE_NAME);
			this.sessionKey = jce.decipherSessionKey(wrappedKey, jce.getUsersPrivateKey());
		} catch (Exception e) {
			log.error("Unable to read session key from content: " + content, e);
		}
	}
}
