/*
 * Subclass of the unchecked CryptoException, so any handler for CryptoException, such as the
 * delayed-send thread's, also catches it; its constructors pass straight through.
 */
package vsis.im.crypt;

/**
 * Thrown when a hash check fails.
 *
 */
public class HashCheckFailedException extends CryptoException {

    public HashCheckFailedException(Exception e, String message) {
        super(e, message);
    }

    public HashCheckFailedException(Exception e) {
        super(e);
    }

    public HashCheckFailedException(String message) {
        super(message);
    }

    public HashCheckFailedException() {
    }

}
