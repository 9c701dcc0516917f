/*
 * Loads protocol plugins named in the class-path resource conf/ProtocolList, one class name per
 * line, and keys each by its own protocol name. init reads every line, instantiates and registers
 * each class, then calls init on every registered plugin. getProtocol and getProtocolNames only
 * read the resulting map, so they see nothing until init has run.
 */
package vsis.im.protocols;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;

public class ProtocolRegistry implements ServiceProvider {
	public static final String SERVICE_NAME="ProtocolRegistry";
	/**
	 * The logger's Class object is cached in protocolRegistryClass; loadClass turns a missing
	 * class into NoClassDefFoundError.
	 */
	static final Logger log = Logger.getLogger((ProtocolRegistry.protocolRegistryClass==null)?(ProtocolRegistry.protocolRegistryClass=loadClass("vsis.im.protocols.ProtocolRegistry")):ProtocolRegistry.protocolRegistryClass);


	/**
	 * Protocol name to IMProtocol instance; a later line with the same protocol name replaces the
	 * earlier entry.
	 */
	HashMap pMap=new HashMap();	
	
	/* (non-Javadoc)
	 * @see vsis.im.ServiceProvider#init()
	 */
	public void init() {
		BufferedReader reader=new BufferedReader(new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream("conf/ProtocolList")));

		try {
			this.readIMProtocolImpls(reader);
		} catch (IOException e) {
			log.error("failed to read protocol list",e);
			throw new IllegalStateException("protocol list must be configured for ProtocolRegistry");
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				log.warn("failed to close protocol list",e);
			}
		}
		// Plugins are initialised only after the whole list is read, and only those still in the
		// map, so an instance replaced by a duplicate name is never initialised.
		for(Iterator i=pMap.values().iterator();i.hasNext();){
			IMProtocol protocol=(IMProtocol)i.next();
			protocol.init();
		}
		
		
	}
	 
	/* (non-Javadoc)
	 * @see vsis.im.ServiceProvider#start()
	 */
	public void start() {

	}
	 

	/* (non-Javadoc)
	 * @see vsis.im.ServiceProvider#stop()
	 */
	public void stop() {
	}
	
	
	public IMProtocol getProtocol(String protocolName) {
		
		return (IMProtocol)this.pMap.get(protocolName);
	}
	
	public Collection getProtocolNames() {
		return this.pMap.keySet();
	}
	
	
	/**
	 * Instantiates one protocol implementation per line (fully qualified class name)
	 * and registers it under its protocol name.
	 */
	private void readIMProtocolImpls(BufferedReader reader) throws IOException {


		String line=null;
		while ((line = reader.readLine()) != null) {
			IMProtocol protocol=null;
			try {
				// Lines are used verbatim, so a blank or space-padded line fails here and is
				// logged and skipped; a class that is not an IMProtocol throws ClassCastException
				// out of init instead.
				Class protocolImpl = Class.forName(line);
				protocol=(IMProtocol)protocolImpl.newInstance();
			} catch (InstantiationException e) {
				log.error("error instanciating protocolImpl",e);
				continue;
			} catch (IllegalAccessException e) {
				log.error("error accessing protocolImpl",e);
				continue;
			} catch (ClassNotFoundException e) {
				log.error("error finding protocolImpl class",e);
				continue;
			}
			this.pMap.put(protocol.getProtocolName(),protocol);

		}

	}
    static Class protocolRegistryClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
