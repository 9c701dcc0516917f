/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.ixnerix.impl.index.xpath.DocumentParserCallback;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML document (with the JDK's SAX parser) and hands its elements, attributes and texts
 * to a DocumentParserCallback.
 */
public class XmlParser {

    public static class Exception extends java.lang.Exception {
	public Exception(String msg, Throwable cause) {
	    super(msg, cause);
	}
    }

    /**
     * Reads the whole stream through buf, then parses it. Malformed XML gives XmlParser.Exception.
     */
    public static void parse(InputStream in, byte[] buf, final DocumentParserCallback cb) throws IOException, XmlParser.Exception {

	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	int n;
	while ((n = in.read(buf)) != -1) {
	    bytes.write(buf, 0, n);
	}

	DefaultHandler handler = new DefaultHandler() {
	    public void startElement(String uri, String localName, String qName, Attributes atts) {
		cb.startElement(qName);
		for (int i = 0; i < atts.getLength(); i++) {
		    cb.attribute(atts.getQName(i), atts.getValue(i));
		}
	    }

	    public void characters(char[] ch, int start, int length) {
		cb.text(new String(ch, start, length));
	    }

	    public void endElement(String uri, String localName, String qName) {
		cb.endElement();
	    }
	};

	try {
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    // no external DTDs are fetched: documents are parsed as they are
	    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    factory.newSAXParser().parse(new ByteArrayInputStream(bytes.toByteArray()), handler);
	} catch (SAXException e) {
	    throw new XmlParser.Exception("Malformed XML: " + e.getMessage(), e);
	} catch (ParserConfigurationException e) {
	    throw new XmlParser.Exception("No XML parser: " + e.getMessage(), e);
	}
    }
}
