/*
 * Keeps buddy status current through ping/pong messages. start looks up the buddy list and own
 * user, registers this object with the ReceiveService for ping and pong messages, reads both
 * timeouts from the configuration service and starts a StatusUpdater thread that pings buddies and
 * sets silent ones offline. An incoming pong applies the sender's reported status and restarts its
 * offline timer. An incoming ping is answered with a pong carrying the own status, at most once
 * per half refresh interval for each buddy uuid. start must run before messages arrive, since
 * updater and refreshTimeout are set there.
 */
package vsis.im.status;

import java.util.HashMap;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageListener;
import vsis.im.communication.MessageNotSendException;
import vsis.im.communication.ReceiveService;
import vsis.im.communication.SendServiceProvider;
import vsis.im.model.Buddy;
import vsis.im.model.BuddyList;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.model.message.StatusMessage;
import vsis.im.model.message.StatusPingMessage;
import vsis.im.model.message.StatusPongMessage;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;
import vsis.im.view.GuiController;

/**
 * <p/>
 * Description: Die Klasse ist zuständig für Status Ping/Pong Nachrichten und für
 * die Änderung des Buddystatus.
 */

public class StatusController implements MessageListener, ServiceProvider {
    final static Logger log = Logger.getLogger(StatusController.class);
    BuddyList buddyList;
    User meUser;
    StatusUpdater updater;

    GuiController guiController;

    /**
     * Maps a buddy uuid to a Long holding the time in milliseconds of the last pong sent to that
     * buddy; it throttles replies.
     */
    HashMap lastPongMap = new HashMap();
    long refreshTimeout;

    final static long OFFLINETIMEOUT = 10000;
    final static long REFRESH = 20000;
    final static String OFFLINE_TIMEOUT_PROPERTY = "OfflineTimeout";
    final static String REFRESH_PROPERTY = "Refresh";
    public final static String SERVICE_NAME = "StatusController";

    /**
     * Nothing to do here; lookups of other services happen in start.
     */
    public void init() {
    }

    /**
     * Die StatusController Klasse erfordert den Zugriff auf den
     * PersistenceControler, aber der button window muss vor anderen Komponenten
     * gestartet werden, deshalb ist die Initialisierung in der start-Methode,
     * die Start-Methode wird nach init durchgeführt.
     */
    public void start() {
        ModelPersistenceController persistenceController = (ModelPersistenceController)
                ServiceProviderManager.getInstance().getService("PersistenceController");
        buddyList = persistenceController.getBuddyList();
        meUser = persistenceController.getUser();

        ((ReceiveService) ServiceProviderManager.getInstance()
                .getService("ReceiveService")).addMessageListener
                (this, StatusPingMessage.class);

        ((ReceiveService)ServiceProviderManager.getInstance()
                .getService("ReceiveService")).addMessageListener
                (this, StatusPongMessage.class);

        ConfigurationService configurationService = (ConfigurationService)
                ServiceProviderManager.getInstance().getService("ConfiguratorService");
        // The configured value is a string; a non-numeric value makes Long.parseLong throw
        // NumberFormatException, and start aborts before the updater exists.
        refreshTimeout = Long.parseLong(configurationService.getStatusRefreshTimeout());

        updater = new StatusUpdater(buddyList, meUser,
                Long.parseLong(configurationService.getStatusRefreshTimeout()),
                Long.parseLong(configurationService.getStatusOfflineTimeout()));
        updater.start();
    }

    /**
     * Guards against stop being called when start never created the updater.
     */
    public void stop() {
        if (updater != null) {
            updater.stopUpdater();
        }
    }

    /**
     * returns the status of me
     */
    public int getMeStatus(Buddy sender) {
        ModelPersistenceController persistenceController = (ModelPersistenceController)
                ServiceProviderManager.getInstance().getService("PersistenceController");
        Buddy me = (Buddy) persistenceController.getUser();
        return (me.getStatus());
    }

    public void setBuddyStatus(Buddy sender, int status) {
        sender.setStatus(status);
    }

    /**
     * Diese Methode wird durch die Classe ReceiveService benutzt, um die
     * Nachricht zu übergeben.
     *
     * @param message: Eine Statusnachricht
     */
    public void messageReceived(Message message) {
        // Only ping and pong types are registered in start; any other message type passed here
        // would throw ClassCastException on this cast.
        StatusMessage statusMessage = (StatusMessage) message;

        if (statusMessage instanceof StatusPongMessage) {
            Buddy sender = statusMessage.getSender();
            int status = ((StatusPongMessage) statusMessage).getStatus();
            sender.setStatus(status);
            log.debug("PongMessage received from: " + sender.getNick());
            // Restarting the timer keeps a buddy that answers from being set offline by the
            // pending BuddyTimerTask.
            updater.rescheduleOfflineTimeout(sender);
        } else if (statusMessage instanceof StatusPingMessage) {
            ModelPersistenceController persistenceController = (ModelPersistenceController)
                    ServiceProviderManager.getInstance().getService("PersistenceController");
            Buddy me = (Buddy) persistenceController.getUser();

            Buddy pongReceiver = null;
            pongReceiver = statusMessage.getSender();

            log.debug("PingMessage received from: " + pongReceiver.getNick());

            // Example with a refresh timeout of 20000: the first ping from a buddy finds -1, so it
            // is answered. A ping 4000 ms after that reply is dropped because 4000 is not above
            // 10000, while one 12000 ms after it is answered.
            long sendTime = System.currentTimeMillis();
            // answer at most one ping per half refresh interval and buddy
            if (sendTime - this.getLastPongSend(pongReceiver) > this.getRefreshTimeout() / 2) {
                // The time is stored before sending, so a failed send still blocks replies to that
                // buddy for the rest of the window.
                this.setLastPongSend(pongReceiver, sendTime);
                Message message2 = new StatusPongMessage
                        (pongReceiver, me);
                ((StatusPongMessage) message2).setStatus(me.getStatus());

                try {
                    ((SendServiceProvider) ServiceProviderManager.getInstance().
                            getService("SendService")).send(message2);
                } catch (MessageNotSendException e) {
                    // The failure is only logged; the next ping outside the window gets a new
                    // attempt.
                    log.error("Unable to send Pong-Message", e);
                }
            } else
                log.debug(
                        "message pong dropped to avoid heavy ping/pong load: " +
                        "dropped for receiver " + pongReceiver);
        }
    }

    public void setLastPongSend(Buddy pongReceiver, long sendTime) {
        // Keyed by uuid, so separate Buddy objects with the same uuid share one throttle entry.
        lastPongMap.put(pongReceiver.getUuid(), new Long(sendTime));
    }

    public long getLastPongSend(Buddy pongReceiver) {
        Long lastSent = (Long) lastPongMap.get(pongReceiver.getUuid());
        if (lastSent == null) {
            // -1 stands for "never sent", which makes the difference in messageReceived large
            // enough to answer.
            return -1;
        } else {
            return lastSent.longValue();
        }
    }

    public long getRefreshTimeout() {
        return refreshTimeout;
    }
}
