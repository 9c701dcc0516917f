/*
 * In-process event holding a type and an untyped parameter array. The varargs constructor and
 * setParams keep the array they are given, and getParams returns that same array. getParam does
 * its own bounds check and names both the length and the bad index. toString puts each Iterable
 * param on its own lines through LoggingUtil.
 */
package bririRia.nodeModule.event;

import bririRia.util.LoggingUtil;

public class InnerEvent implements EventIF {

    private EventType type;
    private Object[] params;

    public InnerEvent(EventType type) {
        this.type = type;
        this.params = new Object[0];
    }

    public InnerEvent(EventType type, Object... params) {
        this.type = type;
        this.params = params;
    }

    @Override
    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    @Override
    public Object getParam(int index) {
        // With two params, index 2 or -1 throws with the message "Params 2 index 2" (or "index
        // -1").
        if (index >= 0 && index < params.length) {
            return params[index];
        } else {
            throw new java.lang.ArrayIndexOutOfBoundsException("Params " + params.length + " index " + index);
        }

    }

    @Override
    public Object[] getParams() {
        return params;
    }

    @Override
    public void setParams(Object... params) {
        this.params = params;

    }

    @Override
    public String toString() {
        String s = "IE [Type=" + type.toString() + " Params: ";
        for (Object o : getParams()) {
            if (o instanceof Iterable) {
                s += "\n" + LoggingUtil.elementByLine((Iterable) o) + "\n";
            } else {
                // String concatenation prints a null param as "null", so toString works on null
                // entries.
                s += o + " ";
            }
        }

        return s + "]";
    }
}
