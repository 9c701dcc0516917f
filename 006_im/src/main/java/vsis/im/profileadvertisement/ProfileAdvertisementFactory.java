/*
 * Converts a ProfileAdvertisement from two other forms: a Buddy from the model, and an XML element
 * tree or string read from peers or an index. getInstance(Buddy) copies the buddy's fields and
 * extensions, converting name, nickname, key and pipe advertisement to strings.
 * getInstance(Element) walks the children by element name, using the same constants that
 * ProfileAdvertisement.getDocument writes, and getInstance(String) first parses text into such an
 * element. As an AdvertisementFactory.Instantiator, it lets the library build profiles from
 * received documents. The JceService is fetched when the class is first initialized, so it has to
 * be registered with ServiceProviderManager before then.
 */
package vsis.im.profileadvertisement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Iterator;

import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.Element;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.document.StructuredDocument;
import net.ixnerix.document.StructuredDocumentFactory;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.crypt.JceService;
import vsis.im.model.Buddy;
import vsis.im.model.StringConverter;
import vsis.im.profileadvertisement.extensions.ProfileExtension;
import vsis.im.profileadvertisement.extensions.ProfileExtensionException;
import vsis.im.profileadvertisement.extensions.ProfileExtensionFactory;
import vsis.im.search.SearchException;

public class ProfileAdvertisementFactory implements AdvertisementFactory.Instantiator {
	
	/**
	 * These names are shared by writing in getDocument and reading in getInstance(Element);
	 * renaming one means documents that use the old name are no longer read into that field.
	 */
	public static final String XML_ELEMENT_NAME = "Name";
	public static final String XML_ELEMENT_NICKNAME = "Nickname";
	public static final String XML_ELEMENT_EMAIL = "EMail";
	public static final String XML_ELEMENT_UUID = "Uuid";
	public static final String XML_ELEMENT_PIPEADV = "PipeAdvertisement";
	public static final String XML_ELEMENT_PROTOCOL_VERSION = "ProtocolVersion";
	public static final String XML_ELEMENT_TIMESTAMP = "Timestamp";
	public static final String XML_ELEMENT_PUBLIC_KEY = "PublicKey";
	public static final String XML_ELEMENT_FAKE_ID = "FakeId";
	/**
	 * Value written into every FakeId element; when reading, the element's value is ignored.
	 */
	public static final String XML_ELEMENT_FAKE_ID_VAL = "fakeidslikedontoccur??";
	public static final String XML_ELEMENT_EXTENSIONS = "Extensions";


	/**
	 * A run of spaces appended to the pipe advertisement text in both getInstance(Buddy) and
	 * getInstance(Element).
	 */
	public static final String FILLER = "           ";
	 
	private static final Logger log = Logger
			.getLogger(ProfileAdvertisementFactory.class);

	private static final JceService jce = (JceService) ServiceProviderManager
			.getInstance().getService("JceService");

	/**
	 * Set on every advertisement built from a Buddy; a parsed advertisement keeps the version in
	 * its document, or the empty default if that element is absent.
	 */
	private static final String CURRENT_VERSION = "0.2";

	/**
	 * A null email, name, nick, public key or pipe advertisement leaves the empty default in
	 * place. Name and nick go through StringConverter.contentToHTML but email does not, and an
	 * IOException while reading the pipe advertisement is rethrown as SearchException.
	 */
	public static ProfileAdvertisement getInstance(Buddy b)
			throws SearchException {
		ProfileAdvertisement advertisment = new ProfileAdvertisement();
		advertisment.setProtocolVersion(CURRENT_VERSION);
		if (b.getEmail() != null) {
			advertisment.setEmail(b.getEmail());
		}
		if (b.getName() != null) {
			advertisment.setName(StringConverter.contentToHTML(b.getName()));
		}
		if (b.getNick() != null) {
			advertisment.setNickName(StringConverter.contentToHTML(b.getNick()));
		}

		// Called unconditionally, so the ID generated by the constructor is always replaced by the
		// buddy's uuid string.
		advertisment.setID(b.getUuid());
		// The long timestamp goes through a string because setTimestamp only takes one.
		advertisment.setTimestamp(""+b.getProfileTimestamp());

		if (b.getPublicKey() != null) {
			advertisment.setPublicKey(jce.publicKeyToString(b.getPublicKey()));
		}
		if (b.getPipeAdvertisement() != null) {
			try {
				BufferedReader in;
				in = new BufferedReader(new InputStreamReader(b
						.getPipeAdvertisement().getDocument(
								new MimeMediaType("text/xml")).getStream()));
				String line, adv = "";
				// Reads while ready reports buffered data, and the lines are joined without line
				// breaks, so the pipe advertisement's XML ends up on a single line.
				while (in.ready()) {
					line = in.readLine();
					adv = adv + line;
				}

				advertisment.setPipeAdvertisment(StringConverter
						.contentToHTML(adv+FILLER));
			} catch (IOException ex) {
				throw new SearchException(ex);
			}
		}

		addExtensionsFromBuddyToAdv(b, advertisment);

		return advertisment;
	}

	/**
	 * Copies the buddy's extension objects under the buddy's qualifiers.
	 */
	private static void addExtensionsFromBuddyToAdv(Buddy b,
			ProfileAdvertisement advertisment) {
		Iterator extensions = b.getExtensionQualifiers().iterator();
		while (extensions.hasNext()) {
			String name = (String) extensions.next();
			advertisment.addExtension(name, b.getExtension(name));
		}

	}

	/**
	 * Each child is matched by its key. Unknown keys are logged and skipped, and FakeId has no
	 * effect. A missing element leaves that field at its constructor default: for example, with no
	 * Uuid element the advertisement keeps a freshly generated ID and the time it was parsed.
	 */
	public static ProfileAdvertisement getInstance(Element root) {
		ProfileAdvertisement adv = new ProfileAdvertisement();
		Enumeration data = root.getChildren();
		while (data.hasMoreElements()) {
			Element element = (Element) data.nextElement();

			if ((((String) element.getKey()).equals(XML_ELEMENT_NAME))) {
				adv.setName((String) element.getValue());
			} else if ((((String) element.getKey()).equals(XML_ELEMENT_NICKNAME))) {
				adv.setNickName((String) element.getValue());
			} else if ((((String) element.getKey())
					.equals(XML_ELEMENT_EMAIL))) {
				adv.setEmail((String) element.getValue());
			} else if ((((String) element.getKey()).equals(XML_ELEMENT_UUID))) {
				adv.setID((String) element.getValue());
			} else if ((((String) element.getKey()).equals(XML_ELEMENT_PIPEADV))) {
				adv.setPipeAdvertisment(((String) element.getValue())+ FILLER);
			} else if ((((String) element.getKey()).equals(XML_ELEMENT_PROTOCOL_VERSION))) {
				adv.setProtocolVersion((String)element.getValue());
			} else if (((String) element.getKey())
					.equals(XML_ELEMENT_TIMESTAMP)) {
				adv.setTimestamp((String) element.getValue());
			} else if ((((String) element.getKey())
					.equals(XML_ELEMENT_PUBLIC_KEY))) {
				adv.setPublicKey((String) element.getValue());
			} else if ((((String) element.getKey()).equals(XML_ELEMENT_FAKE_ID))) {
				log.debug("Fake Search Attribute processed '");
			} else if ((((String) element.getKey())
					.equals(XML_ELEMENT_EXTENSIONS))) {
				addExtensionFromElementToAdv(adv, element);
			} else {
				log.debug("Unknown Child '" + (String) element.getKey()
						+ "' while constructing ProfileAdvertisement!");
			}
		}
		return (adv);
	}

	/**
	 * For each child of Extensions, asks the ProfileExtensionFactory service for an instance by
	 * element name and lets it read itself. The extension is then stored under its own qualifier.
	 * A name the registry does not know raises ProfileExtensionException, which is logged, and
	 * that child is skipped.
	 */
	private static void addExtensionFromElementToAdv(ProfileAdvertisement adv,
			Element element) {
		Enumeration extensions = element.getChildren();
		while (extensions.hasMoreElements()) {
			Element ext = (Element) extensions.nextElement();
			ProfileExtensionFactory registry = (ProfileExtensionFactory) ServiceProviderManager
					.getInstance().getService("ProfileExtensionFactory");
			try {
				ProfileExtension extension = registry.getExtensionInstance((String) ext.getKey());
				extension.createFromElement(ext);
				adv.addExtension(extension.getQualifier(), extension);
			} catch (ProfileExtensionException e) {
				log.info("Try to add unknown Extension", e);
			}
		}

	}

	/**
	 * Converts the string with the platform default charset; on an IOException it logs and returns
	 * null, so callers get null instead of an exception.
	 */
	public static ProfileAdvertisement getInstance(String getStringValue) {
		try {
			StructuredDocument doc = StructuredDocumentFactory
					.newStructuredDocument(new MimeMediaType("text/xml"),
							new ByteArrayInputStream(getStringValue.getBytes()));
			return (getInstance((Element) doc.getRoot()));
		} catch (IOException e) {
			log.error("Error while constructing the ProfileAdvertisement from a Lucene Document: ",
					e);
		}
		return null;
	}

	public String getAdvertisementType() {
		return ProfileAdvertisement.getAdvertisementType();
	}

	public Advertisement newInstance(Element root) {
		return getInstance(root);
	}

	/**
	 * Gives an empty advertisement that still has a generated ID and the current time.
	 */
	public Advertisement newInstance() {
		return new ProfileAdvertisement();
	}

}
