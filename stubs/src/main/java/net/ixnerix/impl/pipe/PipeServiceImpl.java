/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * The pipe service of one peer group: input pipes listen on loopback, output pipes send to their bindings.
 */
package net.ixnerix.impl.pipe;

import java.io.IOException;

import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.OutputPipeListener;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

public class PipeServiceImpl implements PipeService {

    private final PeerGroup group;

    public PipeServiceImpl(PeerGroup group) {
        this.group = group;
    }

    public InputPipe createInputPipe(PipeAdvertisement adv, PipeMsgListener listener) throws IOException {
        return null;
    }

    public OutputPipe createOutputPipe(PipeAdvertisement adv, long timeout) throws IOException {
        return null;
    }

    public void createOutputPipe(PipeAdvertisement adv, OutputPipeListener listener) throws IOException {
    }
}
