package vsis.im;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: one messenger user started as its own process, the way the README starts a
 * second user (own working folder with conf/, graphics/, sounds/, own jxtaim.home, own peer
 * name), driven through vsis.im.view.ScriptedUser.
 */
public class UserProcess {

	static final String MODULE = System.getProperty("basedir", new File(".").getAbsolutePath());

	final String name;
	final File dir;
	final Process process;
	final PrintWriter in;
	final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	final List<String> log = new ArrayList<String>();

	/** A fresh working folder holding the module's conf/, graphics/ and sounds/. */
	public static File workingFolder(File parent, String name, String refresh, String offline) throws IOException {
		File dir = new File(parent, name);
		for (String sub : new String[] { "conf", "graphics", "sounds" }) {
			Path from = Paths.get(MODULE, sub);
			try (Stream<Path> files = Files.list(from)) {
				Files.createDirectories(dir.toPath().resolve(sub));
				for (Path p : (Iterable<Path>) files::iterator)
					Files.copy(p, dir.toPath().resolve(sub).resolve(p.getFileName()));
			}
		}
		Path conf = dir.toPath().resolve("conf/DefaultConfiguration.xml");
		String xml = new String(Files.readAllBytes(conf), "UTF-8")
				.replace("name=\"jim-user\" principal=\"jim-user\"", "name=\"" + name + "\" principal=\"" + name + "\"")
				.replace("\"Refresh\" value=\"20000\"", "\"Refresh\" value=\"" + refresh + "\"")
				.replace("\"OfflineTimeout\" value=\"60000\"", "\"OfflineTimeout\" value=\"" + offline + "\"");
		Files.write(conf, xml.getBytes("UTF-8"));
		return dir;
	}

	public static String classPath() throws IOException {
		return MODULE + "/target/test-classes" + File.pathSeparator + MODULE + "/target/classes"
				+ File.pathSeparator + new String(Files.readAllBytes(Paths.get(MODULE, "target/classpath.txt"))).trim();
	}

	public UserProcess(String name, File dir, File netDir, String mainClass, String... args) throws IOException {
		this.name = name;
		this.dir = dir;
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(classPath());
		cmd.add("-Djxtaim.home=" + dir.getAbsolutePath());
		cmd.add("-Dnet.ixnerix.net.dir=" + netDir.getAbsolutePath());
		cmd.add("-Dnet.ixnerix.peer.name=" + name);
		cmd.add(mainClass);
		for (String a : args)
			cmd.add(a);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		process = pb.start();
		in = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
					PrintWriter out = new PrintWriter(new java.io.FileWriter(new File(dir, "out.log"), true), true);
					String line;
					while ((line = r.readLine()) != null) {
						out.println(line);
						synchronized (log) {
							log.add(line);
						}
						if (line.startsWith("@@ "))
							answers.add(line.substring(3));
					}
				} catch (IOException e) {
				}
				answers.add("EOF");
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public static UserProcess user(String name, File parent, File netDir) throws IOException {
		return new UserProcess(name, workingFolder(parent, name, "1500", "6000"), netDir, "vsis.im.view.ScriptedUser");
	}

	/** Waits for the next answer line. */
	public String next(long seconds) throws InterruptedException {
		String a = answers.poll(seconds, TimeUnit.SECONDS);
		if (a == null)
			throw new AssertionError(name + ": no answer within " + seconds + " s; log tail: " + tail());
		return a;
	}

	public String cmd(String line) throws InterruptedException {
		in.println(line);
		return next(30);
	}

	/** Repeats a command until its answer contains the text, or the time is over. */
	public String until(String line, String text, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		String a = cmd(line);
		while (!a.contains(text) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			a = cmd(line);
		}
		return a;
	}

	/** True when a log line containing the text shows up within the time. */
	public boolean logged(String text, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		do {
			synchronized (log) {
				for (String l : log)
					if (l.contains(text))
						return true;
			}
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public String tail() {
		synchronized (log) {
			return String.join("\n", log.subList(Math.max(0, log.size() - 30), log.size()));
		}
	}

	public void kill() {
		process.destroyForcibly();
		try {
			process.waitFor(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/** Removes a test's temporary folder. */
	public static void delete(File dir) throws IOException {
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
