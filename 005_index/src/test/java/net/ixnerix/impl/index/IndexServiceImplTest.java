package net.ixnerix.impl.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import net.ixnerix.index.IndexService;

import org.junit.Test;

public class IndexServiceImplTest {

    static final String ALICE = "<profile><name>Alice</name><pipe type='unicast'/></profile>";
    static final String BOB = "<profile><name>Bob</name><pipe type='propagate'/></profile>";
    static final String ROOM = "<group><name>Alice</name></group>";

    static InputStream in(String xml) {
	return new ByteArrayInputStream(xml.getBytes());
    }

    IndexServiceImpl service = new IndexServiceImpl();

    @Test(timeout = 10000)
    public void forwardIndexFindsAddedDocumentsUntilRemoved() throws Exception {
	IndexService.Index index = service.getIndex(new File("."));
	index.add("alice", in(ALICE));
	index.add("bob", in(BOB));
	index.add("room", in(ROOM));

	assertArrayEquals(new String[] { "alice", "bob" }, index.query("/profile/name"));
	assertArrayEquals(new String[] { "alice" }, index.query("/profile/name='alice'"));
	assertArrayEquals(new String[] { "bob" }, index.query("/profile/pipe[@type='propagate']"));
	assertArrayEquals(new String[] { "alice", "room" }, index.query("/profile/name='Alice' or /group/name='Alice'"));
	assertArrayEquals(new String[] { "room" }, index.query("/group/name='Alice' and /group"));
	assertArrayEquals(new String[0], index.query("/profile/name='Carol'"));

	index.remove("bob", in(BOB));
	assertArrayEquals(new String[] { "alice" }, index.query("/profile/name"));
    }

    @Test(timeout = 10000)
    public void reverseIndexFindsQueriesMatchingADocument() throws Exception {
	IndexService.ReverseIndex reverse = service.getReverseIndex(new File("."));
	reverse.add("profiles", "/profile/name");
	reverse.add("bob", "/profile/name='Bob' and /profile/pipe[@type='propagate']");
	reverse.add("alice", "/profile/name='Alice' or /group/name='Alice'");

	assertArrayEquals(new String[] { "bob", "profiles" }, reverse.query(in(BOB)));
	assertArrayEquals(new String[] { "alice" }, reverse.query(in(ROOM)));

	reverse.remove("bob", "/profile/name='Bob' and /profile/pipe[@type='propagate']");
	assertArrayEquals(new String[] { "profiles" }, reverse.query(in(BOB)));

	// removing a query whose first two paths never stand in one stored query leaves the others
	reverse.add("xyc", "/p/x or /p/y or /p/c");
	reverse.add("a", "/p/a");
	reverse.add("b", "/p/b");
	reverse.remove("xyc", "/p/a or /p/b or /p/c");
	assertArrayEquals(new String[] { "xyc" }, reverse.query(in("<p><x/></p>")));
    }

    @Test(timeout = 10000)
    public void printStatsCountsGrowWithIndexedDocuments() throws Exception {
	long[] before = stats();
	service.getIndex(new File(".")).add("alice", in(ALICE));
	long[] after = stats();

	assertEquals(4, after.length);
	// interned chars (line 3) grow only with prefixes never seen before in this JVM
	for (int i = 0; i < after.length; i++) {
	    assertTrue("counter " + i + " grew", i == 2 || after[i] > before[i]);
	}
    }

    long[] stats() {
	PrintStream out = System.out;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	System.setOut(new PrintStream(bytes, true));
	try {
	    service.printStats();
	} finally {
	    System.setOut(out);
	}
	String[] lines = bytes.toString().trim().split("\\R");
	long[] values = new long[lines.length];
	for (int i = 0; i < lines.length; i++) {
	    values[i] = Long.parseLong(lines[i].substring(lines[i].indexOf(':') + 1).trim());
	}
	return values;
    }

    @Test(timeout = 10000)
    public void badQueryIsRejected() throws Exception {
	try {
	    service.getIndex(new File(".")).query("not an xpath");
	    fail("forward query accepted");
	} catch (IndexService.BadQueryException e) {
	    assertTrue(e.getCause() instanceof IllegalArgumentException);
	}
	try {
	    service.getReverseIndex(new File(".")).add("q", "/profile/name='unclosed");
	    fail("reverse add accepted");
	} catch (IndexService.BadQueryException e) {
	    assertTrue(e.getCause() instanceof IllegalArgumentException);
	}
    }

    @Test(timeout = 10000)
    public void badDocumentIsRejected() throws Exception {
	try {
	    service.getIndex(new File(".")).add("bad", in("<a><b></a>"));
	    fail("forward add accepted");
	} catch (IndexService.BadDocumentException e) {
	    assertEquals("Unable to parse document.", e.getMessage());
	}
	try {
	    service.getReverseIndex(new File(".")).query(in("no xml"));
	    fail("reverse query accepted");
	} catch (IndexService.BadDocumentException e) {
	    assertEquals("Unable to parse document.", e.getMessage());
	}
    }
}
