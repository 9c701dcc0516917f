package bririRia.nodeModule.event;

import java.util.HashSet;
import java.util.Set;

public class EventNotifier {

    private Set<EventListener> eventListenerSet;

    public EventNotifier() {
        eventListenerSet = new HashSet<>();
    }

    /**
     * The given set is used as is, not copied, so changes the caller makes to it outside these
     * synchronized methods bypass the lock.
     */
    public EventNotifier(Set<EventListener> eventListenerSet) {
        this.eventListenerSet = eventListenerSet;

    }

    /**
     *
     * @param eventListener Event listener to be added to set
     */
    public synchronized void addEventListener(EventListener eventListener) {
        eventListenerSet.add(eventListener);
    }

    /**
     *
     * @param eventListener Event listener to be removed
     * @return true if event listener was removed, false if it wasn't found
     */
    public synchronized boolean removeEventListener(EventListener eventListener) {
        return eventListenerSet.remove(eventListener);
    }

    /**
     * Dispatches event and warns all registered EventListener. Calls {@link bririRia.nodeModule.event.EventListener}.handleEvent(event) for each registered EventListener.
     *
     * @param event The event to notify.
     */
    public synchronized void notifyEvent(EventIF event) {
        // Every listener gets every event, in no fixed HashSet order. A handler must not add or
        // remove listeners here: the lock is reentrant, so the set would change during iteration
        // and throw ConcurrentModificationException.
        for (EventListener eventListener : eventListenerSet) {
            eventListener.handleEvent(event);
        }
    }
}
