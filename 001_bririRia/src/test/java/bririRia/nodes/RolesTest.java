package bririRia.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * Coordinator election and the master/slave balance the coordinator keeps (CoordinationFSM),
 * between nodes in separate processes.
 */
public class RolesTest {

    private final Nodes nodes;
    private final Nodes nodes2;

    public RolesTest() throws Exception {
        nodes = new Nodes();
        nodes2 = new Nodes();
    }

    @After
    public void tearDown() {
        nodes.stop();
        nodes2.stop();
    }

    /**
     * The last STATUS line a NodeRunner printed: id, role, coordinator.
     */
    private static String[] status(File dir) throws Exception {
        String[] lines = Nodes.read(new File(dir, "out.txt")).split("\n");
        String last = lines[lines.length - 1];
        if (!last.startsWith("STATUS ")) {
            return new String[]{"", "", ""};
        }
        String[] parts = last.split(" ");
        return new String[]{parts[1].substring(3), parts[2].substring(5), parts[3].substring(12)};
    }

    @Test(timeout = 120000)
    public void highestMasterCoordinatesAndRatioSetsRoles() throws Exception {
        // two masters, ratio 0.2: the higher ID coordinates and turns the other into a slave
        File a = nodes.folder("a");
        File b = nodes.folder("b");
        nodes.start(a, "bririRia.nodes.NodeRunner", "master");
        nodes.start(b, "bririRia.nodes.NodeRunner", "master");
        // ratio 1.0: every node should be a master, so the coordinator promotes the slave
        File c = nodes2.folder("c", "coordinator.master.ratio", "1.0");
        File d = nodes2.folder("d", "coordinator.master.ratio", "1.0");
        nodes2.start(c, "bririRia.nodes.NodeRunner", "master");
        nodes2.start(d, "bririRia.nodes.NodeRunner");

        boolean settled = false;
        while (!settled) {
            Thread.sleep(500);
            String[] sa = status(a);
            String[] sb = status(b);
            String[] sd = status(d);
            settled = !sa[1].equals(sb[1]) && sd[1].equals("0");
            if (settled) {
                String[] high = sa[0].compareTo(sb[0]) > 0 ? sa : sb;
                String[] low = high == sa ? sb : sa;
                assertEquals("0", high[1]);
                assertEquals("true", high[2]);
                assertEquals("1", low[1]);
                assertEquals("false", low[2]);
                // the promoted node publishes itself as a master: the coordinator counts it
                assertTrue(Nodes.waitFor(new File(c, "err.txt"), "Masters: 2 Slaves: 0", 60000));
            }
        }
    }
}
