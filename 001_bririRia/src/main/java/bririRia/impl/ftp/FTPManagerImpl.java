/*
 * Runs a local FTP server that checks logins against a properties file of users with MD5
 * passwords, and acts as an FTP client that pulls single files or whole directory trees from peer
 * nodes and pushes files to them. startLocalServer must run first. It sets baseDir from the
 * configured account's home directory and records this host's address, and getFile resolves every
 * local download path under that base dir. The file and directory transfers and uploadFile log in
 * through the shared login helper with the configured account in binary mode, while the download
 * and upload overloads that take credentials connect on their own. Each client operation opens a
 * fresh FTPClient, closes it in a finally block, and turns SocketException and IOException into a
 * false result.
 */
package bririRia.impl.ftp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.Md5PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.log4j.BasicConfigurator;

import bririRia.ftp.FTPManager;
import bririRia.networkModule.NodeInfo;
import bririRia.util.BririRiaConfig;

public class FTPManagerImpl implements FTPManager {

    private static final transient Logger LOG = Logger.getLogger(FTPManagerImpl.class.getName());
    /**
     * Properties file handed to PropertiesUserManagerFactory; it must contain the configured user,
     * whose home directory becomes baseDir.
     */
    private File userPropFile;
    /**
     * Stays null until setLocalAddress runs after a successful server start.
     */
    private String ipAddress;
    private int ftpPort;
    private FtpServerFactory serverFactory;
    /**
     * Non-null once startLocalServer has created the server; getBaseDir uses it to decide whether
     * to return baseDir.
     */
    private FtpServer localFtpServer;
    // The account comes from the settings; conf/users.properties holds it with its MD5 password.
    private String user = BririRiaConfig.getConfiguration().getProperty("ftp.user");
    private String pass = BririRiaConfig.getConfiguration().getProperty("ftp.password");
    /**
     * Home directory of the configured user, used by getFile as the root for local download paths.
     */
    private String baseDir;

    /**
     * Only stores settings; nothing is started or resolved until startLocalServer is called.
     */
    public FTPManagerImpl(File userPropFile, int ftpPort) {
        this.userPropFile = userPropFile;
        this.ftpPort = ftpPort;
    }

    @Override
    public void startLocalServer() throws IOException {

        // An FtpException from building the user manager or starting the server is logged and
        // rethrown as IOException, so callers handle a single exception type.
        try {
            serverFactory = new FtpServerFactory();

            // user manager backed by the properties file of registered users
            PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
            userManagerFactory.setFile(userPropFile);
            // Stored passwords are compared as MD5 hashes, so the properties file must hold hashed
            // values.
            userManagerFactory.setPasswordEncryptor(new Md5PasswordEncryptor());

            UserManager userManager = userManagerFactory.createUserManager();

            // The configured account's home directory doubles as the local root for downloads;
            // mkdirs creates it before any download writes into it.
            String homeDir = userManager.getUserByName(user).getHomeDirectory();
            baseDir = homeDir;
            File baseDirFile = new File(baseDir);
            baseDirFile.mkdirs();

            serverFactory.setUserManager(userManager);

            ConnectionConfigFactory ccf = new ConnectionConfigFactory();
            // With anonymous login off, only accounts listed in the properties file can connect,
            // up to 100 logins at once.
            ccf.setAnonymousLoginEnabled(false);
            ccf.setMaxLogins(100);

            serverFactory.setConnectionConfig(ccf.createConnectionConfig());

            ListenerFactory factory = new ListenerFactory();

            // set the port of the listener
            factory.setPort(ftpPort);

            // replace the default listener
            Listener createListener = factory.createListener();
            // Registering under the name "default" replaces the factory's default listener, so the
            // server listens on ftpPort.
            serverFactory.addListener("default", createListener);

            // start the server
            localFtpServer = serverFactory.createServer();
            localFtpServer.start();

            // The address is resolved only after start() returns; if start throws, ipAddress stays
            // null.
            setLocalAddress();

        } catch (FtpException ex) {

            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            throw new IOException(ex.getLocalizedMessage(), ex);

        }

    }

    private void setLocalAddress() {

        try {
            InetAddress localHostIA = InetAddress.getLocalHost();
            localHostIA.getAddress();
            String canonicalName = localHostIA.getCanonicalHostName();
            InetAddress[] allByName = InetAddress.getAllByName(canonicalName);

            for (InetAddress inetAddress : allByName) {
                if (!inetAddress.isLoopbackAddress() && !(inetAddress instanceof Inet6Address)) {
                    ipAddress = inetAddress.getHostAddress();
                }
            }

            if (ipAddress == null) {
                ipAddress = localHostIA.getHostAddress();
            }
        } catch (UnknownHostException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }

    }

    /**
     * baseDir is assigned before the server object exists, so gating on localFtpServer returns
     * null when startLocalServer failed before createServer.
     */
    @Override
    public String getBaseDir() {

        if (localFtpServer == null) {
            return null;
        } else {
            return baseDir;
        }

    }

    @Override
    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public int getFtpPort() {
        return ftpPort;
    }

    @Override
    public boolean downloadFile(NodeInfo remoteNode, String filePath) {
        // The remote source path and the local destination path are the same string, with the
        // destination taken relative to baseDir.
        return downloadFile(remoteNode, filePath, filePath);

    }

    @Override
    public boolean downloadFile(NodeInfo remoteNode, String srcFilePath, String dstFilePath) {
        return downloadFile(remoteNode.getIpAddress(), remoteNode.getFtpPort(), srcFilePath, dstFilePath);
    }

    /**
     *
     * @param host
     * @param port
     * @param filePath (considers same file hierarchy on the remote node)
     * @return
     */
    @Override
    public boolean downloadFile(String host, int port, String filePath) {
        return downloadFile(host, port, filePath, filePath);
    }

    @Override
    public boolean downloadFile(String host, int port, String srcFilePath, String dstFilePath) {
        // Logs in, compares the remote file's listed size with the local copy, and retrieves only
        // when they differ. It returns true when the file is already present with the same size.
        FTPClient ftpClient = null;
        boolean downloadSucc = true;
        OutputStream os = null;
        try {

            ftpClient = login(host, port);
            if (ftpClient == null) {
                downloadSucc = false;
            } else {
                // The destination is resolved under baseDir, and missing parent directories are
                // created before the file is written.
                File dest = getFile(dstFilePath);
                dest.getParentFile().mkdirs();

                // check file sizes
                FTPFile[] listed = ftpClient.listFiles(srcFilePath);
                // An empty listing means the remote path is absent or unlistable. Returning here
                // still runs the finally block, which closes the client.
                if (listed.length == 0) {
                    return false;
                }
                FTPFile ftpf = listed[0];

                // createNewFile returns true and creates an empty file when none existed, forcing
                // a transfer. An existing file of equal size is kept, so a local file of 1024
                // bytes against a remote file of 1024 bytes is not downloaded and the method
                // returns true.
                if (dest.createNewFile() || dest.length() != ftpf.getSize()) {
                    os = new BufferedOutputStream(new FileOutputStream(dest));
                    downloadSucc = ftpClient.retrieveFile(srcFilePath, os);
                }

            }
        } catch (SocketException ex) {
            LOG.log(Level.SEVERE, null, ex);
            downloadSucc = false;
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            downloadSucc = false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
        return downloadSucc;
    }

    /**
     *
     * @param remoteNode
     * @param dirPath (considers same dir hierarchy on the remote node)
     * @return false if error occurs
     */
    @Override
    public boolean downloadDir(NodeInfo remoteNode, String dirPath) {
        // The same path is used for the remote directory and for the local destination under
        // baseDir.
        return downloadDir(remoteNode, dirPath, dirPath);
    }

    @Override
    public boolean downloadDir(NodeInfo remoteNode, String dirPath, String destDir) {
        return downloadDir(remoteNode.getIpAddress(), remoteNode.getFtpPort(), dirPath, destDir);
    }

    /**
     * downloads all files and directories in that dir
     *
     * @param host remote node
     * @param port remote node port
     * @param dirPath (considers same dir hierarchy on the remote node)
     * @return false if error occurs
     */
    @Override
    public boolean downloadDir(String host, int port, String dirPath) {
        return downloadDir(host, port, dirPath, dirPath);
    }

    /**
     * Creates the destination directory and walks the remote listing depth-first. The first failed
     * file throws out of the loop, so the remaining entries are not fetched.
     */
    @Override
    public boolean downloadDir(String host, int port, String dir, String destDir) {

        FTPClient ftpClient = null;
        // A failed login or an IOException escaping the walk clears this; a failed file transfer
        // inside recursiveTransfer is logged and rethrown, so it does too.
        boolean fullSuccess = true;
        try {

            ftpClient = login(host, port);
            if (ftpClient == null) {
                fullSuccess = false;
            } else {

                // create dest dir
                getFile(destDir).mkdir();
                                
                FTPFile names[] = ftpClient.listFiles(dir);
                for (FTPFile fTPFile : names) {

                    // Paths are built by plain concatenation, so dir and destDir need a trailing
                    // "/". With dir "data/" and an entry "a.txt" the remote path is "data/a.txt";
                    // without the slash it would be "dataa.txt".
                    recursiveTransfer(fTPFile, dir, destDir, ftpClient);

                }
            }

        } catch (SocketException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            fullSuccess = false;
        } catch (IOException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            fullSuccess = false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

        return fullSuccess;

    }

    /**
     * Copies one listed entry. Files are fetched when missing or different in size, and every
     * other entry is treated as a directory and recursed into with extended remote and local
     * paths.
     */
    private void recursiveTransfer(FTPFile fTPFile, String curDir, String destDir, FTPClient ftpClient) throws IOException {

        // A name containing a separator, or equal to "." or "..", would resolve outside the
        // current destination directory, so such entries are skipped without failing the walk.
        if (!isPlainFileName(fTPFile.getName())) {
            LOG.log(Level.WARNING, "Skipping remote entry with invalid name: {0}", fTPFile.getName());
            return;
        }

        if (fTPFile.isFile()) {

            // No separator is inserted, so destDir must already end with "/".
            File file = getFile(destDir + fTPFile.getName());
            // skip files already present locally with the same size
            if (file.createNewFile() || file.length() != fTPFile.getSize()) {
                OutputStream os = null;
                boolean transferred = false;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    // A false return from retrieveFile is turned into an IOException so that it
                    // aborts the walk the same way a network error does.
                    transferred = ftpClient.retrieveFile(curDir + fTPFile.getName(), os);
                    if (!transferred) {
                        throw new IOException("Transfer failed: " + curDir + fTPFile.getName());
                    }
                } catch (IOException ex) {
                    // file transfer failed
                    LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    throw ex;
                } finally {
                    if (os != null) {
                        os.close();
                    }
                    // Runs after the stream is closed and removes the empty or partial local file
                    // whenever the transfer did not complete.
                    if (!transferred) {
                        file.delete();
                    }
                }
            }
        } else {

            // The trailing "/" lets children be appended directly. Each level creates only its own
            // directory, because its parent was created one call earlier.
            String dest = destDir + fTPFile.getName() + "/";
            getFile(dest).mkdir();
                        
            String current = curDir + fTPFile.getName() + "/";
            FTPFile files[] = ftpClient.listFiles(current);
            for (FTPFile subFile : files) {
                recursiveTransfer(subFile, current, dest, ftpClient);
            }
        }
    }

    /**
     * Fetches path[i] into dest[i] over one connection using the given credentials. The loop runs
     * over results.length, so path and dest must be at least that long. Destinations are used as
     * given, not under baseDir.
     */
    @Override
    public boolean download(String host, int port, String user, String pass, String[] path, File[] dest, boolean[] results) {

        FTPClient ftpClient = null;
        boolean fullSuccess = true;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host, port);
            boolean logged = ftpClient.login(user, pass);
            if (!logged) {
                return false;
            } else {

                fullSuccess = true;
                for (int i = 0; i < results.length; i++) {
                    OutputStream os = new FileOutputStream(dest[i]);
                    try {
                        // The stream is closed in finally even when retrieveFile throws, and a
                        // false result only marks the overall failure while the loop goes on.
                        results[i] = ftpClient.retrieveFile(path[i], os);
                    } finally {
                        os.close();
                    }
                    if (!results[i]) {
                        fullSuccess = false;
                    }
                }

            }
        } catch (SocketException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            // An IOException stops the loop; results entries filled before it keep their values.
            fullSuccess = false;
        } catch (IOException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            fullSuccess = false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

        return fullSuccess;
    }

    /**
     * Single-file variant with explicit credentials. downloadSucc starts false and becomes true
     * only when retrieveFile reports success.
     */
    @Override
    public boolean download(String host, int port, String user, String pass, String path, File dest) {

        FTPClient ftpClient = null;
        boolean downloadSucc = false;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host, port);
            boolean logged = ftpClient.login(user, pass);
            if (!logged) {
                // Returning inside try still runs finally, which logs out and disconnects the
                // client that connected but failed to log in.
                return false;
            } else {

                OutputStream os = new FileOutputStream(dest);
                try {
                    downloadSucc = ftpClient.retrieveFile(path, os);
                } finally {
                    os.close();
                }
            }
        } catch (SocketException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);

            downloadSucc = false;
        } catch (IOException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);

            downloadSucc = false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

        return downloadSucc;

    }

    @Override
    public boolean uploadFile(NodeInfo remoteNode, String srcFilePath, String destPath, String destFileName) {
        // The node's address and FTP port select the server; the paths are passed through
        // unchanged.
        return uploadFile(remoteNode.getIpAddress(), remoteNode.getFtpPort(), srcFilePath, destPath, destFileName);
    }

    /**
     *
     * @param host
     * @param port
     * @param srcFilePath
     * @param destPath dir (the file is substituted if this dir exists)
     * @param destFileName the filename to be given to the uploaded file on the
     * remote node
     * @return
     */
    @Override
    public boolean uploadFile(String host, int port, String srcFilePath, String destPath, String destFileName) {
        FTPClient ftpClient = null;
        boolean uploadSuccess = true;
        FileInputStream fis = null;
        try {
            ftpClient = login(host, port);
            if (ftpClient == null) {
                uploadSuccess = false;
            } else {

                // The source path is opened as given, not resolved under baseDir as download
                // destinations are.
                fis = new FileInputStream(srcFilePath);
                // The remote name is destPath and destFileName joined by "/", relative to the
                // login directory. For example, "in" and "x.bin" give "in/x.bin".
                uploadSuccess = ftpClient.storeFile(destPath + "/" + destFileName, fis);

            }
        } catch (SocketException ex) {
            LOG.log(Level.SEVERE, null, ex);
            uploadSuccess = false;
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            uploadSuccess = false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

        return uploadSuccess;
    }

    /**
     *
     * @param host
     * @param port
     * @param user
     * @param pass
     * @param srcFiles
     * @param destPath dir
     * @param destFileNames the new names of the uploaded files
     * @param results
     * @return
     */
    @Override
    public boolean upload(String host, int port, String user, String pass, File[] srcFiles, String destPath, String[] destFileNames, boolean[] results) {
        // Changes once into destPath and stores each srcFiles[i] as destFileNames[i]. If the
        // directory change fails, it returns false and leaves results untouched.
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host, port);
            boolean logged = ftpClient.login(user, pass);
            if (!logged) {
                return false;
            } else {

                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                boolean fullSuccess = false;
                if (ftpClient.changeWorkingDirectory(destPath)) {
                    fullSuccess = true;
                    for (int i = 0; i < results.length; i++) {
                        FileInputStream fis = new FileInputStream(srcFiles[i]);
                        try {
                            results[i] = ftpClient.storeFile(destFileNames[i], fis);
                        } finally {
                            fis.close();
                        }
                        // storeFile has already run before this conjunction, so every file is
                        // still attempted after an earlier failure, while fullSuccess stays false.
                        fullSuccess = fullSuccess && results[i];
                    }
                }
                return fullSuccess;
            }
        } catch (SocketException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (IOException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Changes directory per entry before each store. The working directory persists between
     * entries, so a relative destPaths[i] resolves against the previous entry's directory: ["a",
     * "b"] targets "a/b" for the second file unless the paths are absolute.
     */
    @Override
    public boolean upload(String host, int port, String user, String pass, File[] srcFiles, String[] destPaths, String[] destFileNames, boolean[] results) {

        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host, port);
            boolean logged = ftpClient.login(user, pass);
            if (!logged) {
                return false;
            } else {

                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                boolean fullSuccess = true;
                for (int i = 0; i < results.length; i++) {
                    if (ftpClient.changeWorkingDirectory(destPaths[i])) {
                        FileInputStream fis = new FileInputStream(srcFiles[i]);
                        try {
                            results[i] = ftpClient.storeFile(destFileNames[i], fis);
                        } finally {
                            fis.close();
                        }
                        if (!results[i]) {
                            fullSuccess = false;
                        }
                    } else {
                        // A failed directory change skips that file and leaves results[i]
                        // unchanged.
                        fullSuccess = false;
                    }
                }

                return fullSuccess;
            }
        } catch (SocketException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (IOException ex) {
            Logger.getLogger(FTPManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } finally {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    closeFTPClient(ftpClient);
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

    }

    /**
     * Returns a client that is connected, logged in with the configured account and set to binary
     * type, or null. Callers treat null as a failed operation. A rejected login disconnects, a
     * rejected binary switch logs out and disconnects, and an IOException is logged.
     */
    private FTPClient login(String host, int port) {
        FTPClient ris = null;
        try {
            ris = new FTPClient();
            ris.connect(host, port);
            boolean logged = ris.login(user, pass);
            if (!logged) {
                ris.disconnect();
                ris = null;
            } else {
                // Binary type sends bytes unchanged, whereas ASCII mode may convert line endings
                // and change file sizes, which would break the size comparison used to skip
                // downloads.
                boolean succ = ris.setFileType(FTP.BINARY_FILE_TYPE);
                if (!succ) {
                    closeFTPClient(ris);
                    ris = null;
                }

            }

            return ris;
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return null;
        }

    }

    /**
     * Accepts a single path element only. "report.txt" passes, while null, "", ".", "..",
     * "../etc", "a\\b" and names containing NUL are rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Logs out first and then drops the connection. An exception from logout propagates to the
     * caller, which logs it.
     */
    private void closeFTPClient(FTPClient ftpClient) throws IOException {
        ftpClient.logout();
        ftpClient.disconnect();
    }

    /**
     * Joins baseDir and the path with "/". For example, baseDir "/srv/ftp" and "data/a.txt" give
     * "/srv/ftp/data/a.txt"; java.io.File collapses the double slash that a leading "/" would
     * produce.
     */
    private File getFile(String filePath) {
        File dest = new File(getBaseDir() + "/" + filePath);
        return dest;
    }

    /**
     * Installs log4j's basic console configuration.
     */
    private static void setlog() {
        BasicConfigurator.configure();
    }

    /**
     * Prints the login limit, login failure delay and thread limit of a connection config to
     * standard output.
     */
    private void show(ConnectionConfig connectionConfig) {
        System.out.println("maxLogins = " + connectionConfig.getMaxLogins());
        System.out.println("login failure delay = " + connectionConfig.getLoginFailureDelay());
        System.out.println("maxThreads = " + connectionConfig.getMaxThreads());
    }


}
