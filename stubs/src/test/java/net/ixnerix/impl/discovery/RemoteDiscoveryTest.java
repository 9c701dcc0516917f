package net.ixnerix.impl.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.ixnerix.discovery.DiscoveryEvent;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.platform.NetworkManager;
import net.ixnerix.protocol.PipeAdvertisement;
import net.ixnerix.pipe.PipeService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoteDiscoveryTest {
  private final List<NetworkManager> managers = new ArrayList<NetworkManager>();

  @Before
  public void freshNetFolder() throws Exception {
    System.setProperty("net.ixnerix.net.dir", Files.createTempDirectory("net").toString());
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

  private static PipeAdvertisement pipeAdv(PeerGroup g, String name) {
    PipeAdvertisement adv = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(
        PipeAdvertisement.getAdvertisementType());
    adv.setPipeID(IDFactory.newPipeID(g.getPeerGroupID()));
    adv.setName(name);
    adv.setType(PipeService.UnicastType);
    return adv;
  }

  @Test(timeout = 20000)
  public void remotePublishedAdvertisementIsFoundByAnotherPeerWithAWildcard() throws Exception {
    PeerGroup alice = peer("alice");
    PeerGroup bob = peer("bob");
    PipeAdvertisement own = pipeAdv(alice, "aliceTOMSCOPPEER");
    alice.getDiscoveryService().remotePublish(own, DiscoveryService.ADV);
    alice.getDiscoveryService().remotePublish(pipeAdv(alice, "TOMSCOPPEERaliceRoom"), DiscoveryService.ADV);

    final List<Object> responses = Collections.synchronizedList(new ArrayList<Object>());
    final CountDownLatch answered = new CountDownLatch(1);
    DiscoveryService bobs = bob.getDiscoveryService();
    bobs.getRemoteAdvertisements(null, DiscoveryService.ADV, "Name", "*TOMSCOPPEER", 5,
        (DiscoveryEvent e) -> {
          responses.addAll(Collections.list(e.getResponse().getResponses()));
          answered.countDown();
        });

    assertTrue(answered.await(10, TimeUnit.SECONDS));
    assertEquals(1, responses.size());
    PipeAdvertisement found = (PipeAdvertisement) responses.get(0);
    assertEquals(own.getPipeID(), found.getPipeID());
    assertEquals("aliceTOMSCOPPEER", found.getName());
    List<Object> cached = new ArrayList<Object>(Collections.list(
        bobs.getLocalAdvertisements(DiscoveryService.ADV, "Name", "*TOMSCOPPEER")));
    assertEquals(1, cached.size());
  }
}
