/*
 * Delivers incoming text messages to the TextMessageHandler service. init registers a single
 * message class under 'n:TextIM/1.0/Msg' and under its class name, each with the same handler,
 * which looks up TextMessageHandler on every message and passes the message to messageReceived.
 * Prototype and handler lookups accept either ID form, and the class can also send a status ping
 * through its own send path.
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
import vsis.im.model.message.TextMessageHandler;
import vsis.im.status.StatusController;

public class TextIMProtocol implements IMProtocol {

	static final Logger log = Logger.getLogger(
		    (TextIMProtocol.textIMProtocolClass == null)
		    ? (TextIMProtocol.textIMProtocolClass = loadClass("vsis.im.protocols.TextIMProtocol"))
		    : TextIMProtocol.textIMProtocolClass);

	public final static String PROTOCOL_NAME="n:TextIM/1.0";
	public final static int STATUS_MAX=7;
	
	/**
	 * Maps 'n:TextIM/1.0/Msg' to the text message class; deprecatedTypeIDs maps the class name to
	 * the same class.
	 */
	HashMap typeIDs=new HashMap();
	HashMap messageTypeHandlers=new HashMap();
	
	HashMap deprecatedTypeIDs=new HashMap();
	HashMap deprecatedMessageTypeHandlers=new HashMap();
	
	StatusController statusController;
	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#init()
	 */
	public void init() {
		// The class is resolved by name through loadClass and cached in textMessageClass, so the
		// second put reuses it.
		typeIDs.put("n:TextIM/1.0/Msg",(textMessageClass == null)
			    ? (textMessageClass = loadClass("vsis.im.model.message.TextMessage"))
			    : textMessageClass);
		deprecatedTypeIDs.put("vsis.im.model.message.TextMessage",(textMessageClass == null)
			    ? (textMessageClass = loadClass("vsis.im.model.message.TextMessage"))
			    : textMessageClass);
	
		this.statusController=(StatusController)ServiceProviderManager.getInstance().getService("StatusController");
		
		MessageHandler handler=new MessageHandler(){
			public void handleMessage(Message message){
						// The service is fetched per message, so it only has to be registered by
						// the time the first text message arrives, not when init runs.
						TextMessageHandler handler=(TextMessageHandler)ServiceProviderManager.getInstance().getService("TextMessageHandler");
						handler.messageReceived(message);
			}
		};
		this.messageTypeHandlers.put("n:TextIM/1.0/Msg",handler);
		this.messageTypeHandlers.put("vsis.im.model.message.TextMessage",handler);	
	}

	/**
	 * Sends the same StatusPingMessage as StatusProtocol.pingBuddy, buddy first and local user
	 * second, using this class's sendMessage.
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
		// Protocol ID first, then class name: 'n:TextIM/1.0/Msg' and
		// 'vsis.im.model.message.TextMessage' both give a new instance; anything else, or a failed
		// instantiation, gives null.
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
		return (MessageHandler)this.messageTypeHandlers.get(typeID);
	}

	/**
	 * Send failures are logged and not rethrown, so callers get no sign of them.
	 */
	protected void sendMessage(Message message){
		try {
			log.info("sending Message '"+message+"' from buddy '"+message.getSender()+"' to receiver '"+message.getReceiver()+"'");
			
			((SendServiceProvider)ServiceProviderManager.getInstance().getService("SendService")).send(message);
		} catch (MessageNotSendException e) {
			log.error("Unable to send Pong-Message",e);
		}
	}
    static Class textIMProtocolClass;
    static Class textMessageClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
