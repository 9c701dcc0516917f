package bririRia.mapreduceModule;

/**
 * The default partitioner: the key's hash code modulo the number of partitions, so equal keys go
 * to the same reduce task.
 */
public class HashPartitioner<K, V> extends Partitioner<K, V> {

    @Override
    public int getPartition(K key, V value, int numPartitions) {
        return (key.hashCode() & Integer.MAX_VALUE) % numPartitions;
    }
}
