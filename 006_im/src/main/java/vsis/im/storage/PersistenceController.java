package vsis.im.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vsis.im.ServiceProvider;

/**
 * For preventing data lost after system crashes or while closing the 
 * instant messaging system, the state of important objects must be 
 * persistent. 
 */
public class PersistenceController implements ServiceProvider {
    
    public static final String SERVICE_NAME ="PersistenceController";
    
    /**
     * Default until init runs. Init may replace it with the jxtaim.home system property.
     */
    String jxtaimHome = System.getProperty("user.home");
    
    /**
     * creates the .jxtaim directory
     */
    public void init() {
        // jxtaim.home takes precedence over user.home. The .jxtaim directory must exist before
        // store can open files in it.
        jxtaimHome = System.getProperty("jxtaim.home",System.getProperty("user.home"));
        File file = new File (jxtaimHome + "/.jxtaim");
        if ( ! file.exists() ) {
            // mkdir creates only the last directory, so jxtaimHome itself must already exist.
            file.mkdir();
        }
    }

    public void start() {
        // Any cached objects are dropped and are reloaded from their files on the next get.
        memoryStore = new HashMap();
    }
    
    public void stop() {
       // All cached entries are written back before the map is dropped. Get and store need start
       // to run again after this.
       saveAll();
       memoryStore = null;
    }
    
    /**
     * The memoryStore holds all loaded and stored objects in memory;
     * they are written to the harddisk when the controller is stopped.
     */
    private HashMap memoryStore = new HashMap();

    /**
     * Stores the object in a file named after the key and keeps it in memory.
     * @param key the key of the object
     * @param document the object to store
     * @throws PersistenceException Signals a persistence error.
     */
    public void store(String key,java.io.Serializable document) throws PersistenceException {
        try {
            // Each key has its own file under .jxtaim, rewritten in full on every store. The
            // object is cached only after the write succeeds. An IOException leaves the cache
            // unchanged and is rethrown unchecked.
            ObjectOutputStream writer = new ObjectOutputStream(new FileOutputStream(jxtaimHome + "/.jxtaim/" + key ));
            try {
                writer.writeObject(document);
            } finally {
                writer.close();
            }
            memoryStore.put(key,document);
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Read a Java Serializable object from a file. If the object does
     * not exist null is returned. If in the serialized object implements the 
     * {@link vsis.im.storage.Initializable} interface, the <code>init</code> method 
     * of the interface should be called to set up the object completely.
     */
    protected Serializable load(String key) throws PersistenceException {
        
        try {
            File file = new File(jxtaimHome + "/.jxtaim/" + key);
            // A missing file gives null rather than an error.
            if ( ! file.exists() ) {
                return null;
            }
            
            FileInputStream in = new FileInputStream(file);
            Serializable object;
            try {
                object = (Serializable)new ObjectInputStream(in).readObject();
            } finally {
                in.close();
            }
            
            // init runs after the stream is closed and before the object is returned and cached.
            if ( object instanceof Initializable) {
                ((Initializable)object).init();
            }
            return object;
        } catch (ClassNotFoundException e) {
            throw new PersistenceException(e);
        } catch (IOException e) {
            throw new PersistenceException(e);
        } 
    }
    
    /**
     * Returns the object from the memoryStore. If it is not there yet,
     * it is loaded from its file and put into the memoryStore.
     * @param key the key of the object
     */
    public Serializable get(String key) throws PersistenceException {
        // containsKey rather than a null check, so a key without a file is looked up on disk only
        // once. Later calls return the cached null.
        if ( ! memoryStore.containsKey(key) ) {
             memoryStore.put(key,load(key));
        }
        return (Serializable) memoryStore.get(key);
    }
    
    /**
     * Iterate over all entrys in the memoryStore and store every entry. 
     */
    public void saveAll() throws PersistenceException {
        for (Iterator i= memoryStore.entrySet().iterator();i.hasNext();) {
            Map.Entry entry=(Map.Entry)i.next();
            // store puts the value back under a key that already exists, so the map's structure
            // does not change while iterating.
            store((String) entry.getKey(),(Serializable)entry.getValue());
        }
    }
}
