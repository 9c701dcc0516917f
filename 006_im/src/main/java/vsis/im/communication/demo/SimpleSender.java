/*
 * Sends one greeting over the pipe described in ReceiverAdv.xml. init joins the default net peer
 * group, takes its discovery and pipe services and parses the advertisement. run then issues a
 * remote discovery query and asks the pipe service to resolve an output pipe, passing this object
 * as listener. When the pipe resolves, outputPipeEvent sends a single message tagged
 * "PipeListenerMsg" that carries this peer's name, then closes the pipe.
 */
package vsis.im.communication.demo;

import java.io.FileInputStream;
import java.io.IOException;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupFactory;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.OutputPipeEvent;
import net.ixnerix.pipe.OutputPipeListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

public class SimpleSender
        implements Runnable, OutputPipeListener {

    PeerGroup netPeerGroup = null;
    PeerGroup peerGroup = null;
    DiscoveryService discoveryService = null;
    private PipeService pipeSvc;
    private PipeAdvertisement pipeAdv;

    /**
     * Must match the receiver's TAG, since the receiver looks the text up by this element name.
     */
    private static final String TAG = "PipeListenerMsg";

    private static final String FILENAME = "ReceiverAdv.xml"; // adv file to bind to.

    private static Logger log = null;

    public void init() {
        log = Logger.getLogger(SimpleSender.class);
        try {
            netPeerGroup = PeerGroupFactory.newNetPeerGroup();
        } catch (PeerGroupException e) {
            log.error("Error creating NetPeerGroup.", e);
            System.exit(-1);
        }

        peerGroup = netPeerGroup;
        discoveryService = peerGroup.getDiscoveryService();
        pipeSvc = peerGroup.getPipeService();

        log.debug("Reading in " + FILENAME);
        try {
            FileInputStream is = new FileInputStream(FILENAME);
            pipeAdv = (PipeAdvertisement)
                    AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is);
            is.close();
        } catch (Exception e) {
            log.error("Error: failed to read/parse pipe adv.", e);
            System.exit(-1);
        }
    }

    public static void main(String args[]) {
        SimpleSender sender = new SimpleSender();

        sender.init();
        sender.run();
    }

    public void run() {
        try {
            // do a lookup for the pipe adv
            discoveryService.getRemoteAdvertisements(null, DiscoveryService.ADV, null, null, 1, null);
            log.debug("Attempting to create a OutputPipe...");

            // creates a OutputPipe in another thread..
            pipeSvc.createOutputPipe(pipeAdv, this);
            log.debug("OutputPipe created.");
        } catch (IOException e) {
            log.error("Error: OutputPipe creation failure.", e);
            System.exit(-1);
        }

    }

    public void outputPipeEvent(OutputPipeEvent event){
        log.debug("Got an output pipe event");
        OutputPipe op = event.getOutputPipe();
        // now that pipe is discovered, send a message
        String myMsg = "Hello from peer " + netPeerGroup.getPeerName();

        try {
            log.debug("Sending message: " + myMsg);
            Message msg = new Message();
            msg.addMessageElement(new StringMessageElement(TAG, myMsg, null));
            // A send failure ends the process with -1 before the pipe is closed.
            op.send(msg);
        } catch (IOException e) {
            log.error("Error: failed to send message");
            System.exit(-1);
        }
        // Closing after one send means each resolved pipe carries exactly one greeting.
        op.close();
        log.debug("message sent.");

    }
}
