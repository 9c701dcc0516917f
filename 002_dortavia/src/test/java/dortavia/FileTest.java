package dortavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;
import net.ixnerix.id.IDFactory;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.PCS.FileProcessor;
import dortavia.gui.event.PopPeerEventListener;
import dortavia.util.ResourceUtilities;

/** Send file (request, accept, chunks over the own pipe, merge) and shared folder. */
public class FileTest extends DortaviaTestCase {

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendFileTo(final String name, final String id) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new PopPeerEventListener(name, id, PopPeerEventListener.SENDFILE)
                        .actionPerformed(new ActionEvent(gui.getDortaviaFrame(), 0, "Send File"));
            }
        });
    }

    /** alice sends a 1.5 MB file to bob: request, bob accepts, two chunks arrive on bob's own pipe. */
    @Test(timeout = 90000)
    public void sendFileInChunksOverThePeersOwnPipe() throws Exception {
        PipeService pipes = room1Pipes();
        PipeAdvertisement room = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        BlockingQueue<Message> roomHeard = listen(pipes, room);
        joinRoom1();

        // bob's own pipe, published as every peer publishes its own
        PipeAdvertisement own = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
        own.setName(BOB + "TOMSCOPPEER");
        own.setPipeID(IDFactory.newPipeID(rooms.getNetPeerGroup().getPeerGroupID()));
        own.setType("JxtaUnicast");
        rooms.getNetPeerGroup().getDiscoveryService().remotePublish(own);
        BlockingQueue<Message> chunks = listen(netPipes(), own);

        final File file = new File(work, "big.bin");
        byte[] content = randomBytes(1500000);
        Files.write(file.toPath(), content);

        if (rooms.getOwnPipeAdvTable().get(BOB + "TOMSCOPPEER") == null) {
            // not found yet: the program starts a search and asks to try again
            sendFileTo(BOB, BOB_ID);
            clickInDialog("OK");
            waitFor("bob's own pipe found", new Callable<Boolean>() {
                public Boolean call() {
                    return rooms.getOwnPipeAdvTable().get(BOB + "TOMSCOPPEER") != null;
                }
            });
        }
        sendFileTo(BOB, BOB_ID);
        chooseFile(file);
        await(roomHeard, "c", "2", "a", "12", "o", "2", "d", BOB, "1", "big.bin");

        sendRoom(pipes, room, 1, 12, 3, ME);
        Message first = await(chunks, "a", "12", "1", "big.bin-tomscopfile-1", "2", "big.bin", "3", "2");
        Message second = await(chunks, "a", "12", "1", "big.bin-tomscopfile-2");
        byte[] a = read(first.getMessageElement("f").getStream());
        byte[] b = read(second.getMessageElement("f").getStream());
        assertEquals(1440000, a.length);
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        assertArrayEquals(content, all);
    }

    /** alice receives chunks on her own pipe and rebuilds the file in SharedFolder. */
    @Test(timeout = 30000)
    public void receivedChunksAreMerged() throws Exception {
        PipeAdvertisement own = pipeAdv(ResourceUtilities.ADVPATH + ME + "OWNTOMSCOPPIPE.adv");
        byte[] one = randomBytes(1000);
        byte[] two = randomBytes(500);
        for (int i = 1; i <= 2; i++) {
            Message m = new Message();
            String[] e = {"m", "1", "c", "6", "a", "12", "o", "1", "s", BOB, "sid", BOB_ID,
                "1", "got.bin-tomscopfile-" + i, "2", "got.bin", "3", "2"};
            for (int k = 0; k < e.length; k += 2) {
                m.addMessageElement(new StringMessageElement(e[k], e[k + 1], null));
            }
            m.addMessageElement(new ByteArrayMessageElement("f", new MimeMediaType("text/xml"), i == 1 ? one : two, null));
            netPipes().createOutputPipe(own, 1000).send(m);
            Thread.sleep(300);
        }
        final File merged = new File("SharedFolder/got.bin");
        waitFor("merged file", new Callable<Boolean>() {
            public Boolean call() {
                return merged.length() == 1500;
            }
        });
        byte[] got = Files.readAllBytes(merged.toPath());
        assertArrayEquals(one, java.util.Arrays.copyOfRange(got, 0, 1000));
        assertArrayEquals(two, java.util.Arrays.copyOfRange(got, 1000, 1500));
        assertFalse(new File("SharedFolder/got.bin-tomscopfile-1").exists());
    }

    /** Merge stops at the first missing chunk; a name leading out of SharedFolder is not merged. */
    @Test(timeout = 10000)
    public void mergeRules() throws Exception {
        new File("SharedFolder").mkdirs();
        Files.write(new File("SharedFolder/part.bin-tomscopfile-1").toPath(), new byte[] {1, 2});
        Files.write(new File("SharedFolder/part.bin-tomscopfile-3").toPath(), new byte[] {5, 6});
        FileProcessor.merge("part.bin", 3);
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File("SharedFolder/part.bin").toPath()));
        assertTrue(new File("SharedFolder/part.bin-tomscopfile-3").exists());

        Files.write(new File("escape.bin-tomscopfile-1").toPath(), new byte[] {7});
        FileProcessor.merge("../escape.bin", 1);
        assertFalse(new File("escape.bin").exists());
    }

    /** Open/Share copies into SharedFolder and sends the file to the room; bob's shared file is saved. */
    @Test(timeout = 40000)
    public void sharedFolderCopiesAndSends() throws Exception {
        PipeService pipes = room1Pipes();
        PipeAdvertisement room = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        BlockingQueue<Message> heard = listen(pipes, room);
        joinRoom1();

        final File file = new File(work, "notes.txt");
        Files.write(file.toPath(), "shared notes".getBytes());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.getRightPanel().sharePanel.openButton.doClick();
            }
        });
        chooseFile(file);
        Message m = await(heard, "c", "4", "a", "8", "o", "1", "s", ME, "1", "notes.txt", "2", "12");
        assertEquals("shared notes", new String(read(((ByteArrayMessageElement) m.getMessageElement("f")).getStream())));
        final File copy = new File("SharedFolder/notes.txt");
        waitFor("local copy", new Callable<Boolean>() {
            public Boolean call() {
                return copy.length() == 12;
            }
        });

        Message msg = new Message();
        String[] e = {"m", "1", "c", "4", "a", "8", "o", "1", "d", "all", "s", BOB, "sid", BOB_ID, "1", "fromBob.txt", "2", "3"};
        for (int k = 0; k < e.length; k += 2) {
            msg.addMessageElement(new StringMessageElement(e[k], e[k + 1], null));
        }
        msg.addMessageElement(new ByteArrayMessageElement("f", new MimeMediaType("text/xml"), "bob".getBytes(), null));
        pipes.createOutputPipe(room, 1000).send(msg);
        final File got = new File("SharedFolder/fromBob.txt");
        waitFor("bob's shared file", new Callable<Boolean>() {
            public Boolean call() {
                return got.length() == 3;
            }
        });
    }
}
