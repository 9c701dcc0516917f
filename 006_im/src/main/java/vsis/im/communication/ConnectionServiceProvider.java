package vsis.im.communication;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import vsis.im.ServiceProvider;

/**
 * Main registers the implementation under SERVICE_NAME, so other services look it up with
 * "connectionService".
 */
public interface ConnectionServiceProvider extends ServiceProvider {

    /**
     * Service name.
     */
    public static String SERVICE_NAME = "connectionService";
    
    /**
     * Get the current group. The current group is either the default group,
     * that is the JxtaNet, or 'JxtaIM' group
     */
    PeerGroup getPeerGroup();
    
    /**
     * In JxtaConnection the first call creates one if the user model has none, and stores it
     * there.
     */
    PipeAdvertisement getPipeAdvertisement();
    

    /**
     * Diese Methode gibt bekannt, ob der Benutzer der IM-Anwendung online ist oder nicht.
     * 
     * @return boolean
     */
    public boolean isOnline();
    
    public void setPipeAdvertisement(PipeAdvertisement pipeAdvertisement);
    
    /**
     * @param paramPath
     *            String--> the path of the Advertisement-file which has to be imported
     * @return Advertisement --> The advertisement which is stored in the file
     * @throws IOException
     * @throws FileNotFoundException
     */
    public Advertisement importAdvertisement(String paramPath) throws IOException,
            FileNotFoundException;

	/**
	 * These are null until the service has gone online.
	 */
	PipeService getPipeService();
    DiscoveryService getDiscoveryService();

}
