/*
 * Starts the local FTP server, downloads one file named "file" from the test host and port read
 * from the configuration, and then exits the JVM.
 */
package bririRia.test.networkModule;

import java.io.IOException;

import bririRia.ftp.FTPManagerFactory;
import bririRia.impl.ftp.FTPManagerImpl;
import bririRia.util.BririRiaConfig;

public class FTPManagerTest {
    
    
    public static void main(String[] args) throws IOException {
        FTPManagerImpl ftpm = (FTPManagerImpl) FTPManagerFactory.createFTPManager();
        ftpm.startLocalServer();
        // The remote FTP server is named by ftp.test.host and ftp.test.port of conf/BririRia.properties.
        ftpm.downloadFile(BririRiaConfig.getConfiguration().getProperty("ftp.test.host"),
                Integer.parseInt(BririRiaConfig.getConfiguration().getProperty("ftp.test.port")), "file", "file");
        // Ends the JVM whatever threads the local server may still have running.
        System.exit(0);
    }
    
}
