package bririRia.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The small probes, each its main in a process of its own.
 */
public class SmallProbesTest {

    private final Nodes nodes;

    public SmallProbesTest() throws Exception {
        nodes = new Nodes();
    }

    @After
    public void tearDown() {
        nodes.stop();
    }

    @Test(timeout = 90000)
    public void smallProbesPrintTheirResults() throws Exception {
        File ip = nodes.folder("ip");
        assertEquals(0, nodes.start(ip, "bririRia.test.networkModule.IPAddressTest").waitFor());
        assertTrue(Nodes.read(new File(ip, "out.txt")).contains("s3 = "));

        File ser = nodes.folder("ser");
        assertEquals(0, nodes.start(ser, "bririRia.test.ObjectSerializationTest").waitFor());

        File cl = nodes.folder("cl");
        assertEquals(0, nodes.start(cl, "bririRia.util.ClassLoaderUtil").waitFor());
        assertTrue(Nodes.read(new File(cl, "out.txt")).contains("path = "));

        File me = nodes.folder("me");
        nodes.start(me, "bririRia.test.MessageEvent_SerializationTest");
        assertTrue(Nodes.waitFor(new File(me, "out.txt"), "RECEIVED CONNECTION", 20000));
        assertTrue(Nodes.waitFor(new File(me, "out.txt"), "RECEIVED SOCKET", 20000));

        // test.Main starts the class it is given (by default ConnectionTest_Server)
        File main = nodes.folder("main");
        nodes.start(main, "bririRia.test.Main");
        assertTrue(Nodes.waitFor(new File(main, "out.txt"), "nodeInfo = ", 30000));
    }
}
