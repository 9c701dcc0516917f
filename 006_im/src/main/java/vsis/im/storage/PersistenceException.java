package vsis.im.storage;

/**
 * Signals an error in persisting objects.
 */
public class PersistenceException extends RuntimeException {

    /**
     * Unchecked, so callers of store, load and get need not declare it.
     */
    public PersistenceException(Throwable t) {
        super(t);
    }
}
