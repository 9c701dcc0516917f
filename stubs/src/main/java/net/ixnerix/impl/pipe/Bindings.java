/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 * Live bindings of pipes in the shared folder: pipes/<pipe id>/<kind>-<n> holds "127.0.0.1:port" and the peer ID.
 */
package net.ixnerix.impl.pipe;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.ixnerix.id.ID;
import net.ixnerix.impl.NetFolder;
import net.ixnerix.protocol.PipeAdvertisement;

public final class Bindings {

    /** Kinds of binding: input pipe, server pipe (bidi), server socket. */
    public static final String INPUT = "in";
    public static final String SERVER_PIPE = "srv";
    public static final String SERVER_SOCKET = "sock";

    private static final Set<File> OWN = ConcurrentHashMap.newKeySet();
    private static ServerSocket endpoint;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread("pipe bindings cleanup") {
            public void run() {
                for (File f : OWN) {
                    f.delete();
                }
            }
        });
    }

    private Bindings() {
    }

    /** The text of the pipe ID of an advertisement. */
    public static String pipeId(PipeAdvertisement adv) throws IOException {
        ID id = adv == null ? null : adv.getPipeID();
        if (id == null) {
            throw new IOException("pipe advertisement without pipe ID");
        }
        return id.toString();
    }

    public static boolean isPropagate(PipeAdvertisement adv) {
        return net.ixnerix.pipe.PipeService.PropagateType.equals(adv.getType());
    }

    /** A server socket on a free loopback port. */
    public static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Writes the binding of a listening socket; it goes when removed or when the process ends. */
    public static File register(String pipeId, String kind, int port, String peerId) throws IOException {
        markAlive(peerId);
        File dir = NetFolder.sub("pipes", pipeId);
        File f = new File(dir, kind + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID());
        write(f, "127.0.0.1:" + port + "\n" + peerId + "\n");
        OWN.add(f);
        return f;
    }

    public static void remove(File binding) {
        if (binding != null) {
            OWN.remove(binding);
            binding.delete();
        }
    }

    /** The bindings of a pipe ID of one kind, newest first. */
    public static List<File> list(String pipeId, String kind) {
        File[] files = NetFolder.sub("pipes", pipeId).listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> list = new ArrayList<File>();
        for (File f : files) {
            if (f.getName().startsWith(kind + "-")) {
                list.add(f);
            }
        }
        Collections.sort(list, (a, b) -> b.getName().compareTo(a.getName()));
        return list;
    }

    /** The address of a binding, or null when it is gone. */
    public static InetSocketAddress address(File binding) {
        try {
            String text = new String(Files.readAllBytes(binding.toPath()), StandardCharsets.UTF_8);
            String hostPort = text.split("\n")[0].trim();
            int colon = hostPort.lastIndexOf(':');
            return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Connects to a binding; a binding nobody listens on any more is removed and null returned.
     */
    public static Socket connect(File binding, int soTimeout) {
        InetSocketAddress addr = address(binding);
        if (addr == null) {
            return null;
        }
        Socket s = new Socket();
        try {
            s.connect(addr, 5000);
            s.setSoTimeout(soTimeout);
            s.setTcpNoDelay(true);
            return s;
        } catch (ConnectException e) {
            binding.delete();
        } catch (IOException e) {
            // not reachable now; the binding stays
        }
        try {
            s.close();
        } catch (IOException e) {
            // nothing more to do
        }
        return null;
    }

    /** Connects to the newest live binding of a pipe ID, waiting up to timeout ms (one pass when 0). */
    public static Socket connectAny(String pipeId, String kind, long timeout) throws IOException {
        long end = System.currentTimeMillis() + Math.max(0, timeout);
        while (true) {
            for (File f : list(pipeId, kind)) {
                Socket s = connect(f, 0);
                if (s != null) {
                    return s;
                }
            }
            if (System.currentTimeMillis() >= end) {
                throw new IOException("nobody listens on pipe " + pipeId);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException("interrupted while resolving pipe " + pipeId);
            }
        }
    }

    /**
     * Marks this process's peer as alive: one loopback socket per process, named in the shared folder
     * under endpoints/<peer id>, that others connect to in order to see whether the peer still runs.
     */
    public static synchronized void markAlive(String peerId) throws IOException {
        if (endpoint == null) {
            endpoint = listen();
            Thread t = new Thread("peer endpoint") {
                public void run() {
                    while (true) {
                        try {
                            endpoint.accept().close();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
        File f = new File(NetFolder.sub("endpoints"), peerId.replaceAll("[^A-Za-z0-9._-]", "_"));
        if (!OWN.contains(f)) {
            write(f, "127.0.0.1:" + endpoint.getLocalPort() + "\n" + peerId + "\n");
            OWN.add(f);
        }
    }

    /** Whether the peer of that ID text runs now. */
    public static boolean isAlive(String peerId) {
        File f = new File(NetFolder.sub("endpoints"), peerId.replaceAll("[^A-Za-z0-9._-]", "_"));
        if (!f.exists()) {
            return false;
        }
        Socket s = connect(f, 1000);
        if (s == null) {
            return false;
        }
        try {
            s.close();
        } catch (IOException e) {
            // reached anyway
        }
        return true;
    }

    private static void write(File f, String text) throws IOException {
        File tmp = new File(f.getParentFile(), ".tmp-" + UUID.randomUUID());
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
