/*
 * Runs a receiving peer that logs every incoming text message. The constructor registers the
 * services by name and then starts them in dependency order: configuration, connection,
 * persistence with this peer's pipe advertisement and user, keys, protocol registry, search,
 * crypto and finally the receive service, which opens the input pipe. main builds the demo and
 * starts it as a thread whose run adds a listener for TextMessage. The pipe advertisement is
 * stored in ReceiverAdv.xml, the file SenderDemo reads to address this receiver, so both demos
 * must share a working directory.
 */
package vsis.im.communication.demo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Document;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.id.IDFactory;
import net.ixnerix.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.ConnectionServiceProvider;
import vsis.im.communication.JxtaConnection;
import vsis.im.communication.MessageListener;
import vsis.im.communication.ReceiveService;
import vsis.im.communication.ReceiveServiceProvider;
import vsis.im.crypt.CryptoController;
import vsis.im.crypt.JceService;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.model.message.TextMessage;
import vsis.im.protocols.ProtocolRegistry;
import vsis.im.search.SearchController;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;

public class ReceiverDemo extends Thread
{
	/**
	 * Relative path, resolved against the working directory; SenderDemo reads the same name.
	 */
	private final String RECEIVER_ADV_FILE = "ReceiverAdv.xml";

	private ConnectionServiceProvider jxtaCon = null;


	private static Logger log = Logger.getLogger(ReceiverDemo.class);

	/**
	 * Registered only under TextMessage.class, so each message it receives is a TextMessage and
	 * the cast holds.
	 */
	class TextMessageListener implements MessageListener
	{

		public void messageReceived(Message message)
		{
			TextMessage textMessage = (TextMessage)message;
			log.debug("A Message is receives at " + new Date() + " !");
			log.debug("    Date   : " + textMessage.getDate());
			log.debug("    Type   : " + textMessage.getType());
			log.debug("    Content: " + textMessage.getContent());			
		}
	}

	public ReceiverDemo()
	{
		ServiceProviderManager manager = ServiceProviderManager.getInstance();
		// Registration only creates the entries; each service is initialised and started
		// explicitly below.
		manager.registerService(new JxtaConnection(),"connectionService");
		manager.registerService(new ModelPersistenceController(),"PersistenceController");
		manager.registerService(new ReceiveService(), "ReceiveService");
		manager.registerService(new CryptoController(), "CryptoController");
		manager.registerService(new ConfigurationService(), ConfigurationService.SERVICE_NAME);
		manager.registerService(new JceService(), JceService.SERVICE_NAME);
		manager.registerService(new ProtocolRegistry(), ProtocolRegistry.SERVICE_NAME);
		manager.registerService(new SearchController(), SearchController.SERVICE_NAME);
		// The configuration writes the platform's config that going online reads.
		manager.getService(ConfigurationService.SERVICE_NAME).start();
		
		jxtaCon = (ConnectionServiceProvider) ServiceProviderManager.getInstance().getService("connectionService");
		// These properties are set before the connection's init and start, which bring the peer
		// online.
		System.setProperty("net.ixnerix.tls.principal", "Alice");
		System.setProperty("net.ixnerix.tls.password", "<tls-password>");
		jxtaCon.init();
		jxtaCon.start();
		log.debug("My UUID: " + ((JxtaConnection) jxtaCon).getUUID());
				
		ModelPersistenceController persistenceController = (ModelPersistenceController)ServiceProviderManager.getInstance().getService("PersistenceController");
		persistenceController.init();
		persistenceController.start();
		// The advertisement must be on the connection before the receive service starts, because
		// run creates the input pipe from it; createUser also reads the file written here.
		createReceiverPipeAdvertisment();
		// createUser returns null when importing the file fails, and that null is passed on to
		// setUser.
		persistenceController.setUser(createUser());
		// The key service loads or creates the keys of the user just set, for the crypto controller.
		manager.getService(JceService.SERVICE_NAME).init();
		manager.getService(JceService.SERVICE_NAME).start();
		// The crypto controller and the receive service take the protocols from the registry; an
		// incoming message names its sender by uuid, which the search service looks up.
		manager.getService(ProtocolRegistry.SERVICE_NAME).init();
		manager.getService(SearchController.SERVICE_NAME).init();
		
		CryptoController crypto = (CryptoController)ServiceProviderManager.getInstance().getService("CryptoController");
		crypto.init();
		crypto.start();
		
		ReceiveServiceProvider receiveService = (ReceiveServiceProvider)ServiceProviderManager.getInstance().getService("ReceiveService");
		receiveService.init();
		// From here the input pipe is open; text messages that arrive before run adds the listener
		// reach no listener.
		receiveService.start();		
	}

	/**
	 * Erstellt einen PipeAdvertisement, welcher die Identitaet
	 * des Empfaengers bezueglich der Jxta-Kommunziation 
	 * repraesentiert
	 *
	 */
	public void createReceiverPipeAdvertisment()
	{
		File receiverAdvFile = new File(RECEIVER_ADV_FILE);
		// The first run creates a new pipe id in the peer group and saves it; later runs reuse the
		// file, so the receiver keeps the same pipe id across restarts.
		if (!receiverAdvFile.exists())
		{
			PipeAdvertisement pipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(
					PipeAdvertisement.getAdvertisementType());
			pipeAdv.setPipeID(IDFactory.newPipeID(jxtaCon.getPeerGroup().getPeerGroupID()));
			pipeAdv.setName(jxtaCon.getPeerGroup().getPeerName());
			try
			{
				Document docu = pipeAdv.getDocument(new MimeMediaType("text", "xml"));
				FileOutputStream out = new FileOutputStream(RECEIVER_ADV_FILE);
				try
				{
					docu.sendToStream(out);
				}
				finally
				{
					out.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failure to build or write the document ends the process with status 1.
				System.exit(1);
			}
			// Set only after the file was written, so the file and the connection hold the same
			// advertisement.
			jxtaCon.setPipeAdvertisement(pipeAdv);
		}
		else
		{
			// We have already the Receiver Advertisement on Disk
			try
			{ 
				jxtaCon.setPipeAdvertisement(
						(PipeAdvertisement)jxtaCon.importAdvertisement(RECEIVER_ADV_FILE));
			}
			catch(Exception e)
			{
				log.error("ReceiverAdvertisment '" + receiverAdvFile.getPath() + "' nicht gefunden!");
				System.exit(1);
			}
		}
	}

	public void run()
	{
		// The constructor already started the connection; it is restarted only if it is no longer
		// online.
		if (!jxtaCon.isOnline())
			jxtaCon.start();
		
		ReceiveServiceProvider receiver = (ReceiveServiceProvider)ServiceProviderManager.getInstance().getService("ReceiveService");
		
		receiver.addMessageListener(new TextMessageListener(), TextMessage.class);
		log.debug("Waiting for Messages (Please start the sender, now.) ...");
	}

	public static void main(String[] args)
	{
		log.debug("Try to init MessageReceiverDemo...");

		ReceiverDemo receiverDemo = new ReceiverDemo();
		// Thread.start runs run on a new thread, after the constructor has finished all service
		// startup.
		receiverDemo.start();
	}
	private User createUser()
	{


		User user = new User();
		user.setName("Testuser");
		user.setNick("Testuser");
		try
		{
			// Re-imports the saved file, so the user's advertisement carries the same pipe id as
			// the receiver's input pipe.
			user.setPipeAdvertisement((PipeAdvertisement)jxtaCon.importAdvertisement(RECEIVER_ADV_FILE));
		}
		catch(Exception e)
		{
			log.error("Error while creating and setting the PipeAdvertisement at the user!");
			return null;
		}
		return user;
	}
}
