package vsis.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;

import vsis.im.tests.profileadvertisement.ProfileAdvertisementFactoryTest;

/**
 * The developer probes, each run the way its README line runs it: from a working folder with the
 * module's resources, as a process of its own.
 */
public class ProbesTest {

	File root, net;
	UserProcess a, b;

	@Before
	public void folders() throws Exception {
		root = Files.createTempDirectory("jim-probes").toFile();
		net = new File(root, "net");
		net.mkdirs();
	}

	@After
	public void stop() throws Exception {
		if (a != null)
			a.kill();
		if (b != null)
			b.kill();
		UserProcess.delete(root);
	}

	/** A working folder like the user's, with vsis.im logging at debug level and ReceiverAdv.xml. */
	File folder(String name) throws Exception {
		File dir = UserProcess.workingFolder(root, name, "1500", "6000");
		File conf = new File(dir, "conf/DefaultConfiguration.xml");
		Files.write(conf.toPath(), new String(Files.readAllBytes(conf.toPath()), "UTF-8")
				.replace("name=\"vsis.im\" level=\"info\"", "name=\"vsis.im\" level=\"debug\"").getBytes("UTF-8"));
		Files.copy(Paths.get(UserProcess.MODULE, "ReceiverAdv.xml"), new File(dir, "ReceiverAdv.xml").toPath());
		return dir;
	}

	/** The receiver, started first, logs what the sender sends over the pipe of ReceiverAdv.xml. */
	@Test(timeout = 60000)
	public void simpleSenderToSimpleReceiver() throws Exception {
		File dir = folder("recv");
		a = new UserProcess("recv", dir, net, "-Dlog4j.configuration=file:conf/log4j.properties",
				"vsis.im.communication.demo.SimpleReceiver");
		assertTrue(a.logged("Waiting for msgs on input pipe", 20));
		b = new UserProcess("send", folder("send"), net, "-Dlog4j.configuration=file:conf/log4j.properties",
				"vsis.im.communication.demo.SimpleSender");
		assertTrue(a.tail(), a.logged("Received message: Hello from peer send", 20));
	}

	/** ReceiverDemo, started first, hands the text message SenderDemo sends through the services to its listener. */
	@Test(timeout = 90000)
	public void senderDemoToReceiverDemo() throws Exception {
		a = new UserProcess("recvdemo", folder("recvdemo"), net, "-Dlog4j.configuration=file:conf/log4j.properties",
				"vsis.im.communication.demo.ReceiverDemo");
		assertTrue(a.tail(), a.logged("Waiting for Messages (Please start the sender, now.)", 30));
		b = new UserProcess("senddemo", folder("senddemo"), net, "-Dlog4j.configuration=file:conf/log4j.properties",
				"vsis.im.communication.demo.SenderDemo");
		assertTrue(b.tail(), b.logged("Message send!", 30));
		assertTrue(a.tail(), a.logged("Content: Die Kommunikationsgruppe ist coooool.. :-)", 30));
	}

	/** The published test profile is found in the index by its uuid. */
	@Test(timeout = 90000)
	public void profilePublishedThenFoundByUuid() throws Exception {
		a = new UserProcess("probe", folder("probe"), net, "vsis.im.search.indexing.SearchAndIndexingTest");
		assertTrue(a.logged("Das Advertisement wurde publiziert", 40));
		assertTrue(a.tail(), a.logged("Habe '1' Dokumente gefunden!", 40));
		assertTrue(a.logged("'buddyid : \"63bbb1fe#f1ee#45ed#9f95#b9df922d3202\"'", 1));
	}

	/** The list stepper probe prints its steps; the JUnit 3 advertisement round trip passes. */
	@Test(timeout = 60000)
	public void typoHistoryAndAdvertisementRoundTrip() throws Exception {
		a = new UserProcess("typo", folder("typo"), net, "vsis.im.model.TypoHistory");
		assertTrue(a.logged("Test 13", 20));
		System.setProperty("net.ixnerix.net.dir", new File(root, "net-inprocess").getAbsolutePath());
		assertTrue(JUnitCore.runClasses(ProfileAdvertisementFactoryTest.class).wasSuccessful());
	}

	/**
	 * model.test.Test starts its services one after the other, the GUI controller last, and none
	 * fails; a second start in the same folder reads back the user the first one stored.
	 */
	@Test(timeout = 90000)
	public void modelTestBringsGuiUpTwice() throws Exception {
		File dir = folder("gui");
		String guiStarted = "(?s).*start service: vsis.im.view.GuiController .*Test - done\\..*";
		for (int run = 0; run < 2; run++) {
			if (a != null)
				a.kill();
			a = new UserProcess("gui", dir, net, "-Dlog4j.configuration=file:conf/log4j.properties", "vsis.im.model.test.Test");
			long end = System.currentTimeMillis() + 35000;
			while (!a.tail().matches(guiStarted) && System.currentTimeMillis() < end)
				Thread.sleep(200);
			assertTrue(a.tail(), a.tail().matches(guiStarted));
			assertFalse(a.tail(), a.logged("Test - failed.", 0));
		}
	}

	/**
	 * Two users, a and b, started through ScriptedUser with conf/ServiceList plus the controller, each
	 * from its own folder; returns their uuids once both have saved their profiles.
	 */
	String[] twoUsersWith(String controller) throws Exception {
		String list = new String(Files.readAllBytes(Paths.get(UserProcess.MODULE, "src/main/resources/conf/ServiceList")), "UTF-8");
		byte[] withController = (list.trim() + "\n" + controller + "\n").getBytes("UTF-8");
		File da = folder("pa"), db = folder("pb");
		Files.write(new File(da, "ProbeServiceList").toPath(), withController);
		Files.write(new File(db, "ProbeServiceList").toPath(), withController);
		a = new UserProcess("pa", da, net, "vsis.im.view.ScriptedUser", "ProbeServiceList");
		b = new UserProcess("pb", db, net, "vsis.im.view.ScriptedUser", "ProbeServiceList");
		assertEquals("started", a.next(60));
		assertEquals("started", b.next(60));
		return new String[] { a.cmd("profile|pa|P A|pa@mail.example").split("\\|")[0],
				b.cmd("profile|pb|P B|pb@mail.example").split("\\|")[0] };
	}

	/**
	 * TrafficLoadTestController from a ServiceList on both users, each the other's buddy: each sends
	 * message blocks to the buddy that pongs, the buddy answers them, and the answers come back.
	 */
	@Test(timeout = 120000)
	public void trafficLoadProbeBlocksAreAnswered() throws Exception {
		String[] uuids = twoUsersWith("vsis.im.tests.trafficloadtest.TrafficLoadTestController");
		String uuidA = uuids[0], uuidB = uuids[1];
		assertTrue(a.until("search", uuidB, 60).contains(uuidB));
		assertTrue(b.until("search", uuidA, 60).contains(uuidA));
		a.cmd("add|" + uuidB);
		b.cmd("add|" + uuidA);
		assertTrue(a.logged("Start Sending a new Messageblock with 100 Messages", 30));
		String answer = "TrafficLoadTestMessage Answer received";
		long end = System.currentTimeMillis() + 40000;
		while (!a.logged(answer, 0) && !b.logged(answer, 0) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue(a.tail() + b.tail(), a.logged(answer, 0) || b.logged(answer, 0));
	}

	/** JxtaSocketTrafficLoadController on both sides: the first message of a block goes over a socket and is read. */
	@Test(timeout = 90000)
	public void socketTrafficLoadProbeSendsOverSocket() throws Exception {
		String uuid = twoUsersWith("vsis.im.tests.trafficloadtest.JxtaSocketTrafficLoadController")[1];
		assertTrue(a.until("search", uuid, 60).contains(uuid));
		a.cmd("add|" + uuid);
		assertTrue(a.tail(), a.logged("Incoming PongMessage, send a TrafficLoadMessage", 30));
		assertTrue(b.tail(), b.logged("Message read from Socket", 20));
		assertTrue(a.tail(), a.logged("PongMessage, OutputStream closed.", 20));
	}

	/** StatusControllerTester in place of StatusController adds its test buddy and watches it go offline. */
	@Test(timeout = 60000)
	public void statusControllerTesterSeesTestBuddyOffline() throws Exception {
		File dir = folder("tester");
		String list = new String(Files.readAllBytes(Paths.get(UserProcess.MODULE, "src/main/resources/conf/ServiceList")), "UTF-8");
		Files.write(new File(dir, "TesterServiceList").toPath(), list.replace("vsis.im.status.StatusController",
				"vsis.im.status.StatusControllerTester").getBytes("UTF-8"));
		a = new UserProcess("tester", dir, net, "vsis.im.view.ScriptedUser", "TesterServiceList");
		assertEquals("started", a.next(60));
		assertTrue(a.logged("Test startet", 1));
		assertTrue(a.cmd("buddies").contains("Willibald:0"));
		assertTrue(a.logged("Keine Antwort auf Ping => Status wird auf offline gesetzt", 10));
	}
}
