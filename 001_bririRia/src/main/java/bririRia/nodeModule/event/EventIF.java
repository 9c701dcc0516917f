package bririRia.nodeModule.event;

/**
 * Implemented by InnerEvent for events kept inside the node and by MessageEvent for events sent to
 * other nodes, which must hold only Serializable params.
 */
public interface EventIF {

    /**
     * Returns the event type
     *
     * @return Event type
     */
    public EventType getType();

    /**
     * Returns the param at a given index. The param could be null
     *
     * @param index
     * @return
     */
    public Object getParam(int index);

    /**
     * Returns an array containing the param of the event.
     *
     * @return param array
     */
    public Object[] getParams();

    /**
     * Set the param for the event
     *
     * @param params
     */
    public void setParams(Object... params);

    /**
     * Set the type of the event
     *
     * @param type Event Type
     */
    public void setType(EventType type);
}
