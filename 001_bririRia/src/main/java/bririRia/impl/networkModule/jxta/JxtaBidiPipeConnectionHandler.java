/*
 * Runs as its own thread and pulls messages from a bidirectional pipe, asking after each wait
 * whether the remote peer can still be reached and printing the outcome. The constructor registers
 * the instance as the pipe's state and event listener. Those callbacks set the shared volatile
 * closed flag, and that flag is what ends the receive loop. The caller must call start() for the
 * loop to run. Messages that reach pipeMsgEvent are only logged.
 */
package bririRia.impl.networkModule.jxta;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.MessageElement;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.util.JxtaBiDiPipe;
import net.ixnerix.util.PipeEventListener;
import net.ixnerix.util.PipeStateListener;

import bririRia.nodeModule.NodeModuleIF;

/**
 * Receives messages from a bidirectional pipe and checks the reachability of the remote peer.
 */

public class JxtaBidiPipeConnectionHandler
        extends Thread
        implements PipeMsgListener, PipeStateListener, PipeEventListener {

    /**
     * In milliseconds, so each getMessage call waits at most 10,000 ms before the loop goes round
     * again.
     */
    public static final int RECEIVE_TIMEOUT = 10 * 1000;

    NodeModuleIF nodeModule;

    JxtaBiDiPipe bidiPipe;
    PeerGroup peerGroup;
    /**
     * Written by the listener callbacks on the pipe's threads and read by run(), so it is
     * volatile; once set, the loop ends after the current receive returns.
     */
    private volatile boolean closed;

    /**
     * Listeners are set here and no thread is started; messages are read only after start() is
     * called.
     */
    public JxtaBidiPipeConnectionHandler(JxtaBiDiPipe bidiPipe, PeerGroup peerGroup) {
        this.bidiPipe = bidiPipe;
        this.peerGroup = peerGroup;
        this.bidiPipe.setPipeStateListener(this);//to be notified from messenger state event
        this.bidiPipe.setPipeEventListener(this);//to be notified when the pipe is closed
    }

    @Override
    public void run() {
        // The loop ends only when a close event sets closed, or when the thread is interrupted.
        while (!closed) {
            try {
                System.out.println("Try to receive a message");
                // Returns null once RECEIVE_TIMEOUT passes with nothing received.
                Message m = bidiPipe.getMessage(RECEIVE_TIMEOUT);//blocking
                if (m != null) {//received m
                    // Reachability is checked whether or not a message arrived; the result is
                    // printed and nothing else acts on it.
                    boolean alive = check();
                    System.out.println("Received message " + m.getMessageElements().next());
                    System.out.println("alive = " + alive);
                } else {//timeout   
                    boolean alive = check();
                    System.out.println("RECEIVED NULL MESSAGE");
                    System.out.println("alive = " + alive);

                }
            } catch (InterruptedException ex) {
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
                // Restores the interrupt flag before the thread ends, so the interruption is not
                // lost.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void pipeMsgEvent(PipeMsgEvent event) {
        // Reads the element under the same namespace and name that JxtaBidiPipeConnection_old uses
        // when it sends.
        MessageElement msgElement = event.getMessage().getMessageElement("P2MapReduce_message_namespace", "cont");
        Logger.getLogger(JxtaBidiPipeConnection.class.getName()).log(Level.INFO, "Received message " + msgElement.toString());
    }

    /**
     * Event code 1 sets closed and stops the receive loop; codes other than 1, 2 and 4 are ignored
     * here, not rejected.
     */
    public void stateEvent(Object source, int event) {
        switch (event) {
            case 1:
                closed = true;
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE CLOSED");
                break;
            case 2:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE OPENED");
                break;
            case 4:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE FAILED");
                break;
            default:
                break;

        }
    }

    /**
     * from PipeEventListener
     */
    public void pipeEvent(int event) {
        // Handles codes the same way as stateEvent, except that any unlisted code throws
        // AssertionError.
        switch (event) {
            case 1:
                closed = true;
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE CLOSED");
                break;
            case 2:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE OPENED");
                break;
            case 4:
                Logger.getLogger(JxtaBidiPipeConnectionHandler.class.getName()).log(Level.INFO, "PIPE FAILED");
                break;
            default:
                throw new AssertionError();
        }
    }

    /*
     * control on the remote peer reachability
     */
    private boolean check() {
        // Takes the peer ID from the pipe's remote peer advertisement and asks the peer group's
        // endpoint service whether it is reachable.
        PeerID remoteId = bidiPipe.getRemotePeerAdvertisement().getPeerID();
        return peerGroup.getEndpointService().isReachable(remoteId, false);
    }




}
