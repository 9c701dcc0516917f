package bririRia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bririRia.test.mapreduceModule.ContaParola;

/**
 * The reference word count and the sorter input builder and checker, each run as its main in
 * a working folder of its own, as a user runs them.
 */
public class ReferenceProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void contaParolaCountsTheWordsOfEveryInputFile() throws Exception {
        File dir = tmp.newFolder();
        File input = new File(dir, "input/input_word_count");
        input.mkdirs();
        write(new File(input, "one.txt"), "The cat (the cat) sat.\nDon't stop\n");
        write(new File(input, "two.txt"), "cat; dog\n");

        run(dir, ContaParola.class);

        assertEquals(Arrays.asList("Don 1", "The 1", "cat 3", "dog 1", "sat 1", "stop 1", "t 1", "the 1"),
                Files.readAllLines(new File(dir, "wordcount.txt").toPath(), StandardCharsets.UTF_8));
    }

    @Test(timeout = 30000)
    public void contaParolaCheckReportsAWordTheSourceLacks() throws Exception {
        File src = tmp.newFile("src.txt");
        write(src, "cat dog\n");
        File output = tmp.newFile("output.txt");
        write(output, "cat 1\nzebra 1\n");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            ContaParola.check(src.getPath(), output.getPath());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("errorCount = 1"));
    }

    @Test(timeout = 120000)
    public void sorterCheckerSortsWhatTheBuilderWrote() throws Exception {
        File dir = tmp.newFolder();

        run(dir, SorterInputBuilder.class);
        File input = new File(dir, "sorterInput 20MB.txt");
        assertTrue(input.length() >= 20 * SorterInputBuilder.MB);
        run(dir, SorterOutputChecker.class);

        TreeSet<Integer> expected = new TreeSet<Integer>();
        BufferedReader br = new BufferedReader(new FileReader(input));
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            expected.add(Integer.parseInt(line));
        }
        br.close();
        br = new BufferedReader(new FileReader(new File(dir, "sorterOutput 20MB.txt")));
        for (Integer number : expected) {
            assertEquals(number + " ", br.readLine());
        }
        assertEquals(null, br.readLine());
        br.close();
    }

    private static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main of the class in a new JVM whose working folder is dir.
     */
    private static void run(File dir, Class<?> main) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName())
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, main.getSimpleName() + ".log"))
                .start();
        if (!p.waitFor(100, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        assertEquals(main.getName() + " exit status", 0, p.exitValue());
    }
}
