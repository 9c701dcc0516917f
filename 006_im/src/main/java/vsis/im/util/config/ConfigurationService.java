package vsis.im.util.config;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

import vsis.im.ServiceProvider;
import vsis.im.util.Const;
import vsis.im.util.XMLResource;

/**
 * Loads an configuration and stored this to platform-properties.
 *
 */
public class ConfigurationService implements ServiceProvider {

    /**
     * Service name.
     */
    public static final String SERVICE_NAME = "ConfiguratorService";

    /**
     * Log-Instanz.
     */
    private static final Logger log = Logger
            .getLogger(ConfigurationService.class);
    
    /**
     * LoadedConfiguration-Object to be saved.
     */
    private XMLResource configResource = null;

    /**
     * Always read from DEFAULT_CONFIG_FILE, even when the modified file exists; it is independent
     * of configResource.
     */
    private XMLResource defaultResource = null;

    /**
     * Stays null until start() reaches initFontStore; if configuring fails earlier, it stays null.
     */
    private FontStore fontStore = null;

    public ConfigurationService(){

    }
    
    /**
     * @see vsis.im.ServiceProvider#init()
     */
    public void init(){
    	
    }
    
    /**
     * @see vsis.im.ServiceProvider#stop()
     */
    public void stop(){
        
    }
    
    /**
     * @see vsis.im.ServiceProvider#start()
     */
    public void start(){
		// Any failure is only logged, so callers cannot tell whether the platform file was
		// written.
		try {
	        log.info("Try creating Jxta-PlatformConfig-File from '"
	                +  getCurrentConfigFileName() + "' ...");
			JxtaConfiguratorImpl jimConfig = new JxtaConfiguratorImpl(getConfigResource());
			jimConfig.configure();
			// Relative path, resolved against the working directory.
			jimConfig.save(".jxta/PlatformConfig");
			initFontStore();
			log.info("Jxta-PlatformConfig-File created!");
		} catch (Exception e) {
			log.error("Error while creating the PlatformConfig-File", e);
		}
    }
    
    protected void initFontStore(){
    	
    	fontStore = new FontStore();
    	List fontResources = getConfigResource().getNodes("//font-store");
    	if(fontResources==null || fontResources.size()==0){
        	fontResources = getDefaultResource().getNodes("//font-store");
        	if(fontResources==null || fontResources.size()==0){
        		// no font-store yet: create one and retry
        		List configNodes = getConfigResource().getNodes("//configuration");
        		// Assumes a configuration element exists; with none, get(0) throws
        		// IndexOutOfBoundsException.
        		Node node = (Node)configNodes.get(0);
        		// Changes only the in-memory document; the element reaches disk only when
        		// configResource is saved.
        		node.appendChild(node.getOwnerDocument().createElement("font-store"));
        		// The recursion ends because the retry finds the element just appended.
        		initFontStore();
        		return;
        	} else {
        		Iterator i = fontResources.iterator();
        		Node node = (Node)i.next();
        		Node configNode = (Node)getConfigResource().getNodes("//configuration").get(0);
        		XMLResource fontStoreResource = new XMLResource();
        		// A copy goes into configResource, so font changes land in the configuration
        		// document.
        		fontStoreResource.load(configNode.appendChild(configNode.getOwnerDocument().importNode(node, true)));
        		fontStore.setXMLResource(fontStoreResource);
        	}
    	} else {
    		Iterator i = fontResources.iterator();
    		// Only the first font-store element is used.
    		Node node = (Node)i.next();
    		XMLResource fontStoreResource = new XMLResource();
    		fontStoreResource.load(node);
    		fontStore.setXMLResource(fontStoreResource);
    	}
    }
    
    /**
     * Defines where the JXTA-Configuration properties are stored.
     * @return the XMLResource of configuration
     */
    public XMLResource getConfigResource() {
    	// Loaded once; a modified file created later is not picked up by this instance.
    	if (configResource == null){
    		this.configResource = new XMLResource();
    		configResource.load(getCurrentConfigFileName());
    	}
        return configResource;
    }
    
    public String getCurrentConfigFileName(){
        // read the ModifiedConfiguration-File if exists,
        // else read from the DefaultConfiguration-File.
        File file = new File(Const.MODIFIED_CONFIG_FILE);
        // Checked relative to the working directory, like the path passed to load.
        if(file.exists()){
            return Const.MODIFIED_CONFIG_FILE;
        } else {
            return Const.DEFAULT_CONFIG_FILE;
        }        
    }
  
    /**
     * Returns the specified Path where the GroupAdvertisment is stored.
     * 
     * @return The specified Path where the GroupAdvertisment is stored.
     */
    public String getGroupAdvertismentPath() {
        String result = null;
        Node node = getConfigResource().getSingleNode(
                ConfigConst.PROPERTY_GROUPADVPATH);
        // Throws NullPointerException if the Property element or its value attribute is missing.
        // The same holds for the two timeout getters below.
        result = node.getAttributes().getNamedItem(ConfigConst.VALUE)
                .getNodeValue();
        log.debug("Get GroupAdvertismentPath: "
                + ConfigConst.PROPERTY_GROUPADVPATH + " -> " + result);
        return result;
    }

    /**
     * Returns the specified Timeout. After that Timeout the peer is
     * considered as offline.
     * 
     * @return The specified Timeout. After that Timeout the peer is
     *         considered as offline.
     */
    public String getStatusOfflineTimeout() {
        String result = null;
        Node node = getConfigResource().getSingleNode(
                ConfigConst.PROPERTY_OFFLINETIMEOUT);
        result = node.getAttributes().getNamedItem(ConfigConst.VALUE)
                .getNodeValue();
        log.debug("Get StatusOfflineTimeout: "
                + ConfigConst.PROPERTY_OFFLINETIMEOUT + " -> " + result);
        return result;
    }

    /**
     * Returns the specified Timeout. After that Timeout the peer will
     * send a status-message to the other peers.
     * 
     * @return The specified Timeout. After that Timeout the peer will
     *         send a status-message to the other peers.
     */
    public String getStatusRefreshTimeout() {
        String result = null;
        Node node = getConfigResource().getSingleNode(
                ConfigConst.PROPERTY_REFRESH);
        result = node.getAttributes().getNamedItem(ConfigConst.VALUE)
                .getNodeValue();
        log.debug("Get StatusRefreshTimeout: "
                + ConfigConst.PROPERTY_REFRESH + " -> " + result);
        return result;
    }
    
    /**
     * TCP_PORT selects an element whose text child holds the port; an empty or missing element
     * throws NullPointerException. Like the other setters, this only changes the in-memory
     * document and saves nothing.
     */
    public void setTcpPort(int port){
    	Node node = getConfigResource().getSingleNode(ConfigConst.TCP_PORT);
		node = node.getFirstChild();
		node.setNodeValue(Integer.toString(port));
    }

    public void setHttpPort(int port){
    	Node node = getConfigResource().getSingleNode(ConfigConst.HTTP_PORT);
		node = node.getFirstChild();
		node.setNodeValue(Integer.toString(port));
    }
    
    public void setHttpProxyEnabled(boolean enabled){
    	// HTTP_USE_PROXY is an attribute path, so the node itself holds the value.
    	Node node = getConfigResource().getSingleNode(ConfigConst.HTTP_USE_PROXY);
		 node.setNodeValue(Boolean.toString(enabled));    	
    }

    public void setHttpProxyServer(String server){
    	// The URL is written only while proxy use is already enabled, so call
    	// setHttpProxyEnabled(true) first.
    	if(getConfigResource().getBoolean(ConfigConst.HTTP_USE_PROXY)){
	    	Node node = getConfigResource().getSingleNode(ConfigConst.HTTP_PROXY_URL);
			node = node.getFirstChild();
			node.setNodeValue(server);    	    		
    	}
    }
    
    public void setRendezvousEnabled(boolean enabled){
    	Node node = getConfigResource().getSingleNode(ConfigConst.RENDEZVOUS_IS_RENDEZVOUS);
		node.setNodeValue(Boolean.toString(enabled));    	
    }
    
    public void setPeername(String peerName){
    	Node node = getConfigResource().getSingleNode(ConfigConst.APPLICATION_PEER_NAME);
		 node.setNodeValue(peerName);
    }
    
    public FontStore getFontStore(){
    	return fontStore;
    }
    
    /**
     * Returns the default configuration XMLResource.
     * 
     * @return the default configuration XMLResource
     */
    public XMLResource getDefaultResource() {
    	if (defaultResource == null) {
    		defaultResource = new XMLResource();
    		defaultResource.load(Const.DEFAULT_CONFIG_FILE);
    	}
        return defaultResource;
    }

}
