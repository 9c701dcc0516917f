package vsis.im.crypt;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.BuddyListener;
import vsis.im.model.User;
import vsis.im.protocols.ProtocolRegistry;
import vsis.im.protocols.SessionProtocol;
import vsis.im.storage.ModelPersistenceController;

/**
 * The Session Manager is used to create and delete a CryptoSession.<br>
 * For this issue it uses the SessionProtocol.<br>
 * In the case of an exception thrown from the Protocol (realized 
 * by using JXTA) The SessionManager will forward it to the Caller.<br>
 * The SessionManager implements the Singleton Pattern and can be called through
 *       the getInstance Method.<br>
 * 
 */
public class SessionManager implements BuddyListener {
    
    private static SessionManager sessionManager;

    public static final int ACKNOWLEDGE_TIMEOUT = 30000;
    
    private Hashtable sessions = null;
    private Hashtable cachedSessions = null;
    private Hashtable buddySynchronizers = null;
    private ModelPersistenceController persistenceService = null;
    private JceService jce = null;
    private boolean firstSession = true;
    
    private static Logger log = Logger.getLogger(SessionManager.class);
    
    private SessionProtocol protocol;
    
    /**
     * Singleton-Constructor.<br>
     * Use SessionManager.getInstance() instead.
     */
    protected SessionManager() {
        sessions = new Hashtable();
        cachedSessions = new Hashtable();
        buddySynchronizers = new Hashtable();
    }
    
    /**
     * Used from outside to get the instance of the SessionManager.
     * The SessionManager has to be initialized.
     *
     * @return the SessionManager-instance. 
     */
    public static synchronized SessionManager getInstance() {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
        }
        return sessionManager;
    }
    
    /**
     * Method the SessionManager will use to initialize its attributes.<br>
     */
    public void init() {
        // Get the ServiceProviderManager and using it to load the 
        // needed services for the SessionManager
        ServiceProviderManager providerManager = ServiceProviderManager.getInstance();
        
        String protocolName = "n:CryptSession/1.0";
        protocol = (SessionProtocol)((ProtocolRegistry)
                providerManager.getService(
                "ProtocolRegistry")).getProtocol(protocolName);
        persistenceService = (ModelPersistenceController) 
                providerManager.getService("PersistenceController");
        jce = (JceService) 
                providerManager.getService(JceService.SERVICE_NAME);
    }

    /**
     * Method used to check if a Session already exists and is valid.
     * 
     * @param requester The receiver of this CryptoSession
     *
     * @return true if a CryptoSession with the given Buddy is
     *          already available
     */
    public boolean isSessionExisting(Buddy requester) {
        return sessions.containsKey(requester.getUuid());
    }
    
    /** Used to get a Session that already exists for this Buddy
     * If no CyrptoSession is existing for the given Buddy requester
     * <code>null</code> will be returned
     *
     * @param requester The Buddy identifying this CryptoSession
     * @return a CryptoSession identified by requester.<br>
     *          will return null if no CryptoSession is cached for
     *          this requester. 
     */
    public CryptoSession getExistingSession(Buddy requester) {
        Object o = sessions.get(requester.getUuid());
        if (o != null) {
            return (CryptoSession)o;
        }
        return null;
    }
    
    /** Used to get a Session that already exists for this Buddy
     * If no CryptoSession is existing for the given Buddy requester
     * <code>null</code> will be returned
     *
     * @param requester The Buddy identifying this CryptoSession
     * @return a CryptoSession identified by requester.<br>
     *          will return null if no CryptoSession is cached for
     *          this requester. 
     */
    public CryptoSession getExistingOrCachedSession(Buddy requester) {
        Object o = sessions.get(requester.getUuid());
        if (o != null) {
            return (CryptoSession)o;
        }
        
        o = cachedSessions.get(requester.getUuid());
        
        if(o != null) {
            storeSession((CryptoSession)o);
            return (CryptoSession)o;
        }
        
        return null;
    }
    
    /** Used to get a Session that already exists for this Buddy if there is one.<br>
     * If the CryptoSession doesn't exist a new CryptoSession will be created and the
     * synchronizeSessionKey-Method will be called to synchronize with the endpoint.
     *
     * @param buddy The Buddy identifying this CryptoSession
     *
     * @return a CryptoSession identified by buddy.
     */
    public CryptoSession getSession(Buddy buddy) 
        throws SessionAcknowledgeTimedOutException, SessionNotSupportedException, 
               SessionKeyException, HashCheckFailedException {
        
        // When there is already a session for the given buddy we use it
        CryptoSession cs = getExistingSession(buddy);
        if(cs != null) {
            return cs;
        } else {
            // ... else we start a negotiation with the other endpoint to
            // synchronize the session.
            return synchronizeSessionKey(buddy);
        }
    }
    
    /** Synchronize the SessionKey between this side and the other endpoint.
     * 
     * @param buddy The receiver of this CryptoSession
     * @return the CryptoSession if synchronization was successful.
     * @throws SessionKeyException
     *
     */
    public CryptoSession synchronizeSessionKey(Buddy buddy)
    throws SessionAcknowledgeTimedOutException, SessionNotSupportedException, 
    SessionKeyException, SessionKeyException, HashCheckFailedException 
    {
        log.debug("   -> Create CryptoSession for buddy: "+ buddy.getNick());
            
        CryptoSession cSession;
        SecretKey key;
        User user;
        SessionResponseMessage response;
        Object bs; // BuddySynchronizer
        
        // Getting the Users SessionKey
        user = persistenceService.getUser();
        
        // Generating and storing the sessions SessionKey
        // into a CryptoSession object
        key = jce.generateSessionKey();
        cSession = new CryptoSession(buddy, key);
        
        response = null;
        try {
            // Sending a SessionRequestMessage with the new
            // generated Session to the other Endpoint
            response = protocol.negotiateCryptoSession(
                    user,
                    cSession,
                    SessionManager.ACKNOWLEDGE_TIMEOUT
            );
        } catch(InterruptedException e) {
            throw new SessionKeyException("thread interrupted");
        }
        
        // Check the Response from the other side
        // If response = null a timeout occurs
        if(response == null) {
            throw new SessionAcknowledgeTimedOutException(
                    "Session negotiation timed out: SessionID: '"
                    +cSession.getSessionId() + "'"
            );
        }
        
        // One synchronizer object per buddy guards storing of its session
        synchronized(buddySynchronizers) {
            bs = buddySynchronizers.get(buddy.getUuid());
            if (bs == null) {
                bs = new Object();
                buddySynchronizers.put(buddy.getUuid(), bs);
                log.debug("   -> BuddySync. not in the Hashtable create ones: "+bs);
            }
        }
        synchronized(bs) {
            if(response.isSessionRefused()) {
                throw new SessionNotSupportedException("Endpoint refused Session negotiation");
            }
            storeSession(cSession);
        }
        return cSession;
    }
    
    /**
     * Methode zum Speichern einer Session.
     * @param session die zu speichernde Session
     */
    private synchronized void storeSession(CryptoSession session) {
        log.debug("STORING SESSION FOR USER "+ session.getBuddy().getNick());
        CryptoSession s = getExistingSession(session.getBuddy());
        if(s != null) {
            removeSession(session.getBuddy());
        }
        
        cachedSessions.remove(session.getBuddy().getUuid());
        
        session.getBuddy().removeBuddyListener(this);
        session.getBuddy().addBuddyListener(this);
        sessions.put(session.getBuddy().getUuid(), session);
        
        User user = persistenceService.getUser();
        if(firstSession) {
            user.addBuddyListener(new BuddyListener() {
                public void statusChanged(Buddy buddy, int oldStatus){
                    // status 0: the user went offline
                    if(buddy.getStatus() == Buddy.OFFLINE) {
                        Enumeration enumeration = sessions.keys();
                        while(enumeration.hasMoreElements()) {
                            Object o = enumeration.nextElement();
                            
                            CryptoSession cs = (CryptoSession)sessions.get(o);
                            if(cs != null) {
                                invalidateSession(cs.getBuddy());
                            }
                        }
                    }
                }
                
                public void profileChanged(Buddy buddy){
                    // noop
                }
            });
            firstSession = false;
        }
    }
    
    /**
     * Invalidiert eine Session. Das heißt, dass diese nicht mehr zum senden 
     * von Nachrichten verwendet werden darf, aber sie noch für die Rückantwort
     * des Buddy auf die in der Session verschickte Nachricht vorhanden sein muss.
     */
    protected void invalidateSession(Buddy buddy) {
        Object o = sessions.get(buddy.getUuid());
        if(o != null) {
            log.debug("REMOVING SESSION FOR USER "+ buddy.getNick());
            buddy.removeBuddyListener(this);
            sessions.remove(buddy.getUuid());
            cachedSessions.put(buddy.getUuid(), (CryptoSession)o);
        }
    }
    
    /**
     * Entfernt eine Session komplett. Diese ist damit sowohl zum senden als 
     * auch empfangen ungültig, da sie nicht mehr existiert.
     */
    protected void removeSession(Buddy buddy) {
        Object o = sessions.get(buddy.getUuid());
        if(o != null) {
            log.debug("REMOVING SESSION FOR USER "+ buddy.getNick());
            buddy.removeBuddyListener(this);
            sessions.remove(buddy.getUuid());
            cachedSessions.remove(buddy.getUuid());
        }
    }
    
    public void statusChanged(Buddy buddy, int oldStatus){
        // status 0: the buddy went offline
        if(buddy.getStatus() == Buddy.OFFLINE) {
            removeSession(buddy);
        }
    }
    
    public void profileChanged(Buddy buddy){
    }
    /** 
     * Methode für die AckMessage, um ggf. eine Session zusammen mit einer Nachricht 
     * zu speichern.
     */
    public CryptoSession negotiateSession(Buddy requester, SecretKey sessionKey) {
        CryptoSession newSession = new CryptoSession(requester, sessionKey);
        
        // FIXME: if encryped's are enabled
        //-----------------------------------------------------------
        boolean receiveEncryptedEnabled = true;
        //-----------------------------------------------------------
        if(!receiveEncryptedEnabled) {
            newSession = null;
            return null;
        }
        else {
            storeSession(newSession);
        }
        
        return newSession;
    }
}
