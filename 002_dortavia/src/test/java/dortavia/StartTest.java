package dortavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.Test;

import net.ixnerix.endpoint.Message;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.gui.IMFrame;
import dortavia.util.ResourceUtilities;

/** Start, community presence, community chat, instant message, information tab and help. */
public class StartTest extends DortaviaTestCase {

    @Test(timeout = 30000)
    public void startShowsWindowConsoleAndDefaultRooms() throws Exception {
        assertTrue(gui.getDortaviaFrame().isShowing());
        assertEquals("Dortavia - " + ME, gui.getDortaviaFrame().getTitle());
        String console = gui.getRightPanel().consolePanel.textArea.getText();
        assertTrue(console, console.contains("Log in ") && console.contains("Getting My Information...Done"));
        assertEquals("DORTAVIA1", rooms.getRoomNames().elementAt(0));
        assertEquals("DORTAVIA2", rooms.getRoomNames().elementAt(1));
        assertTrue(rooms.isCommunityPipeExist() && rooms.isISPipeExist() && rooms.isOwnInputPipeExist());
        assertTrue(new File(ResourceUtilities.ADVPATH + ME + "OWNTOMSCOPPIPE.adv").exists());
    }

    /** A second instance in its own folder with its own name is seen in the community. */
    @Test(timeout = 90000)
    public void secondInstanceJoinsCommunity() throws Exception {
        File second = new File(work.getParentFile(), "test-run-carol");
        second.mkdirs();
        prepareWorkingFolder(second);
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Dnet.ixnerix.net.dir=" + netDir.getPath(), "-Dnet.ixnerix.peer.name=carol",
                "dortavia.Dortavia");
        pb.directory(second).redirectErrorStream(true).redirectOutput(new File(second, "out.txt"));
        Process carol = pb.start();
        try {
            waitFor("carol joined", 60000, new Callable<Boolean>() {
                public Boolean call() {
                    return gui.getRightPanel().communityChatPanel.chatArea.getText()
                            .contains("[carol]: JOINED in Community")
                            && peers.getCommunityPeerList().contains("carol");
                }
            });
        } finally {
            carol.destroy();
        }
    }

    @Test(timeout = 30000)
    public void communityChatGoesBothWays() throws Exception {
        PipeAdvertisement adv = pipeAdv(ResourceUtilities.COMMUNITY);
        BlockingQueue<Message> heard = listen(netPipes(), adv);
        onEdt(new Runnable() {
            public void run() {
                gui.getRightPanel().communityChatPanel.chatInput.setText("hello community");
                gui.getRightPanel().communityChatPanel.chatInput.postActionEvent();
            }
        });
        await(heard, "o", "99", "s", ME, "1", "hello community");
        assertEquals("", gui.getRightPanel().communityChatPanel.chatInput.getText());

        send(netPipes(), adv, "s", BOB, "sid", BOB_ID, "o", "99", "1", "hi alice");
        waitFor("bob's line", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getRightPanel().communityChatPanel.chatArea.getText().contains("<bob>: hi alice");
            }
        });
    }

    /** Presence: a log-on lists the peer, a ping is answered with a pong, a log-out removes it. */
    @Test(timeout = 30000)
    public void communityPresence() throws Exception {
        PipeAdvertisement adv = pipeAdv(ResourceUtilities.COMMUNITY);
        BlockingQueue<Message> heard = listen(netPipes(), adv);
        send(netPipes(), adv, "s", BOB, "sid", BOB_ID, "o", "7");
        waitFor("bob listed", new Callable<Boolean>() {
            public Boolean call() {
                return peers.getCommunityPeerList().contains(BOB) && communityNodeHas(BOB);
            }
        });
        send(netPipes(), adv, "s", BOB, "sid", BOB_ID, "o", "1");
        await(heard, "o", "2", "s", ME);
        send(netPipes(), adv, "s", BOB, "sid", BOB_ID, "o", "8");
        waitFor("bob removed", new Callable<Boolean>() {
            public Boolean call() {
                return !peers.getCommunityPeerList().contains(BOB)
                        && gui.getRightPanel().communityChatPanel.chatArea.getText().contains("[bob]: LEAVED from Community");
            }
        });
    }

    private static boolean communityNodeHas(String name) {
        javax.swing.tree.TreeNode node = gui.getDortaviaFrame().leftPanel.tree.communityNode;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i).toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 30000)
    public void instantMessageOpensFrameAtAddresseeOnly() throws Exception {
        PipeAdvertisement adv = pipeAdv(ResourceUtilities.IS);
        BlockingQueue<Message> heard = listen(netPipes(), adv);
        send(netPipes(), adv, "s", "dave", "sid", "urn:probe:dave", "d", "someone-else", "o", "9", "1", "not for you");
        send(netPipes(), adv, "s", BOB, "sid", BOB_ID, "d", ME, "o", "9", "1", "psst");
        waitFor("IM frame", new Callable<Boolean>() {
            public Boolean call() {
                return peers.getISPeers().contains(BOB);
            }
        });
        assertFalse(peers.getISPeers().contains("dave"));
        final IMFrame frame = (IMFrame) gui.getIMFrameList().elementAt(peers.getISPeers().indexOf(BOB));
        assertTrue(frame.isShowing());
        assertTrue(frame.ISChatArea.getText().contains("<bob>: psst"));

        onEdt(new Runnable() {
            public void run() {
                frame.ISChatInput.setText("reply");
                frame.ISChatInput.postActionEvent();
            }
        });
        await(heard, "o", "9", "s", ME, "d", BOB, "1", "reply");
    }

    @Test(timeout = 30000)
    public void informationTabShowsNetGroupAndCommunityPipe() throws Exception {
        assertEquals(rooms.getNetPeerGroup().getPeerGroupName(), gui.getRightPanel().infoPanel.roomNameField.getText());
        assertEquals("NetPeerGroup by default", gui.getRightPanel().infoPanel.roomDescField.getText());
        assertEquals(pipeAdv(ResourceUtilities.COMMUNITY).getName(), gui.getRightPanel().infoPanel.pipeNameField.getText());
        assertEquals(7, gui.getRightPanel().upperTabPane.getTabCount());
        assertEquals("RemoteTester", gui.getRightPanel().upperTabPane.getTitleAt(6));
    }

    @Test(timeout = 30000)
    public void helpAndAboutShowDialogs() throws Exception {
        for (final String item : new String[] {"Help", "About"}) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (item.equals("Help")) {
                        gui.getDortaviaFrame().menuBar.helpMenuItem.doClick();
                    } else {
                        gui.getDortaviaFrame().menuBar.aboutMenuItem.doClick();
                    }
                }
            });
            waitFor(item + " dialog", new Callable<Boolean>() {
                public Boolean call() {
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()
                                && ((JDialog) w).getTitle().startsWith(item.equals("Help") ? "Help" : "About DORTAVIA")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            clickInDialog("OK");
        }
    }
}
