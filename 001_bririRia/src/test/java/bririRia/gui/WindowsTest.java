package bririRia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bririRia.nodes.Nodes;

/**
 * The windows of BririRia on running programs, each program a process of its own in its own
 * working folder (all sharing one fresh network folder), watched and driven by WindowScript.
 * Needs a display (CI runs under Xvfb).
 */
public class WindowsTest {

    private Nodes nodes;

    @Before
    public void setUp() throws IOException {
        nodes = new Nodes();
    }

    @After
    public void tearDown() {
        nodes.stop();
    }

    /** A node's window shows its state and the nodes that come and go. */
    @Test(timeout = 240000)
    public void nodeWindowShowsStateAndNodesThatComeAndGo() throws Exception {
        File a = folder("a");
        start(a, "node");
        String idA = value(a, "ID (.+)", 0);
        await(a, "TITLE S " + last(idA, 6), 0);
        await(a, "STATE Idle", 0);
        int line = await(a, "SLAVES " + idA, 0);

        File b = folder("b");
        Process pb = start(b, "node");
        String idB = value(b, "ID (.+)", 0);
        line = await(a, "SLAVES " + sorted(idA, idB), line);
        await(b, "TITLE S " + last(idB, 6), 0);

        // an ended node leaves the list when its advertisement expires (about a minute)
        pb.destroy();
        await(a, "SLAVES (?!.*" + Pattern.quote(idB) + ").*", line);
    }

    /** The network panel's buttons act on the node and show the result. */
    @Test(timeout = 240000)
    public void networkPanelActionsReachTheNode() throws Exception {
        File a = folder("a");
        Process pa = start(a, "node");
        File b = folder("b");
        Process pb = start(b, "node");
        String idA = value(a, "ID (.+)", 0);
        String idB = value(b, "ID (.+)", 0);
        int line = await(a, "SLAVES " + sorted(idA, idB), 0);

        // Force: the node's state machine becomes master, published to the other node
        tell(pa, "force MASTER");
        await(a, "STATE Master", line);
        await(a, "TITLE M " + last(idA, 6), line);
        line = await(a, "MASTERS " + idA, line);
        await(b, "MASTERS " + idA, 0);

        // Connect and Close: a connection to the other node, seen on both sides
        tell(pa, "connect " + idB);
        line = await(a, "CONNECTIONS " + idB, line);
        int lineB = await(b, "CONNECTIONS " + idA, 0);
        tell(pa, "close");
        await(a, "CONNECTIONS ", line);
        await(b, "CONNECTIONS ", lineB);

        // Pub: the role chosen is published
        tell(pb, "pub MASTER");
        await(a, "MASTERS " + sorted(idA, idB), line);

        // Start RDV, then Show EDG lists the other peer, connected to this rendezvous
        tell(pa, "click startRDVB");
        long end = System.currentTimeMillis() + 60000;
        while (!has(a, "LIST .*" + Pattern.quote(idB) + ".*")) {
            assertTrue("edge view of the rendezvous lists " + idB, System.currentTimeMillis() < end);
            tell(pa, "click showEdgeB");
            Thread.sleep(2000);
        }
    }

    /**
     * Older window: GUI on an edge node lists the nodes, connects to one and closes the
     * connection, and forces the node's state.
     */
    @Test(timeout = 180000)
    public void olderNetworkWindowListsNodesAndForcesState() throws Exception {
        File e = folder("e");
        Process pe = start(e, "edge");
        File a = folder("a");
        start(a, "node");
        String idE = value(e, "ID (.+)", 0);
        String idA = value(a, "ID (.+)", 0);
        int line = await(e, "SLAVES " + sorted(idA, idE), 0);
        await(e, "STATE Idle", 0);

        // Connect, then Close: the row goes from the window's connection list at once (not at
        // the connection's 60 s check)
        tell(pe, "connect " + idA);
        line = await(e, "CONNECTIONS " + idA, line);
        long closed = System.currentTimeMillis();
        tell(pe, "close");
        line = await(e, "CONNECTIONS ", line);
        assertTrue("row gone at once", System.currentTimeMillis() - closed < 20000);

        tell(pe, "force MASTER");
        await(e, "STATE Master", line);
        await(e, "MASTERS " + idE, line);
        await(a, "MASTERS " + idE, 0);
    }

    /**
     * The sorter job submitted from JobSubmissionTest's window completes, its outputs are
     * fetched, and the masters' windows show its summary and its backup in a BackupJobViewer.
     */
    @Test(timeout = 240000)
    public void jobSubmittedFromItsWindowCompletes() throws Exception {
        String[] cluster = {"coordinator.master.ratio", "0.7", "job.backupmanager.required", "1"};
        File m1 = folder("m1", cluster);
        File m2 = folder("m2", cluster);
        File s = folder("s", cluster);
        Process pm1 = start(m1, "node", "openBackups");
        Process pm2 = start(m2, "node", "openBackups");
        start(s, "node");
        String id1 = value(m1, "ID (.+)", 0);
        String id2 = value(m2, "ID (.+)", 0);
        await(m1, "STATE Idle", 0);
        await(m2, "STATE Idle", 0);
        tell(pm1, "force MASTER");
        tell(pm2, "force MASTER");
        await(s, "MASTERS " + sorted(id1, id2), 0);

        File u = folder("u");
        StringBuilder input = new StringBuilder();
        TreeSet<Integer> expected = new TreeSet<Integer>();
        Random r = new Random(3);
        for (int i = 0; i < 300000; i++) {
            int n = r.nextInt(10000000);
            expected.add(n);
            input.append(n).append('\n');
        }
        Nodes.write(new File(u, "input/input_sorter/numbers.txt"), input.toString());
        nodes.jobJar(u);
        Process pu = start(u, "submit");

        String jobID = value(u, "DIALOG Job (\\S+) completed!", 0);
        assertTrue(pu.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, pu.exitValue());
        File[] staged = new File(u, "ftp").listFiles();
        assertEquals(1, staged.length);
        List<Integer> got = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            int last = Integer.MIN_VALUE;
            for (String l : Nodes.read(new File(staged[0], "output/output_" + i)).split("\n")) {
                if (!l.trim().isEmpty()) {
                    int n = Integer.parseInt(l.trim());
                    assertTrue(n > last);
                    last = n;
                    got.add(n);
                }
            }
        }
        assertEquals(new ArrayList<Integer>(expected), new ArrayList<Integer>(new TreeSet<Integer>(got)));
        assertEquals(expected.size(), got.size());

        // the primary's summary row and the backup's viewer, with the job's rendered ID
        String shortID = Pattern.quote(last(jobID, 11));
        assertTrue(has(m1, "PRIMARY " + shortID + " .*") || has(m2, "PRIMARY " + shortID + " .*"));
        assertTrue(has(m1, "VIEWER M .* - BackupJob " + shortID + " .*") || has(m2, "VIEWER M .* - BackupJob " + shortID + " .*"));
        assertTrue(has(m1, "VIEWER .* map=100 .*") || has(m2, "VIEWER .* map=100 .*"));
    }

    /** A node folder as Nodes makes it, with the window on and its output left on the console. */
    private File folder(String name, String... overrides) throws IOException {
        List<String> settings = new ArrayList<String>(Arrays.asList("gui", "true", "gui.output.redirect", "false"));
        settings.addAll(Arrays.asList(overrides));
        return nodes.folder(name, settings.toArray(new String[0]));
    }

    private Process start(File dir, String... args) throws IOException {
        return nodes.start(dir, false, "bririRia.gui.WindowScript", args);
    }

    private static void tell(Process p, String command) throws IOException {
        OutputStream in = p.getOutputStream();
        in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    /**
     * Waits (up to 120 s) for a line printed by the program in <code>dir</code>, after line
     * <code>from</code>, that matches <code>regex</code> whole; returns the line's number.
     */
    private static int await(File dir, String regex, int from) throws Exception {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            String[] lines = Nodes.read(new File(dir, "out.txt")).split("\n");
            for (int i = from; i < lines.length; i++) {
                if (pattern.matcher(lines[i]).matches()) {
                    return i + 1;
                }
            }
            Thread.sleep(200);
        }
        fail(dir.getName() + " never showed " + regex);
        return -1;
    }

    private static String value(File dir, String regex, int from) throws Exception {
        int line = await(dir, regex, from);
        Matcher m = Pattern.compile(regex).matcher(Nodes.read(new File(dir, "out.txt")).split("\n")[line - 1]);
        m.matches();
        return m.group(1);
    }

    private static boolean has(File dir, String regex) throws IOException {
        Pattern pattern = Pattern.compile(regex);
        for (String line : Nodes.read(new File(dir, "out.txt")).split("\n")) {
            if (pattern.matcher(line).matches()) {
                return true;
            }
        }
        return false;
    }

    private static String sorted(String... ids) {
        return String.join(",", new TreeSet<String>(Arrays.asList(ids)));
    }

    private static String last(String id, int n) {
        return id.substring(Math.max(0, id.length() - n));
    }
}
