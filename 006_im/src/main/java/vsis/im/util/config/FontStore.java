/*
 * Keeps fonts as attributes of font-resource elements, keyed by resourceId, inside the XML node
 * given to setXMLResource, so edits change that DOM directly. getFontResourceNode finds an element
 * by id or appends an empty one and fires a change event. getFont reads name, style and size from
 * it. setFont writes them and fires another event.
 */
package vsis.im.util.config;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import vsis.im.model.ResourceChangeEvent;
import vsis.im.model.Resources;
import vsis.im.util.XMLResource;

public class FontStore extends Resources {

	XMLResource resource;
	
	public FontStore(){
		
	}
	
	public void setXMLResource(XMLResource fontStore){
		resource = fontStore;
	}
	
	public XMLResource getXMLResource(){
		return resource;
	}
	
	public List getResourceKeys() {
		LinkedList keys = new LinkedList();
		List nodes = resource.getNodes("//font-resource");
		for(Iterator i=nodes.iterator();i.hasNext();){
			Node node = (Node)i.next();
			Element element = (Element)node;
			keys.addLast(element.getAttribute("resourceId"));
		}
		return keys;
	}
	
	public Node getFontResourceNode(String id){
		if(resource == null){
			return null;
		}
		// A leading // searches the whole owning document, not only below the stored node.
		List nodes = resource.getNodes("//font-resource[@resourceId='"+id+"']");
		if(nodes!=null && nodes.size()>0){
			for(Iterator i=nodes.iterator();i.hasNext();){
				Node node = (Node)i.next();
				// Returns the first match; later duplicates with the same id are ignored.
				return node;
			}
		}
		// no resource for this id yet: create an empty one
		Node storeNode = this.resource.getRootNode();
		if(storeNode == null){
			return null;
		}
		Element element = storeNode.getOwnerDocument().createElement("font-resource");
		element.setAttribute("resourceId",id);
		storeNode.appendChild(element);
		fireResourceChangeEvent(new ResourceChangeEvent(this, id));
		return element;
	}
	
	public Font getFont(String id){
		if(this.resource==null){
			return null;
		}
		Node resourceNode = getFontResourceNode(id);
		if(resourceNode==null){
			return null;
		}
		// Wrapping the element makes the relative paths like @font-name resolve against it.
		XMLResource resource = new XMLResource();
		resource.load(resourceNode);
		try {
			String name = resource.getString("@font-name");
			// A freshly created element has no style or size, so getInt throws and getFont returns
			// null.
			int style = resource.getInt("@font-style");
			int size = resource.getInt("@font-size");
			if(name==null){
				return null;
			}
			return new Font(name, style, size);
		} catch (NumberFormatException e){
			return null;
		}
	}
	
	public void setFont(String id, Font font){
		Element resourceNode = (Element)getFontResourceNode(id);
		if(resourceNode==null){
			return;
		}
		// Stored as decimal strings that getFont parses back with getInt.
		resourceNode.setAttribute("font-name",font.getName());
		resourceNode.setAttribute("font-size",""+font.getSize());
		resourceNode.setAttribute("font-style",""+font.getStyle());
		fireResourceChangeEvent(new ResourceChangeEvent(this, id));
	}
}
