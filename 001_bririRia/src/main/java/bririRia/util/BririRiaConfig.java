package bririRia.util;

import java.io.IOException;
import java.util.Properties;

/**
 * Configuration class for the system properties<br>
 * Contains also a set of constants for the configuration parameters
 *
 */
public class BririRiaConfig {

    /**
     * Boolean attribute, issue gui activation
     */
    public static final String GUI_ATTR = "gui";
    /**
     * String attribute, defines the default logging level
     */
    public static final String LOGGING_LEVEL = "logging.level";
    /**
     * Boolean attribute, defines if the output console is printed in the shell
     * or is put in a separated window
     */
    public static final String GUI_OUTPUT_DEFAULT = "gui.output.default";
    /**
     * boolean attribute, defines if the output is redirected in the output
     * console
     */
    public static final String GUI_OUTPUT_REDIRECT = "gui.output.redirect";
    /**
     * int attribute, length of the readable jobID
     */
    public static final String GUI_JOBID_LENGTH = "gui.jobid.length";
    /**
     * int attribute, length of the readable nodeID
     */
    public static final String GUI_NODEID_LENGTH = "gui.nodeid.length";
    /**
     * String attribute, the logging level for the JXTA framework
     */
    public static final String JXTA_LOGGING = "net.ixnerix.logging.Logging";
    /**
     * The properties object, accessible only by the methods of
     * BririRiaConfig class
     */
    private final static Properties configurationProp;
    // static initialiser for configurationProp

    static {
        try {
            configurationProp = PropertiesLoader.load();

            // sets default values


            configurationProp.setProperty(GUI_ATTR, configurationProp.getProperty(GUI_ATTR, "true"));
            configurationProp.setProperty(GUI_OUTPUT_REDIRECT, configurationProp.getProperty(GUI_OUTPUT_REDIRECT, "true"));
            configurationProp.setProperty(GUI_OUTPUT_DEFAULT, configurationProp.getProperty(GUI_OUTPUT_DEFAULT, "false"));
            configurationProp.setProperty(GUI_JOBID_LENGTH, configurationProp.getProperty(GUI_JOBID_LENGTH, "11"));
            configurationProp.setProperty(GUI_NODEID_LENGTH, configurationProp.getProperty(GUI_NODEID_LENGTH, "6"));
            configurationProp.setProperty(LOGGING_LEVEL, configurationProp.getProperty(LOGGING_LEVEL, "WARNING"));
            configurationProp.setProperty(JXTA_LOGGING, configurationProp.getProperty(JXTA_LOGGING, "SEVERE"));


            ReferenceHolder rh = ReferenceHolder.getInstance();
            rh.persist(configurationProp);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * @return the set of configuration parameters
     */
    public static Properties getConfiguration() {
        return configurationProp;
    }
}
