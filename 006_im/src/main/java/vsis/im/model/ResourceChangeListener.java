package vsis.im.model;

/**
 * Interface for resource change listeners
 *
 */
public interface ResourceChangeListener {

    /**
     * Called synchronously from Resources.fireResourceChangeEvent, once per registration.
     */
    void resourceChanged(ResourceChangeEvent resources);

}
