/*
 * Test variant of StatusController that adds a fixed online test buddy to the buddy list, listens
 * for that buddy's status changes and starts a StatusUpdater. Unlike the parent's start, this one
 * neither registers with the ReceiveService nor sets refreshTimeout.
 */
package vsis.im.status;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.BuddyListener;
import vsis.im.model.ModelException;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;
import vsis.im.view.GuiController;

/**
 * <p>Diese Klasse dient zumTesten der Statusupdate. Wenn kein Ping nach
 * <code>OFFLINETIMEOUT</code> kommt, dann wird der Status des Buddies auf offline
 * gesetzt.
 */

public class StatusControllerTester extends StatusController
        implements BuddyListener {
    /**
     * Stays null until init runs, so init must precede start and any status change.
     */
    Logger log = null;

    /**
     * oldStatus is not used; the same debug line is written for every status change of the test
     * buddy.
     */
    public void statusChanged(Buddy buddy, int oldStatus) {
        log.debug("Keine Antwort auf Ping => Status wird auf offline gesetzt");

    }

    public void profileChanged(Buddy buddy) {
    }

    public void start() {
        log.debug("Test startet");

        ModelPersistenceController persistenceController = (ModelPersistenceController)
                ServiceProviderManager.getInstance().getService("PersistenceController");
        buddyList = persistenceController.getBuddyList();

        //Einen Buddy zumTesten hinzufuegen
        Buddy b = new Buddy();
        b.setName("Willi");
        b.setNick("Willibald");
        b.setStatus(Buddy.ONLINE);
        b.setUuid("1111100000");
        try {
            buddyList.addBuddy(b);
        } catch (ModelException me) {
          // A rejected add is shown in the GUI, and start goes on, still attaching the listener
          // and starting the updater.
          GuiController.showException(me);
        }

        meUser = persistenceController.getUser();
        b.addBuddyListener(this);

        ConfigurationService configurationService = (ConfigurationService)
                ServiceProviderManager.getInstance().getService("ConfiguratorService");
        updater = new StatusUpdater(buddyList, meUser,
                Long.parseLong(configurationService.getStatusRefreshTimeout()),
                Long.parseLong(configurationService.getStatusOfflineTimeout()));
        updater.start();
    }

    public void init() {
        super.init();
        log = Logger.getLogger(StatusControllerTester.class);
    }
}
