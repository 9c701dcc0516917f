/*
 * Writes each key/value pair as one text line, with key and value joined by a configured
 * separator, into one output file per task; failures are detected through PrintWriter's error
 * flag.
 */
package bririRia.mapreduceModule.output;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import bririRia.mapreduceModule.TaskAttemptContext;

public class LineRecordWriter<K, V> extends RecordWriter<K, V> {

    PrintWriter pw;
    String keyValueSeparator;

    public LineRecordWriter(TaskAttemptContext context, String outDir) throws IOException {
        // Example: with outDir "out" and task ID 3 the file is "out/output_3".
        String outputPath = outDir + "/" + "output_" + context.getTaskAttemptID().getTaskID().getId();
        keyValueSeparator = context.getConfiguration().get("mapreduce.map.output.keyValueSeparator");
        if (keyValueSeparator == null) {
            keyValueSeparator = " ";
        }
        File f = new File(outputPath);
        f.getParentFile().mkdirs();
        // Autoflush makes each println flush, so the checkError call in write sees failures for
        // that record.
        pw = new PrintWriter(new FileWriter(f), true);
    }

    @Override
    public void write(K key, V value) throws IOException, InterruptedException {
        pw.println(key.toString() + keyValueSeparator + value.toString());
        // PrintWriter swallows IOExceptions, so checkError is the only way to notice a failed
        // write.
        if (pw.checkError()) {
            throw new IOException("Failed to write record to output file");
        }
    }

    @Override
    public void close(TaskAttemptContext context) throws IOException, InterruptedException {
        pw.close();
        if (pw.checkError()) {
            throw new IOException("Failed to write or close output file");
        }
    }
}
