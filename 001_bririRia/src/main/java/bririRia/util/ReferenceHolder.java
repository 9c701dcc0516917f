package bririRia.util;

import java.util.HashSet;

/**
 * Thread class singleton, provides a strong reference to the object, persist in
 * preventing the garbage collector to free the objects
 */
public class ReferenceHolder extends Thread {

    private HashSet s = new HashSet();
    /**
     * the unique object
     */
    private static ReferenceHolder uniqueInstance = null;

    private ReferenceHolder() {
    }

    /**
     * Singleton accessor method, obtain the reference to the class instance
     *
     * @return the unique reference to the object instance
     */
    public static ReferenceHolder getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new ReferenceHolder();
            uniqueInstance.persist(uniqueInstance);
            uniqueInstance.start();
        }
        return uniqueInstance;
    }

    @Override
    public synchronized void run() {
        try {
            while (true) {
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalMonitorStateException imse) {
            imse.printStackTrace();
        }
    }

    /**
     * persists an object keeping it reachable, thus preventing the garbage
     * collector from freeing its memory.
     *
     * @param o the object to be persisted
     */
    public synchronized void persist(Object o) {
        s.add(o);
    }

    /**
     * Unpersists an object
     *
     * @param o the object to be unpersisted
     */
    public synchronized void unPersist(Object o) {
        s.remove(o);
    }
}
