/*
 * Presents a shared Set of NodeInfo as a Swing list model: the size and the elements are read live
 * from the set instead of from DefaultListModel storage. getElementAt walks the set's iterator
 * while holding the set's lock, so row order is the set's iteration order. It returns null for an
 * index past the end.
 */
package bririRia.gui;

import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;

import bririRia.networkModule.NodeInfo;

public class NodeInfoListModel extends DefaultListModel {

    final Set<NodeInfo> nodeInfos;

    public NodeInfoListModel(Set<NodeInfo> nodeInfos) {
        this.nodeInfos = nodeInfos;
    }

    public void update() {
        // Reports the whole range as changed, so the list rereads every row after each refill.
        super.fireContentsChanged(this, 0, nodeInfos.size());//update length
    }

    @Override
    public int getSize() {
        return nodeInfos.size();
    }

    @Override
    public Object getElementAt(int index) {
        int i = 0;
        synchronized (nodeInfos) {//synchronize with update thread
            Iterator<NodeInfo> it = nodeInfos.iterator();
            while (it.hasNext()) {
                NodeInfo nodeInfo = it.next();
                if (i == index) {
                    return nodeInfo;
                }
                i++;
            }
        }
        System.out.println("GUI:richiesto elemento in posizione:" + index + " con dimensione " + nodeInfos.size());
        return null;
    }
}
