/*
 * Shared constants: the application title built from the version, and relative paths of the
 * default and modified configuration files.
 */
package vsis.im.util;

public interface Const {

    public static final String JIM_VERSION = "0.2a";

    public static final String APPLICATION_TITLE = "J.I.M. " + JIM_VERSION;

    public static final String DEFAULT_CONFIG_FILE = "conf/DefaultConfiguration.xml";

    public static final String MODIFIED_CONFIG_FILE = ".jxtaim/ModifiedConfiguration.xml";

    public final static String EMPTY = "";

}
