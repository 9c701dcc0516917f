package bririRia.test.networkModule;

import java.io.IOException;

import bririRia.ftp.FTPManagerFactory;
import bririRia.impl.ftp.FTPManagerImpl;

public class FTPManagerTest {
    
    
    public static void main(String[] args) throws IOException {
        // The cast to the implementation class is needed to call startLocalServer.
        FTPManagerImpl ftpm = (FTPManagerImpl) FTPManagerFactory.createFTPManager();
        ftpm.startLocalServer();
        ftpm.downloadFile("203.0.113.10", 57950, "file", "file");
        // System.exit ends the JVM even if threads started by the local server are still running.
        System.exit(0);
    }
    
}
