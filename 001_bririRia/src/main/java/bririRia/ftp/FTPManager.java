package bririRia.ftp;

import java.io.IOException;

import bririRia.networkModule.NodeInfo;

public interface FTPManager {

    public void startLocalServer() throws IOException;

    public String getBaseDir();

    public int getFtpPort();

    public String getIpAddress();

    /**
     * Downloads report success as a boolean. The two-argument forms leave the local destination to
     * the implementation.
     */
    public boolean downloadDir(NodeInfo nodeInfo, String remotePath);
    public boolean downloadDir(NodeInfo nodeInfo, String remotePath, String localPath);

    public boolean downloadFile(NodeInfo nodeInfo, String remotePath);
    public boolean downloadFile(NodeInfo nodeInfo, String remotePath, String localPath);



}
