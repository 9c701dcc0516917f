package bririRia.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

/**
 * A slave dies while it runs a task: the master learns it from the broken connection
 * (NODE_FAILURE) and runs the task again on the other slave, and the job still completes.
 */
public class SlaveFailureTest {

    private final Nodes nodes;

    public SlaveFailureTest() throws Exception {
        nodes = new Nodes();
    }

    @After
    public void tearDown() {
        nodes.stop();
    }

    @Test(timeout = 300000)
    public void taskRunsAgainAfterItsSlaveFails() throws Exception {
        File master = nodes.folder("master");
        nodes.start(master, "bririRia.nodes.NodeRunner", "master");
        File s1 = nodes.folder("s1");
        File s2 = nodes.folder("s2");
        Process p1 = nodes.start(s1, "bririRia.nodes.NodeRunner");
        Process p2 = nodes.start(s2, "bririRia.nodes.NodeRunner");

        File user = nodes.folder("user");
        StringBuilder input = new StringBuilder();
        TreeSet<Integer> expected = new TreeSet<Integer>();
        Random r = new Random(3);
        for (int i = 0; i < 300000; i++) {
            int n = r.nextInt(1000000);
            expected.add(n);
            input.append(n).append('\n');
        }
        Nodes.write(new File(user, "input/input_sorter/numbers.txt"), input.toString());
        nodes.jobJar(user);
        nodes.start(user, "bririRia.test.UserNodeJobSubmission");

        // the first slave that gets a task dies at once
        File failed = null;
        while (failed == null) {
            if (Nodes.read(new File(s1, "err.txt")).contains("New task list assigned")) {
                p1.destroyForcibly();
                failed = s1;
            } else if (Nodes.read(new File(s2, "err.txt")).contains("New task list assigned")) {
                p2.destroyForcibly();
                failed = s2;
            }
            Thread.sleep(20);
        }
        assertTrue(Nodes.waitFor(new File(master, "err.txt"), "Detected node failure", 200000));
        assertTrue(Nodes.waitFor(new File(user, "err.txt"), "completion action", 200000));

        TreeSet<Integer> got = new TreeSet<Integer>();
        File[] jobs = new File(user, "ftp").listFiles();
        for (int i = 0; i < 3; i++) {
            for (String line : Nodes.read(new File(jobs[0], "output/output_" + i)).split("\n")) {
                if (!line.trim().isEmpty()) {
                    got.add(Integer.parseInt(line.trim()));
                }
            }
        }
        assertEquals(expected, got);
    }
}
