/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * The shared network folder through which the peers of this machine find each other.
 */
package net.ixnerix.impl;

import java.io.File;

public final class NetFolder {

    private NetFolder() {
    }

    /** The shared folder: system property net.ixnerix.net.dir, else <java.io.tmpdir>/ixnerix-net. */
    public static File dir() {
        String dir = System.getProperty("net.ixnerix.net.dir");
        if (dir == null || dir.length() == 0) {
            dir = new File(System.getProperty("java.io.tmpdir"), "ixnerix-net").getPath();
        }
        File f = new File(dir);
        f.mkdirs();
        return f;
    }

    /** A sub-folder of the shared folder, made when missing; each part is made safe as a file name. */
    public static File sub(String... parts) {
        File f = dir();
        for (String part : parts) {
            f = new File(f, part.replaceAll("[^A-Za-z0-9._-]", "_"));
        }
        f.mkdirs();
        return f;
    }
}
