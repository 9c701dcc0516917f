package bririRia.mapreduceModule.util;

import java.lang.reflect.Constructor;

import bririRia.mapreduceModule.conf.Configurable;
import bririRia.mapreduceModule.conf.Configuration;

/**
 * Creates objects of classes named in a job's configuration.
 */
public class ReflectionUtils {

    /**
     * Calls the no-argument constructor, even a private one, and gives the configuration to a
     * Configurable result.
     */
    public static <T> T newInstance(Class<T> theClass, Configuration conf) {
        T result;
        try {
            Constructor<T> constructor = theClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        if (result instanceof Configurable) {
            ((Configurable) result).setConf(conf);
        }
        return result;
    }
}
