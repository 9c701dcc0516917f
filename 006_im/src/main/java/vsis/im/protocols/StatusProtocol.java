/*
 * Exchanges presence status between buddies by ping and pong. pingBuddy sends a StatusPingMessage;
 * on the receiving side the ping handler answers with a StatusPongMessage carrying the status
 * shown to that pinger, and the pong handler stores a received status through StatusController.
 * Type IDs and handlers are registered under 'n:STATUS/1.0/...' IDs and under message class names,
 * and init must run before any handler or prototype lookup.
 */
package vsis.im.protocols;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageNotSendException;
import vsis.im.communication.SendServiceProvider;
import vsis.im.model.Buddy;
import vsis.im.model.message.Message;
import vsis.im.model.message.StatusPingMessage;
import vsis.im.model.message.StatusPongMessage;
import vsis.im.status.StatusController;

public class StatusProtocol implements IMProtocol {

	static final Logger log = Logger.getLogger(
		    (StatusProtocol.statusProtocolClass == null)
		    ? (StatusProtocol.statusProtocolClass = loadClass("vsis.im.protocols.StatusProtocol"))
		    : StatusProtocol.statusProtocolClass);

	public final static String PROTOCOL_NAME="n:STATUS/1.0";
	public final static int STATUS_MAX=7;
	
	/**
	 * Protocol-style type ID to message class; deprecatedTypeIDs maps the class names to the same
	 * classes.
	 */
	HashMap typeIDs=new HashMap();
	HashMap messageTypeHandlers=new HashMap();
	
	HashMap deprecatedTypeIDs=new HashMap();
	HashMap deprecatedMessageTypeHandlers=new HashMap();
	
	/**
	 * Fetched from ServiceProviderManager in init, so the StatusController service must already be
	 * registered then; both handlers use this stored reference.
	 */
	StatusController statusController;
	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#init()
	 */
	public void init() {
		typeIDs.put("n:STATUS/1.0/Ping",(statusPingMessageClass == null)
			    ? (statusPingMessageClass = loadClass("vsis.im.model.message.StatusPingMessage"))
			    : statusPingMessageClass);
		typeIDs.put("n:STATUS/1.0/Pong",(statusPongMessageClass == null)
			    ? (statusPongMessageClass = loadClass("vsis.im.model.message.StatusPongMessage"))
			    : statusPongMessageClass);
		log.info("Status TypeIDs: "+typeIDs);
		deprecatedTypeIDs.put(StatusPingMessage.class.getName(),(statusPingMessageClass == null)
			    ? (statusPingMessageClass = loadClass("vsis.im.model.message.StatusPingMessage"))
			    : statusPingMessageClass);
		deprecatedTypeIDs.put(StatusPongMessage.class.getName(),(statusPongMessageClass == null)
			    ? (statusPongMessageClass = loadClass("vsis.im.model.message.StatusPongMessage"))
			    : statusPongMessageClass);
	
		this.statusController=(StatusController)ServiceProviderManager.getInstance().getService("StatusController");
		
		MessageHandler handler=new MessageHandler(){
			public void handleMessage(Message message){
					// The cast makes a message of any other type fail with ClassCastException.
					StatusPingMessage pingMessage=(StatusPingMessage)message;

					// send pong
					StatusPongMessage pongMessage=new StatusPongMessage(message.getSender(),message.getReceiver());
					log.debug("ponging from (instance) '"+message.getReceiver()+"' to '"+message.getSender());
					log.debug("ponging from (nick) '"+message.getReceiver().getNick()+"' to '"+message.getSender().getNick());
					
					// getMeStatus is given the pinger, so the reported status is chosen per asking
					// buddy.
					pongMessage.setStatus(statusController.getMeStatus(message.getSender()));
					sendMessage(pongMessage);
					
			}
		};
		this.messageTypeHandlers.put("n:STATUS/1.0/Ping",handler);
		this.messageTypeHandlers.put(StatusPingMessage.class.getName(),handler);	
		handler=new MessageHandler(){
			public void handleMessage(Message message){
				StatusPongMessage pongMessage=(StatusPongMessage)message;
				log.debug("pong received from (instance) '"+message.getSender()+"' to '"+message.getReceiver()+"' Status='"+pongMessage.getStatus()+"'");
				log.debug("pong received from (nick) '"+message.getSender().getNick()+"' to '"+message.getReceiver().getNick()+"' Status='"+pongMessage.getStatus()+"'");
				// The pong's status is recorded for its sender; nothing ties it to an earlier
				// ping, so an unsolicited pong is stored the same way.
				statusController.setBuddyStatus(pongMessage.getSender(),pongMessage.getStatus());
			}
		};
		this.messageTypeHandlers.put("n:STATUS/1.0/Pong",handler);
		this.messageTypeHandlers.put(StatusPongMessage.class.getName(),handler);	
	}

	/**
	 * Fire-and-forget: the answer arrives later through the pong handler, and a send failure is
	 * only logged by sendMessage.
	 */
	public void pingBuddy(Buddy me,Buddy buddy) {
		sendMessage(new StatusPingMessage(buddy,me));
	}


	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#getProtocolName()
	 */
	public String getProtocolName() {
		return PROTOCOL_NAME;
	}
	
	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#getMessageDeprecatedTypeIDs()
	 */
	public Collection getMessageDeprecatedTypeIDs() {
		return this.deprecatedTypeIDs.keySet();
	}

	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#getMessageTypeIDs()
	 */
	public Collection getMessageTypeIDs() {
		return this.typeIDs.keySet();
	}

	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#getMessagePrototyp(java.lang.String)
	 */
	public Message getMessagePrototyp(String typeID) {
		// Looks up protocol-style IDs first, then class names, and returns a fresh instance, so
		// 'n:STATUS/1.0/Pong' gives a new StatusPongMessage; unknown IDs or instantiation errors
		// yield null.
		try {
			Class cls=(Class)this.typeIDs.get(typeID);
			if(cls==null){
				cls=(Class)this.deprecatedTypeIDs.get(typeID);
				if(cls==null)return null;
			}
			return (Message)cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#getMessageHandler(java.lang.String)
	 */
	public MessageHandler getMessageHandler(String typeID) {
		// Handlers are stored under both key forms, so either ID finds the same handler; unknown
		// IDs give null.
		return (MessageHandler)this.messageTypeHandlers.get(typeID);
	}

	/**
	 * SendService is looked up per call; MessageNotSendException is logged and swallowed.
	 */
	protected void sendMessage(Message message){
		try {
			log.info("sending Message '"+message+"' from buddy '"+message.getSender()+"' to receiver '"+message.getReceiver()+"'");
			
			((SendServiceProvider)ServiceProviderManager.getInstance().getService("SendService")).send(message);
		} catch (MessageNotSendException e) {
			log.error("Unable to send Pong-Message",e);
		}
	}
    static Class statusProtocolClass;
    static Class statusPingMessageClass;
    static Class statusPongMessageClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
