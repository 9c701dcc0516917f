/*
 * Turns a ProfileAdvertisement into a Lucene Document and back again. Name, nickname, email, buddy
 * ID and timestamp become analyzed, searchable fields. The advertisement's full XML is stored
 * unindexed under FIELD_ADV. getProfileAdvertisment rebuilds an advertisement only from that
 * stored XML, so a document is only round-trippable if getDocument managed to read the XML.
 */
package vsis.im.search.indexing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.ixnerix.document.MimeMediaType;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import vsis.im.profileadvertisement.ProfileAdvertisement;
import vsis.im.profileadvertisement.ProfileAdvertisementFactory;

public class Document4ProfileAdvertismentFactory {
	
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NICKNAME = "nickname";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_ADV = "profileadvertisement";
    public static final String FIELD_BUDDY_ID = "buddyid";

    private static Logger log = Logger.getLogger( Document4ProfileAdvertismentFactory.class );

	public static Document getDocument( ProfileAdvertisement advertisment ) {
		Document luceneDoc = new Document();
		if ( advertisment.getName() != null ) {
			luceneDoc.add( new Field( FIELD_NAME, advertisment.getName(), Field.Store.YES, Field.Index.ANALYZED ) );
		}
		if ( advertisment.getNickName() != null ) {
			luceneDoc.add( new Field( FIELD_NICKNAME, advertisment.getNickName(), Field.Store.YES, Field.Index.ANALYZED ) );
		}
		if ( advertisment.getEmail() != null ) {
            /*
             * Die E-Mail-Adresse wird zerlegt, indem '@' und '.' durch
             * Leerzeichen ersetzt werden.
             */
            luceneDoc.add( new Field( FIELD_EMAIL, advertisment.getEmail().replace( '@', ' ' ).replace( '.', ' ' ), Field.Store.YES, Field.Index.ANALYZED ) );
		}
		// The timestamp is indexed as its decimal string from string concatenation. For example,
		// 1000 becomes "1000".
		luceneDoc.add( new Field( FIELD_TIMESTAMP, advertisment.getTimestamp()+"", Field.Store.YES, Field.Index.ANALYZED ) );
		if ( advertisment.getID() != null ) {
			// A query on FIELD_BUDDY_ID must apply the same replacement. For example, an ID
			// containing "a-b" is indexed as "a#b".
			luceneDoc.add( new Field( FIELD_BUDDY_ID, advertisment.getID().toString().replace( '-', '#' ), Field.Store.YES, Field.Index.ANALYZED ) );
		}
        // A second value under the same field name, stored but not indexed; Lucene keeps both
        // values on the document.
        luceneDoc.add( new Field( FIELD_TIMESTAMP, advertisment.getTimestamp()+"", Field.Store.YES, Field.Index.NO ) );
		try {
			net.ixnerix.document.Document doc = advertisment.getDocument( new MimeMediaType( "text/xml" ) );
            // The loop reads only while ready() reports buffered or immediately available input,
            // and each line gets a trailing newline.
            BufferedReader in = new BufferedReader(new InputStreamReader(doc.getStream()));
            
            String adv = "";
            while ( in.ready() ) {
                // Lines are joined with line breaks.
                adv+=in.readLine() + "\n";
            }
            
            // Stored but not indexed, so this field can be read back from a hit but never matched
            // by a query.
            luceneDoc.add( new Field( FIELD_ADV, adv, Field.Store.YES, Field.Index.NO ) );
		} catch (IOException e) {
            log.error("An '"+e.getClass().getName()+"' occurred while putting " +
                    "the ProfileAdvertisement into the Lucene Document: " + e.getMessage(), e );
		}
		return luceneDoc;
	}

	public static ProfileAdvertisement getProfileAdvertisment( Document luceneDoc ) {
        // Parses the XML text saved by getDocument; the other stored fields are not used here.
        ProfileAdvertisement pa = ProfileAdvertisementFactory.getInstance( luceneDoc.get(FIELD_ADV) );
        return pa;
	}
	
}
