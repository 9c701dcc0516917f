package dortavia.application.remotetester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import net.ixnerix.endpoint.ByteArrayMessageElement;

import dortavia.PCS.TextAreaManager;
import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/**
 * Receive side of the remote tester (application 10): saves the files a member sends into the
 * user directory, compiles or runs them there, stops the running program, and shows the results
 * the members send back in the console.
 */
public class TestManager {
	private TestUtilities testUtilities = TestUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private RoomMsgSender roomsender = new RoomMsgSender();
	private TextAreaManager textAreaManager = new TextAreaManager();

	/** The program started by RUN_FILE; one at a time for this peer. */
	private static Process process;

	/** path is relative to the user directory, name is the bare file name. */
	public void saveFile(String senderName, String senderID, String path, String name, ByteArrayMessageElement elem) {
		int status = (TestUtilities.SEND_FILE - 1) * 10;
		try {
			File file = userFile(path);
			file.getParentFile().mkdirs();
			byte[] data = new byte[(int) elem.getByteLength()];
			InputStream is = elem.getStream();
			int read = 0;
			while (read < data.length) {
				read += is.read(data, read, data.length - read);
			}
			is.close();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			testUtilities.refreshList();
		} catch (Exception e) {
			e.printStackTrace();
			status++;
		}
		sendResult(senderName, status);
	}

	/** STOP_FILE stops the running program; REFRESH reloads the file list. */
	public void stopOrRefresh(int op, String senderName) {
		switch (op) {
		case TestUtilities.STOP_FILE:
			if (process != null && !testUtilities.getProcessFinished()) {
				testUtilities.setProcessState(false);
				process.destroy();
			}
			break;
		case TestUtilities.REFRESH:
			testUtilities.refreshList();
			break;
		}
	}

	/** Shows "<sender> succeed to compile" and the like in the console. */
	public void resultCheck(int op, String senderName, String destination, int status) {
		if (op == TestUtilities.RESULT) {
			guiutilities.getRightPanel().consolePanel.textArea.append("[" + senderName + "]"
					+ testUtilities.getResultMessage(status));
			textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);
		}
	}

	/**
	 * COMPILE_FILE: p1 is the file, p2 the classpath. RUN_FILE: p1 is the file, p2 the argument.
	 * An empty classpath falls back to the classpath of dortavia.ini.
	 */
	public void comprun(int op, final String senderName, String senderID, String p1, String p2) {
		final int base = (op - 1) * 10;
		try {
			final File file = userFile(p1);
			final File dir = new File(testUtilities.getUserDirectory());
			Vector command = new Vector();
			String cp = p2;
			if (op == TestUtilities.COMPILE_FILE) {
				if (cp.equals("") && testUtilities.getUserClasspath() != null)
					cp = testUtilities.getUserClasspath();
				if (file.getName().endsWith(".java")) {
					command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "javac");
					if (!cp.equals("")) {
						command.add("-classpath");
						command.add(cp);
					}
				} else {
					command.add("make");
					command.add("-f");
				}
				command.add(file.getPath());
				final Process compiler = new ProcessBuilder(command).directory(dir).inheritIO().start();
				new Thread() {
					public void run() {
						try {
							sendResult(senderName, base + (compiler.waitFor() == 0 ? 0 : 1));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else if (op == TestUtilities.RUN_FILE) {
				if (!testUtilities.getProcessFinished()) {
					sendResult(senderName, base + 1);
					return;
				}
				String name = file.getName();
				if (name.endsWith(".java") || name.endsWith(".class")) {
					command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
					command.add("-classpath");
					String userCp = testUtilities.getUserClasspath();
					command.add(file.getParent() + (userCp != null ? File.pathSeparator + userCp : ""));
					command.add(name.substring(0, name.lastIndexOf('.')));
				} else {
					command.add(file.getPath());
				}
				String[] args = p2.trim().split("\\s+");
				for (int i = 0; i < args.length; i++) {
					if (!args[i].equals(""))
						command.add(args[i]);
				}
				process = new ProcessBuilder(command).directory(dir).inheritIO().start();
				testUtilities.setProcessFinished(false);
				testUtilities.setProcessState(true);
				sendResult(senderName, base);
				new Thread() {
					public void run() {
						try {
							int exit = process.waitFor();
							testUtilities.setProcessFinished(true);
							int stop = (TestUtilities.STOP_FILE - 1) * 10;
							sendResult(senderName, !testUtilities.getProcessState() ? stop + 5 : stop + (exit == 0 ? 0 : 1));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(senderName, base + 1);
		}
	}

	private void sendResult(String destination, int status) {
		roomsender.sendRoomMsg(DefinitionUtilities.SHERECOMPILER, TestUtilities.RESULT, peerutilities.getPeerName(), destination,
				Integer.toString(status));
	}

	/** A file under the user directory, as the members name it. */
	private File userFile(String path) throws Exception {
		return new File(testUtilities.getUserDirectory(), path).getCanonicalFile();
	}
}
