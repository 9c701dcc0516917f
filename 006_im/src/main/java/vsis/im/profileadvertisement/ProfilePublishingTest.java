/*
 * Starts the whole application through Main.main, then builds a sample Buddy with fixed profile
 * data and a fixed UUID. It converts that buddy into a ProfileAdvertisement and publishes it
 * through the service registered under ProfilePublishingController.SERVICE_NAME. Errors are
 * logged, not rethrown.
 */
package vsis.im.profileadvertisement;

import org.apache.log4j.Logger;

import vsis.im.Main;
import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;

/**
 * this test application
 */

public class ProfilePublishingTest {

    /**
     * The sample buddy is kept in this public static field so other code can reach it once main
     * has run.
     */
    public static Buddy BUDDY;

    private static Logger log = Logger.getLogger(ProfilePublishingTest.class);

    /**
     * ...may connect to JXTA network
     * 
     * @param args
     */
    public static void main(String[] args) {

        try {
            // start the application and its services
            Main.main(new String[0]);

            Buddy b = new Buddy();
            b.setEmail("someone@mailhost.example");
            b.setName("Erika Beispiel");
            b.setNick("Tester");
            b.setProfileTimestamp(System.currentTimeMillis());
            BUDDY = b;
            log.debug("Der Buddy wurde best\u00fcckt");

            // BUDDY refers to the same object, so it gets this uuid too even though it was
            // assigned earlier.
            b.setUuid("63bbb1fe-f1ee-45ed-9f95-b9df922d3202");

            try {
                ProfileAdvertisement a = ProfileAdvertisementFactory.getInstance(b);
                ((ProfilePublishingController) ServiceProviderManager.getInstance().getService(
                   ProfilePublishingController.SERVICE_NAME)).publishProfileAdvertisement(a);
                log.debug("Das Advertisement wurde publiziert");
            } catch (Exception e) {
                log.error("Error while publishing the Advertisement.", e);
            }
        } catch (Exception e) {
            log.error("Error while starting JIM.", e);
        }
    }
}
