package vsis.im.status;

import java.awt.EventQueue;
import java.util.TimerTask;

import vsis.im.model.Buddy;

/**
 * <p/>
 * Diese Klasse benutzt, um die Buddies nach einer bestimmten Zeit offline zu
 * setzen, wobei die Zeit davon abhängt, ob es mindesten ein pong-Paket nach
 * einer bestimmten Zeit erhalten hat.
 */
public class BuddyTimerTask extends TimerTask {
    private Buddy buddy;

    public BuddyTimerTask(Buddy buddy) {
        super();
        this.buddy = buddy;
    }

    /**
     * Runs on the Timer thread, so the status change is handed to the AWT event thread. Status 0
     * is the offline status.
     */
    public void run() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                buddy.setStatus(Buddy.OFFLINE);
            }
        });
    }
}
