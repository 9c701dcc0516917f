package vsis.im.crypt;

/**
 * This Exception will be thrown if an error occurs during
 * Session Key negotiation.<br>
 * Currently the source of the Exception will not be passed to the caller.
 */
public class SessionKeyException extends CryptoException {
    
    /** Creates a new instance of SessionKeyException */
    public SessionKeyException(String message) {
        super(message);
    }
    
    /** Creates a new instance of SessionKeyException */
    public SessionKeyException() {
    }
}
