package vsis.im.crypt;

/**
 * This Exception is thrown whenever an attempt is made to
 * negotiate a Session Key and the other side responds that
 * it does not want to establish a Session.
 */
public class SessionNotSupportedException extends CryptoException {

    /** Creates a new instance of SessionNotSupportedException */
    public SessionNotSupportedException(String message) {
        super(message);
    }

    /** Creates a new instance of SessionNotSupportedException */
    public SessionNotSupportedException() {
    }
}
