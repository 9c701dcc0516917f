package vsis.im.model.message;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageListener;
import vsis.im.communication.ReceiveServiceProvider;
import vsis.im.model.Buddy;
import vsis.im.search.SearchController;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.view.GuiController;

/**
 * @see ServiceProvider
 * @see MessageListener Empfaengt alle Textnachrichten, zeigt alle Gui(s) an
 *      und leitet diese an entsprechende Buddy-Objekte weiter.
 * 
 * 
 */
public class TextMessageHandler implements ServiceProvider, MessageListener {
    /**
     * Service-Name.
     */
    public final static String SERVICE_NAME = "TextMessageHandler";

    /**
     * Referenz auf SearchController.
     */
    private SearchController sc;

    /**
     * Referenz auf GuiController.
     */
    private GuiController gc;
    
    private ModelPersistenceController persistcontrol;

    /**
     * @see vsis.im.ServiceProvider#init()
     */
    public void init() {
    }

    /**
     * @see vsis.im.ServiceProvider#start()
     */
    public void start() {
        this.sc = (SearchController) ServiceProviderManager.getInstance()
                .getService("searchService");
        this.gc = (GuiController) ServiceProviderManager.getInstance()
        										.getService("GuiController");
        this.persistcontrol = (ModelPersistenceController)
        										ServiceProviderManager.getInstance().
        										getService("PersistenceController");
        // No MessageListener registration: TextIMProtocol hands every text message to
        // messageReceived, and a registration would deliver each one twice.
    }

    /**
     * @see vsis.im.ServiceProvider#stop()
     */
    public void stop() {
    }

    /**
     * {@inheritDoc}
     * 
     * @see vsis.im.communication.MessageListener#messageReceived(vsis.im.model.message.Message)
     */
    public void messageReceived(Message message) {
        if (message instanceof TextMessage) {
            // Get the Buddy informations
            Buddy sender = message.getSender();
            // Add the Message to the Buddys MessageBuffer
            ((TextMessage) message).getSender().getTextMessageBuffer()
                    .addMessage((TextMessage) message);
            
            if(!persistcontrol.getBuddyList().containsBuddy(sender)){
	            if (sender.getName() == null)
	                sender.setName("Unknown Buddy");
	            
	            sender.setStatus(Buddy.ONLINE);
	            
	            gc.handleIncomingMessages(sender);
            }
            
        }
    }
}
