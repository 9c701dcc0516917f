/*
 * Receives messages on this peer's input pipe and routes each one to a protocol handler and to
 * registered listeners. start looks up the connection, crypto and protocol-registry services by
 * name, fills two tables mapping every current and deprecated message type id to its handler and
 * protocol, and then calls run, which opens the input pipe with this object as its listener.
 * pipeMsgEvent reads the "Type" and "Content" elements of each pipe message, rebuilds the model
 * message, decrypts it and hands it first to listeners, then to the handler. init must run before
 * start, because every method logs through the logger it creates.
 */
package vsis.im.communication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.crypt.CryptoController;
import vsis.im.protocols.IMProtocol;
import vsis.im.protocols.MessageHandler;
import vsis.im.protocols.ProtocolRegistry;

/**
 * Diese Klasse stellt den Empfangsdienst bereit. Der Empfang funktioniert
 * asynchron, da er auf Ereignisse wartet und auf diese reagiert.
 */
public class ReceiveService implements PipeMsgListener , ReceiveServiceProvider
{

	private ConnectionServiceProvider connection = null;
	private CryptoController cryptoController = null;
	private Logger log = null;
	private InputPipe pipeIn = null;
	
	/**
	 * Maps a type id to its MessageHandler, and the next field maps it to its IMProtocol; both are
	 * filled only in start and read on pipe events without locking.
	 */
	HashMap typeHandlerTable = new HashMap();
	HashMap typeProtocolTable = new HashMap();
	
	/**
	 * Maps a message Class to a Vector of MessageListener; the key Message.class receives every
	 * dispatched message.
	 */
	private HashMap listeners = new HashMap();
	
	public void init()
	{
		log = Logger.getLogger(ReceiveService.class);
	}
	
	/**
	 * ist bereit zu lauschen
	 */
	public void start()
	{
		// Both services are fetched by name here, so they must be registered beforehand; run needs
		// the connection.
		setConnection( (ConnectionServiceProvider)ServiceProviderManager.getInstance().getService( "connectionService" ) );
		setCryptoController((CryptoController)ServiceProviderManager.getInstance().getService("CryptoController"));
				
		ProtocolRegistry reg = (ProtocolRegistry)ServiceProviderManager.getInstance().getService("ProtocolRegistry");

		Iterator i = reg.getProtocolNames().iterator();
		while (i.hasNext())
		{
			String protocolName = (String)i.next();
			IMProtocol protocol = reg.getProtocol(protocolName);

			// Deprecated ids are routed like current ones; if two protocols declare the same id,
			// put keeps the one iterated last.
			Collection deprecatedTypeIDs = protocol.getMessageDeprecatedTypeIDs();
			Collection typeIDs = protocol.getMessageTypeIDs();
			Iterator j = typeIDs.iterator();
			Iterator k = deprecatedTypeIDs.iterator();
			while (j.hasNext())
			{
				String typeId = (String)j.next();
				typeHandlerTable.put(typeId, protocol.getMessageHandler(typeId)); 
				typeProtocolTable.put(typeId, protocol);
			}
			while (k.hasNext())
			{
				String typeId = (String)k.next();
				typeHandlerTable.put(typeId, protocol.getMessageHandler(typeId)); 
				typeProtocolTable.put(typeId, protocol);
			}
		}
		// Once run returns, the input pipe is open and pipeMsgEvent can fire on other threads.
		run();
	}
	
	/**
	 * ist nicht mehr bereit zu lauschen
	 */
	public void stop()
	{
		
	}
	
	/**
	 * Funktion, die beim Lesen einer Pipe-Nachricht aufgerufen wird.
	 */
	public void pipeMsgEvent(PipeMsgEvent theEvent)
	{
		log.debug("Incoming MessageEvent");
		try
		{
			Message msg = null;
			msg = theEvent.getMessage();
			if (msg == null)
				return;

			// The value is the command string the sender wrote into the "Type" element.
			String MessageType = getElement(msg, "Type");
			
			log.debug("\t\tMessageType: '" + MessageType + "'   out of " + typeProtocolTable);
			
			// A type not registered by any protocol goes to the listeners registered for the message
			// class of that name; with none it is dropped after a warning.
			if (!typeProtocolTable.containsKey(MessageType))
			{
				Iterator i;
				synchronized (this)
				{
					// The keys are copied under the lock, so listeners added or removed
					// concurrently don't disturb this loop; e.g. type
					// "vsis.im.model.message.TextMessage" matches the key TextMessage.class by its
					// full name.
					i = new Vector(listeners.keySet()).iterator();
				}
				while (i.hasNext())
				{
					Class messageClass = (Class)i.next();
					if (messageClass.getName().equals(MessageType))
					{
						// Needs a public no-argument constructor; any failure here ends up in the
						// catch below.
						vsis.im.model.message.Message m = (vsis.im.model.message.Message)messageClass.newInstance();
						// This path neither decrypts the message nor calls a handler.
						m.fromXML(getElement(msg, "Content"));
						log.info("dispatching message: '" + m + "' to its listeners");
						notifyListeners(m);
						return;
					}
				}
				log.warn("\t\tDropping unknown message type: " + MessageType);
				return;
			}
			
			IMProtocol protocol = (IMProtocol)typeProtocolTable.get(MessageType);
			
			// The protocol's prototype is filled in place by fromXML below.
			vsis.im.model.message.Message m = protocol.getMessagePrototyp(MessageType);

			String MessageContent = getElement(msg, "Content");
			
			m.fromXML(MessageContent);
						
			log.debug("\t\tIncomding From Sender: " + m.getSender().getNick());

			// The decrypted result replaces m, so listeners and the handler never see the
			// encrypted form.
			m = getCryptoController().decryptMessage(m);

			MessageHandler handler = (MessageHandler)typeHandlerTable.get(MessageType);
			
			log.info("dispatching message: '" + m + "' to handler '" + handler);
			
			// Listeners run before the handler; an exception from a listener skips the handler,
			// because the outer catch takes it.
			notifyListeners(m);
			handler.handleMessage(m);
		}
		catch (Exception e)
		{
			// A failure ends handling of this one message only; later pipe events are still
			// delivered.
			log.error("Unable to handle incoming message", e);
		}
	}

	/**
	 * erzeugt die Eingabe-Pipe, auf der eingehende
	 * Nachrichten empfangen werden
	 */
	public void run()
	{
		try
		{

			log.debug("Creating input pipe...");
			// Uses the connection's pipe advertisement, so it must be set before start; passing
			// this makes pipeMsgEvent the receive callback.
			pipeIn = getConnection().getPipeService().createInputPipe(connection.getPipeAdvertisement(), this);

			if (pipeIn == null)
			{
				log.error("cannot open InputPipe");
				// A null pipe ends the process, while an IOException instead surfaces from start
				// as a RuntimeException.
				System.exit(-1);
			}
			log.debug("Waiting for msgs on input pipe");

		}
		catch (IOException e)
		{
			log.error("cannot open InputPipe");
			throw new RuntimeException("cannot open InputPipe");
		}
	}

	/**
	 * Diese Methode liest den Inhalt eines Elements aus einer Jxta-Message. 
	 */   
	private String getElement(Message msg, String paramTag) throws IOException
	{
        String type = null;

        // The element is looked up with a null namespace; the whole stream is read and decoded
        // with the platform default charset.
        InputStream inputStream = msg.getMessageElement(null, paramTag).getStream();
        if (inputStream != null)
        {
            type = new String(inputStream.readAllBytes());
        }
							 
		return type;
    }

	public synchronized void addMessageListener(MessageListener messageListener, Class messageType)
	{
		// A null type is rejected; adding the same listener twice puts it in the Vector twice, so
		// it is notified twice.
		if (messageType == null)
		{
			log.error("messageTyp should not null");
			throw new IllegalArgumentException("messageTyp should not null");
		}
		if (listeners.containsKey(messageType))
		{
			((Vector)listeners.get(messageType)).add(messageListener);
		}
		else
		{
			Vector col = new Vector();
			col.add(messageListener);
			listeners.put(messageType, col);
		}
	}

	public synchronized void removeMessageListener(MessageListener messageListener, Class messageType) 
	{
		if (messageType == null)
		{
			log.error("messageTyp should not null");
			throw new IllegalArgumentException("messageTyp should not null");
		}
		// Vector.remove drops only the first occurrence, and an emptied Vector stays in the map.
		if (listeners.containsKey(messageType))
		{
			((Vector)listeners.get(messageType)).remove(messageListener);
		}
	}
	
	private void notifyListeners(vsis.im.model.message.Message message)
	{
		// The lookup uses the exact runtime class, so listeners for a superclass are not reached
		// except through the Message.class key below; a message whose class is Message itself
		// reaches those listeners twice.
		Vector col = (Vector)listeners.get(message.getClass());
		if (col != null)
		{
			for (int i=0; i < col.size(); ++i)
				((MessageListener)col.get(i)).messageReceived(message);
		}
		
		// notify all for all messages
		col = (Vector)listeners.get(vsis.im.model.message.Message.class);
		if (col != null)
		{
			for (int i=0; i < col.size(); ++i)
				((MessageListener)col.get(i)).messageReceived(message);
		}

	}

	
	
	public ConnectionServiceProvider getConnection()
	{
		return connection;
	}

	public void setConnection(ConnectionServiceProvider connection)
	{
		this.connection = connection;
	}

	public CryptoController getCryptoController()
	{
		return cryptoController;
	}

	public void setCryptoController(CryptoController crytoController)
	{
		this.cryptoController = crytoController;
	}

}
