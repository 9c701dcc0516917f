/*
 * Swing window for watching and driving one node of the network. Three polling threads refresh,
 * every 3000 ms, the shared sets of slave and master nodes and the header status: rendezvous and
 * relay flags, role, coordinator and the state machine's current state. Connection events from the
 * network module arrive through handleEvent, pass through a single-thread executor and change the
 * shared set of active connections. Each change ends in update(), which asks the Swing event
 * thread to redraw all three lists. The list models read the shared sets in place, locking each
 * set while walking it. Buttons open and close connections, send a message, publish the role,
 * start or stop rendezvous, run local or remote discovery and force a state transition.
 */
package bririRia.gui;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.peer.PeerID;

import bririRia.entity.Task;
import bririRia.impl.networkModule.jxta.JxtaNetworkModule;
import bririRia.impl.networkModule.jxta.JxtaNodeInfo;
import bririRia.impl.networkModule.jxta.JxtaUtil;
import bririRia.impl.networkModule.jxta.NodeAdvertisement;
import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.Constants;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.nodeModule.nodeFsm.NodeFSM;
import bririRia.nodeModule.nodeFsm.NodeState;
import bririRia.test.networkModule.AdvertisementViewer;
import bririRia.test.networkModule.ListViewer;
import bririRia.test.networkModule.NetworkModulePrototipe;

/**
 * The frame is both the view and an EventListener of the network module, so connection events and
 * user actions change the same set of active connections.
 */
public class GUI extends javax.swing.JFrame implements EventListener {

    /**
     * Created once with the frame and kept for its lifetime; the showRemoteDisc checkbox only
     * shows or hides this same viewer.
     */
    AdvertisementViewer v = new AdvertisementViewer("Remote Discovered ADV");
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton disconnectB;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JButton masterConnectB;
    private javax.swing.JList masterJList;
    private javax.swing.JButton sendB;
    private javax.swing.JButton slaveConnectB;
    private javax.swing.JList slaveJList;
    private javax.swing.JList activeConnectionJList;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JCheckBox isRDVCB;
    private javax.swing.JCheckBox connToRDVCB;
    private javax.swing.JCheckBox connToRelayCB;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel coordIDLabel;
    private javax.swing.JRadioButton masterRB;
    private javax.swing.JRadioButton slaveRB;
    private javax.swing.JCheckBox coordinatorCB;
    private javax.swing.JLabel peerIDLabel;
    private javax.swing.JPanel sudPanel;
    private javax.swing.JButton changeB;
    private javax.swing.JButton showLocalAdvB;
    private javax.swing.JButton startRDVB;
    private javax.swing.JButton stopRDVB;
    private javax.swing.JComboBox roleCB;
    private javax.swing.JCheckBox showRemoteDiscCB;
    private javax.swing.JButton remoteDiscB;
    private javax.swing.JButton showRDVB;
    private javax.swing.JComboBox stateCB;
    private javax.swing.JButton stateChangeB;
    private javax.swing.JLabel currentStateL;
    
    /**
     * Both node list models wrap the live sets below rather than copies, so a poller's change to a
     * set is visible to the JList as soon as update() fires.
     */
    private NodeInfoListModel slaveListModel;
    private NodeInfoListModel masterListModel;
    /**
     * Reads activeConnections directly from the enclosing frame instead of holding a set of its
     * own.
     */
    private ConnectionListModel connectionListModel;
    
    /**
     * Held as the concrete class because the buttons and pollers need its group, rendezvous and
     * discovery services, which the constructors reach only through casts.
     */
    private JxtaNetworkModule networkModule;
    /**
     * Only the constructor that takes a node module sets this; the cell renderer, the Force button
     * and the header poller read it.
     */
    private NodeModuleImpl nodeModule;
    /**
     * Its contents are replaced by SlaveListModelUpdater on every cycle, under the set's own
     * monitor, which NodeInfoListModel.getElementAt also takes while iterating.
     */
    private Set<NodeInfo> slavesNodeInfos;
    private Set<NodeInfo> mastersNodeInfos;
    /**
     * Written by the event thread in handle and by the connect buttons on the Swing thread, and
     * read by ConnectionListModel; each write and each iteration holds this set's monitor.
     * Duplicates are dropped according to ConnectionIF's equals and hashCode.
     */
    private Set<ConnectionIF> activeConnections;
    /**
     * One worker thread means connection events are applied strictly in arrival order, so a close
     * that follows a new-connection event can never be applied first.
     */
    private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();

    /**
     * Creates new form GUI
     */
    public GUI(NetworkModuleIF networkModule) {
    	// The parameter is typed as the interface, but any implementation that is not a
    	// JxtaNetworkModule makes this cast throw ClassCastException.
    	this.networkModule = (JxtaNetworkModule)networkModule;
    	this.slavesNodeInfos = new HashSet<NodeInfo>();
    	this.mastersNodeInfos = new HashSet<NodeInfo>();
    	// The sets must exist before the models, and the fields must never be reassigned, because
    	// each model keeps the reference it gets here.
    	this.slaveListModel = new NodeInfoListModel(slavesNodeInfos);
    	this.masterListModel = new NodeInfoListModel(mastersNodeInfos);
    	this.connectionListModel = new ConnectionListModel();
    	this.activeConnections = new HashSet<ConnectionIF>();
        // initComponents reads networkModule for the peer ID and group ID labels, so the field has
        // to be set before this call. This constructor registers no listener and starts no poller,
        // so the node lists stay empty.
        initComponents();
    }
    
    public GUI(NodeModuleImpl nodeModule) {
        this.nodeModule = nodeModule;
    	// The network module comes from the node module and is cast the same way as in the other
    	// constructor.
    	this.networkModule = (JxtaNetworkModule) nodeModule.getNetworkModule();
    	this.slavesNodeInfos = new HashSet<NodeInfo>();
    	this.mastersNodeInfos = new HashSet<NodeInfo>();
    	this.slaveListModel = new NodeInfoListModel(slavesNodeInfos);
    	this.masterListModel = new NodeInfoListModel(mastersNodeInfos);
    	this.connectionListModel = new ConnectionListModel();
    	this.activeConnections = new HashSet<ConnectionIF>();
    	// Registering before the components exist is allowed because events only go to the
    	// executor and then to update(), which touches models created above.
    	networkModule.addEventListener(this);
        initComponents();
        // The pollers start after initComponents because they write to the lists, labels and
        // checkboxes built there. None of them is marked daemon and each loops forever.
        new SlaveListModelUpdater().start();
        new MasterListModelUpdater().start();
        new HeaderPanelUpdater().start();
    }


    public static void main(String args[]) {
        // Launches with a test prototype through the first constructor, so no pollers run and no
        // events are received.
        NetworkModulePrototipe prototype = new NetworkModulePrototipe(null);    
        new GUI(prototype).setVisible(true);
    }
    
    /**
     * Events are handled one at a time, in arrival order, on a single background thread, so the
     * notifying thread does not wait for the set lock or the view refresh.
     */
    @Override
    public void handleEvent(final EventIF event) {
        // The call returns at once; handle runs later on the executor thread.
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handle(event);
            }
        });
    }
    
    /**
     * Only NEW_CONNECTION, CRASH_EVENT and CLOSE_EVENT are acted on; any other event type is
     * ignored without a refresh. Each of the three carries the affected connection as parameter 0.
     */
    private void handle(EventIF event) {
        ConnectionIF conn;
        if(event.getType() == EventType.NEW_CONNECTION) {
            conn = (ConnectionIF)event.getParam(0);
            // The lock is the same monitor ConnectionListModel.getElementAt takes, so an add here
            // cannot happen while the list is iterating the set.
            synchronized(activeConnections) {
                activeConnections.add(conn);
            }
            // Called after the lock is released, so the queued redraw never holds the set lock.
            update();
        } else if(event.getType() == EventType.CRASH_EVENT) {
            conn = (ConnectionIF)event.getParam(0);
            // Crash and close are treated alike. Removing a connection that is not in the set
            // changes nothing, but the refresh below still runs.
            synchronized(activeConnections) {
                activeConnections.remove(conn);
            }
            update();
        } else if(event.getType() == EventType.CLOSE_EVENT) {
            conn = (ConnectionIF)event.getParam(0);
            synchronized(activeConnections) {
                activeConnections.remove(conn);
            }
            update();
        }
    }
    
    /**
     * Refreshes all three lists at once, whichever set changed. It is called from the poller and
     * event threads, so the refresh itself is handed to the Swing event thread.
     */
    private void update() {
        // Each call queues its own refresh. Several changes in quick succession cause several
        // redraws, each seeing the sets as they are when it runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // fireContentsChanged makes each JList ask its model again for getSize and
                // getElementAt, which read the current sets.
                slaveListModel.update();
                masterListModel.update();
                connectionListModel.update();
                // validate and repaint run after all three models have fired, so the frame is laid
                // out once for the whole refresh.
                validate();
                repaint();
            }
        });
    }
    
    /**
     * EnumSet iterates in declaration order, so the combo box lists every StateName constant in
     * the order the enum declares them. stateChangeBActionPerformed casts the selection back to
     * that enum.
     */
    private ComboBoxModel getStateComboBoxModel() {
        Set set = EnumSet.allOf(NodeState.StateName.class);
        return new DefaultComboBoxModel(set.toArray());
    }
    
    /**
     * Builds three stacked panels: the header with the IDs and status flags, the center with the
     * three lists and their buttons, and the bottom row with the discovery, rendezvous, role and
     * state controls. pack() sizes the frame at the end.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        centerPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        masterJList = new javax.swing.JList();
        slaveConnectB = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        activeConnectionJList = new javax.swing.JList();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        disconnectB = new javax.swing.JButton();
        sendB = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        slaveJList = new javax.swing.JList();
        masterConnectB = new javax.swing.JButton();
        headerPanel = new javax.swing.JPanel();
        peerIDLabel = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        isRDVCB = new javax.swing.JCheckBox();
        connToRDVCB = new javax.swing.JCheckBox();
        connToRelayCB = new javax.swing.JCheckBox();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        masterRB = new javax.swing.JRadioButton();
        slaveRB = new javax.swing.JRadioButton();
        jLabel7 = new javax.swing.JLabel();
        coordIDLabel = new javax.swing.JLabel();
        coordinatorCB = new javax.swing.JCheckBox();
        sudPanel = new javax.swing.JPanel();
        showLocalAdvB = new javax.swing.JButton();
        roleCB = new javax.swing.JComboBox();
        changeB = new javax.swing.JButton();
        startRDVB = new javax.swing.JButton();
        stopRDVB = new javax.swing.JButton();
        showRemoteDiscCB = new javax.swing.JCheckBox();
        remoteDiscB = new javax.swing.JButton();
        showRDVB = new javax.swing.JButton();
        stateCB = new javax.swing.JComboBox();
        stateChangeB = new javax.swing.JButton();
        currentStateL = new javax.swing.JLabel();

        // Exit on close ends the JVM, which also stops the endless poller threads.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("GUI");

        masterJList.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // The master list shares masterListModel and draws its cells with NodeInfoCellRenderer.
        masterJList.setModel(masterListModel);
        masterJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        masterJList.setCellRenderer(new NodeInfoCellRenderer());
        jScrollPane1.setViewportView(masterJList);

        slaveConnectB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        slaveConnectB.setText("Connect");
        // Action listeners run on the Swing thread, so the connect, close and send handlers block
        // the window until the network call returns.
        slaveConnectB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                slaveConnectBActionPerformed(evt);
            }
        });

        activeConnectionJList.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // No cell renderer is set here, so each connection is drawn from its toString text by the
        // default renderer.
        activeConnectionJList.setModel(connectionListModel);
        activeConnectionJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(activeConnectionJList);

        jLabel1.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabel1.setText("Active connection list");

        jLabel2.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabel2.setText("Slave nodes");

        disconnectB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        disconnectB.setText("Close");
        disconnectB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectBActionPerformed(evt);
            }
        });

        sendB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        sendB.setText("Send");
        sendB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendBActionPerformed(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabel4.setText("Master nodes");

        slaveJList.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        slaveJList.setModel(slaveListModel);
        slaveJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        slaveJList.setCellRenderer(new NodeInfoCellRenderer());
        jScrollPane3.setViewportView(slaveJList);

        masterConnectB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        masterConnectB.setText("Connect");
        masterConnectB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                masterConnectBActionPerformed(evt);
            }
        });

        // Width 653 is the preferred width of each list. The buttons share one column whose width
        // follows the widest of them.
        javax.swing.GroupLayout centerPanelLayout = new javax.swing.GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel4)
                    .addComponent(jLabel1)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 653, Short.MAX_VALUE)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 653, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 653, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(sendB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(disconnectB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(masterConnectB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(slaveConnectB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4))
                    .addComponent(slaveConnectB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1))
                    .addComponent(masterConnectB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(disconnectB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sendB))
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 102, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(22, Short.MAX_VALUE))
        );

        // Gives the four action buttons the same height.
        centerPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {disconnectB, masterConnectB, sendB, slaveConnectB});

        peerIDLabel.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // Set once to this node's ID and never refreshed afterwards.
        peerIDLabel.setText(networkModule.getNodeInfo().getID());

        jLabel3.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabel3.setText("PeerID: ");

        isRDVCB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        isRDVCB.setText("isRDV");
        // The status checkboxes are disabled so the user cannot toggle them; only
        // HeaderPanelUpdater sets their state.
        isRDVCB.setEnabled(false);

        connToRDVCB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        connToRDVCB.setText("connToRDV");
        connToRDVCB.setEnabled(false);

        connToRelayCB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        connToRelayCB.setText("connToRelay");
        connToRelayCB.setEnabled(false);

        jLabel5.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabel5.setText("GroupID: ");

        jLabel6.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // Read once at construction, so the group must already exist when the frame is built.
        jLabel6.setText(networkModule.getBririRiaGroup().getPeerGroupID().toString());

        masterRB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        masterRB.setText("Master");
        // The role radio buttons are display-only. They stay mutually exclusive because
        // HeaderPanelUpdater always sets them to opposite values.
        masterRB.setEnabled(false);

        slaveRB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        slaveRB.setText("Slave");
        slaveRB.setEnabled(false);

        jLabel7.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabel7.setText("CoordID");

        coordIDLabel.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // Starts as this node's own ID and is replaced by the coordinator ID on the first header
        // refresh.
        coordIDLabel.setText(networkModule.getNodeInfo().getID());

        coordinatorCB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        coordinatorCB.setText("Coordinator");
        coordinatorCB.setEnabled(false);

        javax.swing.GroupLayout headerPanelLayout = new javax.swing.GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel3)
                            .addComponent(jLabel7))
                        .addGap(18, 18, 18)
                        .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(peerIDLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)
                            .addComponent(coordIDLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)
                            .addComponent(jLabel6, javax.swing.GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)))
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addComponent(isRDVCB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(connToRDVCB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(connToRelayCB))
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addComponent(masterRB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(coordinatorCB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(slaveRB)))
                .addContainerGap())
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jLabel6))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(peerIDLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(coordIDLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(isRDVCB)
                    .addComponent(connToRDVCB)
                    .addComponent(connToRelayCB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(masterRB)
                    .addComponent(coordinatorCB)
                    .addComponent(slaveRB)))
        );

        showLocalAdvB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        showLocalAdvB.setText("Show local adv");
        showLocalAdvB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showLocalAdvBActionPerformed(evt);
            }
        });

        roleCB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // changeBActionPerformed compares the chosen text with "slave" ignoring case. Any other
        // choice sets the master role.
        roleCB.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "SLAVE", "MASTER" }));

        changeB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        // "Pub" sets the role chosen in roleCB and publishes it.
        changeB.setText("Pub");
        changeB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeBActionPerformed(evt);
            }
        });

        startRDVB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        startRDVB.setText("Start RDV");
        startRDVB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startRDVBActionPerformed(evt);
            }
        });

        stopRDVB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        stopRDVB.setText("Stop RDV");
        stopRDVB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopRDVBActionPerformed(evt);
            }
        });

        showRemoteDiscCB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        showRemoteDiscCB.setText("showRemoteDisc");
        showRemoteDiscCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showRemoteDiscCBActionPerformed(evt);
            }
        });

        remoteDiscB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        remoteDiscB.setText("RemoteDisc");
        remoteDiscB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remoteDiscBActionPerformed(evt);
            }
        });

        showRDVB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        showRDVB.setText("ShowRDV");
        showRDVB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showRDVBActionPerformed(evt);
            }
        });

        stateCB.setFont(new java.awt.Font("Ubuntu", 0, 10)); // NOI18N
        // The state combo box is filled from getStateComboBoxModel.
        stateCB.setModel(getStateComboBoxModel());

        stateChangeB.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        stateChangeB.setText("Force");
        stateChangeB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stateChangeBActionPerformed(evt);
            }
        });

        // Empty until HeaderPanelUpdater posts the first state name.
        currentStateL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        javax.swing.GroupLayout sudPanelLayout = new javax.swing.GroupLayout(sudPanel);
        sudPanel.setLayout(sudPanelLayout);
        sudPanelLayout.setHorizontalGroup(
            sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sudPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(currentStateL, javax.swing.GroupLayout.PREFERRED_SIZE, 161, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(sudPanelLayout.createSequentialGroup()
                        .addComponent(stateCB, javax.swing.GroupLayout.PREFERRED_SIZE, 113, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stateChangeB)))
                .addGap(12, 12, 12)
                .addGroup(sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(sudPanelLayout.createSequentialGroup()
                        .addComponent(showLocalAdvB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(roleCB, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(changeB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(startRDVB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stopRDVB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(remoteDiscB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(showRDVB))
                    .addComponent(showRemoteDiscCB))
                .addContainerGap(33, Short.MAX_VALUE))
        );
        sudPanelLayout.setVerticalGroup(
            sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sudPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(sudPanelLayout.createSequentialGroup()
                        .addComponent(currentStateL, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(stateChangeB)
                                .addComponent(showRemoteDiscCB))
                            .addComponent(stateCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(sudPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(showLocalAdvB)
                        .addComponent(roleCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(changeB)
                        .addComponent(startRDVB)
                        .addComponent(stopRDVB)
                        .addComponent(remoteDiscB)
                        .addComponent(showRDVB))))
        );

        // Gives all bottom-row controls the same height so they line up in one row.
        sudPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {changeB, currentStateL, remoteDiscB, roleCB, showLocalAdvB, showRDVB, showRemoteDiscCB, startRDVB, stateCB, stateChangeB, stopRDVB});

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(headerPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(centerPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sudPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(headerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(centerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sudPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack() sizes the frame from the preferred sizes set in the layouts above.
        pack();
    }

    /**
     * Does nothing when no slave is selected. getConnection runs here on the Swing thread. On
     * success the connection enters the set at once, without waiting for a NEW_CONNECTION event;
     * if that event also arrives, the set keeps only one entry as long as both references are
     * equal. On IOException the set is left unchanged and the error is printed and logged.
     */
    private void slaveConnectBActionPerformed(java.awt.event.ActionEvent evt) {                                              
        Object selected = slaveJList.getSelectedValue();
        if(selected != null) {
            NodeInfo n = (NodeInfo)selected;
            try {
                ConnectionIF conn = networkModule.getConnection(n);
                synchronized(activeConnections) {
                    activeConnections.add(conn);
                }
                this.update();
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }                                             

    /**
     * Only closes the selected connection. The entry leaves the list only when a CLOSE_EVENT or
     * CRASH_EVENT for it reaches handle.
     */
    private void disconnectBActionPerformed(java.awt.event.ActionEvent evt) {                                            
        Object selected = activeConnectionJList.getSelectedValue();
        if(selected != null) {
            ConnectionIF conn = (ConnectionIF)selected;
            try {
                conn.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }                                           

    /**
     * Sends a fixed TASK_COMPLETED message, with the text "String" and status ASSIGNED as its
     * parameters, over the selected connection. A send failure is shown in a dialog as well as
     * logged.
     */
    private void sendBActionPerformed(java.awt.event.ActionEvent evt) {                                      
        Object selected = activeConnectionJList.getSelectedValue();
        if(selected != null) {
            ConnectionIF conn = (ConnectionIF)selected;
            MessageEvent taskCompletedMsg = new MessageEvent(EventType.TASK_COMPLETED, "String", Task.TaskStatus.ASSIGNED);
            try {
                conn.send(taskCompletedMsg);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "IOException during send: " + ex.getMessage());
                Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }                                     

    /**
     * Same flow as the slave connect button, driven by the master list's selection.
     */
    private void masterConnectBActionPerformed(java.awt.event.ActionEvent evt) {                                               
        Object selected = masterJList.getSelectedValue();
        if(selected != null) {
            NodeInfo n = (NodeInfo)selected;
            try {
                ConnectionIF conn = networkModule.getConnection(n);
                synchronized(activeConnections) {
                    activeConnections.add(conn);
                }
                this.update();
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }                                              

    /**
     * Reads only the local advertisement cache, so it does not wait on the network. Matches are
     * ADV entries whose "NodeAdvertisement-type" attribute equals NodeAdvertisement's type. Each
     * click opens a new viewer listing every match with its lifetime and expiration time.
     */
    private void showLocalAdvBActionPerformed(java.awt.event.ActionEvent evt) {                                              
        try {
            AdvertisementViewer advV = new AdvertisementViewer("Local ADV");
            DiscoveryService ds = networkModule.getBririRiaGroup().getDiscoveryService();
            Enumeration<Advertisement> list = ds.getLocalAdvertisements(DiscoveryService.ADV, "NodeAdvertisement-type", NodeAdvertisement.getAdvertisementType());
            while(list.hasMoreElements()) {
                Advertisement adv = list.nextElement();
                advV.addADV(adv, ds.getAdvLifeTime(adv), ds.getAdvExpirationTime(adv));
            }
            advV.setVisible(true);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }                                             

    private void changeBActionPerformed(java.awt.event.ActionEvent evt) {                                        
       // The role is written on the node's shared NodeInfo.
       String sel = roleCB.getSelectedItem().toString();
       // role 1 = slave, 0 = master
       if(sel.equalsIgnoreCase("slave"))
           networkModule.getNodeInfo().setRole(Constants.SLAVE); else networkModule.getNodeInfo().setRole(Constants.MASTER);
        // Must come after setRole so the published description carries the new role.
        networkModule.publish();
    }                                       

    private void startRDVBActionPerformed(java.awt.event.ActionEvent evt) {                                          
        // Starts and stop run synchronously on the Swing thread against the group's rendezvous
        // service.
        networkModule.getBririRiaGroup().getRendezVousService().startRendezVous();
    }                                         

    private void stopRDVBActionPerformed(java.awt.event.ActionEvent evt) {                                         
        networkModule.getBririRiaGroup().getRendezVousService().stopRendezVous();
    }                                        

    private void showRemoteDiscCBActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        // Shows or hides the viewer to match the checkbox state.
        if(showRemoteDiscCB.isSelected())
            v.setVisible(true); else v.setVisible(false);
    }                                                

    /**
     * blockingFindAdv waits for replies, so the search runs on a new thread to keep the window
     * responsive.
     */
    private void remoteDiscBActionPerformed(java.awt.event.ActionEvent evt) {                                            
        final JButton remoteDiscB_ref = remoteDiscB;
        // Disabled for the whole search so another click cannot start a second search at the same
        // time; it is enabled again at the end of the thread.
        remoteDiscB_ref.setEnabled(false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only the first rendezvous in the local view is asked. When the view is empty,
                // peerID stays null and is passed to blockingFindAdv as it is.
                List<PeerID> rendezvous = networkModule.getBririRiaGroup().getRendezVousService().getLocalRendezVousView();
                String peerID = null;
                if(!rendezvous.isEmpty()) {
                    peerID = rendezvous.get(0).toString();
                }
                DiscoveryService ds = networkModule.getBririRiaGroup().getDiscoveryService();
                // Uses the same attribute and value as the local search, with 10000 as the wait
                // argument. Every advertisement in the returned set is shown with its lifetime and
                // expiration.
                Set<Advertisement> ris = JxtaUtil.blockingFindAdv(ds, peerID, DiscoveryService.ADV, "NodeAdvertisement-type",NodeAdvertisement.getAdvertisementType(), 10000);
                AdvertisementViewer av = new AdvertisementViewer("Remote Discovery response");
                for(Advertisement adv : ris) {
                    av.addADV(adv, ds.getAdvLifeTime(adv),ds.getAdvExpirationTime(adv));
                }
                av.setVisible(true);
                remoteDiscB_ref.setEnabled(true);
            }
        };
        new Thread(runnable).start();
       
    }                                           

    private void showRDVBActionPerformed(java.awt.event.ActionEvent evt) {                                         
        // Shows the peer IDs currently in the local rendezvous view, in list order, in a new
        // viewer.
        List<PeerID> rdvs = networkModule.getBririRiaGroup().getRendezVousService().getLocalRendezVousView();
        ListViewer lv = new ListViewer(rdvs.toArray());
        lv.setVisible(true);
    }                                        

    private void stateChangeBActionPerformed(java.awt.event.ActionEvent evt) {                                             
        // The selection is always a StateName because the combo box model holds only those
        // constants.
        NodeState.StateName name = (NodeState.StateName) stateCB.getSelectedItem();     
        nodeModule.forceTransition(name);
   }                                            

    
    /**
     * Turns a live set into a list by overriding getSize and getElementAt, so the JList reads the
     * set directly instead of the model's own storage.
     */
    private class NodeInfoListModel extends DefaultListModel {
        Set<NodeInfo> nodeInfos;
        
        public NodeInfoListModel(Set<NodeInfo> nodeInfos) {
            this.nodeInfos = nodeInfos;
        }
        
        public void update() {
            // Reports the whole range as changed, so the JList re-reads every row.
            super.fireContentsChanged(this, 0, nodeInfos.size());
        }
        
        @Override
        public int getSize() {
            return nodeInfos.size();
        }

        @Override
        public Object getElementAt(int index) {
            // Walks the set's iterator up to the requested position, so each row costs a walk and
            // n rows cost about n squared steps. Example: with three nodes, index 2 returns the
            // third node the iterator yields. Order follows HashSet iteration, so the same node
            // may move to another row after a poller refills the set.
            int i = 0;
            synchronized (nodeInfos) {
                Iterator<NodeInfo> it = nodeInfos.iterator();
                while(it.hasNext()) {
                    NodeInfo nodeInfo = it.next();
                    if(i == index)
                        return nodeInfo;
                    i++;
                }
            }
            // Reached when the index is at or beyond the set's size, for example when a poller
            // shrank the set after the JList read getSize. The method then returns null, which the
            // renderer handles.
            System.out.println("GUI:richiesto elemento in posizione:"+index+" con dimensione "+nodeInfos.size());
            return null;
        }
    }
    
    
    
    /**
     * Draws each node as "ID (role) version". It compares every row with this node's own info from
     * nodeModule, which only the node-module constructor sets. One renderer instance is reused for
     * every row.
     */
    private class NodeInfoCellRenderer extends JLabel implements ListCellRenderer {
        

        public NodeInfoCellRenderer() {
            super();
            // The gray background only shows while the label is opaque, that is, on the selected
            // row.
            setBackground(Color.LIGHT_GRAY);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            NodeInfo current = nodeModule.getNodeInfo();
            NodeInfo nodeInfo = (NodeInfo)value;
            // A null value comes from getElementAt running past the set. The row is drawn with
            // whatever text the reused label last held.
            if(nodeInfo == null) {
                System.out.println("Null nodeinfo in cell renderer= "+value+" "+index+" slaveNodeInfo.size "+slavesNodeInfos.size()+" masterNodeInfos.size "+mastersNodeInfos.size());
                return this;
            }
            String nodeID = nodeInfo.getID();
            // Rows for this node are colored: blue when the listed role differs from the current
            // role, red when it matches. Example: a node now acting as slave is red in the slave
            // list and blue if it still appears in the master list. Other nodes are black.
            if(nodeID.equals(current.getID())) {
                Color highlighted = Color.BLUE;
                if(nodeInfo.getRole() == current.getRole())
                    highlighted = Color.RED;     
                setForeground(highlighted);
            } else 
                setForeground(Color.BLACK);
            // Every value must be a JxtaNodeInfo, since the version is read through that cast.
            setText(nodeID + " (" + nodeInfo.getRole() + ")" + " " + ((JxtaNodeInfo)nodeInfo).getVersion());
            // Selection is shown only by switching opacity, which reveals the gray background.
            if(isSelected)
                setOpaque(true);
            else
                setOpaque(false);
            return this;
        }
    }

    
    
    /**
     * Same adapter idea as NodeInfoListModel, applied to the frame's activeConnections set.
     */
    private class ConnectionListModel extends DefaultListModel {
        
        public ConnectionListModel() {
            super();
        }
        
        public void update() {
            super.fireContentsChanged(this, 0, activeConnections.size());
        }
        
        @Override
        public int getSize() {
            return activeConnections.size();
        }

        @Override
        public Object getElementAt(int index) {
            // Same positional walk as NodeInfoListModel. It returns null when the set shrank after
            // getSize was read.
            int i = 0;
            synchronized (activeConnections) {
                Iterator<ConnectionIF> it = activeConnections.iterator();
                while(it.hasNext()) {
                    ConnectionIF conn = it.next();
                    if(i == index)
                        return conn;
                    i++;
                }
            }
            return null;
        }
    }
    
    
    
    /**
     * Draws a connection as the ID of its remote node, and leaves the label unchanged for a null
     * value.
     */
    private class ActiveConnectionCellRenderer extends JLabel implements ListCellRenderer {

        public ActiveConnectionCellRenderer() {
            super();
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ConnectionIF conn = (ConnectionIF)value;
            if(conn == null) {
                return this;
            }
            setText(conn.getRemoteNodeInfo().getID());
            return this;
        }
    }
    
    /**
     * Fetches the slave set outside the lock, so a slow network call never holds up the list.
     * Clearing and refilling then happen inside one synchronized block, so getElementAt never sees
     * a half-filled set.
     */
    private class SlaveListModelUpdater extends Thread {

        public SlaveListModelUpdater() {
            super();
        }
        
        @Override
        public void run() {
            long sleepTime = 3000;
            while(true) {
                try {
                    Set<NodeInfo> slaves = networkModule.getAllSlaves();
                    synchronized (slavesNodeInfos) {
                        slavesNodeInfos.clear();
                        slavesNodeInfos.addAll(slaves);
                    }
                    update();
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    /**
     * Same cycle as SlaveListModelUpdater, filling mastersNodeInfos from getAllMasters every 3000
     * ms.
     */
    private class MasterListModelUpdater extends Thread {

        public MasterListModelUpdater() {
            super();
        }
        
        @Override
        public void run() {
            long sleepTime = 3000;
            while(true) {
                try {
                    Set<NodeInfo> masters = networkModule.getAllMasters();
                    synchronized(mastersNodeInfos) {
                        mastersNodeInfos.clear();
                        mastersNodeInfos.addAll(masters);            
                    }
                    update();
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    /**
     * Every 3000 ms it gathers all header values off the Swing thread, then posts one task that
     * applies them together, so the checkboxes and labels change as a group.
     */
    private class HeaderPanelUpdater extends Thread {

        long sleepTime = 3000;
        
        public HeaderPanelUpdater() {
            super();
        }
        
        @Override
        public void run() {
            while(true) {
                try {
                    final boolean isRDV = networkModule.getBririRiaGroup().isRendezvous();
                    final boolean connToRDV = networkModule.getBririRiaGroup().getRendezVousService().isConnectedToRendezVous();
                    final boolean connToRelay = networkModule.getBririRiaGroup().getEndpointService().isConnectedToRelayPeer();
                    // Any role other than MASTER counts as slave, since slaveRB is set to the
                    // opposite of this flag.
                    final boolean isMaster = (networkModule.getNodeInfo().getRole() == Constants.MASTER);
                    final boolean isCoordinator = networkModule.getNodeModule().isCoordinator();
                    final String coordID = networkModule.getNodeModule().getCoordinatorID();
                    NodeFSM nodeFSM = nodeModule.getNodeFSM();
                    // The state label shows the simple class name of the state machine's current
                    // state object.
                    Class currentState = nodeFSM.getCurrentState().getClass();
                    final String stateName = currentState.getSimpleName();
                    // The values are copied into final locals so the posted task applies the
                    // snapshot taken in this cycle even if the node changes before it runs.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            isRDVCB.setSelected(isRDV);
                            connToRDVCB.setSelected(connToRDV);
                            connToRelayCB.setSelected(connToRelay);
                            masterRB.setSelected(isMaster);
                            slaveRB.setSelected(!isMaster);
                            coordinatorCB.setSelected(isCoordinator);
                            coordIDLabel.setText(coordID);
                            currentStateL.setText(stateName);
                        }
                    });
                    // Sleeps after posting, so the first refresh happens as soon as the thread
                    // starts.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
