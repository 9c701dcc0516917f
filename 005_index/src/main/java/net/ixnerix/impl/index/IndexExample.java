package net.ixnerix.impl.index;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import net.ixnerix.index.IndexService;

/**
 * Example of the index library: indexes a few XML documents in a forward index and queries them,
 * then puts a few queries in a reverse index and matches a document against them.
 */
public class IndexExample {

    static final String[][] DOCUMENTS = {
	{ "alice", "<profile><name>Alice</name><email>alice@example.org</email><pipe type='unicast'/></profile>" },
	{ "bob", "<profile><name>Bob</name><email>bob@example.org</email><pipe type='propagate'/></profile>" },
	{ "room", "<group><name>Alice</name><description>Chat room</description></group>" },
    };

    static final String[] QUERIES = {
	"/profile/name",
	"/profile/name='alice'",
	"/profile/pipe[@type='propagate']",
	"/profile/name='Alice' or /profile/name='Bob'",
	"(/profile/name='Alice' or /group/name='Alice') and /group/description",
	"/nothing",
    };

    static final String[][] SUBSCRIPTIONS = {
	{ "any-profile", "/profile/name" },
	{ "bob-propagates", "/profile/name='Bob' and /profile/pipe[@type='propagate']" },
	{ "alice-anywhere", "/profile/name='Alice' or /group/name='Alice'" },
	{ "groups", "/group" },
    };

    static InputStream in(String xml) {
	return new ByteArrayInputStream(xml.getBytes());
    }

    public static void main(String[] args) throws Exception {

	IndexServiceImpl service = new IndexServiceImpl();
	File dir = new File(".");

	System.out.println("Forward index");
	IndexService.Index index = service.getIndex(dir);
	for (int i = 0; i < DOCUMENTS.length; i++) {
	    index.add(DOCUMENTS[i][0], in(DOCUMENTS[i][1]));
	    System.out.println("  added " + DOCUMENTS[i][0] + ": " + DOCUMENTS[i][1]);
	}
	for (int i = 0; i < QUERIES.length; i++) {
	    System.out.println("  query " + QUERIES[i] + " -> " + Arrays.asList(index.query(QUERIES[i])));
	}
	index.remove(DOCUMENTS[1][0], in(DOCUMENTS[1][1]));
	System.out.println("  removed " + DOCUMENTS[1][0] + "; query " + QUERIES[0] + " -> " + Arrays.asList(index.query(QUERIES[0])));

	System.out.println("Reverse index");
	IndexService.ReverseIndex reverse = service.getReverseIndex(dir);
	for (int i = 0; i < SUBSCRIPTIONS.length; i++) {
	    reverse.add(SUBSCRIPTIONS[i][0], SUBSCRIPTIONS[i][1]);
	    System.out.println("  added " + SUBSCRIPTIONS[i][0] + ": " + SUBSCRIPTIONS[i][1]);
	}
	for (int i = 0; i < DOCUMENTS.length; i++) {
	    System.out.println("  match " + DOCUMENTS[i][0] + " -> " + Arrays.asList(reverse.query(in(DOCUMENTS[i][1]))));
	}

	System.out.println("Statistics");
	service.printStats();
    }
}
