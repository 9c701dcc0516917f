/*
 * Maps a ProfileAdvertisement found by a search onto a Buddy. Name, nickname and the embedded pipe
 * advertisement are unescaped with StringConverter.hTMLToContent. The public key text is converted
 * by a JceService that is looked up once when the class loads. A pipe advertisement that fails to
 * parse with a RuntimeException is only logged, and the Buddy is still returned without it; any
 * other Exception is wrapped in a SearchException.
 */
package vsis.im.search;

import java.io.ByteArrayInputStream;

import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

import vsis.im.ServiceProviderManager;
import vsis.im.crypt.JceService;
import vsis.im.model.Buddy;
import vsis.im.model.StringConverter;
import vsis.im.profileadvertisement.ProfileAdvertisement;

/**
 * Mit diesem Adapter wird über das Interface {@link vsis.im.search.SearchController}
 * erhaltene Ergebnis des Datentyps {@link ProfileAdvertisement} auf den Datentyp
 * {@link vsis.im.model.Buddy} abgebildet.
 *
 */
public class BuddyFactory {
    /**
     * Logger for this class
     */
    static final Logger log = Logger.getLogger(BuddyFactory.class);

    // jce Service for convenient Crypt functions
    private static JceService jce = (JceService) ServiceProviderManager.getInstance().getService("JceService"); 
  
    public static Buddy getInstance(ProfileAdvertisement profileAdv) throws SearchException {

    	Buddy buddy = null;
        try {

            buddy = new Buddy();
		buddy.setName(StringConverter.hTMLToContent(profileAdv.getName()));
            buddy.setNick(StringConverter.hTMLToContent(profileAdv.getNickName()));
            // The key is converted only when the profile carries one; otherwise the Buddy keeps
            // its own default.
            if(profileAdv.getPublicKey() != null) {
            	buddy.setPublicKey(jce.stringToPublicKey(profileAdv.getPublicKey()));            	
            }
            buddy.setEmail(profileAdv.getEmail());
            // String concatenation turns the ID into text, so a null ID becomes the string "null".
            buddy.setUuid("" + profileAdv.getID());
            buddy.setProfileTimestamp(profileAdv.getTimestamp());
            
            // An empty or missing pipe advertisement is skipped, and the Buddy is returned without
            // one.
            if(profileAdv.getPipeAdvertisment() != null && !profileAdv.getPipeAdvertisment().equals("")) {
                try {
                    // The unescaped XML is turned into bytes with the platform default charset and
                    // parsed as text/xml.
                    PipeAdvertisement pipeAdv = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), new ByteArrayInputStream(StringConverter.hTMLToContent(profileAdv.getPipeAdvertisment()).getBytes()) );
                    buddy.setPipeAdvertisement(pipeAdv);
                } catch (RuntimeException e) {
                    log.error("could not parse or process advertisement for buddy: " + profileAdv.getNickName() + "//" + buddy.getUuid(), e);
                    
                }
            }

            return buddy;

        } catch (Exception e) {
        	e.printStackTrace();
            // The String constructor leaves the SearchException without a cause, so getCause
            // returns null; the original stack trace survives only in the printout above.
            throw new SearchException(e.getClass().getName()+": "+e.getMessage());
        }    	
    }    
}
