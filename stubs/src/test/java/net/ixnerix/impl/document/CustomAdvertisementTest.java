package net.ixnerix.impl.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Attributable;
import net.ixnerix.document.Document;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.document.StructuredDocumentFactory;
import net.ixnerix.document.TextElement;
import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;
import org.junit.Before;
import org.junit.Test;

public class CustomAdvertisementTest {

  /** A custom type built the way the programs build theirs: document, elements, attribute, instantiator. */
  public static class NoteAdvertisement extends Advertisement {
    static final String TYPE = "test:NoteAdvertisement";
    ID id = ID.nullID;
    String title;
    String owner;

    public Document getDocument(MimeMediaType asMimeType) {
      StructuredDocument doc = StructuredDocumentFactory.newStructuredDocument(asMimeType, TYPE);
      ((Attributable) doc).addAttribute("xmlns:test", "http://example.org");
      doc.appendChild(doc.createElement("Note-id", id.toString()));
      doc.appendChild(doc.createElement("Note-title", title));
      doc.appendChild(doc.createElement("Note-owner", owner));
      return doc;
    }

    public ID getID() { return id; }

    public String[] getIndexFields() { return new String[] {"Note-title"}; }
  }

  public static class Instantiator implements AdvertisementFactory.Instantiator {
    public String getAdvertisementType() { return NoteAdvertisement.TYPE; }

    public Advertisement newInstance() { return new NoteAdvertisement(); }

    public Advertisement newInstance(Element root) {
      NoteAdvertisement n = new NoteAdvertisement();
      for (Enumeration e = root.getChildren(); e.hasMoreElements();) {
        TextElement c = (TextElement) e.nextElement();
        try {
          if (c.getName().equals("Note-id")) {
            n.id = IDFactory.fromURI(new java.net.URI(c.getTextValue()));
          } else if (c.getName().equals("Note-title")) {
            n.title = c.getTextValue();
          } else if (c.getName().equals("Note-owner")) {
            n.owner = c.getTextValue();
          }
        } catch (java.net.URISyntaxException ex) {
          throw new IllegalArgumentException(ex);
        }
      }
      return n;
    }
  }

  @Before
  public void freshNetFolder() throws Exception {
    System.setProperty("net.ixnerix.net.dir", Files.createTempDirectory("net").toString());
  }

  private static NoteAdvertisement read(String xml) throws Exception {
    return (NoteAdvertisement) AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"),
        new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test(timeout = 10000)
  public void registeredTypeIsWrittenAsXmlAndReadBackAlsoWithoutNewlines() throws Exception {
    AdvertisementFactory.registerAdvertisementInstance(NoteAdvertisement.TYPE, new Instantiator());
    NoteAdvertisement note = new NoteAdvertisement();
    note.title = "a <b> & \"c\"\nsecond line";

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    note.getDocument(new MimeMediaType("text/xml")).sendToStream(out);
    String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
    assertTrue(xml.contains("\n"));

    for (String text : new String[] {xml, xml.replace("\n", "").replace("\r", "") + "           "}) {
      NoteAdvertisement back = read(text);
      assertEquals(note.title, back.title);
      assertTrue(back.owner == null || back.owner.isEmpty());
      assertEquals(ID.nullID, back.getID());
    }
  }
}
