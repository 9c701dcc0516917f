/*
 * Adapts a NodeAdvertisement to the NodeInfo interface by delegating every read and write to the
 * advertisement it currently holds. Setters change that advertisement in place, and setNodeADV
 * swaps in another one. Identity is the peer ID, not the advertisement ID or version.
 */
package bririRia.impl.networkModule.jxta;

import bririRia.networkModule.NodeInfo;

public class JxtaNodeInfo implements NodeInfo{
    
    NodeAdvertisement nodeADV;
    
    public JxtaNodeInfo(NodeAdvertisement nodeADV) {
        this.nodeADV = nodeADV;
    }

    @Override
    public String getID() {
        return nodeADV.getPeerID();
    }

    @Override
    public int getRole() {
        return nodeADV.getRole();
    }

    @Override
    public void setRole(int role) {
        nodeADV.setRole(role);
    }

    @Override
    public void setLoad(double load) {
        nodeADV.setLoad(load);
    }

    @Override
    public double getLoad() {
        return nodeADV.getLoad();
    }

    @Override
    public boolean isAvailable() {
        return nodeADV.isAvailable();
    }

    @Override
    public String getIpAddress() {
        return nodeADV.getIpAddress();
    }

    @Override
    public int getFtpPort() {
        return nodeADV.getFtpPort();
    }

    public void setNodeADV(NodeAdvertisement nodeADV) {
        this.nodeADV = nodeADV;
    }

    public NodeAdvertisement getNodeADV() {
        return nodeADV;
    }

    public long getVersion() {
        return nodeADV.getVersion();
    }

    /**
     * Equal when the peer IDs match or are both null, so infos holding different versions of one
     * peer's advertisement compare equal; subclasses never match.
     */
    public boolean equals(final Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final JxtaNodeInfo other = (JxtaNodeInfo) obj;
        return getID() == null ? other.getID() == null : getID().equals(other.getID());
    }

    /**
     * Depends only on the peer ID, consistent with equals; a null peer ID gives 47 * 3 = 141.
     */
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + (getID() != null ? getID().hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return nodeADV.toString();
    }
}
