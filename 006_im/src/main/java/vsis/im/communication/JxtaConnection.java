package vsis.im.communication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.ixnerix.credential.AuthenticationCredential;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;
import net.ixnerix.membership.Authenticator;
import net.ixnerix.membership.MembershipService;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupFactory;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.ModuleImplAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;
import net.ixnerix.rendezvous.RendezVousService;
import net.ixnerix.rendezvous.RendezvousEvent;
import net.ixnerix.rendezvous.RendezvousListener;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.profileadvertisement.ProfileAdvertisementID;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;

/**
 * ConnectStub ist die Klasse für den Schwerpunkt
 * "Connect-Stub". Mit diesen Methoden können alle Netzwerk-Verbindungen realisiert werden.
 */
public class JxtaConnection implements ConnectionServiceProvider, RendezvousListener
{
	
	//damit eine Mitlgliedsverwaltung durchgeführt werden kann
    private PeerGroup netPeerGroup = null;
    //JxtaIMName:JxtaIMDescripti
    private PeerGroup peerGroup = null;
    /*
     * Dieses Objekt "PipeAdvertisement" wird dazu verwendet um Nachrichten zu versenden
     * bzw. um empfangene Nachrichten filtern bzw. validieren zu können. 
     * 
     * Everybody can send messages to the 'PipeAdvertisement' specified
     * in this instances of 'PipeAdvertisment'.
     * 
     * 'PipeAdvertisement' objects should never contain any Pipe information other less than the ID.
     * When you create this object, make sure to initialize 'Name', 'ID'
     * and then the 'IsReliable' flag 
     * in this order, because its just a cached IDs (information)!
     */
    private PipeAdvertisement pipeAdvertisement = null;
    /**
     * Zeigt an ob die Verbindung zum P2P-Netzwerk besteht.
     * 
     * <p>
     * 	Wird nur innerhalb der Methoden
     * 	"goOnline" bzw. "goOffline" gesetzt.
     * </p>
     */
    private boolean online = false;
    /**
     * Eindeutige Peer ID
     */
    private ID UUID = null;
    /**
     * These three are filled in goOnline from the joined group, stay null before start, and are
     * not cleared by goOffline.
     */
    private PipeService pipeService = null;
    private DiscoveryService discoveryService = null;
    private RendezVousService rendezvousService = null;

    /* ************************************************************************************************ */

    /**
     * der Controller der Business-Schicht
     */
    private ModelPersistenceController modelPersistenceController = null;

    /**
     * Looked up in start under "ConfiguratorService"; createGroup needs it for the group
     * advertisement path.
     */
    private ConfigurationService configurationService = null;

    /* ************************************************************************************************ */

    /**
     * der Logger
     */
    private Logger log = null;

    /* *********************************************************************************************** 
     * *********************************************************************************************** */

    /**
     * Geht online und bereitet alles für die Arbeit vor.
     */
    private void goOnline() throws CommunicationException
    {
        //to start JXTA
        this.online = false;

        // The order matters: createGroup reads from the net group, and the services below come
        // from the group created and joined here.
        try
        {
            this.setNetPeerGroup(PeerGroupFactory.newNetPeerGroup());
            this.log.debug("NetPeerGroup is joint!");
            // createGroup wraps its failures in RuntimeException, which passes this catch and
            // reaches the catch in start.
            this.setPeerGroup(this.createGroup());
            
            this.joinGroup(this.getPeerGroup());

            // The services come from the joined group, not from the net group.
            this.setPipeService(this.getPeerGroup().getPipeService());
            this.setDiscoveryService(this.getPeerGroup().getDiscoveryService());
            this.setRendezvousService(this.getPeerGroup().getRendezVousService());
            
            // The listener is added before the rendezvous is started, so events caused by that
            // start reach rendezvousEvent.
            this.getRendezvousService().addListener(this);
            // Only the exact value "true" turns this peer into a rendezvous; a missing property
            // counts as "false".
            if( System.getProperty("jxtaim.rdv.enabled", "false").equals("true")) {
                this.getRendezvousService().startRendezVous();
            }
            // The interval is 60 * 1000 = 60000 ms, that is one minute.
            this.getRendezvousService().setAutoStart(true, 60*1000);
            
            this.log.debug("Is Rendezvous: " + this.getRendezvousService().isRendezVous());
            this.log.debug("Is connected to Rendevous: " + this.getRendezvousService().isConnectedToRendezVous());
            
            // Set only after every step has succeeded, so any failure leaves online false and
            // goOffline does nothing.
            this.online = true;
        }
        catch (PeerGroupException pge)
        {
            this.log.error("Unable to join the PeerGroup", pge);
            throw new CommunicationException("Unable to join the PeerGroup", pge);
        }
    }

    /**
     * Und wieder offline.
     */
    private void goOffline()
    {
        // The listener is removed, the membership is resigned and both groups are stopped; the
        // service fields stay as they were.
        if (this.online)
        {
            this.getRendezvousService().removeListener(this);
            try
            {
                this.getPeerGroup().getMembershipService().resign();
            }
            catch (PeerGroupException pge)
            {
                this.log.error("Unable to resign from the PeerGroup", pge);
            }
            this.getPeerGroup().stopApp();
            this.getNetPeerGroup().stopApp();
            this.setPeerGroup(null);

            this.online = false;
        }
    }

    /* *********************************************************************************************** 
     * *********************************************************************************************** */

    /**
     * @return boolean
     */
    public boolean isOnline()
    {
        return this.online;
    }

    /* *********************************************************************************************** 
     * *********************************************************************************************** */

    /**
     * @return PeerGroup
     */
    public PeerGroup getPeerGroup()
    {
        return this.peerGroup;
    }

    /**
     * @param param PeerGroup
     */
    public void setPeerGroup(PeerGroup param)
    {
        this.peerGroup = param;
    }

    /**
     * Either entry is null before going online, and the second is null again after going offline.
     */
    public PeerGroup[] getKnownPeerGroups(){
        
        return new PeerGroup[]{
                this.netPeerGroup,
                this.peerGroup
        };
    }
    /* *********************************************************************************************** 
     * *********************************************************************************************** */

    /**
     * @return PipeAdvertisement
     */
    public PipeAdvertisement getPipeAdvertisement()
    {
        //not yet set
        if (this.pipeAdvertisement == null)
        {
            // Needs start to have run first, because the controller and the peer group are set
            // there.
            PipeAdvertisement userPipeAdv 
            	= this.getModelPersistenceController().getUser().getPipeAdvertisement();
            
            //was loaded from the file
            if (userPipeAdv != null)
	        {
	            this.log.debug("Get PipeAdvertisment from the Model");
	            // Cached from here on; a later change in the user model has no effect until
	            // setPipeAdvertisement is called.
	            this.pipeAdvertisement = userPipeAdv;
	        }
            
            //was not yet set
            else
            {
                //create new PipeAdvertisement
                this.pipeAdvertisement = 
                    (PipeAdvertisement) AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());

                //set the Information
                this.pipeAdvertisement.setPipeID(IDFactory.newPipeID(this
                        .getPeerGroup().getPeerGroupID()));
                // The ID is new on every creation, so it is stored in the user model to let the
                // model and later calls share it.
                this.pipeAdvertisement.setName(
                        this.getPeerGroup().getPeerName());
                
                //store it in the user model
                this.getModelPersistenceController().getUser()
                    .setPipeAdvertisement(this.pipeAdvertisement);
                
                this.log.debug("New PipeAdvertisment created");
            }
        }

        //returned the found or created PipeAdvertisement
        return this.pipeAdvertisement;
    }

    /**
     * @param pipeAdvertisement
     */
    public void setPipeAdvertisement(PipeAdvertisement pipeAdvertisement)
    {
        //Parameter in Attribut schreiben
        this.pipeAdvertisement = pipeAdvertisement;
    }

    /* *********************************************************************************************** 
     * *********************************************************************************************** */

    /**
     * Liest ein Advertisement aus einer XML-Datei.
     * 
     * @param paramPath
     *            String-->Derzeit werden Advertisements im String gelesen.--> (@todo ev. auf
     *            URI(URL) umstellen)
     * @return Advertisement
     * @throws IOException
     * @throws FileNotFoundException
     */
    public Advertisement importAdvertisement(String paramPath) throws IOException,
            FileNotFoundException
    {
        // A missing file raises FileNotFoundException to the caller.
        File file = new File(paramPath);
        FileInputStream in = null;
        Advertisement adv = null;
        in = new FileInputStream(file);
        try
        {
            //@todo: XML mettype suchen bzw. herausfinden von welchem mimetype die advertisment-file ist XML oder Plaintext
            //ich muss mir noch die beiden unterschiede zwischen xml/plain und text/xml anschauen 
            MimeMediaType mimetype = new MimeMediaType("text", "xml");
            // The content is always parsed as text/xml, whatever the file holds.
            adv = AdvertisementFactory.newAdvertisement(mimetype, in);
        }
        finally
        {
            in.close();
        }

        return adv;
    }

    /* *********************************************************************************************** 
     * *********************************************************************************************** */


    /**
     * Join this PeerGroup in order to become an active member (that is a Listener).
     * 
     * @param grp 'pg_JxtaIim'
     * @throws CommunicationException
     */
    private void joinGroup(PeerGroup grp) throws CommunicationException
    {
        //Zum Anfang müssen die Credentials leer sein, da diese erst gesetzt bzw.
        //validiert werden können
        StructuredDocument creds = null;

        try
        {
            //"create an AuthenticationCredential"
            AuthenticationCredential authCred = 
                new AuthenticationCredential(grp, null, creds);
            // The credential has no method and no document, so the group's default membership
            // method is requested.
            MembershipService membership = grp.getMembershipService();

            Authenticator auth = membership.apply(authCred);
            // Joining is only attempted once the authenticator reports itself ready.
            if (!auth.isReadyForJoin()) {
                // Thrown inside the try, so the catch below wraps it again and this exception
                // becomes the target of the outer one.
                throw new CommunicationException("Unable to join PeerGroup");
            }

            membership.join(auth);
            this.log.debug("PeerGroup joint");
        }
        catch (Exception e)
        {
            this.log.error(e);
            throw new CommunicationException("Unable to join PeerGroup", e);
        }
    }

    /* *******************************************************************************************
     * ******************************************************************************************* */

    /**
     * @return ID
     */
    public ID getUUID()
    {
        if (this.UUID == null)
        {
            // Created once on first use, and the same ID is returned afterwards.
            this.UUID = new ProfileAdvertisementID();
        }

        return this.UUID;
    }

    /* *********************************************************************************************** 
     * "Implementation Methods" für "ServiceProvider" [BEGIN]
     * *********************************************************************************************** */

    public void init()
    {
        //die Logger-Instanz festlegen
        this.log = Logger.getLogger(jxtaConnectionClass == null ?
                (jxtaConnectionClass = classForName(
                        "vsis.im.communication.JxtaConnection")) :
                jxtaConnectionClass);
    }

    /**
     * The services are found by literal keys; if either one was not registered, its field stays
     * null and going online fails.
     */
    public void start()
    {
        //den ConfigurationService bestimmen
        this.setConfigurationService(
                (ConfigurationService) ServiceProviderManager.getInstance().
                getService("ConfiguratorService"));

        //den EntityController richtig setzen
        this.setModelPersistenceController((ModelPersistenceController) ServiceProviderManager
                .getInstance().getService("PersistenceController"));

        //jetzt bin ich online
        try
        {
            // Any failure, including the RuntimeException from createGroup, is turned into an
            // unchecked exception that Main logs before it carries on.
            this.goOnline();
        }
        catch (Exception e)
        {
        	this.log.error(e);			
            // The original exception is only logged and is not attached to this one.
            throw new RuntimeException("Unable to go online");
        }
    }

    public void stop()
    {
        // nun offline gehen
        this.goOffline();
    }

    /* *********************************************************************************************** 
     * "Implementation Methods" für "ServiceProvider" [END]
     * *********************************************************************************************** */

    /* *********************************************************************************************** 
     * Setters, Getters und "andere abgespeckte Methoden"
     * *********************************************************************************************** */
    /**
     * @return net_PeerGroup
     */
    public PeerGroup getNetPeerGroup() {
        return this.netPeerGroup;
    }

    /**
     * @param netPeerGroup
     *            net_PeerGroup to set
     */
    public void setNetPeerGroup(PeerGroup netPeerGroup) {
        this.netPeerGroup = netPeerGroup;
    }
    
    public DiscoveryService getDiscoveryService() {
		return discoveryService;
	}

    public PipeService getPipeService() {
		return pipeService;
	}
    
    public void setDiscoveryService(DiscoveryService dRes) {
		discoveryService = dRes;
	}

    public void setPipeService(PipeService pRes) {
		pipeService = pRes;
	}

    /* *********************************************************************************************** 
     * *********************************************************************************************** */
    /**
     * @return PeerGroup
     */
    private PeerGroup createGroup()
    {
        PeerGroupAdvertisement adv = null;
        PeerGroup pg = null;

        this.log.debug("Creating a new group advertisement");
        try
        {
            ModuleImplAdvertisement implAdv = 
                this.getNetPeerGroup().getAllPurposePeerGroupImplAdvertisement();

            // The group's ID, name and description all come from this file, so peers that use the
            // same file create the same group.
            PeerGroupAdvertisement vsisAdv = 
                (PeerGroupAdvertisement) importAdvertisement(
                        getConfigurationService().getGroupAdvertismentPath());

            pg = this.getNetPeerGroup().newGroup(
                vsisAdv.getPeerGroupID(),
                implAdv,
                vsisAdv.getName(),
                vsisAdv.getDescription());

            adv = pg.getPeerGroupAdvertisement();

            adv.getPeerGroupID();
            
            //Damit man das Advertisement  der Gruppe schneller zum  publizieren 
            this.log.debug("Group '" + adv.getName() + "' is created.");

            this.getNetPeerGroup().getDiscoveryService().remotePublish(adv,
                    DiscoveryService.GROUP);
            this.getNetPeerGroup().getDiscoveryService().remotePublish(adv,
                                    DiscoveryService.GROUP);
            
            this.log.debug("Group '" + adv.getName() +
                    "' published successfully.");
        }
        catch (Exception e)
        {
            // Only the message is kept; the type and stack trace of the cause are lost.
            throw new RuntimeException (e.getMessage());
        }
        return pg;
    }

    /**
     * @return ModelPersistenceController
     */
    public ModelPersistenceController getModelPersistenceController()
    {
        return this.modelPersistenceController;
    }

    /**
     * @param ModelPersistenceController
     */
    public void setModelPersistenceController(ModelPersistenceController ModelPersistenceController)
    {
        this.modelPersistenceController = ModelPersistenceController;
    }

    public RendezVousService getRendezvousService() {
        return this.rendezvousService;
    }

    public void setRendezvousService(RendezVousService rendezVousService) {
        this.rendezvousService = rendezVousService;
    }
    /* (non-Javadoc)
     * @see net.ixnerix.rendezvous.RendezvousListener#rendezvousEvent(net.ixnerix.rendezvous.RendezvousEvent)
     */
    public void rendezvousEvent(RendezvousEvent event) {
        // event type 0: connected to a rendezvous peer, 4: disconnected from it
        if( event.getType() == RendezvousEvent.RDVCONNECT) {
            // Type 4 is reported this way only when no rendezvous connection is left; otherwise it
            // falls through to the generic message.
            this.log.debug("Connected to the Rendezvous-Peer: " + event.getPeer().toString());
        }
        else if( event.getType() == RendezvousEvent.RDVDISCONNECT &&
                ! this.getRendezvousService().isConnectedToRendezVous() ) {
            this.log.debug("Is not connected to any Rendezvous.");
        }
        else {
            this.log.debug("A RendezvousEvent received: " + event);
        }
        
        // The rendezvous service is set in goOnline before this listener is added, so it is not
        // null here.
        this.log.debug("RendezvousEvent: Is Rendezvous? -> " + this.getRendezvousService().isRendezVous());
        this.log.debug("RendezvousEvent: Is connected to Rendevous? -> " + this.getRendezvousService().isConnectedToRendezVous());
    }
    /**
     * @return Config-Service
     */
    public ConfigurationService getConfigurationService()
    {
        return this.configurationService;
    }

    /**
     * @param configurationService
     */
    public void setConfigurationService(ConfigurationService configurationService)
    {
        this.configurationService = configurationService;
    }

    /* *********************************************************************************************** 
     * Setters, Getters und "andere abgespeckte Methoden"
     * *********************************************************************************************** */

    /**
     * Class création.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
    /**
     * No initializer, so it keeps the class resolved on the first init.
     */
    static Class jxtaConnectionClass;

    /* *********************************************************************************************** 
     * *********************************************************************************************** */
}
