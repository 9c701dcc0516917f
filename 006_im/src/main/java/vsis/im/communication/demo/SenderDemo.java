/*
 * Sends one encrypted text message to the receiver whose pipe advertisement ReceiverDemo saved in
 * ReceiverAdv.xml. sendAMessage registers the services by name and starts them in dependency
 * order, builds the message with createSimpleMessage and passes it to SendService, which encrypts
 * it and resolves an output pipe from the receiver's advertisement. main exits the process once
 * sending returns.
 */
package vsis.im.communication.demo;

import java.io.File;
import java.io.IOException;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.CommunicationException;
import vsis.im.communication.ConnectionServiceProvider;
import vsis.im.communication.JxtaConnection;
import vsis.im.communication.SendService;
import vsis.im.communication.SendServiceProvider;
import vsis.im.crypt.CryptoController;
import vsis.im.crypt.JceService;
import vsis.im.model.Buddy;
import vsis.im.model.message.TextMessage;
import vsis.im.protocols.ProtocolRegistry;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;

public class SenderDemo
{
	private final String RECEIVER_ADV_FILE = "ReceiverAdv.xml";
	private final String MSG_CONTENT = "Die Kommunikationsgruppe ist coooool.. :-)";

	private static Logger log = Logger.getLogger(SenderDemo.class);

	/**
	 * Evaluated when the object is built, before sendAMessage registers the connection, so
	 * sendAMessage reassigns it; createSimpleMessage must run after that.
	 */
	private ConnectionServiceProvider jxtaCon = (ConnectionServiceProvider) ServiceProviderManager.getInstance()
			.getService("connectionService");

	private TextMessage createSimpleMessage()
	{
		// A new sender advertisement with no pipe id set; it goes both onto the connection and
		// into the sender buddy.
		PipeAdvertisement senderPipeAdv = (PipeAdvertisement) AdvertisementFactory
				.newAdvertisement(PipeAdvertisement.getAdvertisementType());
		jxtaCon.setPipeAdvertisement(senderPipeAdv);

		// Load the receiver pipe advertisement from file and set it
		PipeAdvertisement receiverPipeAdv = null;
		try
		{
			// The file must already exist from a ReceiverDemo run; an IOException ends the process
			// with status 1.
			receiverPipeAdv = (PipeAdvertisement) jxtaCon.importAdvertisement(RECEIVER_ADV_FILE);
		}
		catch (IOException e)
		{
			File receiverAdvFile = new File(RECEIVER_ADV_FILE);
			log.error("ReceiverAdvertisment '" + receiverAdvFile.getPath() + "' nicht gefunden!", e);
			System.exit(1);
		}

		Buddy senderBuddy = new Buddy();
		senderBuddy.setName("Alice");
		senderBuddy.setEmail("alice@mail.example");
		senderBuddy.setNick("DemoWriter");
		senderBuddy.setPipeAdvertisement(senderPipeAdv);

		Buddy receiverBuddy = new Buddy();
		receiverBuddy.setName("Bob");
		receiverBuddy.setEmail("bob@mail.example");
		receiverBuddy.setNick("IM-User");
		// SendService takes this advertisement's pipe id to find or create the output pipe.
		receiverBuddy.setPipeAdvertisement(receiverPipeAdv);

		TextMessage msg = new TextMessage();
		msg.setSender(senderBuddy);
		msg.setReceiver(receiverBuddy);
		msg.setContent(MSG_CONTENT);
		return msg;
	}

	public void sendAMessage()
	{

		ServiceProviderManager manager = ServiceProviderManager.getInstance();

		manager.registerService(new SendService(), "SendService");
		manager.registerService(new JxtaConnection(), "connectionService");
		manager.registerService(new CryptoController(), "CryptoController");
		manager.registerService(new ModelPersistenceController(), "PersistenceController");
		manager.registerService(new ConfigurationService(), ConfigurationService.SERVICE_NAME);
		manager.registerService(new JceService(), JceService.SERVICE_NAME);
		manager.registerService(new ProtocolRegistry(), ProtocolRegistry.SERVICE_NAME);
		// The configuration writes the platform's config that going online reads.
		manager.getService(ConfigurationService.SERVICE_NAME).start();
		
		jxtaCon = (ConnectionServiceProvider) ServiceProviderManager.getInstance().getService("connectionService");

		System.setProperty("net.ixnerix.tls.principal", "Carol");
		System.setProperty("net.ixnerix.tls.password", "<tls-password>");

		// The TLS properties above are set before the connection is initialised and started.
		jxtaCon.init();
		jxtaCon.start();

		ModelPersistenceController persistenceController = (ModelPersistenceController) ServiceProviderManager
				.getInstance().getService("PersistenceController");
		persistenceController.init();
		persistenceController.start();
		// The key service loads or creates the user's keys for the crypto controller.
		manager.getService(JceService.SERVICE_NAME).init();
		manager.getService(JceService.SERVICE_NAME).start();
		// The crypto controller's session manager takes its protocol from the registry.
		manager.getService(ProtocolRegistry.SERVICE_NAME).init();

		// Started after the key service and the protocol registry, which it uses.
		CryptoController crypto = (CryptoController) ServiceProviderManager.getInstance().getService("CryptoController");
		crypto.init();
		crypto.start();
		SendServiceProvider sendService = (SendServiceProvider) ServiceProviderManager.getInstance().getService(
				"SendService");
		sendService.init();
		sendService.start();

		// Built only after all services are running, because it sets an advertisement on the
		// started connection.
		TextMessage message = createSimpleMessage();
		
		try
		{
			// On the first send to a receiver no output pipe is cached yet, so SendService
			// requests one and sends on it once it is resolved.
			sendService.send(message);
		}
		catch (CommunicationException e)
		{
			throw new RuntimeException("Unable to send message");
		}
		// Also logged when no output pipe resolved within SendService's 5000 ms wait, since send
		// then returns without an exception.
		log.debug("Message send!");
	}

	public static void main(String[] args)
	{
		log.debug("Try to send a Message ...");
		SenderDemo sender = new SenderDemo();
		sender.sendAMessage();
		// Exits with status 0 once sending returns; a RuntimeException from sendAMessage leaves
		// main before this line.
		System.exit(0);
	}

}
