package bririRia.mapreduceModule.conf;

import java.io.Serializable;
import java.util.HashMap;

import bririRia.util.ClassLoaderUtil;

/**
 * The settings of a job as string pairs. Classes are stored by name, so a configuration can travel
 * to a node that loads the job's jars only later.
 */
public class Configuration implements Serializable {

    private HashMap<String, String> properties = new HashMap<String, String>();

    /**
     * Returns null when the key is not set.
     */
    public String get(String name) {
        return properties.get(name);
    }

    public String get(String name, String defaultValue) {
        String value = properties.get(name);
        return value == null ? defaultValue : value;
    }

    public void set(String name, String value) {
        properties.put(name, value);
    }

    public int getInt(String name, int defaultValue) {
        String value = properties.get(name);
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value.trim());
    }

    public void setInt(String name, int value) {
        set(name, Integer.toString(value));
    }

    /**
     * Loads a class through the loader that also sees the jars added at run time.
     */
    public Class<?> getClassByName(String name) throws ClassNotFoundException {
        return Class.forName(name, true, ClassLoaderUtil.getClassLoader());
    }

    /**
     * Returns the class named by the key, or defaultValue when the key is not set. A class that
     * cannot be loaded or is not a subtype of xface gives a RuntimeException.
     */
    public <U> Class<? extends U> getClass(String name, Class<? extends U> defaultValue, Class<U> xface) {
        String className = get(name);
        if (className == null) {
            return defaultValue;
        }
        try {
            Class<?> theClass = getClassByName(className.trim());
            if (!xface.isAssignableFrom(theClass)) {
                throw new RuntimeException(theClass + " not " + xface.getName());
            }
            return theClass.asSubclass(xface);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setClass(String name, Class<?> theClass, Class<?> xface) {
        if (!xface.isAssignableFrom(theClass)) {
            throw new RuntimeException(theClass + " not " + xface.getName());
        }
        set(name, theClass.getName());
    }

    @Override
    public String toString() {
        return "Configuration " + properties;
    }
}
