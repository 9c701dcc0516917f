package bririRia.mapreduceModule;

import java.io.IOException;

/**
 * Reduces the values of each key to output pairs. Subclasses override reduce; this one writes
 * every value with its key.
 */
public class Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {

    /**
     * The context handed to reduce.
     */
    public abstract class Context implements ReduceContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {
    }

    /**
     * Called once for each key with all of its values.
     */
    protected void reduce(KEYIN key, Iterable<VALUEIN> values, Context context) throws IOException, InterruptedException {
        for (VALUEIN value : values) {
            context.write((KEYOUT) key, (VALUEOUT) value);
        }
    }

    /**
     * Calls reduce for every key of the partition.
     */
    public void run(Context context) throws IOException, InterruptedException {
        while (context.nextKey()) {
            reduce(context.getCurrentKey(), context.getValues(), context);
        }
    }
}
