/*
 * Creates FTPManagerImpl instances configured with a free local port and with the users file
 * conf/users.properties, which is resolved against the working directory. createFTPManager first
 * asks findFreeLocalPort for a port and returns null, not a manager, when that lookup fails.
 */
package bririRia.ftp;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.impl.ftp.FTPManagerImpl;

public class FTPManagerFactory {
    private final static transient Logger LOG = Logger.getLogger(FTPManagerFactory.class.getName());

    public static final String FTP_USERS_FILE = "conf/users.properties";


    public static FTPManager createFTPManager() {
        File f = new File(FTP_USERS_FILE);
        int port = findFreeLocalPort();
        // -1 is the sentinel findFreeLocalPort keeps when opening the probe socket threw, so
        // callers must handle a null manager.
        if (port == -1) {
            return null;
        }

        return new FTPManagerImpl(f, port);
    }

    private static int findFreeLocalPort() {
        ServerSocket ss = null;
        int port = -1;
        try {

            // Port 0 asks the operating system to pick any unused port; getLocalPort then reports
            // which one it chose.
            ss = new ServerSocket(0);
            ss.setReuseAddress(true);

            port = ss.getLocalPort();

        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            if (ss != null) {
                try {
                    // The probe socket is closed in finally so the port is released for the FTP
                    // server to use, even when an exception occurred.
                    ss.close();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }

        }

        return port;
    }


    /**
     * A private constructor with only static members means the class is never instantiated.
     */
    private FTPManagerFactory() {
    }


}
