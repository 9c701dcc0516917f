/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.endpoint;

import net.ixnerix.id.ID;

public class EndpointAddress {

    private final String peer;
    private final String serviceName;
    private final String serviceParam;

    public EndpointAddress(ID peerId, String serviceName, String serviceParam) {
        this.peer = String.valueOf(peerId);
        this.serviceName = serviceName;
        this.serviceParam = serviceParam;
    }

    /** The peer ID text of the addressed peer. */
    public String getProtocolAddress() {
        return peer;
    }

    public String toString() {
        return "jxta://" + peer + (serviceName == null ? "" : "/" + serviceName
                + (serviceParam == null ? "" : "/" + serviceParam));
    }
}
