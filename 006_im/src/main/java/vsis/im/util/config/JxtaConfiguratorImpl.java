/*
 * Reads settings from an XMLResource and applies them through the inherited setters. The
 * constructor runs the parent constructor, which builds the defaults, and then only stores the
 * resource. configure applies log levels, peer name, HTTP, TCP, relays, rendezvous and security in
 * that order. Numeric values that cannot be read stay at a -1 sentinel and are skipped, so the
 * parent defaults remain. When the auto flags are set, relay and rendezvous lists are extended
 * from public bootstrap lists fetched over HTTP. configure writes nothing itself, so save must
 * still be called afterwards.
 */
package vsis.im.util.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ixnerix.util.config.PlatformConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import vsis.im.util.XMLResource;

/**
 * Uses XMLResources to configure Jxta
 */

public class JxtaConfiguratorImpl extends JxtaConfigurator {

    // Log4j Logger
    private static final Logger log =
        Logger.getLogger(JxtaConfiguratorImpl.class);

    private XMLResource resources = null;

    /**
     * Constructor
     *
     * @param resources XMLResources for the configuration
     *
     */
    public JxtaConfiguratorImpl (XMLResource resources)
                                         throws IllegalStateException {
       // The parent constructor has already run here and may have thrown IllegalStateException
       // before this assignment.
       this.resources = resources;
    }

    /**
     * Do the configuration
     *
     */
    public void configure() {
        setDebugLevelForJxta(resources.getString("/configuration/JxtaConfiguration/trace/@level"));
        log.info("configuring Jxtaim");

        // Log levels are applied first so that any logger named in the file already has its level
        // when the later steps log.
        configureLogLevels();
        configurePeerAdvertisement();
        configureHTTP();
        configureTCP();
        configureRelay();
        configureRendezVous();
        configureSecurity();

        log.info("configuration done.");
    }

    private void configureLogLevels() {
        List logLevels = resources.getNodes("/configuration/JxtaConfiguration/logger-conf/level");

        // Each level element names a logger and a level; text that Log4j does not recognise falls
        // back to ERROR.
        for (Iterator iterator = logLevels.iterator(); iterator.hasNext();) {
            Element element = (Element) iterator.next();
            String loggerName = element.getAttribute("name");
            String levelString = element.getAttribute("level");
            Level level = null;
            if (levelString != null) {
                level = Level.toLevel(levelString, Level.ERROR);
            }
            Logger logger = Logger.getLogger(loggerName);
            logger.setLevel(level);
            log.debug("Logger "+logger+"  now has level "+level);
        }
    }

    private void configurePeerAdvertisement() {
        setPeerName(resources.getString("/configuration/JxtaConfiguration/peer/@name"));
    }

    private void configureHTTP() {
        // -1 marks a port that could not be read; any read failure leaves the HTTP default of
        // 9700.
        int port = -1;

        try {
            port = resources.getInt("/configuration/JxtaConfiguration/network/http/port");
        } catch (Exception ce1) {
            // do nothing
        }

        if (port != -1) {
            setHttpPort(port);
        }

        String s = resources.getString("/configuration/JxtaConfiguration/network/http/ipAddress/@source");
        String t = resources.getString("/configuration/JxtaConfiguration/network/http/ipAddress");

        setHttpInterfaceAddress((s == null || s.trim().equals("")) ? t : s);

        // The server address is discovered and paired with the port read above.
        if (resources.getBoolean("/configuration/JxtaConfiguration/network/http/server/@isServer")) {
            setHttpServer(null, port);
        }

        if (resources.getBoolean("/configuration/JxtaConfiguration/network/http/proxy/@useProxy")) {
            setHttpProxy(resources.getString("/configuration/JxtaConfiguration/network/http/proxy/url"));
        }
    }

    private void configureTCP() {
        int port = -1;
        try {
            // The jxta.tcp.port system property overrides the XML; when the property is absent,
            // Integer.parseInt(null) throws NumberFormatException and port stays -1.
            port = Integer.parseInt(System.getProperty("jxta.tcp.port"));
        } catch (NumberFormatException nfe) {
            // do nothing
        }

        // Either path that finds a port calls setTcpPort, which also enables TCP; if neither does,
        // TCP keeps port 9701 and stays disabled unless a later TCP setter enables it.
        if (port != -1) {
            setTcpPort(port);
        } else {
            try {
                port = resources.getInt("/configuration/JxtaConfiguration/network/tcp/port");
                setTcpPort(port);
            } catch (Exception ce1) {
                // do nothing
            }
        }

        String s = resources.getString("/configuration/JxtaConfiguration/network/tcp/multicast/@address");
        if (s!=null) {
        	setTcpMulticastAddress(s);
        }

        int mPort = -1;
        try {
            mPort = resources.getInt("/configuration/JxtaConfiguration/network/tcp/multicast/@port");
        } catch (Exception ce1) {
            // do nothing
        }
        if (mPort != -1) {
            setTcpMulticastPort(mPort);
        }

		int mSize = -1;
		try {
			mSize = resources.getInt("/configuration/JxtaConfiguration/network/tcp/multicast/@size");
		} catch (Exception ce1) {
		    // do nothing
		}

		// Any non-negative size is applied, so 0 is accepted.
		if (mSize > -1) {
		    setTcpMulticastSize(mSize);
		}

        s = resources.getString("/configuration/JxtaConfiguration/network/tcp/ipAddress/@source");
        // A source of anyAll leaves the interface unset; any other source, including discover,
        // passes the ipAddress element text, and setTcpInterfaceAddress then applies its keyword
        // rules to that text.
        setTcpInterfaceAddress(!IPADDRESS_ANY_ALL.equalsIgnoreCase(s) ? resources.getString("/configuration/JxtaConfiguration/network/tcp/ipAddress") : null);
        // Without a port there is no server address to publish.
        if (port != -1) {
            // Under anyAll the null address makes setTcpServer discover the local address.
            setTcpServer(!IPADDRESS_ANY_ALL.equalsIgnoreCase(s) ? resources.getString("/configuration/JxtaConfiguration/network/tcp/ipAddress") : null, port);
        }
    }

    private void configureRelay() {
        List hr = new ArrayList();
        List tr = new ArrayList();
        // Configured URLs are kept exactly as given, with no scheme check.
        for (Iterator iterator = resources.getAll("/configuration/JxtaConfiguration/network/tcp/relay/url").iterator(); iterator.hasNext();) {
            tr.add(iterator.next());
        }
        for (Iterator iterator = resources.getAll("/configuration/JxtaConfiguration/network/http/relay/url").iterator(); iterator.hasNext();) {
            hr.add(iterator.next());
        }
        try {
            boolean autoHttpRelay = resources.getBoolean("/configuration/JxtaConfiguration/network/http/relay/@auto");
            boolean autoTcpRelay = resources.getBoolean("/configuration/JxtaConfiguration/network/tcp/relay/@auto");
            if (autoHttpRelay || autoTcpRelay) {
                for (Iterator iterator = PlatformConfigurator.loadBootStrap("http://rdv.jxtahosts.net/cgi-bin/relays.cgi?2").iterator(); iterator.hasNext();) {
                    String url = (String) iterator.next();
                    if (url.startsWith("http://") && autoHttpRelay) {
                        hr.add(url.substring("http://".length()));
                    } else if (url.startsWith("tcp://") && autoTcpRelay) {
                        tr.add(url.substring("tcp://".length()));
                    }
                }
            }
        } catch (IOException e) {
            // A failed fetch keeps the URLs already collected from the file.
            log.warn("could not get public fallback relays", e);
        }
        // Empty lists are not passed on, so the relay configurator keeps whatever it already
        // holds.
        if (tr.size() > 0) {
            setTcpRelays(tr);
        }
        log.info("added tcp relays: "+tr);
        if (hr.size() > 0) {
            setHttpRelays(hr);
        }
        log.info("added http relays: "+hr);

        // A relay peer always ends with the client flag off; other peers follow the useRelay flag.
        boolean isRelay = resources.getBoolean("/configuration/JxtaConfiguration/network/tcp/relay/@isRelay") || resources.getBoolean("/configuration/JxtaConfiguration/network/http/relay/@isRelay");
        setRelay(isRelay);
        if (!isRelay) {
            setClientEnabled(resources.getBoolean("/configuration/JxtaConfiguration/network/useRelay"));
        }
    }

    private void configureRendezVous() {
        List r = new ArrayList();

        for (Iterator iterator = resources.getAll("/configuration/JxtaConfiguration/network/rendezvous/url").iterator(); iterator.hasNext();) {
            String rdv = (String) iterator.next();
            if (!rdv.toLowerCase().startsWith("tcp://") && !rdv.toLowerCase().startsWith("http://")) {
                r.add("http://" + rdv);
                r.add("tcp://" + rdv);
            } else {
                r.add(rdv);
            }
        }

        try {
            boolean autoRdv = resources.getBoolean("/configuration/JxtaConfiguration/network/rendezvous/@auto");
            if (autoRdv) {
		                // Fetched rendezvous entries are appended unchanged, unlike relay entries,
		                // which are filtered and stripped.
		                for (Iterator iterator = PlatformConfigurator.loadBootStrap("http://rdv.jxtahosts.net/cgi-bin/rendezvous.cgi?2").iterator(); iterator.hasNext();) {
		                    String url = (String) iterator.next();
		                    r.add(url);
		                }
            }
        } catch (IOException e) {
            log.warn("could not get public fallback relays", e);
        }
        if (r.size() > 0) {
            setRendezVous(r);
        }
        log.info("added rendevous: "+r);
        // The isRendezvous flag is applied even when no rendezvous URL was found.
        setRendezVous(resources.getBoolean("/configuration/JxtaConfiguration/network/rendezvous/@isRendezvous"));
    }

    private void configureSecurity() {
        // Missing values are passed as returned. save later copies them into system properties
        // when both are set.
        setSecurity(resources.getString("/configuration/JxtaConfiguration/peer/@principal"),
            resources.getString("/configuration/JxtaConfiguration/peer/@credential"));
    }


}
