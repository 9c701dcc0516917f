package vsis.im.crypt;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import vsis.im.model.message.KeyMessage;
import vsis.im.model.message.Message;

/**
 * Answers a SessionRequestMessage. An accepted session returns its session id unchanged (status
 * 0); a refused one carries a status code and the reason instead. The message itself is never
 * encrypted.
 */
public class SessionResponseMessage extends KeyMessage {
	static final long serialVersionUID = 777343326887138478L;
	public static final String COMMAND_NAME = "n:CryptSession/1.0/Response";

	private static Logger log = Logger.getLogger(SessionResponseMessage.class);

	private String sessionId = "";
	private short status = 0;
	private String reason = "";

	public SessionResponseMessage() {
		super();
		setToBeEncrypted(false);
	}

	public SessionResponseMessage(String sessionId) {
		this();
		this.sessionId = sessionId;
	}

	public SessionResponseMessage(String sessionId, short status, String reason) {
		this(sessionId);
		this.status = status;
		this.reason = reason;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isSessionRefused() {
		return status != 0;
	}

	public int getType() {
		return Message.CRYPTO_SESSION_RESPONSE_MESSAGE;
	}

	public String getCommand() {
		return COMMAND_NAME;
	}

	public String contentToXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<session-response>");
		sb.append("<session-id>");
		sb.append(sessionId);
		sb.append("</session-id>");
		sb.append("<status>");
		sb.append(status);
		sb.append("</status>");
		sb.append("<reason>");
		sb.append(reason);
		sb.append("</reason>");
		sb.append("</session-response>");
		return sb.toString();
	}

	public void contentFromXML(String content) {
		try {
			Document doc = getNonvalidatingParser().parse(new InputSource(new StringReader(content)));
			this.sessionId = doc.getElementsByTagName("session-id").item(0).getTextContent();
			this.status = Short.parseShort(doc.getElementsByTagName("status").item(0).getTextContent());
			this.reason = doc.getElementsByTagName("reason").item(0).getTextContent();
		} catch (Exception e) {
			log.error("Unable to read session response from content: " + content, e);
			this.status = -1;
		}
	}
}
