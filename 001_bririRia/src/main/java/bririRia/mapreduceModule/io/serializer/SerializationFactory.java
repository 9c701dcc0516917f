package bririRia.mapreduceModule.io.serializer;

import bririRia.mapreduceModule.conf.Configuration;

/**
 * Gives the serializer and deserializer of a key or value class. Writable classes are supported.
 */
public class SerializationFactory {

    private final Serialization<?>[] serializations;

    public SerializationFactory(Configuration conf) {
        serializations = new Serialization<?>[]{new WritableSerialization(conf)};
    }

    /**
     * Null when no serialization accepts the class.
     */
    public <T> Serializer<T> getSerializer(Class<T> c) {
        Serialization<T> serialization = getSerialization(c);
        return serialization == null ? null : serialization.getSerializer(c);
    }

    /**
     * Null when no serialization accepts the class.
     */
    public <T> Deserializer<T> getDeserializer(Class<T> c) {
        Serialization<T> serialization = getSerialization(c);
        return serialization == null ? null : serialization.getDeserializer(c);
    }

    private <T> Serialization<T> getSerialization(Class<T> c) {
        for (Serialization<?> serialization : serializations) {
            if (serialization.accept(c)) {
                return (Serialization<T>) serialization;
            }
        }
        return null;
    }
}
