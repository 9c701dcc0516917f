package bririRia.networkModule;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

import bririRia.ftp.FTPManager;
import bririRia.nodeModule.NodeModuleIF;
import bririRia.nodeModule.event.EventListener;

/**
 * This is a node's view of the peer network: its own identity, the masters and slaves it knows,
 * and message and connection channels to them.
 */
public interface NetworkModuleIF {

    /**
     * Joins the network.
     *
     * @return
     */
    public NodeInfo joinNetwork();

    /**
     * This node's own info; its getID is the key other nodes use with find, send and
     * getConnection.
     */
    public NodeInfo getNodeInfo();

    /**
     * The FTP manager moves files between nodes, and NodeInfo.getFtpPort gives each node's
     * transfer port.
     */
    public FTPManager getFtpManager();

    /**
     * Publishes connection info
     */
    public void publish();

    /**
     * Puts this peer as slave
     */
    public void becomeSlave();

    /**
     * Puts this peer as master
     */
    public void becomeMaster();

    /**
     * Returns the number of master nodes. If the current node is also a master,
     * this method considers it<br> i.e if the current node is a master and you
     * getNumMasters()==3, then actually the number of other masters is 2.
     *
     * @return
     */
    public int getNumMasters();

    /**
     * Returns the number of slave nodes. If the current node is also a slave,
     * this method considers it<br> i.e if the current node is a slave and you
     * getNumSlaves()==3, then actually the number of other slaves is 2.
     *
     * @return
     */
    public int getNumSlaves();

    /**
     * Returns the total number of nodes in the system. It returns the number of
     * <u>slaves + masters</u>
     *
     * @return
     */
    public int getNumNodes();

    /**
     * Searches for <code>nodeID</code>
     *
     * @param nodeID
     * @return {@link NodeInfo} the associated NodeInfo
     */
    public NodeInfo find(String nodeID);

    /**
     * Takes the same ID string that NodeInfo.getID returns.
     */
    public boolean isAlive(String nodeID);

    /**
     * Returns all nodes
     *
     * @return
     */
    public Set<NodeInfo> getAllNodes();

    /**
     * Returns all slaves including self
     *
     * @return
     */
    public Set<NodeInfo> getAllSlaves();

    /**
     * Returns all masters including self
     *
     * @return
     */
    public Set<NodeInfo> getAllMasters();

    /**
     * Returns all slaves excluding self
     *
     * @return
     */
    public Set<NodeInfo> getOtherSlaves();

    /**
     * Returns all masters excluding self
     *
     * @return
     */
    public Set<NodeInfo> getOtherMasters();

    /**
     * Sends a message to the <code>nodeInfo</code> peer
     *
     * @param nodeInfo
     * @param msg
     */
    public void send(NodeInfo nodeInfo, Serializable msg) throws IOException;

    /**
     * Sends a message to peer as represented by <code>nodeID</code>
     *
     * @param nodeID
     * @param msg
     */
    public void send(String nodeID, Serializable msg) throws IOException;

    /**
     * Connects this peer to the <code>nodeInfo</code>
     *
     * @param nodeInfo
     * @return {@link ConnectionIF} the channel for the piped connection.
     */
    public ConnectionIF getConnection(NodeInfo nodeInfo) throws IOException;

    /**
     * Connects this peer to the peer represented by <code>nodeID</code>
     *
     * @param nodeID
     * @return
     */
    public ConnectionIF getConnection(String nodeID) throws IOException;

    /**
     * Returns the nodeModule this networkModule is working with
     *
     * @return
     */
    public NodeModuleIF getNodeModule();

    /**
     * Sets the nodeModule this networkModule will work with
     *
     * @param nodeModuleIF
     */
    public void setNodeModule(NodeModuleIF nodeModuleIF);

    /**
     * Registers an event listener.
     *
     * @param listener
     */
    public void addEventListener(EventListener listener);
}
