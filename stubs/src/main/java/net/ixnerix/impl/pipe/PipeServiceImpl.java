/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * The pipe service of one peer group: input pipes listen on loopback, output pipes send to their bindings.
 */
package net.ixnerix.impl.pipe;

import java.io.IOException;

import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.OutputPipeEvent;
import net.ixnerix.pipe.OutputPipeListener;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

public class PipeServiceImpl implements PipeService {

    /** How long an asynchronous output pipe waits for a receiver before it gives up. */
    private static final long RESOLVE_TIME = 60000;

    private final PeerGroup group;

    public PipeServiceImpl(PeerGroup group) {
        this.group = group;
    }

    public InputPipe createInputPipe(PipeAdvertisement adv, PipeMsgListener listener) throws IOException {
        return new InputPipeImpl(adv, listener, String.valueOf(group.getPeerID()));
    }

    /** Waits up to timeout ms for a receiver of a unicast pipe, else throws IOException. */
    public OutputPipe createOutputPipe(PipeAdvertisement adv, long timeout) throws IOException {
        OutputPipeImpl pipe = new OutputPipeImpl(adv);
        long end = System.currentTimeMillis() + timeout;
        while (!pipe.resolve()) {
            if (System.currentTimeMillis() >= end) {
                throw new IOException("output pipe " + adv.getName() + " not resolved in " + timeout + " ms");
            }
            pause();
        }
        return pipe;
    }

    /** Returns at once; the listener gets the pipe on another thread once a receiver is there. */
    public void createOutputPipe(final PipeAdvertisement adv, final OutputPipeListener listener) throws IOException {
        final OutputPipeImpl pipe = new OutputPipeImpl(adv);
        Thread t = new Thread("output pipe " + adv.getName() + " resolver") {
            public void run() {
                long end = System.currentTimeMillis() + RESOLVE_TIME;
                while (!pipe.resolve()) {
                    if (System.currentTimeMillis() >= end) {
                        return;
                    }
                    pause();
                }
                listener.outputPipeEvent(new OutputPipeEvent(PipeServiceImpl.this, pipe));
            }
        };
        t.start();
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
