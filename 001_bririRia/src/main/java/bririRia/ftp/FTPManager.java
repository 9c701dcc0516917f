/*
 * Declares what a node's file-transfer component must offer: starting a local FTP server,
 * reporting its base directory, port and IP address, and moving files or directories to and from
 * remote hosts. Peers can be named either by a NodeInfo or by host and port.
 */
package bririRia.ftp;

import java.io.File;
import java.io.IOException;

import bririRia.networkModule.NodeInfo;

public interface FTPManager {

    public void startLocalServer() throws IOException;

    public String getBaseDir();

    public int getFtpPort();

    public String getIpAddress();

    /**
     * Every download and upload overload returns a boolean, so callers get no exception from a
     * transfer through this interface. Overloads without a local path leave the destination choice
     * to the implementation.
     */
    public boolean downloadDir(NodeInfo nodeInfo, String remotePath);
    public boolean downloadDir(NodeInfo nodeInfo, String remotePath, String localPath);

    public boolean downloadFile(NodeInfo nodeInfo, String remotePath);
    public boolean downloadFile(NodeInfo nodeInfo, String remotePath, String localPath);

    public boolean downloadFile(String host, int port, String filePath);
    public boolean downloadFile(String host, int port, String srcFilePath, String dstFilePath);

    public boolean downloadDir(String host, int port, String dirPath);
    public boolean downloadDir(String host, int port, String dir, String destDir);

    /**
     * The batch overloads take explicit user and password plus arrays of paths, destinations and a
     * boolean array. This lets one call move several entries over a single set of credentials; the
     * single-item overloads take no credentials.
     */
    public boolean download(String host, int port, String user, String pass, String[] path, File[] dest, boolean[] results);
    public boolean download(String host, int port, String user, String pass, String path, File dest);

    public boolean uploadFile(NodeInfo remoteNode, String srcFilePath, String destPath, String destFileName);
    public boolean uploadFile(String host, int port, String srcFilePath, String destPath, String destFileName);

    public boolean upload(String host, int port, String user, String pass, File[] srcFiles, String destPath, String[] destFileNames, boolean[] results);
    public boolean upload(String host, int port, String user, String pass, File[] srcFiles, String[] destPaths, String[] destFileNames, boolean[] results);


}
