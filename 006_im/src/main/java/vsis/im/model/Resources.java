package vsis.im.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class represents a collection of resources whose
 * changes are reported to registered listeners.
 *
 */
public class Resources implements Serializable {

    /** SerialVersionUID für Serializable */
    static final long serialVersionUID = 903294428724279987L;

    /**
     * The field is transient and created lazily, so listeners are not serialized and are gone
     * after deserialization.
     */
    transient LinkedList listeners;

    /**
     * Adds a {@link ResourceChangeListener} to this resource
     * @param listener The listener to add
     */
    public void addResourceChangeListener(ResourceChangeListener listener) {
        // There is no duplicate check. A listener added twice is notified twice, and each remove
        // takes out one registration.
        getListeners().addLast(listener);
    }

    /**
     * Remove a {@link ResourceChangeListener} from this resource
     * @param listener The listener to remove
     */
    public void removeResourceChangeListener(ResourceChangeListener listener) {
        getListeners().remove(listener);
    }

    /**
     * Fires a {@link ResourceChangeEvent} to interested listeners
     * @param event The {@link ResourceChangeEvent} to fire
     */
    protected void fireResourceChangeEvent(ResourceChangeEvent event) {
        // The iterator is fail-fast: a listener that adds or removes listeners during notification
        // causes ConcurrentModificationException.
        Iterator i = getListeners().iterator();
        while (i.hasNext()) {
            ResourceChangeListener listener = (ResourceChangeListener) i.next();
            listener.resourceChanged(event);
        }
    }

    /**
     * Gets the list of registered {@link ResourceChangeListener}
     * @return The list with the {@link ResourceChangeListener}
     */
    protected LinkedList getListeners() {
        if (listeners == null)
            this.listeners = new LinkedList();
        return listeners;
    }

}
