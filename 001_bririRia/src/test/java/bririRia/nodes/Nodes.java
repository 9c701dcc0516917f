package bririRia.nodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Working folders and processes of the nodes of one test, all sharing one fresh network folder.
 */
public class Nodes {

    final File root;
    final File netDir;
    private final File classes;
    private final List<Process> processes = new ArrayList<Process>();

    public Nodes() throws IOException {
        root = Files.createTempDirectory("bririria-nodes").toFile();
        netDir = new File(root, "net");
        netDir.mkdirs();
        // the nodes run from a copy of the compiled classes, which stays the same while they run
        classes = new File(root, "classes");
        copy(new File("target/classes").toPath(), classes.toPath());
        copy(new File("target/test-classes").toPath(), classes.toPath());
    }

    private static void copy(final java.nio.file.Path from, final java.nio.file.Path to) throws IOException {
        Files.walkFileTree(from, new java.nio.file.SimpleFileVisitor<java.nio.file.Path>() {

            @Override
            public java.nio.file.FileVisitResult preVisitDirectory(java.nio.file.Path dir,
                    java.nio.file.attribute.BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir)));
                return java.nio.file.FileVisitResult.CONTINUE;
            }

            @Override
            public java.nio.file.FileVisitResult visitFile(java.nio.file.Path file,
                    java.nio.file.attribute.BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file)), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                return java.nio.file.FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * A working folder with the module's conf/ files, <code>overrides</code> (key, value, ...)
     * applied to conf/BririRia.properties, gui off.
     */
    public File folder(String name, String... overrides) throws IOException {
        File dir = new File(root, name);
        new File(dir, "conf").mkdirs();
        Properties p = new Properties();
        try (java.io.FileInputStream in = new java.io.FileInputStream("conf/BririRia.properties")) {
            p.load(in);
        }
        p.setProperty("gui", "false");
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            p.setProperty(overrides[i], overrides[i + 1]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "conf/BririRia.properties"))) {
            p.store(out, null);
        }
        Files.copy(new File("conf/users.properties").toPath(), new File(dir, "conf/users.properties").toPath());
        return dir;
    }

    public static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File f) throws IOException {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * dist/BririRia.jar of a user folder: the job classes, as README makes it from target/classes.
     */
    public void jobJar(File dir) throws IOException {
        File jar = new File(dir, "dist/BririRia.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            File pkg = new File(classes, "bririRia/test/nodeModule");
            for (File f : pkg.listFiles()) {
                out.putNextEntry(new JarEntry("bririRia/test/nodeModule/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    /**
     * Starts <code>mainClass</code> in <code>dir</code>; stdout and stderr go to out.txt and
     * err.txt there.
     */
    public Process start(File dir, String mainClass, String... args) throws IOException {
        return start(dir, true, mainClass, args);
    }

    /**
     * As above; a program that is not <code>headless</code> opens its windows on the display.
     */
    public Process start(File dir, boolean headless, String mainClass, String... args) throws IOException {
        String cp = classes.getAbsolutePath() + File.pathSeparator
                + read(new File("target/classpath.txt")).trim();
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Djava.awt.headless=" + headless,
                "-Djava.io.tmpdir=" + new File(dir, "tmp").getAbsolutePath(),
                "-Dnet.ixnerix.net.dir=" + netDir.getAbsolutePath(),
                "-Dnet.ixnerix.peer.name=" + dir.getName(),
                mainClass));
        cmd.addAll(Arrays.asList(args));
        new File(dir, "tmp").mkdirs();
        Process p = new ProcessBuilder(cmd).directory(dir)
                .redirectOutput(new File(dir, "out.txt")).redirectError(new File(dir, "err.txt")).start();
        processes.add(p);
        return p;
    }

    /**
     * Waits until <code>file</code> holds <code>text</code>; false after <code>millis</code>.
     */
    public static boolean waitFor(File file, String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (read(file).contains(text)) {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }

    /**
     * Ends the processes and removes the folders.
     */
    public void stop() {
        for (Process p : processes) {
            p.destroyForcibly();
        }
        try {
            for (Process p : processes) {
                p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
            }
            Files.walkFileTree(root.toPath(), new java.nio.file.SimpleFileVisitor<java.nio.file.Path>() {

                @Override
                public java.nio.file.FileVisitResult visitFile(java.nio.file.Path file,
                        java.nio.file.attribute.BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return java.nio.file.FileVisitResult.CONTINUE;
                }

                @Override
                public java.nio.file.FileVisitResult postVisitDirectory(java.nio.file.Path dir, IOException e)
                        throws IOException {
                    Files.delete(dir);
                    return java.nio.file.FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception ex) {
            // what stays behind is only in the temporary folder
        }
    }
}
