package bririRia.impl.networkModule.jxta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.discovery.DiscoveryEvent;
import net.ixnerix.discovery.DiscoveryListener;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.MessageElement;

/**
 * Static helpers for discovery and for carrying Java objects inside messages.
 */
public class JxtaUtil {

    private static final transient Logger LOG = Logger.getLogger(JxtaUtil.class.getName());
    private static final MimeMediaType OBJECT_MIME_TYPE = new MimeMediaType("application/octet-stream");
    private static final int MAX_RESPONSES = 1000;

    private JxtaUtil() {
    }

    /**
     * Sends a remote query to every peer and collects the advertisements that arrive within
     * <code>timeout</code> ms.
     */
    public static Set<Advertisement> blockingFindAdv(DiscoveryService ds, int type, String attr,
            String value, long timeout) {
        return blockingFindAdv(ds, null, type, attr, value, timeout);
    }

    /**
     * Sends a remote query to <code>peerID</code> (every peer when null) and collects the
     * advertisements that arrive within <code>timeout</code> ms.
     */
    public static Set<Advertisement> blockingFindAdv(DiscoveryService ds, String peerID, int type,
            String attr, String value, long timeout) {
        final Set<Advertisement> found = new HashSet<Advertisement>();
        DiscoveryListener listener = new DiscoveryListener() {

            @Override
            public void discoveryEvent(DiscoveryEvent event) {
                Enumeration responses = event.getResponse().getResponses();
                while (responses.hasMoreElements()) {
                    Advertisement adv = toAdvertisement(responses.nextElement());
                    if (adv != null) {
                        synchronized (found) {
                            found.add(adv);
                        }
                    }
                }
            }
        };
        ds.getRemoteAdvertisements(peerID, type, attr, value, MAX_RESPONSES, listener);
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException ex) {
            LOG.log(Level.SEVERE, null, ex);
            Thread.currentThread().interrupt();
        }
        synchronized (found) {
            return new HashSet<Advertisement>(found);
        }
    }

    /**
     * The advertisements of the local cache that match type, attribute and value.
     */
    public static LinkedList<Advertisement> getLocalADV(DiscoveryService ds, int type, String attr,
            String value) {
        LinkedList<Advertisement> ris = new LinkedList<Advertisement>();
        try {
            Enumeration<Advertisement> en = ds.getLocalAdvertisements(type, attr, value);
            while (en != null && en.hasMoreElements()) {
                ris.add(en.nextElement());
            }
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return ris;
    }

    /**
     * A discovery response is either an advertisement or its XML text.
     */
    static Advertisement toAdvertisement(Object response) {
        if (response instanceof Advertisement) {
            return (Advertisement) response;
        }
        if (response instanceof String) {
            try {
                InputStream is = new ByteArrayInputStream(((String) response).getBytes("UTF-8"));
                return AdvertisementFactory.newAdvertisement(MimeMediaType.XMLUTF8, is);
            } catch (Exception ex) {
                LOG.log(Level.FINE, "Unreadable discovery response", ex);
            }
        }
        return null;
    }

    /**
     * Serializes <code>obj</code> into the element <code>elementName</code> of
     * <code>namespace</code>.
     */
    public static void addObjectToMessage(Message message, String namespace, String elementName,
            Serializable obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.close();
        message.addMessageElement(namespace,
                new ByteArrayMessageElement(elementName, OBJECT_MIME_TYPE, bos.toByteArray(), null));
    }

    /**
     * Reads back the object that addObjectToMessage put into the message; null when the message
     * has no such element.
     */
    public static Object getObjectFromMessage(Message message, String namespace, String elementName)
            throws IOException, ClassNotFoundException {
        MessageElement element = message.getMessageElement(namespace, elementName);
        if (element == null) {
            return null;
        }
        ObjectInputStream ois = new ObjectInputStream(element.getStream());
        // Only the node's own classes, the platform's (IDs) and the JDK's are read; anything else
        // is refused.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("bririRia.**;net.ixnerix.**;java.**;!*"));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
