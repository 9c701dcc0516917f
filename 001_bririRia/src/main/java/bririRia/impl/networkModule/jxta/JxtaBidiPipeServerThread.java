/*
 * Runs a server loop that accepts incoming bidirectional pipes on one pipe advertisement within a
 * peer group and turns each into a registered connection. Each accepted pipe is wrapped in a
 * JxtaBidiPipeConnection and stored in the network module under the remote node's ID. Only after
 * that is it announced to the event notifier as a NEW_CONNECTION event. A failure while handling
 * one pipe is logged and the loop keeps accepting. An IOException while opening the server pipe
 * ends the thread with a RuntimeException.
 */
package bririRia.impl.networkModule.jxta;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.protocol.PipeAdvertisement;
import net.ixnerix.util.JxtaBiDiPipe;
import net.ixnerix.util.JxtaServerPipe;

import bririRia.nodeModule.event.EventNotifier;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;

public class JxtaBidiPipeServerThread extends Thread {

    private static final transient Logger LOG = Logger.getLogger(JxtaBidiPipeServerThread.class.getName());
    
    /**
     * Set only by the constructor and read by the accept loop; the network module supplies both
     * the local node info and the connection registry.
     */
    JxtaNetworkModule netModule;
    PipeAdvertisement pipeADV;
    PeerGroup peerGroup;
    EventNotifier eventNotifier;
    
    public JxtaBidiPipeServerThread(JxtaNetworkModule netMod, EventNotifier eventNotifier,
            PeerGroup peerGroup, PipeAdvertisement pipeADV) {
        netModule                   = netMod;
        this.eventNotifier          = eventNotifier;
        this.peerGroup              = peerGroup;
        this.pipeADV                = pipeADV;
    }
    
    @Override
    public void run() {
        
        try {
            JxtaServerPipe serverPipe;
            try {
                serverPipe = new JxtaServerPipe(peerGroup, pipeADV);
                serverPipe.setPipeTimeout(0);
                
                // Loops for the life of the thread; any Throwable from one accept round is caught
                // by the inner handler, so the loop moves on to the next accept.
                while (true) {
                    try {
                        LOG.log(Level.INFO, "Waiting pipe connecion...");
                        JxtaBiDiPipe bipipe = serverPipe.accept();
                        
                        if (bipipe != null) {
                            LOG.log(Level.INFO, "JxtaBidiPipe accepted from " + 
                                    bipipe.getRemotePeerAdvertisement().getPeerID() + " : " + 
                                    bipipe.getRemotePipeAdvertisement().getPipeID());
                                                        
                            JxtaBidiPipeConnection bidiPipeConn;
                            try {
                                bidiPipeConn = new JxtaBidiPipeConnection(bipipe,
                                    this.peerGroup, this.netModule.getNodeInfo(), this.netModule, this.eventNotifier);
                                // The connection is keyed by the remote node ID that the new
                                // connection object reports once its constructor has finished.
                                netModule.putConnection(bidiPipeConn.getRemoteNodeInfo().getID(), bidiPipeConn);
                            } catch (Throwable setupEx) {
                                try {
                                    bipipe.close();
                                } catch (Throwable closeEx) {
                                    LOG.log(Level.WARNING, "Could not close accepted pipe", closeEx);
                                }
                                throw setupEx;
                            }

                            // Reached only when setup and registration both succeeded, so
                            // listeners are told only about connections already in the registry.
                            notifyNewConnection(bidiPipeConn);

                        } else {
                            LOG.log(Level.SEVERE, "NULL bidipipe received from accept!!!");
                        }
                    } catch (Throwable t) {
                        LOG.log(Level.SEVERE, "Throwable during accept: " + t.getLocalizedMessage(), t);
                    }
                }
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "SERVER THREAD EXITING!!! NO MORE CONNECTION FROM REMOTE NODE WILL BE ACCEPTED");
            throw new RuntimeException("SERVER THREAD EXITING!!! NO MORE CONNECTION FROM REMOTE NODE WILL BE ACCEPTED");
        }
        
        // Exit path after the IOException case: the thread ends with an unchecked exception rather
        // than returning quietly.
        LOG.log(Level.SEVERE, "SERVER THREAD EXITING!!! NO MORE CONNECTION FROM REMOTE NODE WILL BE ACCEPTED");
        throw new RuntimeException("SERVER THREAD EXITING!!! NO MORE CONNECTION FROM REMOTE NODE WILL BE ACCEPTED");
    }
    
    /**
     * Wraps the connection in a NEW_CONNECTION InnerEvent and hands it to the shared notifier on
     * this server thread.
     */
    private void notifyNewConnection(JxtaBidiPipeConnection bidiPipeConn) {        
        InnerEvent event = new InnerEvent(EventType.NEW_CONNECTION, bidiPipeConn);
        this.eventNotifier.notifyEvent(event);
    }
}
