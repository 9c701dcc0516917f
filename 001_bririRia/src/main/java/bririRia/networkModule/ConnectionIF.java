/*
 * Contract for a two-way link to a remote node: send and receive Serializable messages, report the
 * remote NodeInfo and whether the link is broken or disconnected, and close it.
 */
package bririRia.networkModule;

import java.io.IOException;
import java.io.Serializable;

import bririRia.nodeModule.event.EventNotifier;

public interface ConnectionIF {

    public abstract void close() throws IOException;

    public abstract void send(Serializable msg) throws IOException;

    public abstract Serializable receive() throws IOException;

    public NodeInfo getRemoteNodeInfo();

    public boolean isBroken();

    public boolean isDisconnected();

    public void setEventNotifier(EventNotifier eventNotifier);
}
