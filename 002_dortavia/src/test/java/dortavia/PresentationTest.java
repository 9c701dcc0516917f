package dortavia;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.junit.Test;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.gui.event.PopPeerEventListener;
import dortavia.util.ResourceUtilities;

/** D11 mode switch, D12 appoint presenter, D13 presenter view sync, with bob in DORTAVIA1. */
public class PresentationTest extends DortaviaTestCase {

    /** Waits until role, mode, identity field and the Presentation item all show the state. */
    private static void waitRole(final int role, final int mode, final String identity, final boolean presen)
            throws Exception {
        waitFor("role " + role + " mode " + mode + " " + identity, new Callable<Boolean>() {
            public Boolean call() {
                return peers.getPeerRole() == role && peers.getCollaborationMode() == mode
                        && gui.getLeftPanel().upper.identityField.getText().equals(identity)
                        && gui.getDortaviaFrame().menuBar.presenMenuItem.isEnabled() == presen;
            }
        });
    }

    @Test(timeout = 60000)
    public void modesRolesAndPresenterSync() throws Exception {
        final PipeService pipes = room1Pipes();
        final PipeAdvertisement adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        BlockingQueue<Message> heard = listen(pipes, adv);
        joinRoom1();
        sendRoom(pipes, adv, 1, 2, 3, "all");
        waitFor("bob's node", new Callable<Boolean>() {
            public Boolean call() {
                return peers.getPeerNode(BOB_ID) != null;
            }
        });

        // D11: alice presents (chair), then returns to discussion
        onEdt(new Runnable() {
            public void run() {
                gui.getDortaviaFrame().menuBar.presenMenuItem.doClick();
            }
        });
        await(heard, "c", "1", "a", "3", "o", "2", "s", ME);
        waitRole(3, 2, "   Chair Peer", false);

        // D12 from the chair: appoint bob through the peer popup
        onEdt(new Runnable() {
            public void run() {
                new PopPeerEventListener(BOB, BOB_ID, PopPeerEventListener.APPOINT)
                        .actionPerformed(new ActionEvent(gui.getDortaviaFrame(), 0, "Appoint"));
            }
        });
        await(heard, "c", "3", "a", "3", "o", "3", "1", BOB, "2", BOB_ID);
        assertEquals(BOB_ID, peers.getPresenterPeerID());

        onEdt(new Runnable() {
            public void run() {
                gui.getDortaviaFrame().menuBar.discussMenuItem.doClick();
            }
        });
        await(heard, "c", "1", "a", "3", "o", "1", "s", ME);
        waitRole(6, 1, "   Discussion Peer", true);

        // D11 at the other side: bob presents, alice observes
        sendRoom(pipes, adv, 1, 3, 2, "all");
        waitRole(4, 2, "   Observer Peer", false);
        assertEquals(BOB, peers.getChairPeer());

        // D12: bob appoints alice, who becomes presenter; her tab change is sent
        sendRoom(pipes, adv, 3, 3, 3, "all", ME, peers.getPeerID());
        waitRole(5, 2, "   Presenter Peer", false);
        onEdt(new Runnable() {
            public void run() {
                gui.getRightPanel().upperTabPane.setSelectedIndex(4);
            }
        });
        await(heard, "m", "2", "c", "2", "a", "4", "o", "3", "1", "4");

        // bob appoints someone else: alice drops back to observer
        sendRoom(pipes, adv, 3, 3, 3, "all", "carol", "urn:probe:carol");
        waitRole(4, 2, "   Observer Peer", false);

        // D13: the presenter's tab and window size are followed
        sendRoom(pipes, adv, 2, 4, 3, "all", "2");
        sendRoom(pipes, adv, 3, 5, 2, "all", "700", "500");
        waitFor("tab and size followed", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getRightPanel().upperTabPane.getSelectedIndex() == 2
                        && gui.getDortaviaFrame().getWidth() == 700 && gui.getDortaviaFrame().getHeight() == 500;
            }
        });

        // D11: bob returns everyone to discussion
        sendRoom(pipes, adv, 1, 3, 1, "all");
        waitRole(6, 1, "   Discussion Peer", true);
    }
}
