/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

import java.util.EventObject;

public class OutputPipeEvent extends EventObject {

    private final transient OutputPipe pipe;

    public OutputPipeEvent(Object source, OutputPipe pipe) {
        super(source);
        this.pipe = pipe;
    }

    public OutputPipe getOutputPipe() {
        return pipe;
    }
}
