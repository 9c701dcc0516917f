/*
 * Opens a viewer window for a node when a list entry is double-clicked with the left button. The
 * list must hold JxtaNodeInfo values, whose node advertisement is shown in a new
 * AdvertisementViewer titled with the node ID.
 */
package bririRia.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

import bririRia.impl.networkModule.jxta.JxtaNodeInfo;
import bririRia.networkModule.NodeInfo;
import bririRia.test.networkModule.AdvertisementViewer;

/**
 * Listener for a list of NodeInfos. A double left click opens the selected
 * NodeInfo
 */
public class NodeListMouseListener extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {
        // A click count above one also matches triple clicks, and each matching click opens
        // another window.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
            JList source = (JList) e.getSource();
            NodeInfo ni = (NodeInfo) source.getSelectedValue();
            if (ni != null) {
                show(ni);
            }
        }
    }

    private void show(NodeInfo selected) {
        AdvertisementViewer advv = new AdvertisementViewer("Node: " + selected.getID());
        advv.addADV(((JxtaNodeInfo) selected).getNodeADV());
        advv.setVisible(true);
    }
}
