/*
 * Static helpers that build node and pipe advertisements for a peer group. A new node
 * advertisement gets an ID built from a seed string of version, advertisement type, group and
 * peer, plus a pipe ID from the group. createNodeAdvertisement(version, ...) rebuilds an
 * advertisement at a given version from an existing one. The pipe helpers turn a group, or a node
 * advertisement's pipe ID string, into a unicast pipe advertisement. The ID builders log encoding
 * or I/O failures and return null.
 */
package bririRia.impl.networkModule.jxta;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.codat.CodatID;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.pipe.PipeID;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.Constants;

public class NodeAdvertisementUtil {
    
    /**
     * Version given to fresh advertisements and folded into their ID seed.
     */
    public static final long INITIAL_VERSION_VALUE = 1;
    public static final long FAILED_VERSION_INCREMENT = 3;
    
    /**
     * Fresh advertisement for the local peer: version 1, available, SLAVE role, zero load; IP
     * address and FTP port are not set here (null and 0).
     */
    public static NodeAdvertisement newNodeAdvertisement(PeerGroup pg) {
        NodeAdvertisement nodeADV = new NodeAdvertisement();

        nodeADV.setID(createNodeAdvertisementID(INITIAL_VERSION_VALUE, pg));
        nodeADV.setVersion(INITIAL_VERSION_VALUE);
        nodeADV.setAvailable(true);
        nodeADV.setRole(Constants.SLAVE);
        nodeADV.setLoad(0);
        nodeADV.setPeerID(pg.getPeerID().toString());
        nodeADV.setPipeID(createPipeID(pg).toString());
        
        return nodeADV;
    }
    
    /**
     * Copies availability, role, load, peer ID and pipe ID from nodeADV under a new ID built from
     * the given version and nodeADV's peer ID string; IP address and FTP port are not copied, and
     * a null ID from the builder is stored as is.
     */
    public static NodeAdvertisement createNodeAdvertisement(
            long version, PeerGroup peerGroup, NodeAdvertisement nodeADV) {
        NodeAdvertisement ris = new NodeAdvertisement();
        
        ris.setID(createNodeAdvertisementID(version, peerGroup, nodeADV.getPeerID()));
        ris.setVersion(version);
        
        ris.setAvailable(nodeADV.isAvailable());
        ris.setRole(nodeADV.getRole());
        ris.setLoad(nodeADV.getLoad());
        ris.setPeerID(nodeADV.getPeerID().toString());
        ris.setPipeID(nodeADV.getPipeID().toString());
        
        return ris;
    }
    
    @Deprecated
    public static NodeAdvertisement createNodeAdvertisement(PeerGroup pg) {
        NodeAdvertisement nodeADV = new NodeAdvertisement();
        nodeADV.setID(createNodeAdvertisementID(pg));
        nodeADV.setRole(Constants.SLAVE);
        nodeADV.setLoad(0);
        nodeADV.setPeerID(pg.getPeerID().toString());
        nodeADV.setPipeID(createPipeID(pg).toString());
        
        return nodeADV;
    }
    
    /**
     * Returns the advertisement held by the info itself, not a copy, so edits to the result change
     * the info; a NodeInfo of another class fails the cast.
     */
    public static NodeAdvertisement createNodeAdvertisement(NodeInfo nodeInfo) {
        return ((JxtaNodeInfo)nodeInfo).getNodeADV();
    }
    
    public static PipeAdvertisement createPipeAdvertisement(PeerGroup pg) {
        PipeAdvertisement pipeADV = (PipeAdvertisement)
                AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
        
        pipeADV.setPipeID(createPipeID( pg));
        pipeADV.setType(PipeService.UnicastType);
        pipeADV.setName("BririRia pipe");
        
        return pipeADV;
    }
    
    public static PipeAdvertisement createPipeAdvertisement(NodeInfo connectionEndPoint) {
        return createPipeAdvertisement(createNodeAdvertisement(connectionEndPoint));
    }
    
    /**
     * Parses the advertised pipe ID string as a URI, so the result names the same pipe the node
     * advertised; a malformed string makes URI.create throw IllegalArgumentException.
     */
    public static PipeAdvertisement createPipeAdvertisement(NodeAdvertisement nodeADV) {
        PipeAdvertisement pipeADV = (PipeAdvertisement)
                AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
        
        pipeADV.setPipeID(PipeID.create(URI.create(nodeADV.getPipeID())));
        pipeADV.setType(PipeService.UnicastType);
        pipeADV.setName("BririRia pipe of " + nodeADV.getPeerID());
        
        return pipeADV;
    }
    
    @Deprecated
    public static CodatID createNodeAdvertisementID(PeerGroup pg) {
        final String hashValue;
                
        try {
            hashValue = NodeAdvertisement.getAdvertisementType() + 
                    pg.getPeerGroupID().getUniqueValue().toString() + 
                    pg.getPeerID().getUniqueValue().toString();

            byte[] seed = hashValue.getBytes("UTF-8");
            
            return IDFactory.newCodatID(pg.getPeerGroupID(), seed, new ByteArrayInputStream(seed));
        } catch(UnsupportedEncodingException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        } catch(IOException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        return null;
    }

    /**
     * Seed example: version 1 gives "1" + "jxta:NodeAdvertisement" + the group's unique value +
     * the peer's unique value; the same bytes serve as both seed and content stream.
     */
    public static CodatID createNodeAdvertisementID(Long version, PeerGroup pg) {
        try {
            String hashValue = version.toString() + 
                    NodeAdvertisement.getAdvertisementType() + 
                    pg.getPeerGroupID().getUniqueValue().toString() + 
                    pg.getPeerID().getUniqueValue().toString();

            byte[] seed = hashValue.getBytes("UTF-8");
            
            return IDFactory.newCodatID(pg.getPeerGroupID(), seed, new ByteArrayInputStream(seed));
        } catch(UnsupportedEncodingException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        } catch(IOException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        return null;
    }
    
    /**
     * Same as the two-argument form except that the peer part is the peerID string exactly as
     * passed; a null version throws NullPointerException at toString.
     */
    public static CodatID createNodeAdvertisementID(Long version, PeerGroup peerGroup, String peerID) {
        try {
            String hashValue = version.toString() + 
                    NodeAdvertisement.getAdvertisementType() + 
                    peerGroup.getPeerGroupID().getUniqueValue().toString() + 
                    peerID;

            byte[] seed = hashValue.getBytes("UTF-8");
            
            return IDFactory.newCodatID(peerGroup.getPeerGroupID(), seed, new ByteArrayInputStream(seed));
        } catch(UnsupportedEncodingException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        } catch(IOException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        return null;
    }
    
    /**
     * The returned ID is created from the group ID alone; any failure is logged and null is
     * returned.
     */
    public static PipeID createPipeID(PeerGroup pg) {
        
        final String hashValue;
        
        try {
            hashValue = PipeAdvertisement.getAdvertisementType() + 
                    pg.getPeerGroupID().getUniqueValue().toString() + 
                    pg.getPeerID().getUniqueValue().toString();

            byte[] seed = hashValue.getBytes("UTF-8");
            
            return IDFactory.newPipeID(pg.getPeerGroupID());
        } catch(UnsupportedEncodingException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        } catch(IOException ex) {
            Logger.getLogger(JxtaNetworkModule.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        return null;
    }
}
