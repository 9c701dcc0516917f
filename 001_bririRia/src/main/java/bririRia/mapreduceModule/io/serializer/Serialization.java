/*
 * Contract for a serialization scheme: accept tells whether it handles a class, and the other two
 * methods supply that class's serializer and deserializer.
 */
package bririRia.mapreduceModule.io.serializer;

public interface Serialization<T> {

    boolean accept(Class<?> c);

    Serializer<T> getSerializer(Class<T> c);

    Deserializer<T> getDeserializer(Class<T> c);
}
