package bririRia.mapreduceModule.output;

import java.io.IOException;

import bririRia.mapreduceModule.TaskAttemptContext;

/**
 * Sink for one task's key/value pairs. Call close after the last write so files are flushed and
 * released.
 */
public abstract class RecordWriter<K,V> {
  
    /**
     * Writes a key/value pair.
     *
     * @param key the key to write.
     * @param value the value to write.
     */
    public abstract void write(K key, V value) throws IOException ,InterruptedException;

    /**
     * Close this <code>RecordWriter</code> to future operations.
     *
     * @param context the context of the task
     */
    public abstract void close(TaskAttemptContext context) throws IOException, InterruptedException;
}
