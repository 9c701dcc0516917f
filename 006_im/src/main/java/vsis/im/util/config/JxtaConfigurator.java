/*
 * Builds a JXTA platform configuration in memory and writes it to a file. The constructor creates
 * a default peer advertisement, held in a static field and therefore shared by all instances and
 * replaced by each new one, along with HTTP, TCP, relay and rendezvous configurators preset with
 * defaults. Setter methods change those configurators or store security and queue values. Nothing
 * reaches the advertisement until save copies every configurator into it and writes the file, so
 * callers configure first and call save last.
 */
package vsis.im.util.config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.util.config.EndpointConfigurator;
import net.ixnerix.util.config.HttpConfigurator;
import net.ixnerix.util.config.PlatformConfiguration;
import net.ixnerix.util.config.RdvConfigurator;
import net.ixnerix.util.config.RelayConfigurator;
import net.ixnerix.util.config.SecurityConfigurator;
import net.ixnerix.util.config.TcpConfigurator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Helper to configure jxta
 */

public class JxtaConfigurator {

    // constants
    public static final int DEFAULT_HTTP_PORT         = 9700;
    public static final int DEFAULT_TCP_PORT          = 9701;

    /**
     * Keywords accepted in any case by the interface address setters: anyAll leaves the address
     * unset and discover resolves it from the local host.
     */
    public static final String IPADDRESS_ANY_ALL = "anyAll";
    public static final String IPADDRESS_DISCOVER = "discover";
    /**
     * Returned by discoverIPAddress when the local address does not resolve to exactly one entry.
     */
    public static final String DEFAULT_IP_ADDRESS = "0.0.0.0";
    public static final String DEFAULT_MULTICAST_ADDRESS = "224.0.1.85";
    public static final int DEFAULT_MULTICAST_PORT = 1234;
    public static final int DEFAULT_MULTICAST_SIZE = 16*1024;
    public static final int DEFAULT_ENDPOINT_QUEUE_SIZE  = 20;


    // Log4j Logger
    private static final Category LOG =
        Category.getInstance(JxtaConfigurator.class.getName());

    /**
     * The peer advertisement which holds all parameters.
     */
    private static PeerAdvertisement pAdv = null;

    /**
     * All configurators of Jxta. All configurators will be placed in the peeradvertisment.
     */
    private HttpConfigurator httpConf = null;
    private TcpConfigurator tcpConf = null;
    private RelayConfigurator relayConf = null;
    private RdvConfigurator rdvConf = null;

    /**
     * Security
     */
    private String principal = null;
    /**
     * Stored by setSecurity and read only by save; both stay null until set.
     */
    private String credential = null;

    /**
     * Endpoint
     */
    private int endpointQueueSize = DEFAULT_ENDPOINT_QUEUE_SIZE;


    private static final Logger log = Logger.getLogger(JxtaConfigurator.class);

    //Constructor
    public JxtaConfigurator() throws IllegalStateException {

        // Collects the names of every part that failed to build, comma separated, so one exception
        // reports all of them; for example, a failed advertisement and TCP configurator give
        // "PeerAdvertisement, TcpConfigurator".
        String msg = null;

        try {
            pAdv = PlatformConfiguration.createDefaultPeerAdvertisement();
            log.debug("Created a default PeerAdvertisment.");
        } catch (IOException ioe) {
            log.error("Error while create a default PeerAdvertisment", ioe);
            if (msg == null) msg = "PeerAdvertisement";
        }

        try {
            httpConf = new HttpConfigurator();
        } catch (Exception e) {
            msg = ((msg!=null) ? msg + ", " : "") + "HttpConfigurator";
        }

        try {
            tcpConf = new TcpConfigurator();
        } catch (Exception e) {
            msg = ((msg!=null) ? msg + ", " : "") + "TcpConfigurator";
        }

        // Throwing here keeps the default setup below from calling methods on a null configurator.
        if (msg != null) {
            log.error("Can't create configurators: " + msg);
            throw new IllegalStateException("Can't create configurators: " +msg);
        }

        //set defaults
        httpConf.enable();
        // HTTP starts enabled on port 9700 with server mode and proxy off; setHttpServer and
        // setHttpProxy switch those on.
        httpConf.setPort(DEFAULT_HTTP_PORT);
        httpConf.setServerEnabled(false);
        httpConf.setProxyEnabled(false);
        httpConf.setServer(null);

        // TCP gets its port and multicast defaults but stays disabled; every TCP setter except
        // setTcpServer calls enable, so setting any one of those values turns the transport on.
        tcpConf.setPort(DEFAULT_TCP_PORT);
        tcpConf.setMulticastAddr(DEFAULT_MULTICAST_ADDRESS);
        tcpConf.setMulticastPort(DEFAULT_MULTICAST_PORT);
        tcpConf.setMulticastSize(DEFAULT_MULTICAST_SIZE);
        tcpConf.setServer("");
        tcpConf.setServerEnabled(false);
        tcpConf.disable();

        // The relay starts in client mode, which setRelay or setClientEnabled may change later.
        relayConf = new RelayConfigurator();
        relayConf.setClientEnabled(true);

        rdvConf = new RdvConfigurator();
    }


    /**
     * Only logs the given level; no configurator is changed.
     */
    public void setDebugLevelForJxta(String debugLevel) {
        log.debug("Jxta-Config --> set debugLevel: "+debugLevel);
    }

    /**
     * Writes the name straight into the shared static advertisement, so it lands in whichever
     * advertisement the most recent constructor created.
     */
    public void setPeerName(String peerName) {
        pAdv.setName(peerName);
        log.debug("Jxta-Config --> set PeerName: "+peerName);
    }

    public void setHttpPort(int port) {
        httpConf.setPort(port);
        log.debug("Jxta-Config --> set HttpPort: "+port);
    }

    public void setHttpServer(String ipAddress, int port) {
        String s = (ipAddress != null) ? ipAddress : discoverIPAddress();

        httpConf.setServer(s + ":" + String.valueOf(port));
        httpConf.setServerEnabled(true);

        log.debug("Jxta-Config --> set HttpServer: "+s+":"+String.valueOf(port));
    }

    /**
     * Overrides the client flag set by the constructor or by setRelay; the last call wins.
     */
    public void setClientEnabled(boolean enabled) {
        relayConf.setClientEnabled(enabled);
    }

    /**
     * Uses the same keyword rules as setTcpInterfaceAddress, so null or anyAll leaves the address
     * unset, but it does not call enable because the constructor already enabled HTTP.
     */
    public void setHttpInterfaceAddress(String ipAddress) {
        String s = null;

        if (IPADDRESS_DISCOVER.equalsIgnoreCase(ipAddress)) {
            s = discoverIPAddress();
        } else if (!IPADDRESS_ANY_ALL.equalsIgnoreCase(ipAddress)) {
            s = ipAddress;
        }

        if (s!=null) {
            httpConf.setInterfaceAddress(s);
            log.debug("Jxta-Config --> set httpInterfaceAddress: "+s) ;
        }
    }

    public void setHttpProxy(String proxy) {
        httpConf.setProxy(proxy);
        httpConf.setProxyEnabled(true);
        log.debug("Jxta-Config --> set HttpProxy: "+proxy);
    }

    /**
     * Builds the address like setHttpServer but does not call enable, so TCP stays off unless
     * another TCP setter has enabled it.
     */
    public void setTcpServer(String ipAddress, int port) {
        String s = (ipAddress != null) ? ipAddress : discoverIPAddress();

        tcpConf.setServer(s + ":" + String.valueOf(port));
        tcpConf.setServerEnabled(true);
        log.debug("Jxta-Config --> set TcpServer: "+s+":"+String.valueOf(port));
    }

    public void setTcpPort(int port) {
        tcpConf.setPort(port);
        tcpConf.enable();
        log.debug("Jxta-Config --> set TcpPort: "+port);
    }

    /**
     * Enables TCP even when the argument is false; only the multicast state follows the argument.
     */
    public void setTcpMulticastEnable(boolean enable) {
        tcpConf.setMulticastState(enable);
        tcpConf.enable();
        log.debug("Jxta-Config --> TcpMulticastEnabled: "+enable);
    }

    public void setTcpMulticastAddress(String multicastAddress) {
        tcpConf.setMulticastAddr(multicastAddress);
        tcpConf.enable();
        log.debug("Jxta-Config --> set TcpMulticastAddress: "+multicastAddress);
    }

    public void setTcpMulticastPort(int port) {
        tcpConf.setMulticastPort(port);
        tcpConf.enable();
        log.debug("Jxta-Config --> set TcpMulticastPort: "+port);
    }

    public void setTcpMulticastSize(int size) {
        tcpConf.setMulticastSize(size);
        tcpConf.enable();
        log.debug("Jxta-Config --> set TcpMulticastSize: "+size);
    }

    public void setTcpInterfaceAddress(String ipAddress) {
        String s = null;

        // Matching is case-insensitive. "discover" resolves the local address, and "anyAll" or
        // null leaves TCP untouched. Any other text is used as given.
        if (IPADDRESS_DISCOVER.equalsIgnoreCase(ipAddress)) {
            s = discoverIPAddress();
        } else if (!IPADDRESS_ANY_ALL.equalsIgnoreCase(ipAddress)) {
            s = ipAddress;
        }

        if(s!=null) {
            tcpConf.setInterfaceAddress(s);
            tcpConf.enable();
            log.debug("Jxta-Config --> set TcpInterfaceAddress: "+s);
        }
    }

    /**
     * Copies the list into a Vector for RelayConfigurator; a null list makes the Vector
     * constructor throw NullPointerException.
     */
    public void setHttpRelays(java.util.List relays) {
        Vector relaysVector = new Vector(relays);
        relayConf.setHttpRelays(relaysVector);
        log.debug("Jxta-Config --> set HttpRelays: "+relaysVector);
    }

    public void setTcpRelays(java.util.List relays) {
        Vector relaysVector = new Vector(relays);
        relayConf.setTcpRelays(relaysVector);
        log.debug("Jxta-Config --> set TcpRelays: "+relaysVector);
    }

    /**
     * Inverts the flag: a relay peer is not a relay client.
     */
    public void setRelay(boolean isRelay) {
        relayConf.setClientEnabled( ! isRelay );
        log.debug("Jxta-Config --> is this Peer a Relay: " + isRelay);
    }

    public void setRendezVous(java.util.List rendezVous) {
        Vector rdvVector = new Vector(rendezVous);
        rdvConf.setRendezVous(rdvVector);
        log.debug("Jxta-Config --> set Rendezvous: " + rdvVector);
    }

    public void setRendezVous(boolean isRendezVous) {
        rdvConf.setIsRendezVous(isRendezVous);
        log.debug("Jxta-Config --> is this Peer Rendezvous: " + isRendezVous);
    }

    /**
     * The values take effect only when save runs.
     */
    public void setSecurity(String principal, String credential) {
        this.principal = principal;
        this.credential = credential;
    }

    /**
     * Kept until save builds the EndpointConfigurator; defaults to 20.
     */
    public void setEndpointQueueSize(int queueSize) {
        endpointQueueSize = queueSize;
    }

    /**
     * Every configurator writes into the shared advertisement before the file is written.
     * Principal and credential go into system properties only when both are set.
     */
    public void save(String location) throws IllegalStateException,IOException {
        httpConf.save(pAdv);
        tcpConf.save(pAdv);
        relayConf.save(pAdv);
        rdvConf.save(pAdv);

        // A fresh SecurityConfigurator is built on every save from the stored principal and
        // credential, either of which may be null.
        SecurityConfigurator security = new SecurityConfigurator(principal, credential, null);
        security.save(pAdv);

        EndpointConfigurator endpoint = new EndpointConfigurator(endpointQueueSize);
        endpoint.save(pAdv);

        if (pAdv == null) {
            throw new IllegalStateException("Peer adv is null");
        }

        // The file is written before the TLS system properties are set, so an IOException here
        // leaves those properties unchanged.
        PlatformConfiguration.save(location, pAdv);
        if (principal != null && credential != null) {
            System.setProperty("net.ixnerix.tls.principal", principal);
            System.setProperty("net.ixnerix.tls.password", credential);
        }
        log.debug("Jxta-Config --> Configuration saved to: " + location);
    }


    /**
     * Attempts to discover the IP address of this server so it
     * can be configured.
     *
     * @return String representing IP address
     */
    private String discoverIPAddress () {

        // resolve all addresses of the local host's address
        InetAddress[] addresses = null;

        try {
           addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException uhe) {
            // don't care
        }
        // Only a single resolved address is used; zero or several results, or an
        // UnknownHostException, give DEFAULT_IP_ADDRESS.
        return ((addresses != null) && addresses.length == 1) ? addresses[0].getHostAddress() : DEFAULT_IP_ADDRESS;
    }
}
