package vsis.im.crypt;

/**
 * This Exception will be thrown if an attempt to find a
 * SessionKey for the Delete/Disconnect a Session fails.
 */
public class NoSuchSessionException extends CryptoException {
    
    /** Creates a new instance of NoSuchSessionException */
    public NoSuchSessionException(Exception root, String message) {
        super(root, message);
    }
    
    /** Creates a new instance of NoSuchSessionException */
    public NoSuchSessionException(Exception root) {
        super(root);
    }

    /** Creates a new instance of NoSuchSessionException */
    public NoSuchSessionException(String message) {
        super(message);
    }
    
    /** Creates a new instance of NoSuchSessionException */
    public NoSuchSessionException() {
    }
}
