package dortavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.ixnerix.endpoint.Message;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.util.ResourceUtilities;

/** Refresh, create, join (with information tab), members, room chat, room dispatch filter, leave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomTest extends DortaviaTestCase {

    private static boolean roomHasChild(final String room, final String child) {
        TreeNode root = gui.getDortaviaFrame().root;
        for (int i = 0; i < root.getChildCount(); i++) {
            TreeNode r = root.getChildAt(i);
            if (r.toString().equals(room)) {
                if (child == null) {
                    return true;
                }
                for (int j = 0; j < r.getChildCount(); j++) {
                    if (r.getChildAt(j).toString().equals(child)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Refresh lists rooms whose description carries the room tag, and only those. */
    @Test(timeout = 40000)
    public void a_refreshListsDiscoveredRooms() throws Exception {
        PeerGroup net = rooms.getNetPeerGroup();
        PeerGroup tagged = net.newGroup(null, net.getAllPurposePeerGroupImplAdvertisement(), "Tagged",
                "byBobDORTAVIA_MA_LAB_CIS_HOSEI");
        PeerGroup other = net.newGroup(null, net.getAllPurposePeerGroupImplAdvertisement(), "Untagged", "byBob");
        net.getDiscoveryService().remotePublish(tagged.getPeerGroupAdvertisement());
        net.getDiscoveryService().remotePublish(other.getPeerGroupAdvertisement());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.getDortaviaFrame().menuBar.refleshMenuItem.doClick();
            }
        });
        waitFor("Tagged in the tree", new Callable<Boolean>() {
            public Boolean call() {
                return rooms.getRoomNames().contains("Tagged") && roomHasChild("Tagged", null);
            }
        });
        assertFalse(rooms.getRoomNames().contains("Untagged"));
    }

    /** Oper > Create: the new room is listed, then joined and left. */
    @Test(timeout = 60000)
    public void b_createdRoomIsListedAndJoinable() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.getDortaviaFrame().menuBar.createMenuItem.doClick();
            }
        });
        waitFor("create dialog", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && fill((Container) w)) {
                        return true;
                    }
                }
                return false;
            }
        });
        clickInDialog("OK");
        waitFor("MathRoom listed", new Callable<Boolean>() {
            public Boolean call() {
                return rooms.getRoomNames().contains("MathRoom") && roomHasChild("MathRoom", null);
            }
        });
        assertTrue(gui.getRightPanel().consolePanel.textArea.getText().contains("Created Room = MathRoom"));

        onEdt(new Runnable() {
            public void run() {
                new dortavia.PRA.RoomManager().joinEvent("MathRoom");
            }
        });
        assertTrue(peers.isJoin());
        assertEquals("MathRoom", rooms.getCurrentPeerRoom().getPeerGroupName());
        assertEquals("math", gui.getRightPanel().infoPanel.roomDescField.getText());
        assertEquals("MathRoomDortavia", gui.getRightPanel().infoPanel.pipeNameField.getText());
        onEdt(new Runnable() {
            public void run() {
                new dortavia.PRA.RoomManager().leaveEvent();
            }
        });
        assertFalse(peers.isJoin());
    }

    private static boolean fill(Container c) {
        boolean name = false;
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                ((JTextField) child).setText("MathRoom");
                name = true;
            } else if (child instanceof JTextArea) {
                ((JTextArea) child).setText("math");
            } else if (child instanceof Container) {
                name |= fill((Container) child);
            }
        }
        return name;
    }

    /** Join DORTAVIA1: JOIN and a ping go out, the Information tab and the menus follow. */
    @Test(timeout = 40000)
    public void c_joinRoom() throws Exception {
        BlockingQueue<Message> heard = listen(room1Pipes(), pipeAdv(ResourceUtilities.DORTAVIA1pipe));
        joinRoom1();
        await(heard, "c", "1", "a", "2", "o", "7", "s", ME);
        await(heard, "c", "1", "a", "2", "o", "1", "s", ME);
        assertEquals("DORTAVIA1", gui.getRightPanel().infoPanel.roomNameField.getText());
        assertEquals("Default room 1", gui.getRightPanel().infoPanel.roomDescField.getText());
        assertEquals("DORTAVIA1Dortavia", gui.getRightPanel().infoPanel.pipeNameField.getText());
        assertEquals(1, gui.getRightPanel().buttomTabPane.getSelectedIndex());
        assertTrue(gui.getRightPanel().browserPanel.shareBtn.isEnabled());
        assertTrue(gui.getRightPanel().consolePanel.textArea.getText().contains("Joining the Room [ DORTAVIA1 ]...Done"));
        assertEquals("   Discussion Peer", gui.getLeftPanel().upper.identityField.getText());
    }

    /** Members: own pong and bob's join put both under the room node; a ping is answered; LEAVE removes bob. */
    @Test(timeout = 40000)
    public void d_roomMembers() throws Exception {
        PipeService pipes = room1Pipes();
        PipeAdvertisement adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        BlockingQueue<Message> heard = listen(pipes, adv);
        joinRoom1();
        sendRoom(pipes, adv, 1, 2, 7, "all");
        waitFor("alice and bob under DORTAVIA1", new Callable<Boolean>() {
            public Boolean call() {
                return roomHasChild("DORTAVIA1", ME) && roomHasChild("DORTAVIA1", BOB)
                        && gui.getRightPanel().roomChatPanel.chatArea.getText().contains("[bob]: JOINED in DORTAVIA1");
            }
        });
        sendRoom(pipes, adv, 1, 2, 1, "all");
        await(heard, "a", "2", "o", "3", "s", ME);
        sendRoom(pipes, adv, 1, 2, 8, "all");
        waitFor("bob gone", new Callable<Boolean>() {
            public Boolean call() {
                return !roomHasChild("DORTAVIA1", BOB)
                        && gui.getRightPanel().roomChatPanel.chatArea.getText().contains("[bob]: LEAVED from DORTAVIA1");
            }
        });
    }

    /** Room chat both ways; the sender sees its own line at once. */
    @Test(timeout = 40000)
    public void e_roomChat() throws Exception {
        PipeService pipes = room1Pipes();
        PipeAdvertisement adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        BlockingQueue<Message> heard = listen(pipes, adv);
        joinRoom1();
        onEdt(new Runnable() {
            public void run() {
                gui.getRightPanel().roomChatPanel.chatInput.setText("hello room");
                gui.getRightPanel().roomChatPanel.chatInput.postActionEvent();
            }
        });
        await(heard, "c", "2", "a", "6", "o", "1", "d", "all", "1", "hello room");
        assertTrue(gui.getRightPanel().roomChatPanel.chatArea.getText().contains("<alice>: hello room"));
        sendRoom(pipes, adv, 2, 6, 1, "all", "hi all");
        waitFor("bob's room line", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getRightPanel().roomChatPanel.chatArea.getText().contains("<bob>: hi all");
            }
        });
    }

    /** A room message for another peer, or from another mode, is not dispatched. */
    @Test(timeout = 40000)
    public void f_roomDispatchFiltersDestinationAndMode() throws Exception {
        PipeService pipes = room1Pipes();
        PipeAdvertisement adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        joinRoom1();
        sendRoom(pipes, adv, 2, 6, 1, "carol", "for carol only");
        send(pipes, adv, "m", "2", "c", "2", "a", "6", "o", "1", "d", "all", "s", BOB, "sid", BOB_ID, "1", "other mode");
        sendRoom(pipes, adv, 2, 6, 1, ME, "for alice");
        waitFor("addressed line", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getRightPanel().roomChatPanel.chatArea.getText().contains("<bob>: for alice");
            }
        });
        Thread.sleep(500);
        String chat = gui.getRightPanel().roomChatPanel.chatArea.getText();
        assertFalse(chat.contains("for carol only"));
        assertFalse(chat.contains("other mode"));
    }

    /** Oper > Leave: LEAVE goes out, pipes close, back in the net group. */
    @Test(timeout = 40000)
    public void g_leaveRoom() throws Exception {
        BlockingQueue<Message> heard = listen(room1Pipes(), pipeAdv(ResourceUtilities.DORTAVIA1pipe));
        joinRoom1();
        onEdt(new Runnable() {
            public void run() {
                gui.getDortaviaFrame().menuBar.leaveMenuItem.doClick();
            }
        });
        await(heard, "c", "1", "a", "2", "o", "8", "s", ME);
        assertFalse(peers.isJoin());
        assertFalse(rooms.isRoomPipeExist());
        assertEquals(rooms.getNetPeerGroup(), rooms.getCurrentPeerRoom());
        assertEquals(rooms.getNetPeerGroup().getPeerGroupName(), gui.getRightPanel().infoPanel.roomNameField.getText());
        assertTrue(gui.getDortaviaFrame().menuBar.joinMenuItem.isEnabled());
    }
}
