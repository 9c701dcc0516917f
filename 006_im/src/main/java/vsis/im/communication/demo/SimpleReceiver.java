/*
 * Listens on a peer-to-peer pipe and logs the text of each message that arrives on it. main first
 * calls init, which joins the default network peer group, takes its discovery and pipe services
 * and reads the pipe advertisement from ReceiverAdv.xml. It then calls run, which opens an input
 * pipe on that advertisement with this object as listener. From then on each incoming message
 * reaches pipeMsgEvent, which pulls out the element tagged "PipeListenerMsg" and logs it. init
 * must come first, because run needs the pipe service and advertisement that init sets.
 */
package vsis.im.communication.demo;

import java.io.FileInputStream;
import java.io.StringWriter;

import net.ixnerix.credential.AuthenticationCredential;
import net.ixnerix.credential.Credential;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.document.StructuredTextDocument;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.MessageElement;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.membership.Authenticator;
import net.ixnerix.membership.MembershipService;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupFactory;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.ModuleImplAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

public class SimpleReceiver
        implements PipeMsgListener {

    PeerGroup peerGroup = null;
    PeerGroup netPeerGroup = null;
    DiscoveryService discoveryService = null;
    /**
     * Name of the element the text is read from; it has to equal the tag the sender writes, or
     * every message is logged as null.
     */
    private static final String TAG = "PipeListenerMsg";
    /**
     * Resolved against the working directory; the sender reads the same file name, and that shared
     * advertisement is what puts both ends on one pipe.
     */
    private static final String FILENAME = "ReceiverAdv.xml"; // default filename
    private PipeService pipeSvc;
    private PipeAdvertisement pipeAdv;
    private InputPipe pipeIn = null;
    private Logger log = null;

    public void init() {
        // The logger is created here rather than where it is declared, so every other method
        // depends on init having run first.
        log = Logger.getLogger(SimpleReceiver.class);
        try {
            netPeerGroup = PeerGroupFactory.newNetPeerGroup();
        } catch (PeerGroupException e) {
            log.error("Error creating NetPeerGroup: ");
            // Exits with status 1 here but with -1 on the later failures, so the exit code tells
            // which setup step failed.
            System.exit(1);
        }

        // peerGroup is only an alias of the net peer group; the discovery and pipe services below
        // both come from it.
        peerGroup = netPeerGroup;
        discoveryService = peerGroup.getDiscoveryService();
        pipeSvc = peerGroup.getPipeService();

        log.debug("Reading in " + FILENAME);
        try {
            FileInputStream is = new FileInputStream(FILENAME);
            // The file is parsed as XML and the result is cast to a pipe advertisement; a file
            // holding another kind of advertisement fails the cast and ends the process through
            // the catch below.
            pipeAdv = (PipeAdvertisement)
                    AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is);
            is.close();
        } catch (Exception e) {
            log.error("Error: failed to read/parse pipe adv.", e);
            System.exit(-1);
        }
    }

    /**
     * Creates and Publishes a new PeerGroup
     *
     * @return PeerGroup The created group.
     */
    private PeerGroup createGroup(){
        PeerGroupAdvertisement adv = null;
        PeerGroup pg = null;

        log.debug("Creating a new group advertisement");
        try {

            // create and publish a PeerGroupAdvertisement
            ModuleImplAdvertisement implAdv=
                    peerGroup.getAllPurposePeerGroupImplAdvertisement();

            // creates a new group based on the defined impl adv
            pg = peerGroup.newGroup(null, implAdv , "IMGroup", "testing group adv");

            // creates the adv that will be published to remote peers for
            // group discovery
            adv = pg.getPeerGroupAdvertisement();
            PeerGroupID GID = adv.getPeerGroupID();
            log.debug(" Group = " + adv.getName()
                    + " Group ID = " + GID.toString());
        } catch (Exception e) {
            log.error("Error Creating PeerGroup.", e);
            System.exit(1);
        }

        try {
            discoveryService.remotePublish(adv,
                    DiscoveryService.GROUP);

            log.debug("Group published successfully.");
        } catch(Exception e) {
            log.error("Error publishing PeerGroup.", e);
            System.exit(-1);
        }
        return pg;
    }


    /**
     * Joins a PeerGroup
     *
     * @param grp The group to join.
     */
    private void joinGroup(PeerGroup grp){

        log.debug("Joining peer group...");
        // join the group
        StructuredDocument creds = null;
        try{
            // create credentials
            AuthenticationCredential authCred =
                    new AuthenticationCredential(grp, null, creds);

            MembershipService membership = grp.getMembershipService();
            // calling JXTA Membership Services
            Authenticator auth = membership.apply(authCred);

            if(auth.isReadyForJoin()){

                Credential myCred = membership.join(auth);

                log.debug("Successfully joined group " +
                        grp.getPeerGroupName());

                log.debug("\nCredential: ");
                // for transmission on wire or persistent store
                StructuredTextDocument doc = (StructuredTextDocument)
                        myCred.getDocument(new MimeMediaType("text/plain"));
                StringWriter out = new StringWriter();
                doc.sendToWriter(out);
                log.debug(out.toString());
                out.close();
            } else {
                log.error("Failure: unable to join group");
            }
        } catch(Exception e) {
            log.error("Failure in authentication.", e);
        }
    }

    public void pipeMsgEvent(PipeMsgEvent event) {
        Message msg = null;
        try {
            msg = event.getMessage();

            // A null message is dropped without logging, and an exception while fetching it is
            // printed and also ends the call.
            if (msg == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // message received on the pipe; read it in and display
        MessageElement element = msg.getMessageElement(TAG);
        // A missing element yields null, which the branch below reports as "null msg received"
        // instead of failing.
        String newMessage = element == null ? null : element.toString();

        if (newMessage == null) {
            log.debug("null msg received");
        } else {
            log.debug("Received message: " + newMessage);
        }
    }

    public void run() {

        try {
            log.debug("Creating input pipe");
            // Passing this registers pipeMsgEvent as the callback, so messages are delivered later
            // through that method, not returned from this call.
            pipeIn = pipeSvc.createInputPipe(pipeAdv, this);
        } catch (Exception e) {
            log.error("Error creating input pipe.", e);
            // An exception here only logs and returns, while a null pipe below ends the process
            // with -1.
            return;
        }

        if (pipeIn == null) {
            log.error("Error: cannot open InputPipe");
            System.exit(-1);
        }

        // run returns right after the pipe is open and does not itself wait for messages.
        log.debug("Waiting for msgs on input pipe");
    }

    public static void main(String args[]) {
        SimpleReceiver receiver = new SimpleReceiver();

        // init must precede run, because run uses the pipe service and advertisement that init
        // fills in.
        receiver.init();
        receiver.run();

    }
}
