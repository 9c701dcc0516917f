package bririRia.mapreduceModule.input;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.Path;

/**
 * TextFileInputFormat cuts the job input into split files of whole lines, about
 * mapreduce.job.inputsplit.size MB each and never mixing two input files; LineRecordReader reads
 * a split back line by line.
 */
public class InputSplitsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void splitsHoldWholeLinesOfOneFileAndReadBackInOrder() throws Exception {
        File big = new File(tmp.newFolder("J", "input"), "big.txt");
        List<String> bigLines = new ArrayList<String>();
        PrintWriter pw = new PrintWriter(big);
        for (int i = 0; bigLines.size() * 30 < 1536 * 1024; i++) {
            String line = "line " + i + " of the big input file..";
            bigLines.add(line);
            pw.println(line);
        }
        pw.close();
        File small = new File(tmp.getRoot(), "J/input/small.txt");
        pw = new PrintWriter(small);
        pw.println("only line");
        pw.close();

        Job job = new Job();
        job.setWorkingDirectory(new Path(tmp.getRoot().getPath()));
        job.getConfiguration().set("mapreduce.job.input.dir", "J/input/");
        job.getConfiguration().set("mapreduce.job.inputsplit.dir", "J/inputSplits/");
        List<InputSplit> splits = new TextFileInputFormat().getSplits(job);

        // 1.5 MB give two splits of the big file; the small file gets its own
        assertEquals(3, splits.size());
        Map<String, List<String>> linesByInput = new HashMap<String, List<String>>();
        for (InputSplit split : splits) {
            TextFileInputSplit written = (TextFileInputSplit) split;
            TextFileInputSplit described = new TextFileInputSplit();
            DataInputStream in = new DataInputStream(new FileInputStream(written.getFile().getPath() + InputSplit.DESCRIPTOR_SUFFIX));
            described.readFields(in);
            in.close();
            assertEquals(written.getFile(), described.getFile());
            assertEquals(written.getLength(), described.getLength());

            LineRecordReader reader = new LineRecordReader();
            reader.initialize(described, null);
            List<String> lines = linesByInput.get(described.getInputFilePath());
            if (lines == null) {
                lines = new ArrayList<String>();
                linesByInput.put(described.getInputFilePath(), lines);
            }
            long key = 0;
            while (reader.nextKeyValue()) {
                assertEquals(Long.valueOf(++key), reader.getCurrentKey());
                lines.add(reader.getCurrentValue());
            }
            reader.close();
        }
        assertEquals(bigLines, linesByInput.get(big.getAbsolutePath()));
        assertEquals(1, linesByInput.get(small.getAbsolutePath()).size());
    }

    @Test(timeout = 30000)
    public void emptyInputFolderGivesNoSplits() throws Exception {
        tmp.newFolder("E", "input");
        Job job = new Job();
        job.setWorkingDirectory(new Path(tmp.getRoot().getPath()));
        job.getConfiguration().set("mapreduce.job.input.dir", "E/input/");
        job.getConfiguration().set("mapreduce.job.inputsplit.dir", "E/inputSplits/");
        assertEquals(0, new TextFileInputFormat().getSplits(job).size());
    }
}
