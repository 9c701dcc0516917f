/*
 * Carries a request, sent unencrypted from the local user to a buddy, that asks for that buddy's
 * current profile advertisement; it is identified by type 5 and by its class name as command.
 */
package vsis.im.profileadvertisement.request;

import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.model.message.Message;

public class ProfileAdvertisementRequestMessage extends Message {

	public ProfileAdvertisementRequestMessage() {
		
	}
	
	public ProfileAdvertisementRequestMessage(User sender, Buddy receiver) {		
		super.setToBeEncrypted(false);
		super.setSender(sender);
		super.setReceiver(receiver);
	}
	
	/**
	 * @see vsis.im.model.message.Message#getType()
	 */
	public int getType() {
		return 5;
	}

	/**
	 * @see vsis.im.model.message.Message#getCommand()
	 */
	public String getCommand() {
		return ProfileAdvertisementRequestMessage.class.getName();
	}

	/**
	 * @see vsis.im.model.message.Message#contentToXML()
	 */
	public String contentToXML() {
		// The request needs no payload, so the body is empty and contentFromXML discards whatever
		// arrives.
		return "";
	}

	/**
	 * @see vsis.im.model.message.Message#contentFromXML(java.lang.String)
	 */
	public void contentFromXML(String content) {
	}			
}
