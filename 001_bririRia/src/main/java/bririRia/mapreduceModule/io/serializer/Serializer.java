/*
 * Contract for writing objects to a stream: open binds an OutputStream, serialize writes each
 * object to it, and close releases it.
 */
package bririRia.mapreduceModule.io.serializer;

import java.io.IOException;
import java.io.OutputStream;

public interface Serializer<T> {

    public void open(OutputStream out) throws IOException;

    public void serialize(T t) throws IOException;

    public void close() throws IOException;
}
