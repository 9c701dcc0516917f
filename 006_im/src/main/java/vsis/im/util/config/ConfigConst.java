/*
 * Builds absolute XPath expressions for the XML configuration by string concatenation, each
 * constant extending a shorter one, so renaming a node only means changing the constant that
 * introduces it. ConfigurationService evaluates them through XMLResource against the loaded
 * document. Paths ending in an @ step select an attribute, whose value XMLResource.getString
 * returns directly. Element paths instead yield the element's first text child. Property paths
 * select an element by a [@name=...] predicate, and the setting sits in that element's value
 * attribute. The lowercase strings near the end are plain values, not paths.
 */
package vsis.im.util.config;

/**
 * This class is a simple constant-Interface that provides access to common related constants
 * used in the Configuration.
 *
 */
public class ConfigConst {

    // Object-Constants

    /**
     * Slash.
     */
    public static final String SLASH = "/";

    // XPath Expression-Constants

    /**
     * Main node.
     */
    public static final String CONFIGURATION = SLASH + "configuration";

    /**
     * ServiceConfiguration-Node.
     */
    public static final String SERVICECONFIGURATION = CONFIGURATION
            + SLASH + "ServiceConfiguration";

    /**
     * ConnectionService-Node.
     */
    public static final String CONNECTION_SERVICE = SERVICECONFIGURATION
    + SLASH + "connectionService";

    /**
     * StatusController-Node.
     */
    public static final String STATUS_SERVICE = SERVICECONFIGURATION
    + SLASH + "StatusController";

    public static final String PROPERTY = SLASH + "Property";

    public final static String NAME = "name";

    /**
     * Holds a Property's setting; ConfigurationService reads it with
     * getAttributes().getNamedItem(VALUE) on the element a PROPERTY_ path selects, since that path
     * stops at the element and getString would only see its text child.
     */
    public final static String VALUE = "value";

    /**
     * GroupADVPath-Node.
     */
    public static final String PROPERTY_GROUPADVPATH = SERVICECONFIGURATION
            + SLASH + "connectionService" + SLASH + "Property[@name=\"GroupADVPath\"]";

    public static final String PROPERTY_OFFLINETIMEOUT = STATUS_SERVICE
            + PROPERTY + "[@name=\"OfflineTimeout\"]";

    /**
     * Same shape as the offline timeout, selecting the Property named Refresh under
     * StatusController; getStatusRefreshTimeout returns its value attribute as a String and leaves
     * any number parsing to the caller.
     */
    public static final String PROPERTY_REFRESH = STATUS_SERVICE
            + PROPERTY + "[@name=\"Refresh\"]";

    /**
     * JxtaConfiguration-Node.
     */
    public static final String JXTACONFIGURATION = CONFIGURATION + SLASH
            + "JxtaConfiguration";

    /**
     * Logging-Node.
     */
    public static final String LOG_LEVELS = CONFIGURATION + SLASH
            + "JxtaConfiguration" + SLASH + "logger-conf" + SLASH + "level";

    /**
     * Trace. 
     */
    public static final String TRACE = JXTACONFIGURATION + SLASH + "trace";

    /**
     * Trace.
     */
    public static final String TRACE_LEVEL = JXTACONFIGURATION + SLASH
            + "trace/@level";

    /**
     * Network-Node.
     */
    public static final String NETWORK = JXTACONFIGURATION + SLASH + "network";

    /**
     * UseRelay-Node.
     */
    public static final String USE_RELAY = NETWORK + SLASH + "useRelay";

    /**
     * Rendezvous-Node.
     */
    public static final String RENDEZVOUS = NETWORK + SLASH + "rendezvous";

    /**
     * Rendezvous IsRendezvous-Attribute-Node.
     */
    public static final String RENDEZVOUS_IS_RENDEZVOUS = NETWORK + SLASH
            + "rendezvous/@isRendezvous";

    /**
     * Rendezvous-URL-Node.
     */
    public static final String RENDEZVOUS_URL = NETWORK + SLASH
            + "rendezvous/url";

    /**
     * Rendezvous Auto-Attribute-Node.
     */
    public static final String RENDEZVOUS_AUTO = NETWORK + SLASH
            + "rendezvous/@auto";

    /**
     * HTTP-Node.
     */
    public static final String HTTP = NETWORK + SLASH + "http";

    /**
     * HTTP IP-Address-Node.
     */
    public static final String HTTP_IPADDRESS = HTTP + SLASH + "ipAddress";

    /**
     * HTTP IP-Address-Source-Attribute-Node.
     */
    public static final String HTTP_IPADDRESS_SOURCE = HTTP_IPADDRESS
            + "/@source";

    /**
     * HTTP Port-Node.
     */
    public static final String HTTP_PORT = HTTP + SLASH + "port";

    /**
     * HTTP Server-Node.
     */
    public static final String HTTP_SERVER = HTTP + SLASH + "server";

    /**
     * HTTP Server isServer-Attribute-Node.
     */
    public static final String HTTP_IS_SERVER = HTTP_SERVER
            + SLASH + "@isServer";

    /**
     * HTTP Proxy-Node.
     */
    public static final String HTTP_PROXY = HTTP + SLASH + "proxy";

    /**
     * HTTP Proxy UseProxy-Attribute-Node.
     */
    public static final String HTTP_USE_PROXY = HTTP_PROXY
            + SLASH + "@useProxy";

    /**
     * HTTP Proxy URL-Node.
     */
    public static final String HTTP_PROXY_URL = HTTP_PROXY + SLASH + "url";

    /**
     * Expands to /configuration/JxtaConfiguration/network/http/relay, the parent element for the
     * relay attributes and url child below.
     */
    public static final String HTTP_RELAY = HTTP + SLASH + "relay";

    /**
     * Ends in an attribute step, so getString returns the attribute text and getBoolean maps it
     * through Boolean.valueOf: only "true", in any case, gives true, and a missing attribute gives
     * false.
     */
    public static final String HTTP_IS_RELAY = HTTP_RELAY
            + SLASH + "@isRelay";

    /**
     * An element path, so getString yields the element's first child only when that child is a
     * text node; an empty url element gives null.
     */
    public static final String HTTP_RELAY_URL = HTTP_RELAY + SLASH + "url";

    /**
     * Attribute on the relay element, read like HTTP_IS_RELAY; its value is a string, which may be
     * compared against constants such as AUTO.
     */
    public static final String HTTP_RELAY_AUTO = HTTP_RELAY
            + SLASH + "@auto";

    /**
     * TCP-Node.
     */
    public static final String TCP = NETWORK + SLASH + "tcp";

    /**
     * TCP Mode-Attribute-Node.
     */
    public static final String TCP_MODE = TCP + SLASH + "@mode";

    /**
     * TCP is enabled-Attribute-Node.
     */
    public static final String TCP_IS_ENABLED = TCP + SLASH + "@isEnabled";

    /**
     * TCP IP-Address-Node.
     */
    public static final String TCP_IPADDRESS = TCP + SLASH + "ipAddress";

    /**
     * TCP IP-Address-Source-Node.
     */
    public static final String TCP_IPADDRESS_SOURCE = TCP_IPADDRESS
            + SLASH + "@source";

    /**
     * TCP Port-Address-Node.
     */
    public static final String TCP_PORT = TCP + SLASH + "port";

    /**
     * TCP Multicast-Node.
     */
    public static final String TCP_MULTICAST = TCP + SLASH + "multicast";

    /**
     * TCP Multicast Adress-Node.
     */
    public static final String TCP_MULTICAST_ADDRESS = TCP_MULTICAST
            + SLASH + "@address";

    /**
     * TCP Multicast Port-Attribute-Node.
     */
    public static final String TCP_MULTICAST_PORT = TCP_MULTICAST
            + SLASH + "@port";

    public static final String TCP_MULTICAST_SIZE = TCP_MULTICAST
            + SLASH + "@size";

    /**
     * TCP Realay-Node.
     */
    public static final String TCP_RELAY = TCP + SLASH + "relay";

    /**
     * TCP Realay IsRelay-Attribute-Node.
     */
    public static final String TCP_IS_RELAY = TCP_RELAY + SLASH + "@isRelay";

    /**
     * TCP Realay URL-Node.
     */
    public static final String TCP_RELAY_URL = TCP_RELAY + SLASH + "url";

    /**
     * TCP Realay Auto-Attribute-Node.
     */
    public static final String TCP_RELAY_AUTO = TCP_RELAY + SLASH + "@auto";

    /**
     * Application-Node.
     */
    public static final String APPLICATION = JXTACONFIGURATION + SLASH
            + "application";

    /**
     * Dynamic Port-Node.
     */
    public static final String APPLICATION_DYNAMIC_PORT = APPLICATION
            + SLASH + "dynamicPort";

    /**
     * IsEnabled-Attribute-Node.
     */
    public static final String APPLICATION_DYNAMIC_PORT_IS_ENABLED = 
        APPLICATION_DYNAMIC_PORT + "/@isEnabled";

    /**
     * Low-Attribute-Node.
     */
    public static final String APPLICATION_DYNAMIC_PORT_LOW = 
        APPLICATION_DYNAMIC_PORT + "/@low";

    /**
     * High-Attribute-Node.
     */
    public static final String APPLICATION_DYNAMIC_PORT_HIGH = 
        APPLICATION_DYNAMIC_PORT + "/@high";

    /**
     * Peer-Node.
     */
    public static final String APPLICATION_PEER = JXTACONFIGURATION
            + SLASH + "peer";

    /**
     * Peer Name-Attribute-Node.
     */
    public static final String APPLICATION_PEER_NAME = APPLICATION_PEER
            + SLASH + "@name";

    /**
     * Peer Principal-Attribute-Node.
     */
    public static final String APPLICATION_PEER_PRINCIPAL = APPLICATION_PEER
            + SLASH + "@principal";

    /**
     * Peer Credential-Attribute-Node.
     */
    public static final String APPLICATION_PEER_CREDENTIAL = APPLICATION_PEER
            + SLASH + "@credential";

    /**
     * Error.
     */
    public static final String ERROR = "error";

    /**
     * Debug.
     */
    public static final String DEBUG = "debug";

    /**
     * Info.
     */
    public static final String INFO = "info";

    /**
     * AnyAll.
     */
    public static final String ANY_ALL = "anyAll";

    /**
     * Discover.
     */
    public static final String DISCOVER = "discover";

    /**
     * Auto.
     */
    public static final String AUTO = "auto";

    /**
     * IP-Adress to Bind TCP.
     */
    private static final String IPADDRESS = "0.0.0.0";

}
