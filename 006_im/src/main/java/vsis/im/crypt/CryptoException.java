/*
 * Extends RuntimeException, so code may throw it without a throws clause and callers need not
 * catch it; each constructor passes straight to the superclass.
 */
package vsis.im.crypt;

/**
 * Unchecked exception for errors in cryptographic operations.
 *
 */
public class CryptoException extends RuntimeException {

    public CryptoException(Exception e, String message) {
        super(message, e);
    }

    public CryptoException(Exception e) {
        super(e);
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException() {
    }

}
