package vsis.im.crypt;

/**
 * This Exception is thrown whenever an attempt is made to
 * negotiate a Session Key and the other side does not respond
 * within the given Timeout on the acknowledge if the Session was
 * created.
 */
public class SessionAcknowledgeTimedOutException extends CryptoException {
    
    /** Creates a new instance of SessionAcknowledgeTimedOutException */
    public SessionAcknowledgeTimedOutException(String message) {
        super(message);
    }
    
    /** Creates a new instance of SessionAcknowledgeTimedOutException */
    public SessionAcknowledgeTimedOutException() {
    }
}
