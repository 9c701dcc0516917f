/*
 * Turns every file under the job's input directory into numbered split files of whole lines, each
 * about a configured number of megabytes, which LineRecordReader later reads. addInputPath must
 * have stored the input directory in the configuration before getSplits runs. getSplits lists the
 * files, copies each one line by line through TextFileInputSplit.append, and closes each split so
 * it also writes its descriptor file. The static helpers only store or read paths in the
 * Configuration, and aggregate joins split files back into one file.
 */
package bririRia.mapreduceModule.input;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.mapreduceModule.conf.Configuration;

public class TextFileInputFormat extends InputFormat<Long, String> {

    private static final transient Logger LOG = Logger.getLogger(TextFileInputFormat.class.getName());
    public static final String LOCAL_INPUT_PATHS_ATTR = "mapreduce.local.input.input_paths";
    @Deprecated
    public static final String INPUT_PATHS_ATTR = "mapreduce.input.input_paths";
    public static final String INPUTSPLIT_SUBDIR_ATTR = "mapreduce.job.input.inputsplit.subdir";
    public static final String INPUT_PATHS_SEPARATOR = ",";
    /**
     * Used when mapreduce.job.inputsplit.size is not set; 1 gives 1048576 bytes per split.
     */
    private static final int DEFAULT_SPLIT_SIZE = 1;	// size of each split in MB
    /**
     * Number for the next split file name; it is only ever incremented, so numbering continues
     * across files and across getSplits calls on the same instance.
     */
    private int nextSplit;

    public static void main(String[] args) throws IOException {
        aggregate("/home/alice/Scrivania/test/input/inputSplits/", new File("/home/alice/Scrivania/test/input/aggregate.txt"));
    }

    /**
     * To be used for local jobs only (as opposed to distributed jobs).
     */
    public static void addLocalInputPath(Job job, String path) {
        Configuration conf = job.getConfiguration();
        // Appends to any earlier value, so adding "a" then "b" stores "a,b"; repeated paths are
        // not filtered.
        String dirs = conf.get(LOCAL_INPUT_PATHS_ATTR);
        conf.set(LOCAL_INPUT_PATHS_ATTR, dirs == null
                ? path
                : dirs + INPUT_PATHS_SEPARATOR + path);
    }

    public static String getLocalInputPath(Job job) {
        Configuration conf = job.getConfiguration();
        String dirs = conf.get(LOCAL_INPUT_PATHS_ATTR);
        return dirs;
    }

    public static void addInputPath_old(Job job, String path) {
        Configuration conf = job.getConfiguration();
        String dirs = conf.get(INPUT_PATHS_ATTR);
        conf.set(INPUT_PATHS_ATTR, dirs == null
                ? path
                : dirs + INPUT_PATHS_SEPARATOR + path);
    }

    /*
     * Add the URI of the directory containing all input files to parallelize
     * over.
     */
    public static void addInputPath(Job job, String path) {
        Configuration conf = job.getConfiguration();
        // The path is joined to "input/" with no separator, so it must end with one: "/jobs/j1/"
        // gives "/jobs/j1/input/". getInputs later reads this value relative to the working
        // directory.
        conf.set("mapreduce.job.user.tmp.dir", path);
        // the input files are staged in <path>input/, as UserNode stages them in <job dir>input/
        conf.set("mapreduce.job.input.dir", path + "input/");
    }

    /**
     * Concatenates every entry of a directory into out, ordered by file name as plain strings, so
     * "10_split.txt" comes before "2_split.txt"; each file is copied through a 1024-byte buffer.
     */
    private static void aggregate(String path, File out) throws IOException {

        File dir = new File(path);
        LinkedList<String> names = new LinkedList<String>();

        for (File file : dir.listFiles()) {
            names.add(file.getName());
        }

        Collections.sort(names);
        LinkedList<File> orderedSplit = new LinkedList<File>();

        for (String fileName : names) {
            for (File f : dir.listFiles()) {
                if (f.getName().equals(fileName)) {
                    orderedSplit.add(f);
                }
            }
        }

        System.out.println("orderedSplit = " + orderedSplit);


        FileOutputStream fos = new FileOutputStream(out);
        for (File file : orderedSplit) {
            byte[] buf = new byte[1024];
            FileInputStream fis = new FileInputStream(file);


            while (fis.available() > 0) {
                int read = fis.read(buf);
                fos.write(buf, 0, read);
            }
            fis.close();
        }
        fos.close();

    }

    @Override
    public RecordReader<Long, String> createRecordReader(InputSplit split, TaskAttemptContext
            context) throws IOException, InterruptedException {
        // The reader is not yet bound to a split; the caller must call initialize with the split
        // before reading.
        return new LineRecordReader();
    }

    @Override
    public List<InputSplit> getSplits(JobContext jobContext) throws IOException, InterruptedException {

        LinkedList<InputSplit> inputSplits = new LinkedList<InputSplit>();

        LinkedList<File> inputFiles = getInputs(jobContext);
        LOG.log(Level.FINE, "inputFiles:\n" + inputFiles);

        String workingDir = jobContext.getWorkingDirectory().toString();
        String jobInputSplitsDir = workingDir + "/"
                + jobContext.getConfiguration().get("mapreduce.job.inputsplit.dir");
        TextFileInputSplit currentFileSplit = null;

        // Configured megabytes times 1048576, computed in int: 2 gives 2097152, and values of 2048
        // or more overflow.
        int splitSizeInBytes = 1024 * 1024 * jobContext.getConfiguration().getInt("mapreduce.job.inputsplit.size",
                DEFAULT_SPLIT_SIZE);
        LOG.log(Level.FINE, "Split size is :" + splitSizeInBytes);

        long written, bytesWritten, bytesRemaining;

        for (File file : inputFiles) {

            currentFileSplit = nextSplit(jobInputSplitsDir, file);
            // Each file starts in a new split, so splits never span files; a fresh split has
            // length 0, so this is the full split size.
            bytesRemaining = splitSizeInBytes - currentFileSplit.getLength();
            long fileSize = file.length();
            bytesWritten = 0;
            BufferedReader br = new BufferedReader(new FileReader(file));

            // Each pass fills the current split, which can pass the limit by up to one line
            // because append stops only after reaching it; a new split then takes over. The loop
            // ends when append reads nothing, so the split closed below holds whatever the last
            // passes wrote, possibly nothing.
            do {
                written = currentFileSplit.append(br, bytesRemaining);
                bytesWritten += written;
                bytesRemaining = splitSizeInBytes - currentFileSplit.getLength();
                if (bytesRemaining <= 0) {
                    currentFileSplit.close();
                    inputSplits.add(currentFileSplit);
                    currentFileSplit = nextSplit(jobInputSplitsDir, file);
                    bytesRemaining = splitSizeInBytes;
                }
            } while (written != 0);	// written !=0 means append has been able
            // to read at least something from the file reader

            br.close();

            // write last, unfinished split for the current file
            currentFileSplit.close();
            inputSplits.add(currentFileSplit);

            // bytesWritten counts each line plus the platform separator, so the difference is
            // non-zero when the file's line endings differ; with "\n", the 5-byte file "ab\ncd"
            // counts 6, a difference of -1.
            LOG.log(Level.FINE,
                    "File size: {0} bytes written: {1} diff= {2}",
                    new Object[]{fileSize, bytesWritten, fileSize - bytesWritten});
        }

        // Adds the last split only if it is not already at the end of the list and holds data.
        if (currentFileSplit != null && !inputSplits.getLast().equals(currentFileSplit)) {
            if (currentFileSplit.getLength() > 0) {
                inputSplits.add(currentFileSplit);
            }
        }
        return inputSplits;
    }

    /**
     * Lists every regular file under working directory + "/" + mapreduce.job.input.dir, descending
     * into subdirectories, in the order File.listFiles returns, which is unspecified.
     */
    private LinkedList<File> getInputs(JobContext jobContext) {
        try {
            String workingDir = jobContext.getWorkingDirectory().toString();
            String inputPathsString = workingDir + "/" + jobContext.getConfiguration().get("mapreduce.job.input.dir");
            LOG.log(Level.CONFIG, "InputPathsStrings is: " + inputPathsString);
            LinkedList<File> ris = new LinkedList<File>();
            list(new File(inputPathsString), ris);
            return ris;

        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * A src that is not a directory is added as it is, so a plain-file input path yields a
     * one-entry list.
     */
    private void list(File src, LinkedList<File> fileList) {
        if (src.isDirectory()) {
            for (File file : src.listFiles()) {
                list(file, fileList);
            }
        } else {
            fileList.add(src);
        }
    }

    /**
     * Names the split inputSplitsDir + counter + "_split.txt", for example "0_split.txt", then
     * "1_split.txt"; inputSplitsDir needs a trailing separator or the number joins its last name.
     * The file itself is created only on the first append.
     */
    private TextFileInputSplit nextSplit(String inputSplitsDir, File file)
            throws FileNotFoundException, IOException {

        String filePath = inputSplitsDir + nextSplit + "_split.txt";
        nextSplit++;
        return new TextFileInputSplit(filePath, file.getAbsolutePath());
    }
}
