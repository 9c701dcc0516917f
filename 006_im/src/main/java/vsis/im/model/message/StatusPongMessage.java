/*
 * Status reply whose content is just the status integer as decimal text, read back with
 * Integer.parseInt; like the ping, it is never marked for encryption.
 */
package vsis.im.model.message;

import vsis.im.model.Buddy;

public class StatusPongMessage extends StatusMessage {
	public static final String COMMAND_NAME = "n:STATUS/1.0/Pong";

	private int status;

	public StatusPongMessage() {
		super();
		setToBeEncrypted(false);

	}

	public StatusPongMessage(Buddy receiver, Buddy sender) {
		super();
		setReceiver(receiver);
		setSender(sender);
		setToBeEncrypted(false);
	}

	// getter und setter Methode des status-Attributs

	/**
	 * @return der status.
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * @param status
	 *            Der status, der zu setzen ist.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String contentToXML() {
		StringBuffer content = new StringBuffer();
		content.append(getStatus());

		return content.toString();
	}

	@Override
	public void contentFromXML(String xml) {
		// Empty or non-numeric content throws NumberFormatException; for the content "2", the
		// status becomes 2.
		setStatus(Integer.parseInt(xml));
	}

	@Override
	public String getCommand() {
		return COMMAND_NAME;
	}
}
