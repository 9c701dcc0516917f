/*
 * Runs a key-exchange handshake for crypto sessions between two users. The requesting side calls
 * negotiateCryptoSession, which parks a WorkQueue under the session ID, sends a
 * SessionRequestMessage and waits until the response handler feeds the matching
 * SessionResponseMessage into that queue or the timeout passes. On the receiving side the request
 * handler asks SessionManager to negotiate and answers with an accepting or refusing response.
 * Type IDs and handlers are registered under a protocol-style ID and under the message class name,
 * so both naming forms resolve.
 */
package vsis.im.protocols;

import java.util.Collection;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageNotSendException;
import vsis.im.communication.SendServiceProvider;
import vsis.im.crypt.CryptoSession;
import vsis.im.crypt.SessionManager;
import vsis.im.crypt.SessionRequestMessage;
import vsis.im.crypt.SessionResponseMessage;
import vsis.im.model.User;
import vsis.im.model.message.KeyMessage;
import vsis.im.model.message.Message;
import vsis.im.util.WorkQueue;

public class SessionProtocol implements IMProtocol {

	static final Logger log = Logger.getLogger(
		    (SessionProtocol.sessionProtocolClass == null)
		    ? (SessionProtocol.sessionProtocolClass = loadClass("vsis.im.protocols.SessionProtocol"))
		    : SessionProtocol.sessionProtocolClass);

	public final static String PROTOCOL_NAME="n:CryptSession/1.0";
	public final static int STATUS_MAX=7;
	
	/**
	 * Protocol-style type ID to message class; deprecatedTypeIDs holds the same classes keyed by
	 * class name.
	 */
	HashMap typeIDs=new HashMap();
	HashMap messageTypeHandlers=new HashMap();
	
	HashMap deprecatedTypeIDs=new HashMap();
	HashMap deprecatedMessageTypeHandlers=new HashMap();
	
	/**
	 * Session ID to the WorkQueue of a thread waiting in negotiateCryptoSession; every access
	 * holds this object's monitor.
	 */
	HashMap currentSessionWorker=new HashMap();
	
	/* (non-Javadoc)
	 * @see vsis.im.protocols.IMProtocol#init()
	 */
	public void init() {
		typeIDs.put("n:CryptSession/1.0/Response",(sessionResponseMessageClass == null)
			    ? (sessionResponseMessageClass = loadClass("vsis.im.crypt.SessionResponseMessage"))
			    : sessionResponseMessageClass);
		deprecatedTypeIDs.put(SessionResponseMessage.class.getName(),(sessionResponseMessageClass == null)
			    ? (sessionResponseMessageClass = loadClass("vsis.im.crypt.SessionResponseMessage"))
			    : sessionResponseMessageClass);

		typeIDs.put("n:CryptSession/1.0/Request",(sessionRequestMessageClass == null)
			    ? (sessionRequestMessageClass = loadClass("vsis.im.crypt.SessionRequestMessage"))
			    : sessionRequestMessageClass);
		deprecatedTypeIDs.put(SessionRequestMessage.class.getName(),(sessionRequestMessageClass == null)
			    ? (sessionRequestMessageClass = loadClass("vsis.im.crypt.SessionRequestMessage"))
			    : sessionRequestMessageClass);

		
		MessageHandler handler=new MessageHandler(){
			public void handleMessage(Message message){
				SessionResponseMessage msg=(SessionResponseMessage)message;
				
				
				
				WorkQueue queue;
				// Only the lookup runs under the monitor; addWork happens outside it, so feeding
				// the waiting thread's queue does not hold this protocol's lock.
				synchronized(SessionProtocol.this){
					queue=(WorkQueue)SessionProtocol.this.currentSessionWorker.get(msg.getSessionId());
				}
				// No queue means nobody is waiting for this session ID, for example because
				// negotiateCryptoSession already timed out and deregistered, so the response is
				// discarded.
				if(queue==null){
					SessionProtocol.log.error("SessionResponseMessage without registered worker: '"+msg+"' --> dropping message!");
				}else{
					queue.addWork(msg);
				}
			}
		};
		this.messageTypeHandlers.put("n:CryptSession/1.0/Response",handler);
		this.messageTypeHandlers.put(SessionResponseMessage.class.getName(),handler);	

		handler=new MessageHandler(){
			public void handleMessage(Message message){
				SessionRequestMessage msg=(SessionRequestMessage)message;
				SessionResponseMessage rmsg=null;
				
				// If negotiateSession returns null, the reply is a refusal response with code 2
				// and a reason text, under the session ID the requester waits on.
				CryptoSession session=SessionManager.getInstance().negotiateSession(msg.getSender(),msg.getSessionKey());
				if(session==null){
					rmsg=new SessionResponseMessage(new CryptoSession(msg.getSender(),msg.getSessionKey()).getSessionId(),
							(short)2,"User has not enabled encryption of messages");
				}else{
					rmsg=new SessionResponseMessage(session.getSessionId());
				}
				// The reply goes back to the requester: its sender is the request's receiver and
				// its receiver the request's sender.
				rmsg.setSender(message.getReceiver());
				rmsg.setReceiver(message.getSender());
				SessionProtocol.this.sendMessage(rmsg);
			}
		};
		this.messageTypeHandlers.put("n:CryptSession/1.0/Request",handler);
		this.messageTypeHandlers.put(SessionRequestMessage.class.getName(),handler);	
		
	}

	/**
	 * @param me
	 * @param session
	 */
	public SessionResponseMessage negotiateCryptoSession(User me, CryptoSession session, long ack_timeout) throws InterruptedException {
		WorkQueue queue = new WorkQueue();
		
		// The request carries the session's key, cast to SecretKey, to the buddy the session
		// belongs to.
		KeyMessage keyMessage=new SessionRequestMessage((SecretKey) session.getSessionKey());
		keyMessage.setSender(me);
		keyMessage.setReceiver(session.getBuddy());
		log.debug("   -> SessionId: "+session.getSessionId());
		
		// The queue is registered before sending so that a response arriving immediately already
		// finds it.
		this.registerSessionQueue(session.getSessionId(),queue);
		try{
			this.sendMessage(keyMessage);
			// Waits on the queue with ack_timeout passed to WorkQueue.getWork; whatever that
			// returns is cast and handed back unchanged.
			SessionResponseMessage response=(SessionResponseMessage)queue.getWork(ack_timeout);
			return response;
		}finally{
			// Deregistering in finally, also after an interrupt or a failed cast, sends any later
			// response for this session into the response handler's drop branch.
			this.deregisterSessionQueue(session.getSessionId());
		}
	}

	
	
	private synchronized void registerSessionQueue(String sessionId,WorkQueue queue) {
		this.currentSessionWorker.put(sessionId, queue);
		
	}

	private synchronized void deregisterSessionQueue(String sessionId) {
		this.currentSessionWorker.remove(sessionId);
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
		// Protocol-style IDs are tried first, then class names; 'n:CryptSession/1.0/Request' and
		// 'vsis.im.crypt.SessionRequestMessage' both yield a new SessionRequestMessage from its
		// no-argument constructor, while unknown IDs and instantiation errors give null.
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
		// Only messageTypeHandlers is consulted; it holds both key forms, so either ID returns the
		// same handler, and an unknown ID returns null.
		return (MessageHandler)this.messageTypeHandlers.get(typeID);
	}

	/**
	 * The SendService is looked up on every call; a MessageNotSendException is logged and not
	 * passed on, so callers cannot tell a failed send apart.
	 */
	protected void sendMessage(Message message){
		try {
			log.info("sending Message '"+message+"' from buddy '"+message.getSender()+"' to receiver '"+message.getReceiver()+"'");
			
			((SendServiceProvider)ServiceProviderManager.getInstance().getService("SendService")).send(message);
		} catch (MessageNotSendException e) {
			log.error("Unable to send Pong-Message",e);
		}
	}
    static Class sessionProtocolClass;
    static Class sessionResponseMessageClass;
    static Class sessionRequestMessageClass;

    /**
     * Resolves a class by name for the cached Class fields above, converting
     * ClassNotFoundException to NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
