package dortavia;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.gui.event.PopPeerEventListener;
import dortavia.util.ResourceUtilities;

/** Mode switch, appoint presenter, presenter view sync, with bob in DORTAVIA1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PresentationTest extends DortaviaTestCase {
    private static PipeService pipes;
    private static PipeAdvertisement adv;
    private static BlockingQueue<Message> heard;

    @BeforeClass
    public static void joinWithBob() throws Exception {
        pipes = room1Pipes();
        adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        heard = listen(pipes, adv);
        joinRoom1();
        sendRoom(pipes, adv, 1, 2, 3, "all");
        waitFor("bob's node", new Callable<Boolean>() {
            public Boolean call() {
                return peers.getPeerNode(BOB_ID) != null;
            }
        });
    }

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

    private static void menu(final boolean presentation) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                if (presentation) {
                    gui.getDortaviaFrame().menuBar.presenMenuItem.doClick();
                } else {
                    gui.getDortaviaFrame().menuBar.discussMenuItem.doClick();
                }
            }
        });
    }

    /** Mode menu makes alice chair and back; bob's modes make her observer and back. */
    @Test(timeout = 40000)
    public void a_modeSwitch() throws Exception {
        menu(true);
        await(heard, "c", "1", "a", "3", "o", "2", "s", ME);
        waitRole(3, 2, "   Chair Peer", false);
        menu(false);
        await(heard, "c", "1", "a", "3", "o", "1", "s", ME);
        waitRole(6, 1, "   Discussion Peer", true);

        sendRoom(pipes, adv, 1, 3, 2, "all");
        waitRole(4, 2, "   Observer Peer", false);
        assertEquals(BOB, peers.getChairPeer());
        sendRoom(pipes, adv, 1, 3, 1, "all");
        waitRole(6, 1, "   Discussion Peer", true);
    }

    /** The chair appoints through the peer popup; an appointment by bob makes alice presenter and back. */
    @Test(timeout = 40000)
    public void b_appointPresenter() throws Exception {
        menu(true);
        waitRole(3, 2, "   Chair Peer", false);
        onEdt(new Runnable() {
            public void run() {
                new PopPeerEventListener(BOB, BOB_ID, PopPeerEventListener.APPOINT)
                        .actionPerformed(new ActionEvent(gui.getDortaviaFrame(), 0, "Appoint"));
            }
        });
        await(heard, "c", "3", "a", "3", "o", "3", "1", BOB, "2", BOB_ID);
        assertEquals(BOB_ID, peers.getPresenterPeerID());
        menu(false);
        waitRole(6, 1, "   Discussion Peer", true);

        sendRoom(pipes, adv, 1, 3, 2, "all");
        waitRole(4, 2, "   Observer Peer", false);
        sendRoom(pipes, adv, 3, 3, 3, "all", ME, peers.getPeerID());
        waitRole(5, 2, "   Presenter Peer", false);
        sendRoom(pipes, adv, 3, 3, 3, "all", "carol", "urn:probe:carol");
        waitRole(4, 2, "   Observer Peer", false);
        sendRoom(pipes, adv, 1, 3, 1, "all");
        waitRole(6, 1, "   Discussion Peer", true);
    }

    /** The presenter's tab change is sent; the others' presenter tab and window size are followed. */
    @Test(timeout = 40000)
    public void c_presenterViewSync() throws Exception {
        sendRoom(pipes, adv, 1, 3, 2, "all");
        waitRole(4, 2, "   Observer Peer", false);
        sendRoom(pipes, adv, 3, 3, 3, "all", ME, peers.getPeerID());
        waitRole(5, 2, "   Presenter Peer", false);
        onEdt(new Runnable() {
            public void run() {
                gui.getRightPanel().upperTabPane.setSelectedIndex(4);
            }
        });
        await(heard, "m", "2", "c", "2", "a", "4", "o", "3", "1", "4");

        sendRoom(pipes, adv, 3, 3, 3, "all", BOB, BOB_ID);
        waitRole(4, 2, "   Observer Peer", false);
        sendRoom(pipes, adv, 2, 4, 3, "all", "2");
        sendRoom(pipes, adv, 3, 5, 2, "all", "700", "500");
        waitFor("tab and size followed", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getRightPanel().upperTabPane.getSelectedIndex() == 2
                        && gui.getDortaviaFrame().getWidth() == 700 && gui.getDortaviaFrame().getHeight() == 500;
            }
        });
        sendRoom(pipes, adv, 1, 3, 1, "all");
        waitRole(6, 1, "   Discussion Peer", true);
    }
}
