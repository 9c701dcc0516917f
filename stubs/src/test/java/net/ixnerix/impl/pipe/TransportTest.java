package net.ixnerix.impl.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.platform.NetworkManager;
import net.ixnerix.protocol.PipeAdvertisement;
import net.ixnerix.util.JxtaBiDiPipe;
import net.ixnerix.util.JxtaServerPipe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TransportTest {

    private final List<NetworkManager> managers = new ArrayList<NetworkManager>();
    private PeerGroup alice;
    private PeerGroup bob;

    @Before
    public void twoPeers() throws Exception {
        System.setProperty("net.ixnerix.net.dir", Files.createTempDirectory("net").toString());
        alice = peer("alice");
        bob = peer("bob");
    }

    @After
    public void stopPeers() {
        for (NetworkManager m : managers) {
            m.stopNetwork();
        }
    }

    private PeerGroup peer(String name) throws Exception {
        File home = Files.createTempDirectory(name).toFile();
        NetworkManager m = new NetworkManager(NetworkManager.ConfigMode.EDGE, name, home.toURI());
        managers.add(m);
        return m.startNetwork();
    }

    private PipeAdvertisement pipeAdv(String type) {
        PipeAdvertisement adv = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(
                PipeAdvertisement.getAdvertisementType());
        adv.setPipeID(IDFactory.newPipeID(alice.getPeerGroupID()));
        adv.setName("test");
        adv.setType(type);
        return adv;
    }

    private static Message message(String text) {
        Message msg = new Message();
        msg.addMessageElement(new StringMessageElement("sid", text, null));
        msg.addMessageElement(new ByteArrayMessageElement("f", null, text.getBytes(), null));
        return msg;
    }

    @Test(timeout = 20000)
    public void unicastPipeCarriesAMessageToTheOtherPeer() throws Exception {
        PipeAdvertisement adv = pipeAdv(PipeService.UnicastType);
        BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
        bob.getPipeService().createInputPipe(adv, e -> got.add(e.getMessage()));

        OutputPipe out = alice.getPipeService().createOutputPipe(adv, 5000);
        out.send(message("hello bob"));

        Message msg = got.poll(10, TimeUnit.SECONDS);
        assertEquals("hello bob", msg.getMessageElement(null, "sid").toString());
        ByteArrayMessageElement bytes = (ByteArrayMessageElement) msg.getMessageElement("f");
        byte[] content = new byte[bytes.getStream().available()];
        bytes.getStream().read(content);
        assertEquals("hello bob", new String(content));
    }

    @Test(timeout = 20000)
    public void propagatePipeReachesEveryListenerTheSendersOwnToo() throws Exception {
        PipeAdvertisement adv = pipeAdv(PipeService.PropagateType);
        BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        alice.getPipeService().createInputPipe(adv, e -> got.add("alice:" + e.getMessage().getMessageElement("sid")));
        bob.getPipeService().createInputPipe(adv, e -> got.add("bob:" + e.getMessage().getMessageElement("sid")));

        alice.getPipeService().createOutputPipe(adv, 1000).send(message("to all"));

        List<String> both = new ArrayList<String>();
        both.add(got.poll(10, TimeUnit.SECONDS));
        both.add(got.poll(10, TimeUnit.SECONDS));
        assertTrue(both.contains("alice:to all"));
        assertTrue(both.contains("bob:to all"));
    }

    @Test(timeout = 20000)
    public void closedInputPipeIsNoLongerReached() throws Exception {
        PipeAdvertisement adv = pipeAdv(PipeService.UnicastType);
        BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
        InputPipe in = bob.getPipeService().createInputPipe(adv, e -> got.add(e.getMessage()));
        OutputPipe out = alice.getPipeService().createOutputPipe(adv, 5000);
        out.send(message("first"));
        assertEquals("first", got.poll(10, TimeUnit.SECONDS).getMessageElement("sid").toString());

        in.close();
        try {
            out.send(message("second"));
            fail("a unicast send without a receiver must fail");
        } catch (IOException expected) {
            // nobody listens any more
        }
        assertNull(got.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(Bindings.list(adv.getPipeID().toString(), Bindings.INPUT).isEmpty());
    }

    @Test(timeout = 20000)
    public void bidiPipeRoundTrip() throws Exception {
        PipeAdvertisement adv = pipeAdv(PipeService.UnicastType);
        JxtaServerPipe server = new JxtaServerPipe(bob, adv);
        server.setPipeTimeout(0);
        BlockingQueue<Object> serverSide = new LinkedBlockingQueue<Object>();
        Thread echo = new Thread(() -> {
            try {
                JxtaBiDiPipe accepted = server.accept();
                serverSide.add(accepted.getRemotePeerAdvertisement().getPeerID());
                Message m = accepted.getMessage(10000);
                Message answer = new Message();
                answer.addMessageElement("ns", new StringMessageElement("cont",
                        "echo " + m.getMessageElement("ns", "cont"), null));
                accepted.sendMessage(answer);
            } catch (Exception e) {
                serverSide.add(e);
            }
        });
        echo.start();

        BlockingQueue<Object> clientSide = new LinkedBlockingQueue<Object>();
        JxtaBiDiPipe pipe = new JxtaBiDiPipe(alice, adv, 5000,
                e -> clientSide.add(e.getMessage().getMessageElement("ns", "cont").toString()), true);
        pipe.setPipeEventListener(event -> clientSide.add(event));
        assertEquals(2, clientSide.poll(5, TimeUnit.SECONDS));
        Message ping = new Message();
        ping.addMessageElement("ns", new StringMessageElement("cont", "ping", null));
        assertTrue(pipe.sendMessage(ping));

        assertEquals("echo ping", clientSide.poll(10, TimeUnit.SECONDS));
        assertEquals(alice.getPeerID(), serverSide.poll(10, TimeUnit.SECONDS));
        pipe.close();
    }
}
