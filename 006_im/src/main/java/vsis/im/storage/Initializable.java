package vsis.im.storage;

/**
 * If a serialized object should be initialized after it has been restored
 * via deserialization, then it must implement the Initializable interface.
 * 
 * The {@link vsis.im.storage.PersistenceController} will call the init()
 * method of any Initializable object.
 *
 */
public interface Initializable {
    
    /**
     * Initialize this object.
     * This method is called by the {@link vsis.im.storage.PersistenceController}
     * after the object has been loaded using deserialization.
     */
    public void init();
}
