/*
 * Tests that ProfileAdvertisementFactory builds a profile advertisement from a Buddy and rebuilds
 * an equal one from its XML document. setUp first registers a ProfileExtensionFactory with the
 * ServiceProviderManager, so that the extension type "testExtension" is known. It then builds a
 * fully populated buddy that carries one DefaultProfileExtension. Each test copies the buddy's
 * fields into an advertisement, and the second test also round-trips the advertisement through a
 * StructuredDocument.
 */
package vsis.im.tests.profileadvertisement;

import junit.framework.TestCase;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupFactory;
import net.ixnerix.protocol.PipeAdvertisement;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.profileadvertisement.ProfileAdvertisementFactory;
import vsis.im.profileadvertisement.extensions.DefaultProfileExtension;
import vsis.im.profileadvertisement.extensions.ProfileExtensionFactory;
import vsis.im.search.SearchException;

/**
 * JUnit Test for the ProfileAdvertisementFactory
 *
 */
public class ProfileAdvertisementFactoryTest extends TestCase {
    private Buddy buddy;

    /**
     * Static, so one net peer group is shared by all test methods; setUp runs before every test,
     * and the null check creates the group only on the first run.
     */
    private static PeerGroup netPeerGroup = null;
    

    protected void setUp() throws Exception {
        System.setProperty("net.ixnerix.tls.principal", "test");
        System.setProperty("net.ixnerix.tls.password", "12345678");
        
        // The factory is initialised and started before the extension class is registered and the
        // factory is published to the ServiceProviderManager.
        ProfileExtensionFactory factory = new ProfileExtensionFactory();
        factory.init();
        factory.start();
        factory.registerExtension("testExtension",DefaultProfileExtension.class);
        ServiceProviderManager.getInstance().registerService(factory,"ProfileExtensionFactory");
        
        if (netPeerGroup == null) {
            netPeerGroup = PeerGroupFactory.newNetPeerGroup();
        }
        
        // The pipe advertisement gets a fresh pipe ID in the net peer group's ID, so the
        // assertNotNull checks on the pipe advertisement have a value to find.
        PipeAdvertisement pipeAdvertisement = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
        pipeAdvertisement.setPipeID(IDFactory.newPipeID(netPeerGroup.getPeerGroupID()));
        
        DefaultProfileExtension profileExtension = new DefaultProfileExtension("testExtension");
        profileExtension.putAttribute("key","attribute");
        
        buddy = new Buddy();
        buddy.setEmail("test@test.de");
        buddy.setName("Name");
        buddy.setNick("Nick");
        buddy.setPipeAdvertisement(pipeAdvertisement);
        // The current time in milliseconds is always positive, which is what the getTimestamp() >
        // 0 assertions rely on.
        buddy.setProfileTimestamp(System.currentTimeMillis());
        buddy.addExtension(profileExtension);
    }


    /**
     * Test, that the ProfileAdvertisementFactory is able to create
     * an Factory object with all attributes set.
     */
    public void testGetInstanceFromBuddy() {
        try {
            // A SearchException from the factory goes to the catch block and fails the test with
            // its message instead of erroring out.
            ProfileAdvertisement profileAdv = ProfileAdvertisementFactory.getInstance(buddy);
            assertEquals("test@test.de",profileAdv.getEmail()); 
            assertEquals("Name",profileAdv.getName()); 
            assertEquals("Nick",profileAdv.getNickName()); 
            assertNotNull(profileAdv.getPipeAdvertisment());
            assertTrue(profileAdv.getTimestamp() > 0 );
            assertNotNull(profileAdv.getExtension("testExtension"));
        } catch (SearchException e) {
            fail(e.getMessage());
        }
        
    }

    /**
     * Test, that the ProfileAdvertismentFactory is able to create
     * a ProfileAdvertisment from a StructuredDocument.
     */
    public void testGetInstanceFromElement() {
        try {
            ProfileAdvertisement profileAdv = ProfileAdvertisementFactory.getInstance(buddy);
            
            StructuredDocument doc = (StructuredDocument) profileAdv.getDocument(new MimeMediaType("text/xml"));
            
            ProfileAdvertisement newProfileAdv = ProfileAdvertisementFactory.getInstance(doc);
            assertEquals("test@test.de",newProfileAdv.getEmail()); 
            assertEquals("Name",newProfileAdv.getName()); 
            assertEquals("Nick",newProfileAdv.getNickName());
            assertNotNull(newProfileAdv.getPipeAdvertisment());
            assertTrue(newProfileAdv.getTimestamp() > 0 );
            // The cast only works if the factory rebuilds the extension as the
            // DefaultProfileExtension class registered under "testExtension" in setUp.
            DefaultProfileExtension profileExtension = (DefaultProfileExtension) newProfileAdv.getExtension("testExtension");
            assertEquals("attribute",profileExtension.getAttribute("key"));
        } catch (SearchException e) {
            fail(e.getMessage());
        }
    }

}
