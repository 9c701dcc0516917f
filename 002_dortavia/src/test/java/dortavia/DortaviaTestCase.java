package dortavia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.MessageElement;
import net.ixnerix.endpoint.StringMessageElement;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

/**
 * Starts Dortavia once per test class (each class runs in its own JVM) as peer "alice", in a
 * working folder holding copies of the module's resources and with a fresh shared network folder.
 * The other side of each job is a probe that listens and sends on the same pipes, as peer "bob".
 */
public abstract class DortaviaTestCase {
    protected static final String ME = "alice";
    protected static final String BOB = "bob";
    protected static final String BOB_ID = "urn:probe:bob";
    protected static final long WAIT = 15000;

    protected static File base;
    protected static File work;
    protected static File netDir;
    protected static GuiUtilities gui = GuiUtilities.getInstance();
    protected static PeerUtilities peers = PeerUtilities.getInstance();
    protected static RoomUtilities rooms = RoomUtilities.getInstance();

    @BeforeClass
    public static void startDortavia() throws Exception {
        work = new File(System.getProperty("user.dir")).getCanonicalFile();
        base = new File(System.getProperty("basedir", ".")).getCanonicalFile();
        if (!work.equals(base)) {
            prepareWorkingFolder(work);
        }
        netDir = Files.createTempDirectory("dortavia-net").toFile();
        System.setProperty("net.ixnerix.net.dir", netDir.getPath());
        System.setProperty("net.ixnerix.peer.name", ME);
        Dortavia.main(new String[0]);
    }

    /** Fresh copies of resource/, the avatar images and dortavia.ini; no files of earlier runs. */
    protected static void prepareWorkingFolder(File dir) throws IOException {
        for (String name : new String[] {"resource", "dortavia", "dortavia.ini", "SharedFolder", "tester", "log", ".jxta"}) {
            delete(new File(dir, name));
        }
        for (String name : new String[] {"resource", "dortavia", "dortavia.ini"}) {
            copy(new File(base, name), new File(dir, name));
        }
    }

    protected static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    protected static void delete(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                delete(c);
            }
        }
        f.delete();
    }

    // ---------------------------------------------------------------- probe peer

    protected static PipeAdvertisement pipeAdv(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return (PipeAdvertisement) AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), in);
        } finally {
            in.close();
        }
    }

    protected static PeerGroupAdvertisement groupAdv(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return (PeerGroupAdvertisement) AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), in);
        } finally {
            in.close();
        }
    }

    protected static PipeService netPipes() {
        return rooms.getNetPeerGroup().getPipeService();
    }

    /** The pipe service of the DORTAVIA1 group, as a member of that room has it. */
    protected static PipeService room1Pipes() throws Exception {
        PeerGroup group = rooms.getNetPeerGroup().newGroup(groupAdv(ResourceUtilities.DORTAVIA1));
        return group.getPipeService();
    }

    /** Every message arriving on the pipe, in order. */
    protected static BlockingQueue<Message> listen(PipeService service, PipeAdvertisement adv) throws Exception {
        final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        assertNotNull(service.createInputPipe(adv, new PipeMsgListener() {
            public void pipeMsgEvent(PipeMsgEvent event) {
                queue.add(event.getMessage());
            }
        }));
        return queue;
    }

    /** Sends one message of string elements given as name, value, name, value... */
    protected static void send(PipeService service, PipeAdvertisement adv, String... elements) throws Exception {
        Message msg = new Message();
        for (int i = 0; i < elements.length; i += 2) {
            msg.addMessageElement(new StringMessageElement(elements[i], elements[i + 1], null));
        }
        service.createOutputPipe(adv, 1000).send(msg);
    }

    /** A room message from bob: mode 1, category, app, op, destination, then "1", "2". */
    protected static void sendRoom(PipeService service, PipeAdvertisement adv, int c, int a, int o, String d,
            String... params) throws Exception {
        String[] e = new String[14 + 2 * params.length];
        String[] head = {"m", Integer.toString(peers.getCollaborationMode()), "c", Integer.toString(c),
            "a", Integer.toString(a), "o", Integer.toString(o), "d", d, "s", BOB, "sid", BOB_ID};
        System.arraycopy(head, 0, e, 0, 14);
        for (int i = 0; i < params.length; i++) {
            e[14 + 2 * i] = Integer.toString(i + 1);
            e[15 + 2 * i] = params[i];
        }
        send(service, adv, e);
    }

    protected static String text(Message m, String name) {
        MessageElement e = m.getMessageElement(name);
        return e == null ? null : e.toString();
    }

    /** The first message whose elements have the given values (name, value, ...). */
    protected static Message await(BlockingQueue<Message> queue, String... expected) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        for (long left = WAIT; left > 0; left = end - System.currentTimeMillis()) {
            Message m = queue.poll(left, TimeUnit.MILLISECONDS);
            if (m == null) {
                break;
            }
            boolean match = true;
            for (int i = 0; i < expected.length && match; i += 2) {
                match = expected[i + 1].equals(text(m, expected[i]));
            }
            if (match) {
                return m;
            }
        }
        fail("no message with " + java.util.Arrays.toString(expected));
        return null;
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, WAIT, condition);
    }

    protected static void waitFor(String what, long timeout, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    protected static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks the button with this text in the first dialog showing one, once it appears. */
    protected static void clickInDialog(final String button) throws Exception {
        waitFor("a dialog with " + button, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        final AbstractButton b = findButton(w, button);
                        if (b != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    b.doClick();
                                }
                            });
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /** Picks this file in the file chooser dialog once it shows. */
    protected static void chooseFile(final File file) throws Exception {
        waitFor("a file chooser", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        final javax.swing.JFileChooser chooser = findChooser((Container) w);
                        if (chooser != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    chooser.setSelectedFile(file);
                                    chooser.approveSelection();
                                }
                            });
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private static javax.swing.JFileChooser findChooser(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JFileChooser) {
                return (javax.swing.JFileChooser) child;
            }
            if (child instanceof Container) {
                javax.swing.JFileChooser f = findChooser((Container) child);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    protected static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Joins DORTAVIA1 through the room manager, on the event thread, as the room popup does. */
    protected static void joinRoom1() throws Exception {
        // The room nodes exist after the first PresenceAgent cycle; joining needs them.
        waitFor("room nodes", new Callable<Boolean>() {
            public Boolean call() {
                return gui.getDortaviaFrame().root.getChildCount() > 2;
            }
        });
        if (!peers.isJoin()) {
            onEdt(new Runnable() {
                public void run() {
                    new dortavia.PRA.RoomManager().joinEvent("DORTAVIA1");
                }
            });
        }
        waitFor("join", new Callable<Boolean>() {
            public Boolean call() {
                return peers.isJoin();
            }
        });
    }
}
