package dortavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.ASM.HistoryData;
import dortavia.application.remotetester.TestTab;
import dortavia.application.remotetester.TestUtilities;
import dortavia.util.ResourceUtilities;

/** Remote tester (both sides) and history replay, in DORTAVIA1 with bob. */
public class RemoteTesterTest extends DortaviaTestCase {
    private static PipeService pipes;
    private static PipeAdvertisement adv;
    private static BlockingQueue<Message> heard;

    private static final String HELLO = "public class Hello { public static void main(String[] a) throws Exception {"
            + " if (a.length > 0 && a[0].equals(\"wait\")) Thread.sleep(60000);"
            + " java.nio.file.Files.write(java.nio.file.Paths.get(\"ran.txt\"), String.join(\" \", a).getBytes()); } }";

    @BeforeClass
    public static void joinWithBob() throws Exception {
        pipes = room1Pipes();
        adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        heard = listen(pipes, adv);
        joinRoom1();
        sendRoom(pipes, adv, 1, 2, 3, "all");
    }

    private static File userFile(String name) {
        return new File(TestUtilities.getInstance().getUserDirectory(), name);
    }

    private static void result(String status) throws Exception {
        await(heard, "c", "2", "a", "10", "o", "5", "d", BOB, "s", ME, "1", status);
    }

    /** bob sends a source file to alice, has it compiled, run, and a second run stopped. */
    @Test(timeout = 60000)
    public void peerSavesCompilesRunsAndStops() throws Exception {
        Message m = new Message();
        String[] e = {"m", "1", "c", "4", "a", "10", "o", "1", "d", ME, "s", BOB, "sid", BOB_ID,
            "1", "Hello.java", "2", "Hello.java"};
        for (int k = 0; k < e.length; k += 2) {
            m.addMessageElement(new StringMessageElement(e[k], e[k + 1], null));
        }
        m.addMessageElement(new ByteArrayMessageElement("f", new MimeMediaType("text/xml"), HELLO.getBytes(), null));
        pipes.createOutputPipe(adv, 1000).send(m);
        result("0");
        assertEquals(HELLO, new String(Files.readAllBytes(userFile("Hello.java").toPath())));

        sendRoom(pipes, adv, 3, 10, 2, ME, "Hello.java", "");
        result("10");
        assertTrue(userFile("Hello.class").exists());

        sendRoom(pipes, adv, 3, 10, 3, ME, "Hello.class", "one two");
        result("20");
        result("30");
        assertEquals("one two", new String(Files.readAllBytes(userFile("ran.txt").toPath())));

        sendRoom(pipes, adv, 3, 10, 3, ME, "Hello.class", "wait");
        result("20");
        sendRoom(pipes, adv, 1, 10, 4, ME);
        result("35");
    }

    /** alice's TestTab sends a file and the make command to bob; bob's result shows in her console. */
    @Test(timeout = 60000)
    public void testTabSendsFilesAndCommandsToMembers() throws Exception {
        final File folder = new File(work, "mine");
        folder.mkdirs();
        Files.write(new File(folder, "Hello.java").toPath(), HELLO.getBytes());
        final TestTab tab = TestUtilities.getInstance().getTestTab();
        waitFor("bob in the room list", new Callable<Boolean>() {
            public Boolean call() {
                return peers.getRoomPeerList().contains(BOB);
            }
        });
        onEdt(new Runnable() {
            public void run() {
                tab.pathField.setText(folder.getPath());
                tab.fld_setBtn.doClick();
                tab.sharedFileList.setSelectedIndex(0);
                tab.cnt_remOnlyBtn.doClick();
                tab.roomMemberList.setSelectedValue(BOB, false);
                tab.sf_sendBtn.doClick();
                tab.sf_makeBtn.doClick();
            }
        });
        assertEquals(new File(folder, "Hello.java").getAbsolutePath(), tab.sharedFileList.getModel().getElementAt(0));
        assertTrue(tab.roomMemberList.getModel().getSize() == 1);
        Message file = await(heard, "c", "4", "a", "10", "o", "1", "d", BOB, "1", "Hello.java", "2", "Hello.java");
        assertEquals(HELLO.length(), ((ByteArrayMessageElement) file.getMessageElement("f")).getByteLength());
        await(heard, "c", "3", "a", "10", "o", "2", "d", BOB, "1", "Hello.java", "2", "");

        sendRoom(pipes, adv, 2, 10, 5, ME, "10");
        waitFor("bob's result in the console", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getRightPanel().consolePanel.textArea.getText().contains("[bob] succeed to compile");
            }
        });
    }

    /** A history request is answered with every stored message, sent to the requester as history. */
    @Test(timeout = 30000)
    public void historyIsReplayedToTheRequester() throws Exception {
        peers.getHistory().add(new HistoryData(2, 6, 1, "all", "carol", "urn:probe:carol", "earlier line"));
        peers.getHistory().add(new HistoryData(1, 11, 2, "all", "carol", "urn:probe:carol"));
        peers.getHistory().add(new HistoryData(3, 9, 2, "all", "carol", "urn:probe:carol", "10", "20"));
        sendRoom(pipes, adv, 1, 15, 11, "all");
        await(heard, "ds", "8", "c", "2", "a", "6", "o", "1", "d", BOB, "s", "carol", "sid", "urn:probe:carol", "1", "earlier line");
        await(heard, "ds", "8", "c", "1", "a", "11", "o", "2", "d", BOB, "s", "carol");
        await(heard, "ds", "8", "c", "3", "a", "9", "o", "2", "d", BOB, "1", "10", "2", "20");
    }
}
