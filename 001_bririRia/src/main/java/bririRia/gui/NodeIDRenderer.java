/*
 * Shortens a node ID to its last idLenght characters; shorter IDs come back whole.
 */
package bririRia.gui;

public class NodeIDRenderer {

    int idLenght;

    public NodeIDRenderer(int idLenght) {
        this.idLenght = idLenght;
    }

    public String render(String nodeID) {
        return nodeID.substring(Math.max(0, nodeID.length() - idLenght));
    }
}
