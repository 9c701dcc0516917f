package bririRia.test.mapreduceModule.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.mapreduceModule.io.StringWritable;
import bririRia.mapreduceModule.output.TextFileOutputFormat;

/**
 * The inverted index run in one process by LocalExecutor, as LocalSubmitter sets it up.
 */
public class LocalRunTest {

    /** LocalExecutor's fixed root for job working directories. */
    private static final File JOB_ROOT = new File("/home/user/Scrivania/test/");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<File> created = new LinkedList<File>();

    @After
    public void removeJobDirectory() throws IOException {
        for (File f : created) {
            delete(f);
        }
    }

    @Test(timeout = 60000)
    public void invertedIndexListsEachWordWithTheFilesHoldingIt() throws Exception {
        File input = tmp.newFolder("input_inverted_index");
        File a = write(new File(input, "a.txt"), "the quick brown fox\njumps over the lazy dog\n");
        File b = write(new File(input, "b.txt"), "the dog sleeps\nfox, and dog!\n");
        // the run creates the job root when it is missing: remove it afterwards from its first
        // missing ancestor on
        if (!JOB_ROOT.exists()) {
            File top = JOB_ROOT;
            while (!top.getParentFile().exists()) {
                top = top.getParentFile();
            }
            created.add(top);
        }

        Job job = new Job();
        job.setInputFormatClass(TextFileInputFormat.class);
        job.setOutputFormatClass(TextFileOutputFormat.class);
        TextFileInputFormat.addLocalInputPath(job, input.getPath());
        TextFileInputFormat.addInputPath_old(job, input.getPath());
        job.setMapperClass(LocalSubmitter.InvertedIndexMapper.class);
        job.setMapOutputKeyClass(StringWritable.class);
        job.setMapOutputValueClass(StringWritable.class);
        job.setReducerClass(LocalSubmitter.InvertedIndexReducer.class);
        job.setOutputKeyClass(String.class);
        job.setOutputValueClass(String.class);
        job.setNumReduceTasks(2);
        try {
            LocalExecutor.submit(job);
        } finally {
            created.add(0, new File(JOB_ROOT, job.getJobID().toString()));
        }

        File output = new File(JOB_ROOT, job.getJobID() + "/output/output.txt");
        Map<String, List<String>> index = new HashMap<String, List<String>>();
        for (String line : Files.readAllLines(output.toPath(), StandardCharsets.UTF_8)) {
            int sep = line.indexOf(' ');
            String word = line.substring(0, sep);
            assertTrue("word listed twice: " + word, !index.containsKey(word));
            List<String> files = new ArrayList<String>();
            for (String path : line.substring(sep + 1).split(", ")) {
                if (!path.trim().isEmpty()) {
                    files.add(new File(path).getCanonicalFile().getName());
                }
            }
            Collections.sort(files);
            index.put(word, files);
        }
        assertEquals(10, index.size());
        assertEquals(list("a.txt", "a.txt", "b.txt"), index.get("the"));
        assertEquals(list("a.txt", "b.txt", "b.txt"), index.get("dog"));
        assertEquals(list("a.txt", "b.txt"), index.get("fox"));
        assertEquals(list("b.txt"), index.get("sleeps"));
        assertEquals(list("a.txt"), index.get("lazy"));
        assertTrue(a.exists() && b.exists());
    }

    private static List<String> list(String... names) {
        List<String> l = new ArrayList<String>();
        Collections.addAll(l, names);
        return l;
    }

    private static File write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }
}
