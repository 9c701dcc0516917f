/*
 * Shows this node's view of the network in Swing and offers buttons for network diagnostics and
 * role or state changes. Node-module events reach handleEvent, and each one is handled on its own
 * new thread, which edits the active-connection set and calls update. update rebuilds the slave,
 * master and connection sets from the network module on the calling thread, then queues the header
 * refresh and list-model notifications on the event dispatch thread. The three list models hold no
 * data of their own and read those shared sets directly, locking on each set while iterating.
 * Button handlers call the network or node module and call update again after they change
 * connections.
 */
package bririRia.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.peer.PeerID;
import net.ixnerix.protocol.PeerAdvertisement;

import bririRia.entity.Task;
import bririRia.impl.networkModule.jxta.JxtaNetworkModule;
import bririRia.impl.networkModule.jxta.JxtaNodeInfo;
import bririRia.impl.networkModule.jxta.JxtaUtil;
import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.ConnectionIF;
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

/**
 * Acts as an EventListener for connection events and as an Updatable that other code can ask to
 * refresh.
 */
public class NetPanel extends JPanel implements EventListener, Updatable {

	/**
	 * Each node list model wraps the live set passed to it below, so rebuilding the set in
	 * updateLists is all it takes to change what the list shows.
	 */
	private NodeInfoListModel slaveListModel;
	private NodeInfoListModel masterListModel;
	/**
	 * Reads activeConnections of the enclosing panel, so it needs no constructor argument.
	 */
	private ConnectionListModel connectionListModel;

	/**
	 * Obtained by casting the node module's network module, so construction throws
	 * ClassCastException unless that module is a JxtaNetworkModule.
	 */
	private JxtaNetworkModule networkModule;
	private NodeModuleImpl nodeModule;

	/**
	 * These sets are shared by event threads, button handlers on the event dispatch thread, and
	 * the list models while painting. Each add, remove, clear and iteration of them in this class
	 * holds the set's own monitor.
	 */
	private Set<NodeInfo> slavesNodeInfos;
	private Set<NodeInfo> mastersNodeInfos;
	private Set<ConnectionIF> activeConnections;

	/**
	 * Its title is rewritten on every header refresh to show the role prefix and this node's
	 * rendered ID.
	 */
	GUIFrame guiFrame;
	/**
	 * Formats node IDs for the window title, the coordinator label and both kinds of list cells.
	 */
	NodeIDRenderer nodeIDRenderer;

	/**
	 * Creates the network panel
	 */
	public NetPanel(NodeModuleImpl nodeModule, GUIFrame guiFrame) {
		// The modules must be assigned before initComponents, which reads networkModule to fill
		// the peer ID and group ID labels.
		this.nodeModule = nodeModule;
		this.guiFrame = guiFrame;
		this.networkModule = (JxtaNetworkModule) nodeModule.getNetworkModule();

		this.slavesNodeInfos = new HashSet<>();
		this.mastersNodeInfos = new HashSet<>();

		// The models must exist before initComponents, which installs them on the JLists.
		this.slaveListModel = new NodeInfoListModel(slavesNodeInfos);
		this.masterListModel = new NodeInfoListModel(mastersNodeInfos);
		this.connectionListModel = new ConnectionListModel();

		this.activeConnections = new HashSet<>();

		this.nodeIDRenderer = IDRendererFactory.getNodeIDRenderer();
		initComponents();

		// A single listener instance is shared by the slave and master lists, and it can only be
		// attached once initComponents has created them.
		NodeListMouseListener nlsl = new NodeListMouseListener();
		this.slaveJList.addMouseListener(nlsl);
		this.masterJList.addMouseListener(nlsl);

	}

	/**
	 * Returns at once and hands the event to a fresh thread, so the caller does not wait for set
	 * locks or for update, which queries the network module.
	 */
	@Override
	public void handleEvent(EventIF event) {
		new Thread() {
			public void run() {
				handle(event);
			}
		}.start();
	}

	/**
	 * Reacts only to NEW_CONNECTION, CRASH_EVENT and CLOSE_EVENT, and expects parameter 0 to be
	 * the ConnectionIF. Any other event type is ignored. Whatever is added or removed here lasts
	 * only until update calls updateLists, which replaces activeConnections with the network
	 * module's own list.
	 */
	private void handle(EventIF event) {
		if (event.getType() == EventType.NEW_CONNECTION) {
			ConnectionIF conn = (ConnectionIF) event.getParam(0);
			synchronized (activeConnections) {
				activeConnections.add(conn);
			}
			update();
		} else if (event.getType() == EventType.CRASH_EVENT) {
			ConnectionIF conn = (ConnectionIF) event.getParam(0);
			synchronized (activeConnections) {
				activeConnections.remove(conn);
			}
			update();
		} else if (event.getType() == EventType.CLOSE_EVENT) {
			ConnectionIF conn = (ConnectionIF) event.getParam(0);
			synchronized (activeConnections) {
				activeConnections.remove(conn);
			}
			update();
		}
	}

	/**
	 * Always returns false, so the panel keeps asking for further updates.
	 */
	@Override
	public boolean noMoreUpdate() {
		return false;
	}

	/**
	 * The set rebuild runs on whichever thread calls update: an event thread, or the event
	 * dispatch thread when a button calls it. The Swing changes are always queued with
	 * invokeLater, and they run after the sets are rebuilt, so the models fire change events on
	 * fresh data.
	 */
	@Override
	public void update() {
		updateLists();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateHeaderPanel();
				slaveListModel.update();
				masterListModel.update();
				connectionListModel.update();
				validate();
				repaint();
			}
		});

	}

	/**
	 * Splits the cached nodes by role in two passes. The first pass moves slaves out of the
	 * returned set through the iterator. The second pass takes everything left as masters. For
	 * example, a cache of A as SLAVE, B as MASTER and C as SLAVE gives slaves A and C, leaves B in
	 * nodes, and gives masters B.
	 */
	private void updateLists() {

		Set<NodeInfo> nodes = networkModule.getAllAvailableNodesFromLocalCache();
		// slaves are moved out of the set, only masters should remain
		synchronized (slavesNodeInfos) {
			// The set is cleared, not replaced, because the slave list model holds a reference to
			// this same object.
			slavesNodeInfos.clear();
			Iterator<NodeInfo> it = nodes.iterator();
			while (it.hasNext()) {
				NodeInfo nodeInfo = it.next();
				if (nodeInfo.getRole() == Constants.SLAVE) {
					slavesNodeInfos.add(nodeInfo);
					it.remove();
				}
			}
		}

		// Any node that is neither SLAVE nor MASTER reaches the else branch, which prints the node
		// and ends the whole process with status 1.
		synchronized (mastersNodeInfos) {
			mastersNodeInfos.clear();
			for (NodeInfo nodeInfo : nodes) {
				if (nodeInfo.getRole() == Constants.MASTER) {
					mastersNodeInfos.add(nodeInfo);
				} else {
					System.out.println("Come fa a non essere MASTER?? " + nodeInfo);
					System.exit(1);
				}
			}
		}

		synchronized (activeConnections) {
			// Event-driven and button-driven changes are overwritten here by the network module's
			// current list of active connections.
			activeConnections.clear();
			activeConnections.addAll(networkModule.getActiveConnection());
		}

	}

	/**
	 * Runs on the event dispatch thread from update. It copies rendezvous, relay, role,
	 * coordinator and FSM state into the header widgets and the frame title. peerIDLabel and
	 * isRelayCB are not changed here.
	 */
	private void updateHeaderPanel() {
		String title = "";
		boolean isRDV = networkModule.getBririRiaGroup().isRendezvous();
		if (isRDV) {
			isRDVCB.setSelected(true);
		} else {
			isRDVCB.setSelected(false);
		}
		// Reads the rendezvous connection state of the BririRia group; the relay check on the next
		// lines reads that group's endpoint service.
		boolean connToRDV = networkModule.getBririRiaGroup().getRendezVousService().isConnectedToRendezVous();
		connToRDVCB.setSelected(connToRDV);
		boolean connToRelay = networkModule.getBririRiaGroup().getEndpointService().isConnectedToRelayPeer();
		connToRelayCB.setSelected(connToRelay);

		// Any role other than MASTER is shown as slave: the title gets the S prefix and the slave
		// radio button is selected.
		boolean isMaster = networkModule.getNodeInfo().getRole() == Constants.MASTER;
		if (isMaster) {
			// Produces a title such as "M " followed by the rendered node ID. The empty title
			// string adds nothing in front.
			guiFrame.setTitle(title + "M " + nodeIDRenderer.render(nodeModule.getNodeID()));
		} else {
			guiFrame.setTitle(title + "S " + nodeIDRenderer.render(nodeModule.getNodeID()));
		}
		masterRB.setSelected(isMaster);
		slaveRB.setSelected(!isMaster);

		boolean isCoordinator = nodeModule.isCoordinator();
		coordinatorCB.setSelected(isCoordinator);
		String coordinatorID = nodeModule.getCoordinatorID();
		// A null coordinator ID clears the label rather than keeping the previous coordinator.
		if (coordinatorID != null) {
			coordIDLabel.setText(nodeIDRenderer.render(coordinatorID));
		} else {
			coordIDLabel.setText("");
		}
		NodeFSM nodeFSM = nodeModule.getNodeFSM();
		// The state name shown is the simple class name of the FSM's current state object, not a
		// StateName constant.
		Class currentState = nodeFSM.getCurrentState().getClass();

		currentStateL.setText(currentState.getSimpleName());
	}

	/**
	 * EnumSet iterates in declaration order, so the combo lists every StateName constant in that
	 * order. The items are the enum constants themselves, which stateChangeBActionPerformed relies
	 * on when it casts the selection back.
	 */
	private ComboBoxModel getStateComboBoxModel() {
		Set set = EnumSet.allOf(NodeState.StateName.class);
		return new DefaultComboBoxModel(set.toArray());
	}

	/**
	 * Overrides getSize and getElementAt to read a backing set instead of DefaultListModel's own
	 * storage. Row order is the set's iteration order.
	 */
	private class NodeInfoListModel extends DefaultListModel {

		Set<NodeInfo> nodeInfos;

		public NodeInfoListModel(Set<NodeInfo> nodeInfos) {
			this.nodeInfos = nodeInfos;
		}

		/**
		 * Fires a change over rows 0 to the current size, so the JList requeries every row,
		 * including a row that had just disappeared.
		 */
		public void update() {
			super.fireContentsChanged(this, 0, nodeInfos.size());
		}

		@Override
		public int getSize() {
			return nodeInfos.size();
		}

		/**
		 * Finds the row by walking the iterator, so a lookup costs time linear in the index; index
		 * 2 returns the third element visited. If the set shrank after getSize was read, no
		 * element matches, and the method prints the request and returns null, which the cell
		 * renderer accepts.
		 */
		@Override
		public Object getElementAt(int index) {

			int i = 0;
			synchronized (nodeInfos) {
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

	/**
	 * One JLabel is reused for every cell in a list, so each call must reset the foreground, text
	 * and opacity it sets.
	 */
	private class NodeInfoCellRenderer extends JLabel implements ListCellRenderer {

		public NodeInfoCellRenderer() {

			// The light gray background only shows when the label is opaque, which is only for
			// selected rows.
			setBackground(Color.LIGHT_GRAY);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			NodeInfo current = nodeModule.getNodeInfo();
			NodeInfo nodeInfo = (NodeInfo) value;
			if (nodeInfo == null) {
				// For a null row it returns the label unchanged, so that row shows whatever the
				// label last drew.
				System.out.println("Null nodeinfo in cell renderer= " + value + " " + index + " slaveNodeInfo.size " + slavesNodeInfos.size() + " masterNodeInfos.size " + mastersNodeInfos.size());
				return this;
			}
			String nodeID = nodeInfo.getID();
			// This node's own entry is drawn red if its listed role matches the current role and
			// blue if not; every other node is drawn black. For example, a MASTER node seeing its
			// own ID in the master list gets red, and the same ID left in the slave list gets
			// blue.
			if (nodeID.equals(current.getID())) {

				Color highlighted = (nodeInfo.getRole() == current.getRole()) ? Color.RED : Color.BLUE;
				setForeground(highlighted);
			} else {
				setForeground(Color.BLACK);
			}
			// Cell text is the rendered ID, the load in parentheses and the version. The cast
			// means every listed NodeInfo must be a JxtaNodeInfo.
			setText(nodeIDRenderer.render(nodeID) + " (" + nodeInfo.getLoad() + ") "+((JxtaNodeInfo)nodeInfo).getVersion());
			if (isSelected) {
				setOpaque(true);
			} else {
				setOpaque(false);
			}
			return this;
		}
	}

	/**
	 * Same pattern as NodeInfoListModel, but it reads the panel's activeConnections directly.
	 */
	private class ConnectionListModel extends DefaultListModel {

		public ConnectionListModel() {

		}

		public void update() {
			super.fireContentsChanged(this, 0, activeConnections.size());
		}

		@Override
		public int getSize() {
			return activeConnections.size();
		}

		/**
		 * Walks the iterator under the set's lock and returns null when the index is past the end,
		 * which the connection renderer accepts.
		 */
		@Override
		public Object getElementAt(int index) {

			int i = 0;
			synchronized (activeConnections) {
				Iterator<ConnectionIF> it = activeConnections.iterator();
				while (it.hasNext()) {
					ConnectionIF conn = it.next();

					if (i == index) {
						return conn;
					}
					i++;
				}
				return null;
			}
		}
	}

	/**
	 * Shows each connection as the rendered ID of its remote node, and draws nothing new for a
	 * null row.
	 */
	private class ActiveConnectionCellRenderer extends JLabel implements ListCellRenderer {

		public ActiveConnectionCellRenderer() {

			setBackground(Color.LIGHT_GRAY);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ConnectionIF conn = (ConnectionIF) value;
			if (conn == null) {
				return this;
			}
			setText(nodeIDRenderer.render(conn.getRemoteNodeInfo().getID()));
			if (isSelected) {
				setOpaque(true);
			} else {
				setOpaque(false);
			}
			return this;
		}
	}

	/**
	 * Builds the header panel, the central list panel and the bottom button panel, then stacks
	 * them vertically on this panel. It relies on networkModule and the three list models already
	 * being set.
	 */
	private void initComponents() {
		centerPanel = new JPanel();
		jScrollPane1 = new JScrollPane();
		masterJList = new JList<>();
		slaveConnectB = new JButton();
		jScrollPane2 = new JScrollPane();
		activeConnectionJList = new JList<>();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		disconnectB = new JButton();
		sendB = new JButton();
		jLabel4 = new JLabel();
		jScrollPane3 = new JScrollPane();
		slaveJList = new JList<>();
		masterConnectB = new JButton();
		headerPanel = new JPanel();
		peerIDLabel = new JLabel();
		jLabel3 = new JLabel();
		isRDVCB = new JCheckBox();
		connToRDVCB = new JCheckBox();
		connToRelayCB = new JCheckBox();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		masterRB = new JRadioButton();
		slaveRB = new JRadioButton();
		jLabel7 = new JLabel();
		coordIDLabel = new JLabel();
		coordinatorCB = new JCheckBox();
		isRelayCB = new JCheckBox();
		sudPanel = new JPanel();
		showLocalAdvB = new JButton();
		roleCB = new JComboBox<>();
		changeB = new JButton();
		startRDVB = new JButton();
		stopRDVB = new JButton();
		remoteDiscB = new JButton();
		showRDVB = new JButton();
		stateCB = new JComboBox<>();
		stateChangeB = new JButton();
		currentStateL = new JLabel();
		showEdgeB = new JButton();
		discPeersB = new JButton();
		locPeersB = new JButton();
		showRelayB = new JButton();

		masterJList.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		// Single selection makes the connect button act on exactly one chosen node.
		masterJList.setModel(this.masterListModel);
		masterJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		masterJList.setCellRenderer(new NodeInfoCellRenderer());

		jScrollPane1.setViewportView(this.masterJList);

		slaveConnectB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		slaveConnectB.setText("Connect");
		// Each button only forwards to a private handler further down, which reads the current
		// list selection when clicked.
		slaveConnectB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slaveConnectBActionPerformed(evt);
			}
		});

		activeConnectionJList.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		activeConnectionJList.setModel(this.connectionListModel);
		activeConnectionJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		activeConnectionJList.setCellRenderer(new ActiveConnectionCellRenderer());
		jScrollPane2.setViewportView(activeConnectionJList);

		jLabel1.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		jLabel1.setText("Active connections");

		jLabel2.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		jLabel2.setText("Slave nodes");

		disconnectB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		disconnectB.setText("Close");
		disconnectB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				disconnectBActionPerformed(evt);
			}
		});

		sendB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		sendB.setText("Send");
		sendB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sendBActionPerformed(evt);
			}
		});

		jLabel4.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		jLabel4.setText("Master nodes");

		// The slave list gets its own renderer instance rather than sharing the master list's.
		slaveJList.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		slaveJList.setModel(this.slaveListModel);
		slaveJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		slaveJList.setCellRenderer(new NodeInfoCellRenderer());
		jScrollPane3.setViewportView(slaveJList);

		masterConnectB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		masterConnectB.setText("Connect");
		masterConnectB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				masterConnectBActionPerformed(evt);
			}
		});


		// Puts the three lists in one stretchable column and the buttons in a narrower second
		// column. Vertically, each button is aligned with the list it acts on: slave Connect with
		// slaves, master Connect with masters, Close and Send with connections.
		GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
		centerPanel.setLayout(centerPanelLayout);
		centerPanelLayout.setHorizontalGroup(
				centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(centerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabel2)
								.addComponent(jLabel4)
								.addComponent(jLabel1)
								.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE)
								.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(sendB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(disconnectB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(masterConnectB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(slaveConnectB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
				);
		centerPanelLayout.setVerticalGroup(
				centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(centerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(centerPanelLayout.createSequentialGroup()
										.addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel4))
								.addComponent(slaveConnectB))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(centerPanelLayout.createSequentialGroup()
										.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel1))
								.addComponent(masterConnectB))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(centerPanelLayout.createSequentialGroup()
										.addComponent(disconnectB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(sendB))
								.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(22, Short.MAX_VALUE))
				);

		//Header panel
		peerIDLabel.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		// Filled once here and never refreshed, unlike the other header values.
		peerIDLabel.setText(networkModule.getNodeInfo().getID());

		jLabel3.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		jLabel3.setText("PeerID: ");

		// The status check boxes and radio buttons are disabled because they are outputs only;
		// updateHeaderPanel sets their state.
		isRDVCB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		isRDVCB.setText("RDV");
		isRDVCB.setEnabled(false);

		connToRDVCB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		connToRDVCB.setText("connToRDV");
		connToRDVCB.setEnabled(false);

		connToRelayCB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		connToRelayCB.setText("connToRelay");
		connToRelayCB.setEnabled(false);

		jLabel5.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		jLabel5.setText("GroupID: ");

		jLabel6.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		// The group ID is also written once, at build time.
		jLabel6.setText(networkModule.getBririRiaGroup().getPeerGroupID().toString());

		masterRB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		masterRB.setText("Master");
		masterRB.setEnabled(false);


		slaveRB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		slaveRB.setText("Slave");
		slaveRB.setEnabled(false);

		jLabel7.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		jLabel7.setText("CoordID:");

		coordIDLabel.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		coordIDLabel.setText("");

		coordinatorCB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		coordinatorCB.setText("Coordinator");
		coordinatorCB.setEnabled(false);

		isRelayCB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		isRelayCB.setText("Relay");
		isRelayCB.setEnabled(false);


		// Arranges a label column beside a value column for group, peer and coordinator IDs, then
		// one row of rendezvous and relay check boxes and one row for role and coordinator.
		GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		headerPanelLayout.setHorizontalGroup(
				headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(headerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(headerPanelLayout.createSequentialGroup()
										.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabel5)
												.addComponent(jLabel3)
												.addComponent(jLabel7))
										.addGap(18, 18, 18)
										.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(peerIDLabel, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)
												.addComponent(coordIDLabel, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)
												.addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)))
								.addGroup(headerPanelLayout.createSequentialGroup()
										.addComponent(isRDVCB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(connToRDVCB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(isRelayCB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(connToRelayCB))
								.addGroup(headerPanelLayout.createSequentialGroup()
										.addComponent(masterRB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(coordinatorCB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(slaveRB)))
						.addContainerGap())
				);
		headerPanelLayout.setVerticalGroup(
				headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(headerPanelLayout.createSequentialGroup()
						.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel5)
								.addComponent(jLabel6))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel3)
								.addComponent(peerIDLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel7)
								.addComponent(coordIDLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(isRDVCB)
								.addComponent(connToRDVCB)
								.addComponent(isRelayCB)
								.addComponent(connToRelayCB))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(masterRB)
								.addComponent(coordinatorCB)
								.addComponent(slaveRB))
				));

		showLocalAdvB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		showLocalAdvB.setText("Show local ADV");
		showLocalAdvB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showLocalAdvBActionPerformed(evt);
			}
		});

		roleCB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		// changeBActionPerformed compares the chosen text with "slave" ignoring case, so these
		// strings must stay in step with that check.
		roleCB.setModel(new DefaultComboBoxModel<>(new String[] {"SLAVE", "MASTER"}));

		changeB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		changeB.setText("Pub");
		changeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeBActionPerformed(evt);
			}
		});

		startRDVB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		startRDVB.setText("Start RDV");
		startRDVB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				startRDVBActionPerformed(evt);
			}
		});

		stopRDVB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		stopRDVB.setText("Stop RDV");
		stopRDVB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stopRDVBActionPerformed(evt);
			}
		});

		remoteDiscB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		remoteDiscB.setText("Refresh nodes");
		remoteDiscB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				remoteDiscBActionPerformed(evt);
			}
		});

		showRDVB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		showRDVB.setText("Show RDV");
		showRDVB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showRDVBActionPerformed(evt);
			}
		});
		stateCB.setFont(new Font("Ubuntu", 0, 10)); // NOI18N
		// Filled with StateName constants; the Force button casts the selection back to that type.
		stateCB.setModel(getStateComboBoxModel());

		stateChangeB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		stateChangeB.setText("Force");
		stateChangeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stateChangeBActionPerformed(evt);
			}
		});

		// Left empty here; updateHeaderPanel sets its text to the current FSM state class name.
		currentStateL.setHorizontalAlignment(SwingConstants.CENTER);

		showEdgeB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		showEdgeB.setText("Show EDG");
		showEdgeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showEdgeBActionPerformed(evt);
			}
		});

		discPeersB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		discPeersB.setText("Disc peers");
		discPeersB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				discPeersBActionPerformed(evt);
			}
		});

		locPeersB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		locPeersB.setText("Loc peers");
		locPeersB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				locPeersBActionPerformed(evt);
			}
		});

		showRelayB.setFont(new Font("Ubuntu", 0, 12)); // NOI18N
		showRelayB.setText("Show REL");
		showRelayB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showRelayBActionPerformed(evt);
			}
		});


		// Places the state label and the force controls on the left, and two rows of network
		// buttons on the right.
		GroupLayout sudPanelLayout = new GroupLayout(sudPanel);
		sudPanel.setLayout(sudPanelLayout);
		sudPanelLayout.setHorizontalGroup(
				sudPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(sudPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(currentStateL, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE)
								.addGroup(sudPanelLayout.createSequentialGroup()
										.addComponent(stateCB, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(stateChangeB)))
						.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(sudPanelLayout.createSequentialGroup()
										.addGap(10, 10, 10)
										.addComponent(roleCB, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(changeB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(startRDVB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(stopRDVB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(showRDVB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(showEdgeB))
								.addGroup(sudPanelLayout.createSequentialGroup()
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(showLocalAdvB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(remoteDiscB, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(showRelayB)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(locPeersB, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(discPeersB, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)))
						.addGap(62, 62, 62))
				);
		sudPanelLayout.setVerticalGroup(
				sudPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(sudPanelLayout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(sudPanelLayout.createSequentialGroup()
										.addComponent(currentStateL, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(stateChangeB)
														.addComponent(showLocalAdvB))
												.addComponent(stateCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.addGroup(sudPanelLayout.createSequentialGroup()
										.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(roleCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(changeB)
												.addComponent(startRDVB)
												.addComponent(stopRDVB)
												.addComponent(showRDVB)
												.addComponent(showEdgeB))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(sudPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(discPeersB)
												.addComponent(locPeersB)
												.addComponent(showRelayB)
												.addComponent(remoteDiscB))))
						.addContainerGap())
				);
		// Gives every listed control the same height so the two button rows line up with the state
		// controls.
		sudPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {changeB, currentStateL, remoteDiscB, roleCB, showLocalAdvB, showRDVB, showEdgeB, discPeersB, locPeersB, showRelayB, startRDVB, stateCB, stateChangeB, stopRDVB});


		// Stacks header, center and bottom panels; the bottom panel's preferred width of 758 sets
		// the panel's overall width.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addComponent(sudPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 758, Short.MAX_VALUE)
								.addComponent(centerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(headerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(centerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(sudPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);

	}

	/**
	 * Does nothing when no slave is selected. A new connection is added locally and shown at once,
	 * and update then replaces the set with the network module's own list. On IOException nothing
	 * is added and the error is printed and logged.
	 */
	private void slaveConnectBActionPerformed(ActionEvent evt) {
		Object selected = slaveJList.getSelectedValue();
		if (selected == null) {

		} else {
			NodeInfo n = (NodeInfo) selected;
			try {
				ConnectionIF conn = networkModule.getConnection(n);
				synchronized (activeConnections) {
					activeConnections.add(conn);
				}
				// Called on the event dispatch thread, so updateLists runs right here and the
				// Swing refresh runs after this handler returns.
				this.update();
			} catch (IOException ex) {
				ex.printStackTrace();
				Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * The connection is removed from the set only after close succeeds. If close throws
	 * IOException, it stays listed and the error is logged.
	 */
	private void disconnectBActionPerformed(ActionEvent evt) {
		Object selected = activeConnectionJList.getSelectedValue();
		if (selected == null) {

		} else {
			ConnectionIF conn = (ConnectionIF) selected;
			try {
				conn.close();
				synchronized (activeConnections) {
					activeConnections.remove(conn);
				}
				this.update();
			} catch (IOException ex) {
				ex.printStackTrace();
				Logger.getLogger(GUI.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Sends a fixed TASK_COMPLETED message, carrying the string "String" and status ASSIGNED, over
	 * the selected connection. A send failure is shown in a dialog and logged, and the connection
	 * list is left unchanged.
	 */
	private void sendBActionPerformed(ActionEvent evt) {
		Object selected = activeConnectionJList.getSelectedValue();
		if (selected == null) {

		} else {
			ConnectionIF conn = (ConnectionIF) selected;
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
	 * Same flow as the slave Connect handler, but it reads the selection from the master list.
	 */
	private void masterConnectBActionPerformed(ActionEvent evt) {
		Object selected = masterJList.getSelectedValue();
		if (selected == null) {

		} else {
			NodeInfo n = (NodeInfo) selected;
			try {
				ConnectionIF conn = networkModule.getConnection(n);
				synchronized (activeConnections) {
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
	 * Shows the node advertisement of every node in the local cache, whatever its role. Each entry
	 * must be a JxtaNodeInfo for the cast to work.
	 */
	private void showLocalAdvBActionPerformed(ActionEvent evt) {
		Set<NodeInfo> allAvailableNodesFromLocalCache = networkModule.getAllAvailableNodesFromLocalCache();
		AdvertisementViewer advV = new AdvertisementViewer("Local ADV");
		for (NodeInfo nodeInfo : allAvailableNodesFromLocalCache) {
			JxtaNodeInfo jxta = (JxtaNodeInfo) nodeInfo;
			advV.addADV(jxta.getNodeADV());
		}
		advV.setVisible(true);
	}

	/**
	 * Changes only the local role and publishes it. The header and lists show the new role on the
	 * next update.
	 */
	private void changeBActionPerformed(ActionEvent evt) {

		String sel = roleCB.getSelectedItem().toString();
		// role 1 = slave, 0 = master
		if (sel.equalsIgnoreCase("slave")) {
			networkModule.getNodeInfo().setRole(Constants.SLAVE);
		} else {
			networkModule.getNodeInfo().setRole(Constants.MASTER);
		}
		networkModule.publish();
	}

	/**
	 * Starts rendezvous in both the net peer group and the BririRia group.
	 */
	private void startRDVBActionPerformed(ActionEvent evt) {
		networkModule.getNetPeerGroup().getRendezVousService().startRendezVous();
		networkModule.getBririRiaGroup().getRendezVousService().startRendezVous();

	}


	/**
	 * Stops rendezvous only in the BririRia group; the net peer group is not touched.
	 */
	private void stopRDVBActionPerformed(ActionEvent evt) {
		networkModule.getBririRiaGroup().getRendezVousService().stopRendezVous();

	}

	/**
	 * Disables the button and runs getAllNodes on a new thread so the discovery call does not hold
	 * up the event dispatch thread. The button is re-enabled when that call returns.
	 */
	private void remoteDiscBActionPerformed(ActionEvent evt) {
		final JButton remoteDiscBtn = remoteDiscB;
		remoteDiscBtn.setEnabled(false);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				networkModule.getBririRiaGroup().getDiscoveryService();
				networkModule.getAllNodes();
				remoteDiscBtn.setEnabled(true);
			}
		};
		new Thread(runnable).start();

	}

	private void showRDVBActionPerformed(ActionEvent evt) {

		// Lists the peer IDs in this node's local rendezvous view of the BririRia group.
		List<PeerID> rdvs = networkModule.getBririRiaGroup().getRendezVousService().getLocalRendezVousView();
		bririRia.test.networkModule.ListViewer lv = new ListViewer(rdvs.toArray());
		lv.setVisible(true);
	}

	/**
	 * Forces the node FSM into the chosen state. The cast works because the combo model holds
	 * StateName constants.
	 */
	private void stateChangeBActionPerformed(ActionEvent evt) {
		NodeState.StateName name = (NodeState.StateName) stateCB.getSelectedItem();
		this.nodeModule.forceTransition(name);

	}

	private void showEdgeBActionPerformed(ActionEvent evt) {
		// Lists the peer IDs of the edge peers in the local edge view.
		List<PeerID> rdvs = networkModule.getBririRiaGroup().getRendezVousService().getLocalEdgeView();
		bririRia.test.networkModule.ListViewer lv = new ListViewer(rdvs.toArray());
		lv.setVisible(true);
	}

	private void discPeersBActionPerformed(ActionEvent evt) {
		// This blocking search runs on the event dispatch thread, so the window does not respond
		// until it returns; 3000L is the limit passed to it.
		Set<Advertisement> blockingFindAdv = JxtaUtil.blockingFindAdv(networkModule.getBririRiaGroup().getDiscoveryService(), DiscoveryService.PEER, null, null, 3000L);
		bririRia.test.networkModule.AdvertisementViewer advv = new AdvertisementViewer("Network peers");
		// Keeps only the first advertisement seen for each peer ID, so two advertisements from the
		// same peer show as one entry.
		Set<String> added = new HashSet<>();
		for (Advertisement advertisement : blockingFindAdv) {
			PeerAdvertisement padv = (PeerAdvertisement) advertisement;
			if (!added.contains(padv.getPeerID().toString())) {
				advv.addADV(advertisement);
				added.add(padv.getPeerID().toString());
			}
		}
		advv.setVisible(true);
	}

	private void locPeersBActionPerformed(ActionEvent evt) {
		// Reads peer advertisements from the local cache only, with no network search, and removes
		// duplicates by peer ID the same way as the Disc peers handler.
		LinkedList<Advertisement> localADV = JxtaUtil.getLocalADV(networkModule.getBririRiaGroup().getDiscoveryService(), DiscoveryService.PEER, null, null);

		bririRia.test.networkModule.AdvertisementViewer advv = new AdvertisementViewer("local peers adv");
		Set<String> added = new HashSet<>();
		for (Advertisement advertisement : localADV) {
			PeerAdvertisement padv = (PeerAdvertisement) advertisement;
			if (!added.contains(padv.getPeerID().toString())) {
				advv.addADV(advertisement);
				added.add(padv.getPeerID().toString());
			}
		}
		advv.setVisible(true);
	}

	private void showRelayBActionPerformed(ActionEvent evt) {
		// Lists the relay peers that the BririRia group's endpoint service reports as connected.
		Collection<PeerID> rdvs = networkModule.getBririRiaGroup().getEndpointService().getConnectedRelayPeers();
		bririRia.test.networkModule.ListViewer lv = new ListViewer(rdvs.toArray());
		lv.setVisible(true);
	}

	// Variables declaration - do not modify
	private javax.swing.JList activeConnectionJList;
	/**
	 * Every widget field below is created in initComponents. The header, state and list widgets
	 * are refreshed later by updateHeaderPanel and the list models.
	 */
	private javax.swing.JPanel centerPanel;
	private javax.swing.JButton changeB;
	private javax.swing.JCheckBox connToRDVCB;
	private javax.swing.JCheckBox connToRelayCB;
	private javax.swing.JLabel coordIDLabel;
	private javax.swing.JCheckBox coordinatorCB;
	private javax.swing.JLabel currentStateL;
	private javax.swing.JButton disconnectB;
	private javax.swing.JPanel headerPanel;
	private javax.swing.JCheckBox isRDVCB;
	private javax.swing.JCheckBox isRelayCB;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JButton masterConnectB;
	private javax.swing.JList masterJList;
	private javax.swing.JRadioButton masterRB;
	private javax.swing.JLabel peerIDLabel;
	private javax.swing.JButton remoteDiscB;
	private javax.swing.JComboBox roleCB;
	private javax.swing.JButton sendB;
	private javax.swing.JButton showLocalAdvB;
	private javax.swing.JButton showRDVB;
	private javax.swing.JButton showEdgeB;
	private javax.swing.JButton discPeersB;
	private javax.swing.JButton locPeersB;
	private javax.swing.JButton showRelayB;
	private javax.swing.JButton slaveConnectB;
	private javax.swing.JList slaveJList;
	private javax.swing.JRadioButton slaveRB;
	private javax.swing.JButton startRDVB;
	private javax.swing.JComboBox stateCB;
	private javax.swing.JButton stateChangeB;
	private javax.swing.JButton stopRDVB;
	private javax.swing.JPanel sudPanel;

	// End of variables declaration

}
