package vsis.im.status;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.BuddyList;
import vsis.im.model.User;
import vsis.im.model.message.StatusPingMessage;
import vsis.im.protocols.ProtocolRegistry;
import vsis.im.protocols.StatusProtocol;
import vsis.im.view.GuiController;

/**
 * <p>Bei dieser Klasse wird ein Thread als aktiver Updater
 * gestartet und allen Kontakten regelmäßig StatusPingMessages
 * geschickt (Gesetzte Refreshzeit). Für jede Ping Message wird
 * dann ein Timeout eingestellt (gesetzte Offlinezeit), nach
 * dem das Buddy auf Offline gesetzt wird (durch einen TimerTask). Falls zwischendurch
 * eine Pongmessage eintrifft, wird der Task aufgeräumt bzw. neu gesetzt.
 */

public class StatusUpdater extends Thread {
    private BuddyList buddyList;
    private long timeout;
    private long refresh;
    private Timer timer;
    private HashMap buddyTasks;
    private GuiController guiController;
    private volatile boolean stopped;
    private User meUser;

    private Logger log = Logger.getLogger(StatusUpdater.class);

    StatusProtocol protocol;

    public StatusUpdater(BuddyList buddyList, User meUser,
                         long refresh, long timeout) {
        // Both this thread and the Timer are daemons, so neither keeps the JVM alive at exit.
        setDaemon(true);
        this.buddyList = buddyList;
        this.timeout = timeout;
        this.refresh = refresh;
        this.timer = new Timer(true);
        this.meUser = meUser;
        this.buddyTasks = new HashMap();

        ProtocolRegistry cfg = (ProtocolRegistry) ServiceProviderManager.getInstance()
                .getService("ProtocolRegistry");
        // The protocol is looked up by this id. The cast fails if the registered protocol is not a
        // StatusProtocol.
        this.protocol = (StatusProtocol) cfg.getProtocol
                ("n:STATUS/1.0");
    }

    public void run() {
        // Sleeps before pinging, so the first pings go out one refresh interval after start. A
        // stop takes effect only after the current sleep ends. Exceptions are caught so the loop
        // keeps running.
        while (!stopped) {
            try {
                Thread.sleep(refresh);
                sendStatusPings();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stopUpdater() {
        // Cancels all pending offline tasks, so no already scheduled offline change fires after
        // stopping.
        stopped = true;
        Iterator i = buddyTasks.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            ((BuddyTimerTask) entry.getValue()).cancel();
        }
        timer.cancel();
    }

    /**
     * Is called when a pong is received to reschedule an offline timeout
     * @param buddy The buddy that sent the pong
     */
    public void rescheduleOfflineTimeout(Buddy buddy) {
        scheduleOfflineTimeOut(buddy);
    }

    private void sendStatusPings() {
        Enumeration buddies = buddyList.getBuddies();
        while (buddies.hasMoreElements()) {
            Buddy buddy = (Buddy) buddies.nextElement();
            new StatusPingMessage(buddy, meUser);
            protocol.pingBuddy(meUser, buddy);
            scheduleInitialTimeOut(buddy);
        }
    }

    private synchronized void scheduleInitialTimeOut(Buddy buddy) {
        if (!buddyTasks.containsKey(buddy)) {
            scheduleOfflineTimeOut(buddy);
        }
    }

    private synchronized void scheduleOfflineTimeOut(Buddy buddy) {
        if (stopped) {
            return;
        }
        // Keyed by the Buddy object, unlike the UUID key in StatusController. Cancelling the old
        // task means only the latest pong's deadline counts.
        if (buddyTasks.containsKey(buddy)) {
            BuddyTimerTask task =
                    (BuddyTimerTask) buddyTasks.get(buddy);
            task.cancel();
        }
        // A cancelled TimerTask cannot be scheduled again, so every pong gets a new task.
        BuddyTimerTask task = new BuddyTimerTask(buddy);
        buddyTasks.put(buddy, task);
        // Example: with a timeout of 10000 and a pong at time t, the buddy goes offline at t+10000
        // unless another pong arrives first.
        timer.schedule(task, new Date(System.currentTimeMillis() + timeout));
    }
}
