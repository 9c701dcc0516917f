/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

import java.util.EventObject;

import net.ixnerix.endpoint.Message;

public class PipeMsgEvent extends EventObject {

    private final transient Message message;

    public PipeMsgEvent(Object source, Message message) {
        super(source);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
