package bririRia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {

    private final static String PROPERTIES_FILE = "conf/BririRia.properties";

    /**
     * loads the properties file
     *
     * @return the loaded properties file
     * @throws IOException in any error condition in the loading phase
     */
    public static Properties load() throws IOException {
        File f = new File(PROPERTIES_FILE);
        Properties ris = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            ris.load(in);
        }
        return ris;
    }
}
