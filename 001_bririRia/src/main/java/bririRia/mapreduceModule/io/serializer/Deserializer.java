package bririRia.mapreduceModule.io.serializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Call open before deserialize; each deserialize reads the next object from that stream.
 */
public interface Deserializer<T> {

    public void open(InputStream in) throws IOException;

    //Return a deserialized object. The object to be deserialized can be passed in.
    public T deserialize(T t) throws IOException;

    public void close() throws IOException;
}
