package vsis.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two users, alice and bob, each a process of its own started through vsis.im.Main, doing the
 * messenger's jobs with each other in the order a user would: profile, search, add, presence,
 * encrypted chat both ways, auto responder, status, history, profile view, exit and restart,
 * remove. Each test is one job and builds on the ones before it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwoUsersTest {

	static File root;
	static File net;
	static UserProcess alice, bob;
	static String aliceUuid, bobUuid;

	@BeforeClass
	public static void startBoth() throws Exception {
		root = Files.createTempDirectory("jim-users").toFile();
		net = new File(root, "net");
		net.mkdirs();
		alice = UserProcess.user("alice", root, net);
		bob = UserProcess.user("bob", root, net);
		assertEquals("started", alice.next(60));
		assertEquals("started", bob.next(60));
	}

	@AfterClass
	public static void stopBoth() throws Exception {
		if (alice != null)
			alice.kill();
		if (bob != null)
			bob.kill();
		UserProcess.delete(root);
	}

	/** True when a profile advertisement with the nick lies in the shared network folder. */
	static boolean published(String nick) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(net, "adv").toPath())) {
			return files.filter(Files::isRegularFile).anyMatch(p -> {
				try {
					String xml = new String(Files.readAllBytes(p), "UTF-8");
					return xml.contains("Nickname>" + nick + "<");
				} catch (java.io.IOException e) {
					return false;
				}
			});
		}
	}

	/** First start shows the profile dialog; Save stores the user and shows the main window. */
	@Test(timeout = 60000)
	public void t01_firstRunProfileIsSavedAndMainWindowShown() throws Exception {
		assertTrue(alice.logged("Started service vsis.im.view.config.ConfigurationGuiController", 1));
		assertEquals("none", alice.cmd("window|StartWindow"));
		assertTrue(alice.cmd("window|UserProfileGui").length() > 4);
		String[] a = alice.cmd("profile|alice|Alice Archer|alice@mail.example").split("\\|");
		String[] b = bob.cmd("profile|bob|Bob Baker|bob@mail.example").split("\\|");
		aliceUuid = a[0];
		bobUuid = b[0];
		assertEquals("true", a[1]);
		assertEquals("true", b[1]);
		assertTrue(new File(alice.dir, ".jxtaim/user").exists());
		assertTrue(published("alice") && published("bob"));
	}

	/** An empty search lists the other user from the index, a text search finds him by name. */
	@Test(timeout = 150000)
	public void t02_findBuddies() throws Exception {
		String all = alice.until("search", "bob,", 120);
		assertTrue(all, all.contains("bob," + bobUuid));
		assertFalse(all, all.contains("alice,"));
		String byName = alice.cmd("search|Baker");
		assertTrue(byName, byName.startsWith("bob," + bobUuid));
		assertTrue(byName, byName.contains("Matches"));
		String twoWords = alice.cmd("search|Bobby Baker");
		assertTrue(twoWords, twoWords.startsWith("bob," + bobUuid));
		assertTrue(bob.until("search", "alice,", 120).contains("alice," + aliceUuid));
	}

	/** Add in the search window puts the buddy in the list; adding him again is an error. */
	@Test(timeout = 60000)
	public void t03_addBuddyFromSearch() throws Exception {
		assertTrue(alice.cmd("add|" + bobUuid).startsWith("bob:"));
		alice.cmd("add|" + bobUuid);
		assertTrue(alice.logged("## DIALOG", 10));
		assertEquals(1, alice.cmd("buddies").split(";").length);
	}

	/** Ping/pong brings the buddy online. */
	@Test(timeout = 60000)
	public void t04_buddyComesOnline() throws Exception {
		assertEquals("bob:1;", alice.until("buddies", "bob:1", 40));
	}

	/** Encrypted message to a user who has not added the sender: chat with Add opens. */
	@Test(timeout = 90000)
	public void t05_encryptedMessageArrivesAtUnknownReceiver() throws Exception {
		assertEquals("true", alice.cmd("dblclick|bob"));
		alice.cmd("send|bob|hello bob");
		String chat = bob.until("chat|alice", "hello bob", 60);
		assertTrue(chat, chat.contains("alice : "));
		assertTrue(chat, chat.contains("icons=1"));
		assertTrue(bob.logged("dispatching message: 'vsis.im.crypt.SessionRequestMessage", 1));
		assertTrue(alice.logged("dispatching message: 'vsis.im.crypt.SessionResponseMessage", 1));
		assertEquals("done", bob.cmd("chatclick|alice|Add"));
		assertTrue(bob.cmd("buddies").startsWith("alice:"));
	}

	/** The other way: after Add, bob answers in the same chat; the reply arrives encrypted, with the lock and every character. */
	@Test(timeout = 60000)
	public void t06_replyAfterAddArrivesWithLock() throws Exception {
		assertEquals("alice:1;", bob.until("buddies", "alice:1", 30));
		assertEquals("done", bob.cmd("send|alice|hello alice € ж"));
		String chat = alice.until("chat|bob", "hello alice € ж", 40);
		assertTrue(chat, chat.contains("bob : "));
		assertTrue(chat, chat.contains("hello alice € ж"));
		assertTrue(chat, chat.contains("icons=2"));
	}

	/** Bob absent with the auto responder on: alice gets the automatic reply. */
	@Test(timeout = 60000)
	public void t07_autoResponderAnswers() throws Exception {
		bob.cmd("menu|Autoresponder");
		bob.cmd("menu|absent");
		assertEquals("out for lunch", bob.cmd("autotext|out for lunch"));
		alice.cmd("send|bob|are you there");
		assertTrue(alice.until("chat|bob", "out for lunch", 40).contains("out for lunch"));
	}

	/** Own status reaches the other side; offline disables the own chat input. */
	@Test(timeout = 60000)
	public void t08_ownStatusIsSeenByTheOther() throws Exception {
		assertTrue(alice.until("buddies", "bob:2", 20).contains("bob:2"));
		bob.cmd("menu|busy");
		assertTrue(alice.until("buddies", "bob:3", 20).contains("bob:3"));
		bob.cmd("menu|offline");
		assertTrue(bob.cmd("chat|alice").endsWith("input=false"));
		assertTrue(alice.until("buddies", "bob:0", 20).contains("bob:0"));
		bob.cmd("menu|online");
		assertTrue(bob.cmd("chat|alice").endsWith("input=true"));
		assertTrue(alice.until("buddies", "bob:1", 20).contains("bob:1"));
	}

	/** The history shows the last messages and can be cleared. */
	@Test(timeout = 30000)
	public void t09_history() throws Exception {
		alice.cmd("chatclick|bob|Show History");
		String shown = alice.cmd("chat|bob");
		assertTrue(shown, shown.contains("hello bob") && shown.contains("are you there"));
		alice.cmd("chatclick|bob|Clear History");
		alice.cmd("chatclick|bob|Show History");
		assertTrue(alice.cmd("chat|bob").contains("(History is empty)"));
	}

	/** The buddy profile shows nick, name, email, uuid and status. */
	@Test(timeout = 30000)
	public void t10_buddyProfile() throws Exception {
		alice.cmd("popup|bob|Show Profile");
		String p = alice.cmd("window|BuddyProfileGui");
		assertTrue(p, p.contains("bob;") && p.contains("Bob Baker;") && p.contains("bob@mail.example;")
				&& p.contains(bobUuid) && p.contains("(online)"));
	}

	/** Exit saves the model; the other side sees the buddy go offline; a restart restores the buddies. */
	@Test(timeout = 90000)
	public void t11_exitOfflineAndRestart() throws Exception {
		bob.in.println("menu|Exit");
		assertEquals("EOF", bob.next(30));
		assertTrue(bob.process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(alice.until("buddies", "bob:0", 30).contains("bob:0"));
		bob = new UserProcess("bob", bob.dir, net, "vsis.im.view.ScriptedUser");
		assertEquals("started", bob.next(60));
		assertEquals("none", bob.cmd("window|UserProfileGui"));
		assertTrue(bob.cmd("buddies").startsWith("alice:"));
		assertTrue(alice.until("buddies", "bob:1", 30).contains("bob:1"));
	}

	/** Invalid port is refused; valid values, log levels and fonts are saved to .jxtaim/ModifiedConfiguration.xml. */
	@Test(timeout = 60000)
	public void t12_preferences() throws Exception {
		String view = "vsis.im.view.config.ConfigurationGuiView";
		bob.cmd("open|Preferences");
		assertEquals("9701", bob.until("get|" + view + "|getJxtaPanel|getTcpPortField", "9701", 10));
		bob.cmd("set|" + view + "|getGeneralPanel|getAutorespondeCheckBox|false");
		bob.cmd("set|" + view + "|getJxtaPanel|getTcpPortField|12345");
		bob.cmd("press|" + view + "|getSaveAllButton");
		assertTrue(bob.logged("## DIALOG Unable to save changes: A TCP-Port must be between 9700 and 9799.", 10));
		assertFalse(new File(bob.dir, ".jxtaim/ModifiedConfiguration.xml").exists());
		bob.cmd("press|" + view + "|getJxtaPanel|getRestoreButton");
		assertEquals("9701", bob.cmd("get|" + view + "|getJxtaPanel|getTcpPortField"));
		assertEquals("DEBUG", bob.cmd("loglevel|vsis.im|DEBUG"));
		bob.cmd("set|" + view + "|getJxtaPanel|getTcpPortField|9755");
		bob.cmd("set|" + view + "|getUserDataPanel|getNickField|bobby");
		bob.cmd("press|" + view + "|getSaveAllButton");
		assertTrue(bob.logged("## DIALOG Your setting are saved!", 10));
		String saved = new String(Files.readAllBytes(new File(bob.dir, ".jxtaim/ModifiedConfiguration.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("<port>9755</port>") && saved.contains("font-resource"));
		assertEquals("none", bob.cmd("window|config.ConfigurationGuiView"));
	}

	/** The edited profile is stored and published again for the others to find. */
	@Test(timeout = 30000)
	public void t13_editedProfileIsRepublished() throws Exception {
		assertTrue(published("bobby"));
		assertTrue(bob.cmd("window|Gui").contains("bobby"));
	}

	/** Network info shows the platform state of the net group and the messenger group. */
	@Test(timeout = 30000)
	public void t14_networkInfo() throws Exception {
		alice.cmd("menu|Network Info");
		String info = alice.cmd("window|RdvFrame");
		assertEquals(info, 2, info.split("isRdv\\? ").length - 1);
		assertTrue(info, info.contains("connectedToRdv? ") && info.contains("connectedToPeer? "));
	}

	/** Help tabs, about, and a link handed to the browser. */
	@Test(timeout = 30000)
	public void t15_helpAndAbout() throws Exception {
		alice.cmd("menu|Help");
		assertFalse(alice.cmd("window|HelpGui").equals("none"));
		alice.cmd("menu|About");
		assertFalse(alice.cmd("window|AboutGui").equals("none"));
		alice.cmd("aboutlink|urllabel");
		assertTrue(alice.logged("Opening browser with url: http://messenger-project.example", 10));
	}

	/** Iconifying the main window hides the auxiliary windows, deiconifying brings them back. */
	@Test(timeout = 30000)
	public void t16_hideAndShowWindows() throws Exception {
		alice.cmd("iconify|true");
		assertEquals("none", alice.cmd("window|HelpGui"));
		assertEquals("none", alice.cmd("window|AboutGui"));
		alice.cmd("iconify|false");
		assertFalse(alice.cmd("window|HelpGui").equals("none"));
		assertFalse(alice.cmd("window|AboutGui").equals("none"));
	}

	/** Shift+Up in the chat input recalls what was typed before. */
	@Test(timeout = 30000)
	public void t17_typoHistory() throws Exception {
		assertEquals("are you there", alice.cmd("typo|bob|up"));
		assertEquals("hello bob", alice.cmd("typo|bob|up"));
		assertEquals("are you there", alice.cmd("typo|bob|down"));
	}

	/** Remove Buddy takes him out of the list and closes his windows. */
	@Test(timeout = 30000)
	public void t18_removeBuddy() throws Exception {
		alice.cmd("popup|bob|Remove Buddy");
		assertEquals("", alice.cmd("buddies"));
		assertEquals("none", alice.cmd("chat|bob"));
		assertEquals("none", alice.cmd("window|BuddyProfileGui"));
	}
}
