package bririRia.networkModule;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import net.ixnerix.platform.NetworkManager;

/**
 * Holds JXTA settings as a key/object map, and defaults are in place from construction on.
 */
public class NetworkConfiguration {

    /**
     * <code>key</code> for JXTA's INFO for a USER NODE
     */
    public static final String USER_NODE = "user_node";
    /**
     * configuration home directory name for the Network module.
     */
    private static final String NETWORK_MODULE_HOME_DIR = "jxta_home";
    /**
     * Parameter map for general JXTA parameters
     */
    private HashMap<String, Object> paramMap = new HashMap<String, Object>();

    /**
     * constructor sets the reasonable defaults.
     */
    public NetworkConfiguration() {
        setDefaults();
    }

    /**
     * Sets a configuration parameter.
     *
     * @param key
     * @param value
     * @return the previous value for <code>key</code>, or null
     */
    public Object set(String key, Object value) {
        // Overwrites any earlier value for the same key.
        return paramMap.put(key, value);
    }

    /**
     * Returns the value of a configuration parameter.
     *
     * @param key
     * @return the value for <code>key</code>, or null
     */
    public Object get(String key) {
        return paramMap.get(key);
    }

    /**
     * Fills the parameter map with the default values.
     */
    private void setDefaults() {
        String tmpDir = System.getProperty("java.io.tmpdir");
        paramMap.put("jxta_peer_mode", NetworkManager.ConfigMode.EDGE);
        paramMap.put("is.gateway", false);
        paramMap.put("rdv.autoStart", false);
        // Each instance gets its own freshly made random directory under the system temp dir.
        paramMap.put("jxta_home", createTempDir(tmpDir + "/jxta/"));
        paramMap.put(USER_NODE, false);
    }

    /**
     * invokes <code>mkdirs</code> on File, until it succeeds
     *
     * @param rootDir
     * @return
     */
    public static String createTempDir(String rootDir) {
        String dir;
        Random r = new Random();
        // rootDir must end with a separator. nextInt can be negative, e.g. "/tmp/jxta/" may give
        // "/tmp/jxta/tmp_-42/".
        dir = rootDir + "tmp_" + r.nextInt() + "/";
        File f = new File(dir);
        // mkdirs returns false if the directory already exists or cannot be made. The loop draws
        // a new name while the chosen one already exists, and fails if it cannot be made.
        while (!f.mkdirs()) {
            if (!f.exists()) {
                throw new IllegalStateException("cannot create directory " + dir);
            }
            dir = rootDir + "tmp_" + r.nextInt() + "/";
            f = new File(dir);
        }
        return dir;
    }
}
