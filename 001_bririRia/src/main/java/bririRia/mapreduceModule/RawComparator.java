package bririRia.mapreduceModule;

import java.util.Comparator;

/**
 * Orders map output keys.
 */
public interface RawComparator<T> extends Comparator<T> {
}
