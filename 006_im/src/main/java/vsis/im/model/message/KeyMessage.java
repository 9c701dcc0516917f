/*
 * Abstract base for key-exchange messages. It adds one helper that builds a DOM parser with
 * validation, external entities, external DTD loading, XInclude and entity expansion all switched
 * off, for subclasses to parse their XML content.
 */
package vsis.im.model.message;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * wrapperklasse fuer key-messages.
 *
 */
public abstract class KeyMessage extends Message{
	
	static final long serialVersionUID = 777343326887138478L;
	
	/**
	 * Creates a fresh factory on each call. setFeature throws ParserConfigurationException when
	 * the installed parser does not support one of the named features.
	 */
	protected DocumentBuilder getNonvalidatingParser() throws ParserConfigurationException{
		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
    	parserFactory.setValidating( false );
    	parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
    	parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
    	parserFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
    	parserFactory.setXIncludeAware( false );
    	parserFactory.setExpandEntityReferences( false );
    	
    	return parserFactory.newDocumentBuilder();
	}

}
