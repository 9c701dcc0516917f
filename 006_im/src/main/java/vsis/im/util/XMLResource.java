package vsis.im.util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a DOM document and evaluates XPath expressions relative to rootNode. Errors are logged
 * rather than thrown, except for the NumberFormatException from getInt.
 */
public class XMLResource {

	/**
	 * XML-Document-Object.
	 */
	private Document document = null;

	/**
	 * The root-node of XML-Document.
	 */
	private Node rootNode = null;

	/**
	 * The loaded XML-File.
	 */
	private File loadedFile = null;

	/**
	 * If a file was loaded.
	 */
	private boolean isFileLoaded = false;

	/**
	 * Logging of method and error-message.
	 */
	private static final Logger log = Logger.getLogger(XMLResource.class);

	/**
	 * Returns the root-node of XML-Document.
	 * 
	 */
	public Node getRootNode() {
		return rootNode;
	}

	/**
	 * Loads a XML-Docuement from a File.
	 * 
	 * @param file
	 *            the XML-Docuement file
	 */
	public void load(String file) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		// Set before parsing, so the error log below still has a path.
		this.setLoadedFile(new File(file));
		isFileLoaded = false;
		try {
			builder = factory.newDocumentBuilder();
			document = builder.parse(this.getLoadedFile());
			rootNode = document.getDocumentElement();
			// the file only counts as loaded once an element node is found
			do {
				if (rootNode.getNodeType() == Node.ELEMENT_NODE) {
					isFileLoaded = true;
					log.debug("File successfully loaded: "
							+ this.getLoadedFile().getPath());
					return;
				}
				// Skips non-element siblings; if none is found, rootNode ends up null and
				// isFileLoaded stays false.
				rootNode = rootNode.getNextSibling();
			} while (rootNode != null);
		} catch (Exception e) {
			log.error("Error while loading the XML-file: "
					+ this.getLoadedFile().getPath(), e);
		}
	}

	/**
	 * Loads a XML-Docuement from a Node.
	 * 
	 * @param node
	 *            the node to resource to load
	 */
	public void load(Node node) {
		this.load(node, true);
	}

	/**
	 * Loads a XML-Docuement from a Node.
	 * 
	 * @param node
	 *            the node to resource to load
	 * @param deepCopy
	 *            unused, the node is not copied
	 */
	public void load(Node node, boolean deepCopy) {
		this.setLoadedFile(null);
		try {
			// A null node fails here; the exception is logged, and rootNode and document keep
			// their previous values.
			Document newDoc = node.getOwnerDocument();
			rootNode = node;
			document = newDoc;
		} catch (Exception e) {
			log.error("Error while loading the XML-node: " + node, e);
		}
	}

	/**
	 * Returns the int value found at the given XPath.
	 */
	public int getInt(String xPath) throws NumberFormatException {
		// A missing value becomes an empty string and fails to parse; there is no default value.
		return toInt(this.getString(xPath));
	}

	/**
	 * Returns the boolean value found at the given XPath.
	 */
	public boolean getBoolean(String xPath) {
		// A missing value reads as false; any text other than "true" (ignoring case) is false as
		// well.
		String bool = this.getString(xPath);
		if (bool == null)
			return false;

		return toBoolean(bool);
	}

	/**
	 * Returns the string value found at the given XPath.
	 */
	public String getString(String xPath) {
		String result = null;
		try {
			// Relative paths such as "@font-name" are resolved against rootNode, not against the
			// document root.
			Node node = XPathAPI.selectSingleNode(rootNode, xPath, document);
			if (node == null) {
				return null;
			} else {
				// An attribute yields its value directly.
				if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
					result = node.getNodeValue();
				} else {
					// An element yields only its first child, and only when that child is text;
					// otherwise the result is null.
					if ((node.getNodeType() == Node.ELEMENT_NODE)
							&& (node.hasChildNodes())
							&& (node.getFirstChild().getNodeType() == Node.TEXT_NODE)) {
						result = node.getFirstChild().getNodeValue();
					}
				}
			}
		} catch (Exception e) {
			log.error("Error create XPath to: " + xPath, e);
		}

		return result;
	}

	/**
	 * Returns a List with all Nodes selected by the given XPath.
	 */
	public List getNodes(String key) {

		List nodes = new ArrayList();

		// A null key, or an XPath error, gives an empty list instead of an exception.
		if (key != null) {
			try {
				NodeList list = XPathAPI.selectNodeList(rootNode, key, document);
				for (int i = 0; i < list.getLength(); i++) {
					nodes.add(list.item(i));
				}
			} catch (Exception je) {
				log.error("Error while getting Node: " + key);
			}
		}
		return nodes;
	}

	/**
	 * Returns a List with the text values of all Nodes selected by the given XPath.
	 */
	public List getAll(String xPath) {

		List list = new LinkedList();
		try {
			NodeList nodeList = XPathAPI.selectNodeList(rootNode, xPath,
					document);

			for (int n = 0; n < nodeList.getLength(); n++) {
				Node node = nodeList.item(n);
				Node child = nodeList.item(n).getFirstChild();
				// Nodes without a leading text child are skipped, so the list can be shorter than
				// the number of matched nodes.
				if (node.hasChildNodes()
						&& child.getNodeType() == Node.TEXT_NODE) {
					list.add(child.getNodeValue());
				}
			}
		} catch (Exception e) {
			log
					.error("Error while reading NodeList from XPath: "
							+ xPath);
		}
		return list;
	}

	/**
	 * Converts the given string to int.
	 */
	private int toInt(String s) throws NumberFormatException {
		int i = -1;
		try {
			// Maps null to an empty string, so a missing value fails the same way as bad text.
			i = Integer.parseInt((s != null ? s : Const.EMPTY));
		} catch (NumberFormatException nfe) {
			throw new NumberFormatException(nfe.getMessage());
		}
		return i;
	}

	/**
	 * Converts the given string to boolean.
	 */
	private boolean toBoolean(String s) {
		return Boolean.valueOf(s).booleanValue();
	}

	/**
	 * Returns the single Node selected by the given XPath.
	 * 
	 * @param xPath
	 *            the XPath
	 * @return the selected Node or null
	 */
	public Node getSingleNode(String xPath) {

		try {
			return XPathAPI.selectSingleNode(rootNode, xPath, document);
		} catch (TransformerException e) {
			log.error("Error while get SingleNode: " + xPath, e);
		}
		return null;

	}

	/**
	 * @return Returns the isFileLoaded.
	 */
	public boolean isFileLoaded() {
		return isFileLoaded;
	}

	/**
	 * @return Returns the loadedFile.
	 */
	public File getLoadedFile() {
		return loadedFile;
	}

	/**
	 * @param loadedFile
	 *            The loadedFile to set.
	 */
	private void setLoadedFile(File loadedFile) {
		this.loadedFile = loadedFile;
	}

	/**
	 * Saves a XMLResource to the loaded file.
	 * 
	 * @return true if success
	 */
	public boolean saveChanges() {
		return saveChanges(getLoadedFile());
	}

	/**
	 * Saves a XMLResource to a file.
	 * 
	 * @param file
	 *            the file name
	 * @return true if success
	 */
	public boolean saveChangesToFile(String file) {
		// Does not change loadedFile; a later saveChanges() still writes to the file that was
		// loaded.
		return saveChanges(new File(file));
	}

	/**
	 * Saves a XMLResource to a file.
	 * 
	 * @param file
	 *            the file
	 * @return true if success
	 */
	private boolean saveChanges(File file) {
		boolean fileSaved = false;
		try {
			// Writes only after a file has been parsed to an element root; otherwise returns false
			// and leaves the target file untouched.
			if (isFileLoaded()) {
				// Serializes the whole document, not just the subtree under rootNode.
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(file);

				TransformerFactory transformerFactory = TransformerFactory
						.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.transform(source, result);
				fileSaved = true;
				log.debug("Changes successfully saved to: "
						+ file.getAbsolutePath());
			}
		} catch (Exception e) {
			log.error("Error while saving changes to file: "
					+ file.getAbsolutePath());
		}
		return fileSaved;
	}
}
