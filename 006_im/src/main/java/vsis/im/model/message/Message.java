/*
 * Abstract base for chat messages: it holds sender, receiver, timestamp, security flags and a
 * security-spec string, and converts them to and from a flat tag string. toXML writes the sender
 * and receiver UUIDs, the type from getType, the subclass body from contentToXML, the spec and the
 * date; fromXML reads them back by plain substring search and hands the content to contentFromXML.
 * Buddies are resolved through the persistence service's buddy list, then through the search
 * service, and otherwise a bare Buddy carrying only the UUID is created.
 */
package vsis.im.model.message;

import java.io.Serializable;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.BuddyList;
import vsis.im.model.Date;
import vsis.im.model.ModelException;
import vsis.im.search.SearchController;
import vsis.im.search.SearchDescriptor;
import vsis.im.search.SearchResult;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.storage.PersistenceException;
import vsis.im.view.GuiController;

/**
 * Wrapperklasse fuer zu sendenden oder empfangenen Nachrichten
 * 
 */
public abstract class Message implements Serializable {
	static final long serialVersionUID = 777343326887138478L;
	/**
	 * Type codes returned by the subclasses' getType and written into the type tag by toXML;
	 * fromXML does not read that tag back.
	 */
	public static final int TEXT_MESSAGE = 0;
	public static final int SEARCH_REQUEST_MESSAGE = 5;
	public static final int SEARCH_RESPONSE_MESSAGE = 6;
	public static final int SEARCH_MESSAGE = 1;
	public static final int STATUS_MESSAGE = 2;
	public static final int CRYPTO_SESSION_REQUEST_MESSAGE = 3;
	public static final int CRYPTO_SESSION_RESPONSE_MESSAGE = 4;
	/**
	 * Stamped at construction with a new vsis Date until setDate or fromXML replaces it.
	 */
	private Date date = new Date();
	private Buddy sender;
	private Buddy receiver;
	private int type;
	private boolean toBeEncrypted;
	private boolean toBeSigned;
	/**
	 * Empty by default, so toXML writes an empty secspec element when no spec was set.
	 */
	private String securitySpecs = "";
	private boolean wasEncrypted;
	private static transient Logger log = Logger.getLogger(Message.class);
	
	
	
	/**
	 * @return Das Datum, auf das die Message gestempelt ist.
	 */
	public Date getDate() {
		return date;
	}
	/**
	 * @param date Das Datum, auf das die Message gestempelt werden soll.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	/**
	 * @return der Sender.
	 */
	public Buddy getSender() {
		return sender;
	}
	/**
	 * @param sender Der Sender, der gesetzt werden soll.
	 */
	public void setSender(Buddy sender) {
		this.sender = sender;
	}
	/**
	 * @param buddy the receiver to set
	 */
	public void setReceiver(Buddy buddy) {
		this.receiver = buddy;
	}
	/**
	 * @return the receiver
	 */
	public Buddy getReceiver() {
		return receiver;
	}
	public abstract int getType();
	/**
	 * @return the toBeEncrypted
	 */
	public boolean isToBeEncrypted() {
		return toBeEncrypted;
	}
	
	/**
	 * @param toBeEncrypted the toBeEncrypted to set
	 */
	public void setToBeEncrypted(boolean toBeEncrypted) {
		this.toBeEncrypted = toBeEncrypted;
	}
	
	/**
	 * @return the wasEncrypted
	 */
	public boolean wasEncrypted() {
		return wasEncrypted;
	}
	
	/**
	 * @param wasEncrypted the wasEncrypted to set
	 */
	public void setWasEncrypted(boolean wasEncrypted) {
		this.wasEncrypted = wasEncrypted;
	}
	
	/**
	 * Sender and receiver must both be set because their UUIDs are read directly. Values are
	 * appended raw between tags in the fixed order sender, receiver, type, content, secspec, date.
	 */
	public String toXML(){
		//welche uuids hat der empfaenger/sender gerade auf dem client?
		String sender = getSender().getUuid();
		
		String receiver = getReceiver().getUuid();
		// This date text is later handed unchanged to new Date(String) in fromXML.
		String date = getDate().toString("Y-M-D h:m:s");
		
		StringBuffer xml = new StringBuffer();
		
    xml.append("<sender>"); xml.append(sender); xml.append("</sender>");  
		xml.append("<receiver>"); xml.append(receiver);xml.append("</receiver>");	
		xml.append("<type>"); xml.append(getType()); xml.append("</type>");
		xml.append("<content>");
		xml.append(contentToXML());
		xml.append("</content>");
		xml.append("<secspec>");
		xml.append(getSecuritySpecs());
		xml.append("</secspec>");
		xml.append("<date>"); xml.append(date); xml.append("</date>"); 
		
		return xml.toString(); 
	}
	public abstract String contentToXML();
	
	/**
	 * Fetches the buddy list first; a PersistenceException is shown in the GUI and rethrown, so
	 * nothing is parsed. Each field is found with indexOf of its opening and closing tag, so the
	 * first occurrence of each tag wins.
	 */
	public void fromXML(String xml){
		BuddyList buddyList=null;
		try{
	  // PersistenceController
			ModelPersistenceController pc = (ModelPersistenceController) ServiceProviderManager.
																			getInstance().
																			getService("PersistenceController");
			buddyList = pc.getBuddyList();
		}catch(PersistenceException e){
			GuiController.showException(e);
			throw e;
		}
		
		int indexOfSenderS = xml.indexOf("<sender>");
		int indexOfSenderE = xml.indexOf("</sender>");
		// 8 is the length of the opening sender tag; for "<sender>ab</sender>" this yields "ab".
		String sender = xml.substring(indexOfSenderS+8, indexOfSenderE);
		Buddy senderBuddy = null;
	    senderBuddy = getBuddy(buddyList, sender);
		
		setSender(senderBuddy);
		
		if(log.isDebugEnabled())
			log.debug("incoming sender parsed & produced: '"+senderBuddy+
									"' => '"+senderBuddy.getNick()+"'");
		
		int indexOfReceiverS = xml.indexOf("<receiver>");
		int indexOfReceiverE = xml.indexOf("</receiver>");
		// 10 is the length of the opening receiver tag.
		String receiver = xml.substring(indexOfReceiverS+10, indexOfReceiverE);
		
		Buddy receiverBuddy = getBuddy(buddyList, receiver);
		
		// getBuddy returns null only when the buddy list lookup itself returns null without
		// throwing; in that case the receiver defaults to the local user from the persistence
		// service.
		if(receiverBuddy==null){
			ModelPersistenceController persistencecontroller = (ModelPersistenceController) ServiceProviderManager.
					getInstance().
					getService("PersistenceController");
			receiverBuddy = persistencecontroller.getUser();
		}
		
		setReceiver(receiverBuddy);
		
		if(log.isDebugEnabled())
			log.debug("incoming receiver parsed & produced: '"+receiver+
									"' => '"+receiverBuddy.getNick());
		

		
		int indexOfSecSpecS = xml.indexOf("<secspec>");
		int indexOfSecSpecE = xml.indexOf("</secspec>");
		
		// The secspec element is optional; without it the current spec stays unchanged.
		if(indexOfSecSpecS!=-1){
			String secSpec = xml.substring(indexOfSecSpecS+9, indexOfSecSpecE);
			setSecuritySpecs(secSpec);
		}
		
		int indexOfDateS = xml.indexOf("<date>");
		int indexOfDateE = xml.indexOf("</date>");
		// 6 is the length of the opening date tag.
		String date = xml.substring(indexOfDateS+6, indexOfDateE);
		
		setDate(new Date(date));
		
		
		// Content is parsed last, after sender, receiver, spec and date are set, so contentFromXML
		// sees them already filled; 9 is the length of the opening content tag.
		int indexOfContentS = xml.indexOf("<content>");
		int indexOfContentE = xml.indexOf("</content>");
		String content = xml.substring(indexOfContentS+9, indexOfContentE);
		
		contentFromXML(content);	
	}

	/**
	 * Lookup order: the buddy list, then the search service by UUID, then a new Buddy holding only
	 * the UUID so the user can still reply.
	 */
	private Buddy getBuddy(BuddyList buddyList, String buddyUUID) {
		Buddy buddy = null;
		try {
			buddy = buddyList.getBuddy(buddyUUID);
			
			log.debug("found sender buddy: "+buddy);
		}catch (ModelException e) {
			log.debug("message is build for unknown buddy [uuid="+buddyUUID+"]");
			
			// Search
			SearchController sc = (SearchController) ServiceProviderManager.
																			getInstance().
																			getService("searchService");
			// Search for the Buddy using UUID
			
			SearchDescriptor sd = new SearchDescriptor();
			sd.setUuid(buddyUUID);
			
			SearchResult gefBuddies = sc.search(sd);
			// Only a single match is accepted; zero or several hits count as not found and are
			// logged as an error.
			if(gefBuddies.getBuddies() != null && gefBuddies.getBuddies().length == 1){
				buddy = gefBuddies.getBuddies()[0].getBuddy();
			}else
				log.error(getClass().getName() + " Der Buddy mit der UUID '" 
					+ buddyUUID					
					+ "' hat eine Message geschickt, konnte aber nicht identifiziert " +
					"werden!");
			if(buddy==null){
				//sicherheitshalber selbst ein buddy erzeugen, damit der user antworten kann
				buddy = new Buddy();
				buddy.setUuid(buddyUUID);				
			}
		}
		return buddy;
	}
	/**
	 * Receives the raw text between the content tags; each subclass decides how to parse it.
	 */
	public abstract void contentFromXML(String content);
	/**
	 * @return the toBeSigned
	 */
	public boolean isToBeSigned() {
		return toBeSigned;
	}
	/**
	 * @param toBeSigned the toBeSigned to set
	 */
	public void setToBeSigned(boolean toBeSigned) {
		this.toBeSigned = toBeSigned;
	}
	/**
	 * @return the securitySpecs
	 */
	public String getSecuritySpecs() {
		return securitySpecs;
	}
	/**
	 * @param securitySpecs the securitySpecs to set
	 */
	public void setSecuritySpecs(String securitySpecs) {
		this.securitySpecs = securitySpecs;
	}
	
	/**
	 * Protocol command string of the concrete message, such as the COMMAND_NAME constants of the
	 * text and status messages.
	 */
	public abstract String getCommand();
}
