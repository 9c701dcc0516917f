/*
 * Holds the key shared with one buddy together with a session id derived from that key. The
 * constructor asks the JceService, fetched from the ServiceProviderManager, to compute the id, so
 * that service must be registered before any session is created. equalsSessionId compares an id
 * reported by a peer with the local one by string equality.
 */
package vsis.im.crypt;

import java.security.Key;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;

/**
 * A class that controls low level details of a encrypted communication
 *
 */
public class CryptoSession {

    private Key sessionKey = null;
    private Buddy buddy = null;
    private String sessionId;
    private static transient Logger log = Logger.getLogger(CryptoSession.class);

    public CryptoSession(Buddy buddy, Key sessionKey) throws SessionKeyException {
        JceService jce = (JceService) ServiceProviderManager.getInstance().getService("JceService");

        init(buddy, sessionKey, jce.calculateSessionIdFromKey(sessionKey));
    }

    private void init(Buddy buddy, Key sessionKey, String sessionId) {
        this.buddy = buddy;
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
    }

    public Buddy getBuddy() {
        return buddy;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Key getSessionKey() {
        return sessionKey;
    }

    public boolean equalsSessionId(String remoteSessionId) {
        return getSessionId().equals(remoteSessionId);
    }
}
