package bririRia.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * The network probes and the FTP probe, each its own process.
 */
public class ProbesTest {

    private final Nodes nodes;

    public ProbesTest() throws Exception {
        nodes = new Nodes();
    }

    @After
    public void tearDown() {
        nodes.stop();
    }

    @Test(timeout = 90000)
    public void networkProbesConnectAndCarryStrings() throws Exception {
        File server = nodes.folder("server", "logging.level", "FINE");
        nodes.start(server, "bririRia.test.networkModule.ConnectionTest_Server");
        assertTrue(Nodes.waitFor(new File(server, "out.txt"), "nodeInfo = ", 30000));
        File client = nodes.folder("client");
        nodes.start(client, "bririRia.test.networkModule.ConnectionTest_Client");
        assertTrue(Nodes.waitFor(new File(client, "out.txt"), "CONNECTION CREATED", 30000));
        // the server receives the strings the client sends
        String host = InetAddress.getLocalHost().getHostName();
        assertTrue(Nodes.waitFor(new File(server, "err.txt"), "Received generic object " + host + " 1", 30000));

        File starter = nodes.folder("starter");
        nodes.start(starter, "bririRia.test.networkModule.NodeStarter");
        File advTest = nodes.folder("advTest");
        nodes.start(advTest, "bririRia.test.networkModule.NodeAdvertisementTest");
        assertTrue(Nodes.waitFor(new File(advTest, "err.txt"), "Network joined", 30000));
        // NetworkModuleStarter counts the slaves it finds: server, client, the two joined nodes
        // and itself
        File moduleStarter = nodes.folder("moduleStarter");
        nodes.start(moduleStarter, "bririRia.test.networkModule.NetworkModuleStarter");
        assertTrue(Nodes.waitFor(new File(moduleStarter, "out.txt"), "slaves = 5", 30000));
    }

    @Test(timeout = 60000)
    public void ftpProbeDownloadsFromAnotherNode() throws Exception {
        File node = nodes.folder("node");
        Nodes.write(new File(node, "ftp/file"), "content served by the node\n");
        nodes.start(node, "bririRia.test.networkModule.NodeStarter");
        assertTrue(Nodes.waitFor(new File(node, "out.txt"), "</jxta:NodeAdvertisement>", 30000));
        Matcher m = Pattern.compile("ftp_port>(\\d+)<").matcher(Nodes.read(new File(node, "out.txt")));
        assertTrue(m.find());

        File probe = nodes.folder("probe", "ftp.test.host", "127.0.0.1", "ftp.test.port", m.group(1));
        assertEquals(0, nodes.start(probe, "bririRia.test.networkModule.FTPManagerTest").waitFor());
        assertEquals("content served by the node\n", Nodes.read(new File(probe, "ftp/file")));
    }
}
