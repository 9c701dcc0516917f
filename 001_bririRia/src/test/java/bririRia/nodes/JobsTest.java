package bririRia.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs run from a user node on a master and a slave, each a process of its own with its own
 * working folder; outputs come back to the user node over FTP.
 */
public class JobsTest {

    private final Nodes nodes;

    public JobsTest() throws Exception {
        nodes = new Nodes();
    }

    @After
    public void tearDown() {
        nodes.stop();
    }

    private void startCluster() throws Exception {
        nodes.start(nodes.folder("master"), "bririRia.nodes.NodeRunner", "master");
        nodes.start(nodes.folder("slave"), "bririRia.nodeModule.NodeModuleStarter");
    }

    private static File outputDir(File user) {
        File[] jobs = new File(user, "ftp").listFiles();
        return jobs == null || jobs.length == 0 ? null : new File(jobs[0], "output");
    }

    @Test(timeout = 240000)
    public void sorterJobFromUserNode() throws Exception {
        startCluster();
        File user = nodes.folder("user");
        StringBuilder input = new StringBuilder();
        Random r = new Random(7);
        for (int i = 0; i < 3000; i++) {
            input.append(r.nextInt(100000)).append('\n');
        }
        Nodes.write(new File(user, "input/input_sorter/numbers.txt"), input.toString());
        nodes.jobJar(user);
        nodes.start(user, "bririRia.test.UserNodeJobSubmission");

        // the completion action runs once every output is fetched
        assertTrue(Nodes.waitFor(new File(user, "err.txt"), "completion action", 200000));
        File out = outputDir(user);
        List<Integer> got = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            int last = Integer.MIN_VALUE;
            for (String line : Nodes.read(new File(out, "output_" + i)).split("\n")) {
                if (!line.trim().isEmpty()) {
                    int n = Integer.parseInt(line.trim());
                    assertTrue("output_" + i + " sorted", n > last);
                    last = n;
                    got.add(n);
                }
            }
        }
        // the reference: SorterOutputChecker on the same input
        File checker = nodes.folder("checker");
        Nodes.write(new File(checker, "sorterInput 20MB.txt"), input.toString());
        assertEquals(0, nodes.start(checker, "bririRia.test.SorterOutputChecker").waitFor());
        List<Integer> expected = new ArrayList<Integer>();
        for (String line : Nodes.read(new File(checker, "sorterOutput 20MB.txt")).split("\n")) {
            expected.add(Integer.parseInt(line.trim()));
        }
        assertEquals(expected, new ArrayList<Integer>(new TreeSet<Integer>(got)));
        assertEquals(expected.size(), got.size());
    }

    @Test(timeout = 300000)
    public void wordCountAndInvertedIndexJobs() throws Exception {
        startCluster();
        File user = nodes.folder("user");
        String a = "the quick brown fox jumps over the lazy dog\nthe dog sleeps, the fox runs\n";
        String b = "a lazy afternoon: the cat and the dog\nquick quick slow\n";
        Nodes.write(new File(user, "input/input_word_count/a.txt"), a);
        Nodes.write(new File(user, "input/input_word_count/b.txt"), b);
        Nodes.write(new File(user, "input/input_inverted_index/a.txt"), a);
        Nodes.write(new File(user, "input/input_inverted_index/b.txt"), b);
        nodes.jobJar(user);
        nodes.start(user, "bririRia.nodes.SubmitJobs");
        File log = new File(user, "out.txt");
        long end = System.currentTimeMillis() + 240000;
        while (Nodes.read(log).split("DONE ", -1).length < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(250);
        }

        Map<String, File> outputs = new HashMap<String, File>();
        for (String line : Nodes.read(log).split("\n")) {
            if (line.startsWith("DONE ")) {
                String jobID = line.substring(line.lastIndexOf(' ') + 1);
                outputs.put(line.startsWith("DONE Word count") ? "wc" : "ii", new File(user, "ftp/" + jobID + "/output"));
            }
        }
        // word count against ContaParola's count of the same input
        assertEquals(0, nodes.start(user, "bririRia.test.mapreduceModule.ContaParola").waitFor());
        Set<String> expected = new HashSet<String>(Arrays.asList(Nodes.read(new File(user, "wordcount.txt")).trim().split("\n")));
        Set<String> got = new HashSet<String>();
        for (File f : outputs.get("wc").listFiles()) {
            for (String line : Nodes.read(f).split("\n")) {
                if (!line.isEmpty()) {
                    got.add(line.trim());
                }
            }
        }
        assertEquals(expected, got);

        // inverted index: every word lists the files it is in
        Map<String, Set<String>> index = new HashMap<String, Set<String>>();
        for (File f : outputs.get("ii").listFiles()) {
            for (String line : Nodes.read(f).split("\n")) {
                if (!line.isEmpty()) {
                    String[] parts = line.split(" ", 2);
                    Set<String> files = new TreeSet<String>();
                    for (String path : parts[1].split(", ")) {
                        if (!path.trim().isEmpty()) {
                            files.add(new File(path.trim()).getName());
                        }
                    }
                    index.put(parts[0], files);
                }
            }
        }
        assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "b.txt")), index.get("dog"));
        assertEquals(new TreeSet<String>(Arrays.asList("a.txt")), index.get("fox"));
        assertEquals(new TreeSet<String>(Arrays.asList("b.txt")), index.get("cat"));
        assertEquals(expected.size(), index.size());
    }
}
