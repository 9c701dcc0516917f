package bririRia.nodeModule.event;

/**
 * Handlers run on the thread that calls notifyEvent, while EventNotifier holds its lock.
 */
public interface EventListener {

    /**
     * Handles the EventIF event. The method is invoked by EventNotifier whenever an event is dispatched. The invocation is done in the context of notifyEvent() method.
     *
     * @param event The event to handle.
     */
    public void handleEvent(EventIF event);

}
