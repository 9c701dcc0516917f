/*
 * Holds string key/value attributes under a qualifier and copies them to and from a
 * structured-document element. createFromElement adds one attribute for each direct child, using
 * the child's key and value. writeToElement appends one child for each stored attribute, creating
 * it through the element's root document. Only a flat level of children is handled; grandchildren
 * are never read.
 */
package vsis.im.profileadvertisement.extensions;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import net.ixnerix.document.Element;
import net.ixnerix.document.StructuredDocument;

/**
 * Implementation of the ProfileExtension interface providing a simple key-value-behaviour.
 * @see vsis.im.profileadvertisement.extensions.ProfileExtension
 */

public class DefaultProfileExtension implements ProfileExtension, Serializable {
	private String qualifier = null;
	private HashMap attributes = null;
	
	public DefaultProfileExtension(String qualifier) {
		this.qualifier = qualifier;
		this.attributes = new HashMap();
	}
	
	public String getQualifier() {
		return this.qualifier;
	}
	
	public void putAttribute(String key, String value) {
		this.attributes.put(key, value);
	}
	
	public String getAttribute(String key) {
		return (String) this.attributes.get(key);
	}

	public void createFromElement(Element extensionElement) {
		Enumeration elements = extensionElement.getChildren();
		Element element = null; 
		while(elements.hasMoreElements()) {
			element = ((Element) elements.nextElement());
			// If a key repeats among the children, the later value overwrites the earlier one.
			this.putAttribute((String) element.getKey(), (String) element.getValue());
		}
	}

	public void writeToElement(Element extensionElement) {
		// HashMap iteration order is unspecified, so the appended children come out in no fixed
		// order.
		Iterator elementsIter = this.attributes.keySet().iterator();
		String key = null;
		String value = null;
		while(elementsIter.hasNext()) {
			key = (String) elementsIter.next();
			value = (String) this.attributes.get(key);
			// The child is created by the document that owns the target element, so that it can be
			// appended to that element.
			StructuredDocument s = extensionElement.getRoot();
			Element element = s.createElement(key, value);
			extensionElement.appendChild(element);
		}
	}

}
