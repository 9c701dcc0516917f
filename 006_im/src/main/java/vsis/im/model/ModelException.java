package vsis.im.model;

/**
 * Exception die in BuddyList, Client, etc. geworfen werden kann.
 */
public class ModelException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public ModelException() {
    }

    /**
     * @param msg
     *            Die Fehlermeldung.
     */
    public ModelException(String msg) {
        super(msg);
    }
}
