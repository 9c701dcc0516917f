package vsis.im.communication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.OutputPipeEvent;
import net.ixnerix.pipe.OutputPipeListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.crypt.CryptoController;
import vsis.im.model.message.Message;

/**
 * Diese Klasse wird benoetigt, um Nachrichten an andere Benutzer verschicken zu
 * koennen
 */
public class SendService implements SendServiceProvider, OutputPipeListener
{

	private ConnectionServiceProvider jxtaConnection;

	private CryptoController crypto = null;

	private Logger log = null;

	/**
	 * Maps a pipe ID URL to its OutputPipe. It is created in init(), which must run before send().
	 */
	private HashMap pipeCache = null;

	/**
	 * How long the first send to a pipe waits for the pipe to be resolved, in ms.
	 */
	private static final long PIPE_TIMEOUT = 5000;

	/**
	 * Senden einer beliebigen Nachricht
	 * 
	 * @param paramMessage
	 *                Zum Senden vorbereitete Nachricht
	 */
	public void send(Message paramMessage) throws MessageNotSendException
	{

		try
		{
			PipeService pipeService = jxtaConnection.getPeerGroup().getPipeService();
			// Encryption happens before the JXTA message is built. A null result ends send()
			// without sending anything and without an exception.
			paramMessage = crypto.encryptMessage(paramMessage);
			if (paramMessage == null)
				return;

			// Nachricht, die gesendet wird
			net.ixnerix.endpoint.Message message = new net.ixnerix.endpoint.Message();
			// The element names "Type" and "Content" must match the names ReceiveService reads.
			message.addMessageElement(new ByteArrayMessageElement("Type", null, paramMessage.getCommand().getBytes(),
					null));
			message.addMessageElement(new ByteArrayMessageElement("Content", null, paramMessage.toXML().getBytes(),
					null));

			PipeAdvertisement pipeAdv = paramMessage.getReceiver().getPipeAdvertisement();

			// Existiert bereits ein OutputPipe im Cache, wird dieser
			// wiederverwendet, sonst wird ein neuer erzeugt
			log.debug("searching in cache for pipe for pipeadvertisment with id: " + pipeAdv.getPipeID());

			// A cached pipe sends this message at once. Otherwise an output pipe is requested, and
			// the message is sent on it as soon as outputPipeEvent has cached it.
			OutputPipe cachedPipe;
			synchronized (this)
			{
				cachedPipe = (OutputPipe) getPipeCache().get(pipeAdv.getPipeID().getURL());
			}
			if (cachedPipe != null)
			{
				log.debug("Try to send Message");
				send(message, cachedPipe);
			}
			else
			{
				log.debug("Try to create Outputpipe to " + paramMessage.getReceiver().getNick());
				pipeService.createOutputPipe(pipeAdv, this);
				OutputPipe outputPipe = waitForOutputPipe(pipeAdv.getPipeID().getURL());
				if (outputPipe != null)
					send(message, outputPipe);
				else
					log.debug("No Outputpipe to " + paramMessage.getReceiver().getNick() + ", message not sent");
			}
		}

		catch (IOException e)
		{
			log.error(e);
			throw new MessageNotSendException("Receiver: " + paramMessage.getReceiver().getNick() + "//"
					+ e.getMessage(), e);
		}

	}

	/**
	 * On IOException the pipe is closed and evicted, so the next send() requests a new one. The
	 * exception is rethrown and wrapped as MessageNotSendException.
	 */
	private void send(net.ixnerix.endpoint.Message paramMsg, OutputPipe paramOutputPipe) throws IOException
	{
		try
		{
			paramOutputPipe.send(paramMsg);
			Logger.getLogger(SendService.class).debug("Message sent.");
		}

		// OutputPipe aus Cache entfernen, wenn eine IOException
		// auftritt und diesen schliessen
		catch (IOException e)
		{
			paramOutputPipe.close();
			synchronized (this)
			{
				getPipeCache().remove(paramOutputPipe.getAdvertisement().getPipeID().getURL());
			}
			Logger.getLogger(SendService.class).debug("OutputPipe removed from cache.");
			throw e;
		}

	}

	/**
	 * Waits up to PIPE_TIMEOUT ms until outputPipeEvent has cached the pipe for the given URL.
	 */
	private synchronized OutputPipe waitForOutputPipe(Object url)
	{
		long end = System.currentTimeMillis() + PIPE_TIMEOUT;
		while (getPipeCache().get(url) == null && System.currentTimeMillis() < end)
		{
			try
			{
				wait(Math.max(1, end - System.currentTimeMillis()));
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		return (OutputPipe) getPipeCache().get(url);
	}

	/**
	 * Initialisieren des Dienstes
	 */
	public void init()
	{
		pipeCache = new HashMap();
		log = Logger.getLogger(SendService.class);
	}

	/**
	 * Start des Dienstes
	 */
	public void start()
	{
		// Both services must already be registered under these names.
		crypto = (CryptoController) ServiceProviderManager.getInstance().getService("CryptoController");
		jxtaConnection = (ConnectionServiceProvider) ServiceProviderManager.getInstance().getService("connectionService");
	}

	/**
	 * Anhalten des Dienstes
	 */
	public void stop()
	{
		synchronized (this)
		{
			Iterator it = getPipeCache().values().iterator();
			while (it.hasNext())
				((OutputPipe) it.next()).close();
			getPipeCache().clear();
		}
	}

	public HashMap getPipeCache()
	{
		return pipeCache;
	}

	/**
	 * Fuegt den erzeugten OutputPipe dem Cache hinzu, damit dieser einfach
	 * wiederverwendet werden kann.
	 */
	public synchronized void outputPipeEvent(OutputPipeEvent event)
	{
		// The first pipe for a URL is kept. A later event for the same URL is ignored and its pipe
		// is not cached.
		if (getPipeCache().get(event.getOutputPipe().getAdvertisement().getPipeID().getURL()) == null)
		{
			log.debug("Add Outputpipe to Cache");
			getPipeCache().put(event.getOutputPipe().getAdvertisement().getPipeID().getURL(), event.getOutputPipe());
		}
		else
		{
			log.debug("Outputpipe already exists");
		}
		notifyAll();
	}
}
