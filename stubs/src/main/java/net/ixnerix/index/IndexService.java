/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.index;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An index of XML documents by their paths: a forward index (documents, queried by XPath) and a
 * reverse index (XPath queries, matched by a document).
 */
public interface IndexService {

    Index getIndex(File dir) throws IOException;

    ReverseIndex getReverseIndex(File dir) throws IOException;

    interface Index {

	void add(String id, InputStream doc) throws IOException, BadDocumentException, IndexException;

	void remove(String id, InputStream doc) throws IOException, BadDocumentException, IndexException;

	String[] query(String xpath) throws BadQueryException, IndexException;
    }

    interface ReverseIndex {

	void add(String id, String xpath) throws BadQueryException, IndexException;

	void remove(String id, String xpath) throws BadQueryException, IndexException;

	String[] query(InputStream doc) throws IOException, BadDocumentException, IndexException;
    }

    class IndexException extends Exception {
	public IndexException(String msg, Throwable cause) {
	    super(msg, cause);
	}
    }

    class BadQueryException extends Exception {
	public BadQueryException(String msg, Throwable cause) {
	    super(msg, cause);
	}
    }

    class BadDocumentException extends Exception {
	public BadDocumentException(String msg, Throwable cause) {
	    super(msg, cause);
	}
    }
}
