package bririRia.impl.networkModule.jxta;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.ixnerix.endpoint.Message;

import org.junit.Test;

import bririRia.nodeModule.Constants;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;

/**
 * What the network module carries: message objects in a message, and NODE_FAILURE to the
 * listeners when a connection breaks.
 */
public class NetworkModuleEventsTest {

    private static JxtaNodeInfo nodeInfo(String peerID) {
        NodeAdvertisement adv = new NodeAdvertisement();
        adv.setPeerID(peerID);
        adv.setRole(Constants.MASTER);
        adv.setLoad(0.5);
        adv.setFtpPort(2121);
        adv.setIpAddress("127.0.0.1");
        return new JxtaNodeInfo(adv);
    }

    @Test(timeout = 10000)
    public void messageObjectsCrossAMessageAndBrokenConnectionsRaiseNodeFailure() throws Exception {
        System.setProperty("net.ixnerix.net.dir",
                java.nio.file.Files.createTempDirectory("bririria-net").toString());
        Message message = new Message();
        JxtaUtil.addObjectToMessage(message, JxtaBidiPipeConnection.MESSAGE_NAMESPACE_NAME,
                JxtaBidiPipeConnection.MESSAGE_ELEMENT_NAME,
                new MessageEvent(EventType.JOB_ID_REQUEST, 7, nodeInfo("urn:ixnerix:peer-AB")));
        MessageEvent read = (MessageEvent) JxtaUtil.getObjectFromMessage(message,
                JxtaBidiPipeConnection.MESSAGE_NAMESPACE_NAME, JxtaBidiPipeConnection.MESSAGE_ELEMENT_NAME);
        assertEquals(EventType.JOB_ID_REQUEST, read.getType());
        assertEquals(7, read.getParam(0));
        JxtaNodeInfo sent = (JxtaNodeInfo) read.getParam(1);
        assertEquals("urn:ixnerix:peer-AB", sent.getID());
        assertEquals(0.5, sent.getLoad(), 0);
        assertEquals(2121, sent.getFtpPort());

        final List<EventIF> events = new ArrayList<EventIF>();
        JxtaNetworkModule module = new JxtaNetworkModule(null);
        module.addEventListener(new EventListener() {

            @Override
            public void handleEvent(EventIF event) {
                events.add(event);
            }
        });
        module.nodeFailure(nodeInfo("urn:ixnerix:peer-CD"));
        assertEquals(1, events.size());
        assertEquals(EventType.NODE_FAILURE, events.get(0).getType());
        assertEquals("urn:ixnerix:peer-CD", events.get(0).getParam(0));
    }
}
