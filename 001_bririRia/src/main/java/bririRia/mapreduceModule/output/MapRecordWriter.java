package bririRia.mapreduceModule.output;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.Partitioner;
import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.io.serializer.SerializationFactory;
import bririRia.mapreduceModule.io.serializer.Serializer;
import bririRia.mapreduceModule.util.ReflectionUtils;

/**
 * Spreads map output over one binary file per partition. Each record is the key followed by the
 * value, both serialized. A file is created only when a record first lands in its partition.
 */
public class MapRecordWriter<K, V> extends RecordWriter<K, V> {

    private Partitioner<K, V> partitioner;
    private Serializer<K> keySerializer;
    private Serializer<V> valueSerializer;
    private HashMap<Integer, PartitionFile> paritionFilesMap;
    private String partitionDir;
    private int numPartitions;
    private int mapTaskNumber;

    /**
     * Creates a MapRecordWriter
     *
     * @param taskAttID the task attempt ID
     * @param jobContext the job context
     * @param keyClass the key class
     * @param valueClass the value class
     */
    public MapRecordWriter(TaskAttemptID taskAttID, JobContext jobContext,
            Class<K> keyClass, Class<V> valueClass) throws ClassNotFoundException,
            IOException {

        // The partitioner is built from the job's class and receives the job configuration.
        partitioner = ReflectionUtils.newInstance(jobContext.getPartitionerClass(), jobContext.getConfiguration());
        Configuration conf = jobContext.getConfiguration();
        SerializationFactory sf = new SerializationFactory(conf);
        keySerializer = sf.getSerializer(keyClass);
        valueSerializer = sf.getSerializer(valueClass);
        paritionFilesMap = new HashMap<Integer, PartitionFile>();
        //the temporary directory where the partition files will be stored
        partitionDir = jobContext.getWorkingDirectory() + "/" + conf.get("mapreduce.task.tmp.dir") + "/map" + "/" + taskAttID.toString() + "/";
        // The partitioner is asked for a number in 0..numPartitions-1, one partition per reduce
        // task.
        numPartitions = jobContext.getNumReduceTasks();
        mapTaskNumber = taskAttID.getTaskID().getId();
    }

    /**
     * Writes a key/value pair.
     *
     * @param key the key to be written
     * @param value the value to be written
     */
    @Override
    public void write(K key, V value)
            throws IOException, InterruptedException {
        // The returned number also names the file, and no range check is made. Any value, even out
        // of range, gets its own file.
        int partition = partitioner.getPartition(key, value, numPartitions);
        PartitionFile pf = getPartitionFile(partition);
        DataOutputStream dos = pf.getDataOutputStream();
        // Serializers are reopened on every record because consecutive records may go to different
        // partition files.
        keySerializer.open(dos);
        keySerializer.serialize(key);
        // The value always follows its key, so readers must deserialize the key first.
        valueSerializer.open(dos);
        valueSerializer.serialize(value);
    }

    /**
     * Close this <code>MapRecordWriter</code> to future operations.
     *
     * @param context the context of the task
     *
     */
    @Override
    public void close(TaskAttemptContext context)
            throws IOException, InterruptedException {
        //close all the PartitionFiles
        for (PartitionFile partitionFile : paritionFilesMap.values()) {
            // Partitions that never received a record have no stream, and their close does
            // nothing.
            partitionFile.close();
        }
    }

    /**
     * Returns the PartitionFile created for the given partition.
     *
     * @param partition the partition number
     */
    private PartitionFile getPartitionFile(int partition) throws
            FileNotFoundException, IOException {
        // At most one PartitionFile exists per partition number, and it is reused for every later
        // write.
        PartitionFile pf = paritionFilesMap.get(partition);
        if (pf == null) {
            pf = createPartitionFile(partition);
            paritionFilesMap.put(partition, pf);
        }
        return pf;
    }

    /**
     * Creates a new PartitionFile for the given partition.
     *
     * @param partition the partition number
     * 
     */
    private PartitionFile createPartitionFile(int partition) throws FileNotFoundException, IOException {
        // E.g. partition 2 of map task 5 becomes "<partitionDir>partition_2_5.tmp".
        String path = partitionDir + "partition_" + partition + "_" + mapTaskNumber + ".tmp";
        return new PartitionFile(path);
    }
}
