/*
 * Renders each NodeInfo in a list through one reused label that shows its ID, role and version,
 * and colours the entry for the node given at construction. An entry with that node's ID is red
 * when its role also matches and blue when it does not; all other entries are black. The light
 * gray background appears only on selected rows, since only they are made opaque.
 */
package bririRia.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import bririRia.impl.networkModule.jxta.JxtaNodeInfo;
import bririRia.networkModule.NodeInfo;

public class NodeInfoCellRenderer extends JLabel implements ListCellRenderer {

    NodeInfo current;

    public NodeInfoCellRenderer(NodeInfo current) {
        this.current = current;
        setBackground(Color.LIGHT_GRAY);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        NodeInfo nodeInfo = (NodeInfo) value;
        if (nodeInfo == null) {
            System.out.println("Null nodeinfo in cell renderer= " + value + " " + index);
            return this;
        }
        String nodeID = nodeInfo.getID();
        if (nodeID.equals(current.getID())) {
            Color highlighted = nodeInfo.getRole() == current.getRole() ? Color.RED : Color.BLUE;
            setForeground(highlighted);
        } else {
            setForeground(Color.BLACK);

        }
        // The cast requires every non-null list value to be a JxtaNodeInfo.
        setText(nodeID + " (" + nodeInfo.getRole() + ")" + " " + ((JxtaNodeInfo) nodeInfo).getVersion());
        if (isSelected) {
            setOpaque(true);
        } else {
            setOpaque(false);
        }
        return this;
    }

}
