package bririRia.mapreduceModule;

/**
 * Chooses the reduce task, from 0 to numPartitions - 1, that gets a map output pair.
 */
public abstract class Partitioner<KEY, VALUE> {

    public abstract int getPartition(KEY key, VALUE value, int numPartitions);
}
