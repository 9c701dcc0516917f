package bririRia.mapreduceModule.io;

/**
 * <p>
 * The {@link Writable} which must be {@link Comparable}
 * </p><p>
 * Any type which is to be used as a <u>key</u> in the Map-Reduce
 * framework should implement this interface.
 * </p>
 */
public interface WritableComparable<T> extends Writable, Comparable<T> {
}
