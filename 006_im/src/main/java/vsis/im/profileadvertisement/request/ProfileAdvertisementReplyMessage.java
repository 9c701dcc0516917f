package vsis.im.profileadvertisement.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.ixnerix.document.MimeMediaType;

import org.apache.log4j.Logger;

import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.profileadvertisement.ProfileAdvertisementFactory;
import vsis.im.search.SearchException;

/**
 * Message representing a ReplyMessage to a ProfileAdvertisementRequest. It is needed in
 * order to exchange the complete current ProfileAdvertisement with another IM-client.
 */

public class ProfileAdvertisementReplyMessage extends Message {
	ProfileAdvertisement advertisement = null;
	
	private Logger log = Logger.getLogger(Message.class);
	
	/**
	 * Leaves advertisement null until contentFromXML fills it.
	 */
	public ProfileAdvertisementReplyMessage() {
		
	}
	
	public ProfileAdvertisementReplyMessage(User sender, Buddy receiver) {		
		super.setToBeEncrypted(false);
		super.setSender(sender);
		super.setReceiver(receiver);		
		// On SearchException advertisement stays null, so getAdvertisement returns null.
		try {
			advertisement = ProfileAdvertisementFactory.getInstance(sender);
		} catch (SearchException e) {
		}
	}
	
	public ProfileAdvertisement getAdvertisement() {
		return this.advertisement;
	}
	
	/**
	 * @see vsis.im.model.message.Message#getType()
	 */
	public int getType() {
		// Type code 6; the request message uses 5.
		return 6;
	}

	/**
	 * @see vsis.im.model.message.Message#getCommand()
	 */
	public String getCommand() {
		return ProfileAdvertisementReplyMessage.class.getName();
	}

	/**
	 * @see vsis.im.model.message.Message#contentToXML()
	 */
	public String contentToXML() {
		try { // Stream out of the advert, read the StreamedXML to a String and return the String.
			BufferedReader in = new BufferedReader
				(new InputStreamReader(advertisement.getDocument(new MimeMediaType("text/xml")).getStream()));		
			String adv = "";
			// Every line gets a trailing newline, so lines "a" and "b" give "a\nb\n".
			while(in.ready()) {
				adv += in.readLine() + "\n";
			}
			return adv;
		} catch (IOException e) {
			this.log.error("Error while constructing XML-Content out of a ProfileAdvertisment.", e);
		}		
		// Reached only when reading the advertisement failed.
		return null;
	}

	/**
	 * @see vsis.im.model.message.Message#contentFromXML(java.lang.String)
	 */
	public void contentFromXML(String content) {
		// Parses the XML produced by contentToXML on the sending side.
		advertisement = ProfileAdvertisementFactory.getInstance(content);
	}			
}
