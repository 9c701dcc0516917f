package bririRia.fs;

import java.io.File;
import java.util.Random;

public class FileSystemView {

    String rootDir;


    /**
     * Only an existing regular file is rejected. A missing root passes, and nothing is created
     * here.
     */
    public FileSystemView(String rootDir) throws IllegalArgumentException {
        this.rootDir = rootDir;

        if (new File(rootDir).isFile()) {
            throw new IllegalArgumentException("Root must be a directory");
        }
    }

    public String getRootDir() {
        return rootDir;
    }

    public String createPath(String path) {
        return rootDir + "/" + path;
    }

    public File createFile(String path) {
        return new File(rootDir, path);
    }

    public boolean mkdir(String path) {
        File f = new File(rootDir, path);

        return f.mkdir();
    }

    public boolean mkdirs(String path) {
        File f = new File(rootDir, path);

        return f.mkdirs();
    }

    public boolean delete(String filePath) {
        File f = createFile(filePath);
        return f.delete();
    }

    /**
     * Retries with new random names while the chosen name is already taken, and throws
     * IllegalStateException if the directory cannot be created. Returns the name relative to the root
     * with a trailing slash, e.g. "tmp_-42/".
     */
    public String createTempDir() {
        Random r = new Random();
        String dir = "tmp_" + r.nextInt() + "/";

        File f = createFile(dir);
        while (!f.mkdirs()) {
            if (!f.exists()) {
                throw new IllegalStateException("Cannot create temporary directory in " + rootDir);
            }
            dir = "tmp_" + r.nextInt() + "/";
            f = createFile(dir);
        }

        return dir;
    }
}
