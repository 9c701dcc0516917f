package bririRia.mapreduceModule;

import java.io.IOException;

/**
 * Maps input pairs to output pairs. Subclasses override map; this one passes each pair on
 * unchanged.
 */
public class Mapper<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {

    /**
     * The context handed to map.
     */
    public abstract class Context implements MapContext<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {
    }

    /**
     * Called once for each input pair.
     */
    protected void map(KEYIN key, VALUEIN value, Context context) throws IOException, InterruptedException {
        context.write((KEYOUT) key, (VALUEOUT) value);
    }

    /**
     * Calls map for every record of the split.
     */
    public void run(Context context) throws IOException, InterruptedException {
        while (context.nextKeyValue()) {
            map(context.getCurrentKey(), context.getCurrentValue(), context);
        }
    }
}
