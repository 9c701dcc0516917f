package bririRia.gui;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread of a GUIFrame that refreshes every registered Updatable each UPDATE_INTERVAL ms, and
 * drops an Updatable as soon as its noMoreUpdate() returns true.
 */
public class GUIUpdater extends Thread {

    private final static transient Logger LOG = Logger.getLogger(GUIUpdater.class.getName());
    /**
     * Milliseconds between two refreshes.
     */
    public static final int UPDATE_INTERVAL = 2000;
    private final LinkedList<Updatable> updatables = new LinkedList<>();

    public GUIUpdater() {
        super("GUIUpdater");
        setDaemon(true);
    }

    public void addUpdatable(Updatable updatable) {
        synchronized (updatables) {
            updatables.add(updatable);
        }
    }

    @Override
    public void run() {
        while (true) {
            LinkedList<Updatable> toUpdate;
            synchronized (updatables) {
                Iterator<Updatable> it = updatables.iterator();
                while (it.hasNext()) {
                    if (it.next().noMoreUpdate()) {
                        it.remove();
                    }
                }
                toUpdate = new LinkedList<>(updatables);
            }
            // update() runs outside the lock, so an Updatable may register another one (as the
            // job panel does when it opens a BackupJobViewer).
            for (Updatable updatable : toUpdate) {
                try {
                    updatable.update();
                } catch (RuntimeException ex) {
                    LOG.log(Level.SEVERE, "Update of " + updatable + " failed", ex);
                }
            }
            try {
                Thread.sleep(UPDATE_INTERVAL);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
