/*
 * Builds the application's services by hand, adds them to a StartupSequence, and then makes two
 * passes over that sequence. The first pass calls init on each service and registers it with the
 * ServiceProviderManager under the key the sequence reports for it. The second pass calls start on
 * each service. Because every service is registered before any of them starts, a service can look
 * up the others from within its start method. A failure in one service is logged and the loop goes
 * on with the next one.
 */
package vsis.im.model.test;

import java.util.Iterator;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.StartupSequence;
import vsis.im.communication.JxtaConnection;
import vsis.im.sound.SoundController;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;
import vsis.im.view.StartWindow;
import vsis.im.view.GuiController;

/**
 * Test to see if the services are started properly.
 */
public class Test {

    private static Logger log = Logger.getLogger(Test.class);

    public static void main(String[] args) {

        // services
        ModelPersistenceController persistenceController = new ModelPersistenceController();
        GuiController guiController = new GuiController();
        SoundController sc = new SoundController();

        StartupSequence serviceStartupSequence = new StartupSequence();

        // build startup sequence; the GUI takes its fonts from the configuration, closes the
        // start window and gives a first user the uuid of the connection, as in conf/ServiceList
        serviceStartupSequence.addService(new ConfigurationService());
        serviceStartupSequence.addService(persistenceController);
        serviceStartupSequence.addService(new StartWindow());
        serviceStartupSequence.addService(sc);
        serviceStartupSequence.addService(new JxtaConnection());
        serviceStartupSequence.addService(guiController);

        // initialize
        for (Iterator iterator = serviceStartupSequence.getServices().iterator(); iterator.hasNext();) {
            ServiceProvider serviceProvider = (ServiceProvider) iterator.next();
            log.debug("init service: " + serviceProvider.getClass().getName() + " ... ");
            try {
                serviceProvider.init();

                // The registry key comes from the sequence rather than from the service, and other
                // code looks the object up later under that same key.
                String serviceKey = serviceStartupSequence.getServiceKey(serviceProvider);
                log.debug("binding under key: " + serviceKey + "; service: " + serviceProvider);
                ServiceProviderManager.getInstance().registerService(serviceProvider, serviceKey);

                log.debug("done.");
            } catch (Exception e) {
                log.error("failed.", e);
            }
        }

        // start all services
        for (Iterator iterator = serviceStartupSequence.getServices().iterator(); iterator.hasNext();) {
            ServiceProvider serviceProvider = (ServiceProvider) iterator.next();
            log.debug("start service: " + serviceProvider.getClass().getName() + " ... ");
            try {
                serviceProvider.start();
                log.debug("done.");
            } catch (Exception e) {
                log.error("failed.");
            }
        }

    }
}
