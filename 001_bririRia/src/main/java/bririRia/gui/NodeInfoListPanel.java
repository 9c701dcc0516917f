/*
 * Shows a live list of nodes with a count label, refilled every UPDATE_INTERVAL milliseconds by a
 * Callable the caller supplies. The constructor creates the shared set, the model that reads from
 * it and the widgets, and then starts a background thread. On each round that thread calls the
 * updater, replaces the contents of the set while holding its lock, and then refreshes the model,
 * the label and the layout. The cell renderer highlights the node the network module reports as
 * its own, and getSelectedNode returns the single selected entry.
 */
package bririRia.gui;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;

/**
 * A panel showing NodeInfos. It uses an updater callable to update the list of
 * nodes periodically.
 */
public class NodeInfoListPanel extends javax.swing.JPanel {

    /**
     * The pause in milliseconds after each poll, whether that poll succeeded or failed.
     */
    public static final int UPDATE_INTERVAL = 3000;
    private NodeInfoListModel nodeListModel;
    private NetworkModuleIF networkModule;

    private Callable<Set<NodeInfo>> updater;
    /**
     * The same instance is handed to the model, so each refill shows up on the model's next read.
     */
    private final Set<NodeInfo> nodeInfos;//guarded by its own lock while being refilled
    private String labelText;

    /**
     * Creates new form NodeInfoListPanel
     */
    public NodeInfoListPanel(NetworkModuleIF netModule, Callable<Set<NodeInfo>> updater, String labelText) {
        this.updater = updater;
        this.labelText = labelText;
        this.networkModule = netModule;
        nodeInfos = new HashSet<NodeInfo>();
        nodeListModel = new NodeInfoListModel(nodeInfos);
        initComponents();
        // The thread starts last, so the model, the list and the label exist before its first
        // update.
        new UpdaterThread().start();
    }

    /**
     * Returns null when no row is selected. Single selection mode means there is at most one node
     * to return.
     */
    public NodeInfo getSelectedNode() {
        return (NodeInfo) nodeJList.getSelectedValue();
    }

    private void update() {
        nodeListModel.update();
        // The label shows the caller's text followed by the count; for example, labelText "Peers"
        // with four nodes gives "Peers 4".
        infoLabel.setText(labelText + " " + nodeInfos.size());
        validate();
        repaint();
    }

    /**
     * Polls the updater every UPDATE_INTERVAL ms. An exception is logged and the loop goes on
     * after the same pause.
     */
    private class UpdaterThread extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    // If the updater throws, the set keeps the previous round's nodes and the next
                    // try comes after the usual pause.
                    Set<NodeInfo> nodes = updater.call();
                    // Clearing and refilling happen under the same lock that getElementAt takes,
                    // so the list never iterates a half-filled set.
                    synchronized (nodeInfos) {
                        nodeInfos.clear();
                        nodeInfos.addAll(nodes);
                    }
                    update();
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(GUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }
                try {
                    Thread.sleep(UPDATE_INTERVAL);
                } catch (InterruptedException ex) {
                    java.util.logging.Logger.getLogger(GUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane3 = new javax.swing.JScrollPane();
        nodeJList = new javax.swing.JList<>();
        infoLabel = new javax.swing.JLabel();

        nodeJList.setFont(new java.awt.Font("Ubuntu", 0, 12));
        nodeJList.setModel(nodeListModel);
        nodeJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The renderer receives the network module's own NodeInfo once, at construction, and
        // compares every row against it.
        nodeJList.setCellRenderer(new NodeInfoCellRenderer(networkModule.getNodeInfo()));

        jScrollPane3.setViewportView(nodeJList);

        infoLabel.setFont(new java.awt.Font("Ubuntu", 0, 12));
        // Placeholder text until the updater thread's first successful update replaces it.
        infoLabel.setText("Nodes");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane stretches horizontally from a default width of 632, and the label sits
        // above it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(infoLabel)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 632, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The list area has a fixed preferred height of 78 pixels; extra vertical space goes to
        // the bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    private javax.swing.JLabel infoLabel;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JList nodeJList;
}
