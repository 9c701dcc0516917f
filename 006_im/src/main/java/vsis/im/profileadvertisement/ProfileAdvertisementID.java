/*
 * Identifies a profile advertisement by a plain string, which is either the text of a newly
 * generated UUID or any string passed to stringValue. That string is the unique value, the
 * toString result and the basis of the URL.
 */
package vsis.im.profileadvertisement;

import java.net.MalformedURLException;
import java.net.URL;

import net.ixnerix.id.ID;
import net.ixnerix.id.IDFactory;
import net.ixnerix.impl.id.UUID.UUID;
import net.ixnerix.impl.id.UUID.UUIDFactory;

import org.apache.log4j.Logger;

import sun.net.www.protocol.urn.Handler;

public class ProfileAdvertisementID extends ID {

    private final static String UUIDEncoded = "uuid";

    private static Logger log = Logger.getLogger(ProfileAdvertisementID.class);

    private String myUuidStringValue;

    private static UUID getNewUUID() {
        return UUIDFactory.newUUID();
    }

    /**
     * No format check is made: any string, such as the value of a parsed Uuid element, becomes the
     * ID.
     */
    public static ProfileAdvertisementID stringValue(String value) {
        return new ProfileAdvertisementID(value);
    }

    public ProfileAdvertisementID() {
        UUID myUuid = getNewUUID();
        myUuidStringValue = myUuid.toString();
    }

    private ProfileAdvertisementID(String Value) {
        myUuidStringValue = Value;
    }

    public String getIDFormat() {
        return UUIDEncoded;
    }

    public Object getUniqueValue() {
        return myUuidStringValue;
    }

    /**
     * Builds a URL with protocol urn whose path is jxta: followed by the URN-encoded value; if
     * that fails, it logs and returns null.
     */
    public URL getURL() {
        URL result = null;
        String encoded = Handler.encodeURN(getUniqueValue().toString());
        try {
            result = IDFactory.jxtaURL("urn", "", "jxta:" + encoded);
        } catch (MalformedURLException e) {
            log
               .error("URL Handler for 'urn' not found. Check your classpath for sun.net.www.protocol.urn.Handler");
        }
        return result;
    }

    public String toString() {
        return myUuidStringValue;
    }
}
