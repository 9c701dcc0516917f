package bririRia.networkModule;

import java.io.Serializable;

/**
 * Specifies the information required to get the details regarding the node.
 * This interface could (also should) be implemented by any custom network
 * module so as to tell the other nodes <b>who</b> is this node and <b>where</b>
 * is the node to be contacted.<br> The implementing class should contain info
 * to connect the peer again.
 */
public interface NodeInfo extends Serializable {

    /**
     * Returns a String that uniquely represents this node. This <code>ID</code>
     * should be enough to connect to this <code>node</code> i.e. a
     * corresponding {@link NetworkModuleIF} object should be able to map this
     * <code>ID</code> to connect to the <code>node</code>
     *
     * @return
     */
    public String getID();

    /**
     * Returns the role of this node
     *
     * @return
     */
    public int getRole();

    /**
     * Returns the load on this node
     *
     * @return
     */
    public double getLoad();

    /**
     * Sets the role of this node
     *
     * @param role
     */
    public void setRole(int role);

    /**
     * sets the load on this node
     *
     * @param remainingMem the new load value
     */
    public void setLoad(double remainingMem);

    /**
     * Returns the ip address on which this node is running
     *
     * @return
     */
    public String getIpAddress();

    /**
     * Returns the port on which the physical transfer of files are done on this
     * node.
     *
     * @return
     */
    public int getFtpPort();

    /**
     * is this node available for remote task execution
     *
     * @return
     */
    public boolean isAvailable();
}
