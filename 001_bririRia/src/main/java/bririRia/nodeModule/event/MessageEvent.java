/*
 * Event meant to travel between nodes, so both the event and every param must be Serializable. The
 * constructors take Serializable values, but setParams gets plain Objects from EventIF and checks
 * each one at runtime. getParam has no check of its own, and toString follows the same layout as
 * the in-process event with an "ME" prefix.
 */
package bririRia.nodeModule.event;

import java.io.Serializable;

import bririRia.util.LoggingUtil;

public class MessageEvent implements EventIF, Serializable {

    private EventType type;
    private Serializable[] params;

    public MessageEvent(EventType type) {
        this.type = type;
        this.params = new Serializable[0];
    }

    public MessageEvent(EventType type, Serializable... params) {
        this.type = type;
        this.params = params;
    }

    @Override
    public Object getParam(int index) {
        // An out-of-range index reaches the array directly and throws Java's own
        // ArrayIndexOutOfBoundsException.
        return params[index];
    }

    @Override
    public Serializable[] getParams() {
        return params;
    }

    /**
     * Set the event params
     *
     * @param params A list of parameters
     * @throws IllegalArgumentException if a param isn't instance of java.io.Serializable
     */
    @Override
    public void setParams(Object... params) {
        // A new array is allocated, so params copied in earlier are not kept. The index i only
        // moves forward after a successful cast.
        this.params = new Serializable[params.length];
        int i = 0;
        for (Object param : params) {
            if (param instanceof Serializable) {
                this.params[i] = (Serializable) param;
                i++;
            } else {
                //Revert
                this.params = null;
                // At this point params is null rather than the previous array, so getParams on
                // this event returns null until params are set again.
                throw new IllegalArgumentException("Try to insert no serializable param in a MessageEvent: " + param);
            }
        }
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        String s = "ME [Type=" + type.toString() + " Params: ";
        for (Object o : getParams()) {
            if (o instanceof Iterable) {
                s += "\n" + LoggingUtil.elementByLine((Iterable) o) + "\n";
            } else {
                // String.valueOf writes a null param as "null".
                s += String.valueOf(o) + " ";
            }
        }

        return s + "]";
    }
}
