/*
 * Keeps the local user's profile published. start registers the profile instantiator, gets the
 * DiscoveryService through the connection service, gets the user from the persistence controller
 * and subscribes to that user's changes. Each call to userProfileChanged builds a fresh
 * ProfileAdvertisement from the user and publishes it locally and remotely. init has to run before
 * start or any publish call, because it creates the logger that the other methods use.
 */
package vsis.im.profileadvertisement;

import java.io.IOException;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.AdvertisementFactory;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.ConnectionServiceProvider;
import vsis.im.model.User;
import vsis.im.model.UserListener;
import vsis.im.search.SearchException;
import vsis.im.storage.ModelPersistenceController;

/**
 * The ProfilePublishingContoller automatically inserts the changed user data
 * into the Discovery.
 */

public class ProfilePublishingController implements ServiceProvider, UserListener {

    /**
     * The name of this service.
     */
    public static final String SERVICE_NAME = "profilePublishingService";

    /**
     * 60 * 60 * 24 * 7 = 604800 seconds, one week.
     */
    public static final long PROFILE_ADVERTISEMENT_LIFETIME_SECONDS = 60 * 60 * 24 * 7;

    /**
     * Stays null when the connection service lookup throws; publishProfileAdvertisement then logs
     * and returns false.
     */
    private DiscoveryService ds;

    private ProfileAdvertisement lastPublishesAdvertisement = null;

    private User user = null;

    private Logger log = null;

    public ProfilePublishingController() {

    }

    /**
     * Publishes a ProfileAdvertisement.
     * 
     * @param pa
     */
    public boolean publishProfileAdvertisement(ProfileAdvertisement pa) {
        if (ds == null) {
            log.error("DiscoveryService not available, ProfileAdvertisment not published.");
            return false;
        }
        try {
            // The timestamp is set at publish time, so each new publication sorts before earlier
            // ones under compareTo.
            pa.setTimestamp("" + System.currentTimeMillis());
            // lifetime in milliseconds plus a few seconds of slack
            ds.publish(pa, DiscoveryService.ADV, PROFILE_ADVERTISEMENT_LIFETIME_SECONDS * 1000 + 5000,
               PROFILE_ADVERTISEMENT_LIFETIME_SECONDS * 1000 + 5000);
            ds.remotePublish(pa, DiscoveryService.ADV, PROFILE_ADVERTISEMENT_LIFETIME_SECONDS * 1000 + 5000);
            log.debug("Publishing ProfileAdvertisment for user '" + pa.getNickName() + "'");
            return true;
        } catch (IOException e) {
            log.error("Error while publishing ProfileAdvertisment.", e);
            return false;
        }
    }

    /**
     * Method is automatically called, if the User created by the
     * ModelPersistenceController is changed. Errors are logged.
     */
    public void userProfileChanged() {
        try {
            log.debug("    -> User data changed! ");
            // A failed publish becomes a SearchException, so both failure paths end in the same
            // log call.
            ProfileAdvertisement adv = ProfileAdvertisementFactory.getInstance(user);
            if (!publishProfileAdvertisement(adv)) {
                throw new SearchException("The Advertisment for user '" + user.getNick()
                                          + "' could not be auto-published!");
            }
        } catch (SearchException e) {
            log.error("Error while auto-updating the Profile.", e);
        }
    }

    public void init() {
        this.log = Logger.getLogger(ProfilePublishingController.class);
    }

    public void start() {

        AdvertisementFactory.registerAdvertisementInstance(ProfileAdvertisement
           .getAdvertisementType(), new ProfileAdvertisementFactory());

        try {
            /*
             * Retrieve the DiscoveryService
             */
            ds = ((ConnectionServiceProvider) ServiceProviderManager.getInstance().getService(
               "connectionService")).getPeerGroup().getDiscoveryService();
        } catch (RuntimeException e) {
            // no connection
            log.error("Error while retrieving the DiscoveryService.", e);
        }

        /*
         * Get the user
         */
        user = ((ModelPersistenceController) ServiceProviderManager.getInstance().getService(
           "PersistenceController")).getUser();
        // Subscribes before the first publish so later changes to the user trigger
        // userProfileChanged.
        user.addUserListener(this);
        // A user without a nick is not published at start; publication waits for the first change
        // notification.
        if (user.getNick() != null) {
            userProfileChanged();
        }
    }

    public void stop() {

    }
}
