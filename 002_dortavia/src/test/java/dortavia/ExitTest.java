package dortavia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.junit.Test;

import net.ixnerix.endpoint.Message;

import dortavia.util.ResourceUtilities;

/** Exit: a second instance joins DORTAVIA1 and exits; alice sees it leave room and community. */
public class ExitTest extends DortaviaTestCase {

    @Test(timeout = 90000)
    public void exitSendsLeaveAndLogOutThenEnds() throws Exception {
        joinRoom1();
        BlockingQueue<Message> im = listen(netPipes(), pipeAdv(ResourceUtilities.IS));
        File second = new File(work.getParentFile(), "test-run-erin");
        second.mkdirs();
        prepareWorkingFolder(second);
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Dnet.ixnerix.net.dir=" + netDir.getPath(), "-Dnet.ixnerix.peer.name=erin",
                "dortavia.ExitHarness");
        pb.directory(second).redirectErrorStream(true).redirectOutput(new File(second, "out.txt"));
        Process erin = pb.start();
        try {
            waitFor("erin joined and left", 60000, new Callable<Boolean>() {
                public Boolean call() {
                    String room = gui.getRightPanel().roomChatPanel.chatArea.getText();
                    String community = gui.getRightPanel().communityChatPanel.chatArea.getText();
                    return room.contains("[erin]: JOINED in DORTAVIA1") && room.contains("[erin]: LEAVED from DORTAVIA1")
                            && community.contains("[erin]: LEAVED from Community");
                }
            });
            await(im, "o", "8", "s", "erin");
            assertEquals(0, erin.waitFor());
        } finally {
            erin.destroy();
        }
    }
}
