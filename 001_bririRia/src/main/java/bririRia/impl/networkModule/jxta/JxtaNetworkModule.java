package bririRia.impl.networkModule.jxta;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.discovery.DiscoveryEvent;
import net.ixnerix.discovery.DiscoveryListener;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupFactory;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.platform.NetworkManager;

import bririRia.ftp.FTPManager;
import bririRia.ftp.FTPManagerFactory;
import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.Constants;
import bririRia.nodeModule.NodeModuleIF;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.event.EventNotifier;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.InnerEvent;
import bririRia.util.BririRiaConfig;

/**
 * Network module over the P2P platform. A node joins the "BririRia" peer group, serves files
 * over its own FTP server, publishes a NodeAdvertisement (role, load, pipe ID, FTP address) and
 * finds the other nodes by theirs. Messages travel on bidirectional pipes, one connection per
 * remote node, accepted by a JxtaBidiPipeServerThread on the node's own pipe.
 */
public class JxtaNetworkModule implements NetworkModuleIF {

    private static final transient Logger LOG = Logger.getLogger(JxtaNetworkModule.class.getName());
    public static final String BRIRIRIA_GROUP_NAME = "BririRia";
    public static final String BRIRIRIA_GROUP_DESCRIPTION = "BririRia map-reduce nodes";
    /**
     * The same group ID on every node puts them all in one group.
     */
    public static final String BRIRIRIA_GROUP_ID = "urn:ixnerix:group-B21B21A0B21B21A0B21B21A0B21B21A0";
    /**
     * Key of conf/BririRia.properties: the address other nodes use for this node's FTP server.
     * When absent, the FTP manager's own address is published.
     */
    public static final String FTP_ADDRESS_ATTR = "ftp.address";
    /**
     * A published advertisement lives this long unless it is published again.
     */
    public static final long ADV_EXPIRATION = 60000;
    public static final long REPUBLISH_PERIOD = 20000;
    public static final long DISCOVERY_PERIOD = 2000;
    /**
     * A node whose advertisement was not found for this long is no longer listed.
     */
    public static final long NODE_TIMEOUT = 10000;
    public static final long FIND_TIMEOUT = 1000;
    public static final long RDV_AUTOSTART_PERIOD = 60000;
    private static final int MAX_RESPONSES = 1000;
    protected NetworkConfiguration networkConfiguration;
    private PeerGroup netPeerGroup;
    private PeerGroup bririRiaGroup;
    private DiscoveryService discoveryService;
    private FTPManager ftpManager;
    private JxtaNodeInfo nodeInfo;
    private NodeModuleIF nodeModule;
    private final EventNotifier eventNotifier = new EventNotifier();
    private JxtaBidiPipeServerThread serverThread;
    private final Map<String, ConnectionIF> connections = new ConcurrentHashMap<String, ConnectionIF>();
    private final Object connectLock = new Object();
    /**
     * Latest advertisement of every other node, by node ID, and when it was last found.
     */
    private final Map<String, JxtaNodeInfo> knownNodes = new HashMap<String, JxtaNodeInfo>();
    private final Map<String, Long> lastSeen = new HashMap<String, Long>();
    /**
     * Version of a failed node's advertisement: that version and older ones are ignored.
     */
    private final Map<String, Long> failedVersions = new HashMap<String, Long>();
    private Timer timer;
    private final DiscoveryListener discoveryListener = new DiscoveryListener() {

        @Override
        public void discoveryEvent(DiscoveryEvent event) {
            Enumeration responses = event.getResponse().getResponses();
            while (responses.hasMoreElements()) {
                Advertisement adv = JxtaUtil.toAdvertisement(responses.nextElement());
                if (adv instanceof NodeAdvertisement) {
                    nodeAdvertisementFound((NodeAdvertisement) adv);
                }
            }
        }
    };

    public JxtaNetworkModule(NetworkConfiguration networkConfiguration) {
        if (networkConfiguration == null) {
            networkConfiguration = new NetworkConfiguration();
        }
        this.networkConfiguration = networkConfiguration;
    }

    @Override
    public synchronized NodeInfo joinNetwork() {
        if (nodeInfo != null) {
            return nodeInfo;
        }
        try {
            startPlatform();

            ftpManager = FTPManagerFactory.createFTPManager();
            if (ftpManager == null) {
                throw new IOException("No free port for the FTP server");
            }
            ftpManager.startLocalServer();

            NodeAdvertisement nodeADV = NodeAdvertisementUtil.newNodeAdvertisement(bririRiaGroup);
            nodeADV.setIpAddress(BririRiaConfig.getConfiguration().getProperty(FTP_ADDRESS_ATTR,
                    ftpManager.getIpAddress()));
            nodeADV.setFtpPort(ftpManager.getFtpPort());
            if (isUserNode()) {
                nodeADV.setRole(Constants.USER);
            }
            nodeInfo = new JxtaNodeInfo(nodeADV);

            serverThread = new JxtaBidiPipeServerThread(this, eventNotifier, bririRiaGroup,
                    NodeAdvertisementUtil.createPipeAdvertisement(nodeADV));
            serverThread.setName("BidiPipe server " + nodeInfo.getID());
            serverThread.start();

            publishADV(nodeADV);
            // The nodes already there are known when the join returns.
            findNodes();

            timer = new Timer("BririRia discovery", true);
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    discover();
                }
            }, 0, DISCOVERY_PERIOD);
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    publishADV(nodeInfo.getNodeADV());
                }
            }, REPUBLISH_PERIOD, REPUBLISH_PERIOD);

            LOG.log(Level.INFO, "Network joined: {0}", nodeInfo);
            return nodeInfo;
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Unable to join the network", ex);
            nodeInfo = null;
            return null;
        }
    }

    /**
     * Starts the platform (net peer group) and the BririRia group; a rendezvous peer starts its
     * rendezvous service in both.
     */
    private void startPlatform() throws Exception {
        Object home = networkConfiguration.get("jxta_home");
        if (home != null && System.getProperty("net.ixnerix.home") == null) {
            System.setProperty("net.ixnerix.home", home.toString());
        }
        netPeerGroup = PeerGroupFactory.newNetPeerGroup();
        PeerGroupID groupID = (PeerGroupID) IDFactory.fromURI(new URI(BRIRIRIA_GROUP_ID));
        bririRiaGroup = netPeerGroup.newGroup(groupID,
                netPeerGroup.getAllPurposePeerGroupImplAdvertisement(),
                BRIRIRIA_GROUP_NAME, BRIRIRIA_GROUP_DESCRIPTION);
        discoveryService = bririRiaGroup.getDiscoveryService();

        if (networkConfiguration.get("jxta_peer_mode") == NetworkManager.ConfigMode.RENDEZVOUS_RELAY) {
            netPeerGroup.getRendezVousService().startRendezVous();
            bririRiaGroup.getRendezVousService().startRendezVous();
        }
        if (Boolean.TRUE.equals(networkConfiguration.get("rdv.autoStart"))) {
            netPeerGroup.getRendezVousService().setAutoStart(true, RDV_AUTOSTART_PERIOD);
            bririRiaGroup.getRendezVousService().setAutoStart(true, RDV_AUTOSTART_PERIOD);
        }
        LOG.log(Level.CONFIG, "Platform started: mode={0} gateway={1} seeds={2}", new Object[]{
                    networkConfiguration.get("jxta_peer_mode"), networkConfiguration.get("is.gateway"),
                    networkConfiguration.get("rdv.seeds")});
    }

    private boolean isUserNode() {
        return Boolean.TRUE.equals(networkConfiguration.get(NetworkConfiguration.USER_NODE));
    }

    private void publishADV(NodeAdvertisement nodeADV) {
        try {
            discoveryService.publish(nodeADV, DiscoveryService.ADV, ADV_EXPIRATION, ADV_EXPIRATION);
            discoveryService.remotePublish(nodeADV, DiscoveryService.ADV, ADV_EXPIRATION);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Asks the other peers for their node advertisements; the answers update the known nodes, and
     * nodes no longer found are dropped.
     */
    private void discover() {
        try {
            discoveryService.getRemoteAdvertisements(null, DiscoveryService.ADV,
                    NodeAdvertisement.TYPE_TAG, NodeAdvertisement.getAdvertisementType(),
                    MAX_RESPONSES, discoveryListener);
            long now = System.currentTimeMillis();
            synchronized (knownNodes) {
                Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> entry = it.next();
                    if (now - entry.getValue() > NODE_TIMEOUT) {
                        LOG.log(Level.INFO, "Node {0} no longer found", entry.getKey());
                        knownNodes.remove(entry.getKey());
                        it.remove();
                    }
                }
            }
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "Discovery failed", t);
        }
    }

    private void nodeAdvertisementFound(NodeAdvertisement adv) {
        String peerID = adv.getPeerID();
        if (peerID == null || nodeInfo == null || peerID.equals(nodeInfo.getID())) {
            return;
        }
        synchronized (knownNodes) {
            Long failedVersion = failedVersions.get(peerID);
            if (failedVersion != null && adv.getVersion() <= failedVersion) {
                return;
            }
            JxtaNodeInfo known = knownNodes.get(peerID);
            if (known == null || known.getVersion() < adv.getVersion()) {
                knownNodes.put(peerID, new JxtaNodeInfo(adv));
            }
            if (known == null || known.getVersion() <= adv.getVersion()) {
                lastSeen.put(peerID, System.currentTimeMillis());
            }
        }
    }

    @Override
    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    @Override
    public FTPManager getFtpManager() {
        return ftpManager;
    }

    /**
     * Publishes the node's role and load as a new version of its advertisement.
     */
    @Override
    public synchronized void publish() {
        NodeAdvertisement oldADV = nodeInfo.getNodeADV();
        NodeAdvertisement newADV = NodeAdvertisementUtil.createNodeAdvertisement(
                oldADV.getVersion() + 1, bririRiaGroup, oldADV);
        newADV.setIpAddress(oldADV.getIpAddress());
        newADV.setFtpPort(oldADV.getFtpPort());
        nodeInfo.setNodeADV(newADV);
        publishADV(newADV);
        try {
            discoveryService.flushAdvertisements(oldADV.getID().toString(), DiscoveryService.ADV);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void becomeSlave() {
        nodeInfo.setRole(Constants.SLAVE);
        publish();
    }

    @Override
    public void becomeMaster() {
        nodeInfo.setRole(Constants.MASTER);
        publish();
    }

    @Override
    public int getNumMasters() {
        return getAllMasters().size();
    }

    @Override
    public int getNumSlaves() {
        return getAllSlaves().size();
    }

    @Override
    public int getNumNodes() {
        return getNumMasters() + getNumSlaves();
    }

    /**
     * Any node known by its advertisement or by a connection to it, user nodes included.
     */
    @Override
    public NodeInfo find(String nodeID) {
        if (nodeID == null) {
            return null;
        }
        if (nodeInfo != null && nodeID.equals(nodeInfo.getID())) {
            return nodeInfo;
        }
        synchronized (knownNodes) {
            JxtaNodeInfo known = knownNodes.get(nodeID);
            if (known != null) {
                return known;
            }
        }
        ConnectionIF connection = connections.get(nodeID);
        if (connection != null) {
            return connection.getRemoteNodeInfo();
        }
        return null;
    }

    @Override
    public boolean isAlive(String nodeID) {
        return find(nodeID) != null;
    }

    /**
     * Masters and slaves, this node included, after a fresh search.
     */
    @Override
    public Set<NodeInfo> getAllNodes() {
        findNodes();
        Set<NodeInfo> ris = getNodes(Constants.MASTER, true);
        ris.addAll(getNodes(Constants.SLAVE, true));
        return ris;
    }

    private void findNodes() {
        Set<Advertisement> advs = JxtaUtil.blockingFindAdv(discoveryService, DiscoveryService.ADV,
                NodeAdvertisement.TYPE_TAG, NodeAdvertisement.getAdvertisementType(), FIND_TIMEOUT);
        for (Advertisement adv : advs) {
            if (adv instanceof NodeAdvertisement) {
                nodeAdvertisementFound((NodeAdvertisement) adv);
            }
        }
    }

    @Override
    public Set<NodeInfo> getAllSlaves() {
        return getNodes(Constants.SLAVE, true);
    }

    @Override
    public Set<NodeInfo> getAllMasters() {
        return getNodes(Constants.MASTER, true);
    }

    @Override
    public Set<NodeInfo> getOtherSlaves() {
        return getNodes(Constants.SLAVE, false);
    }

    @Override
    public Set<NodeInfo> getOtherMasters() {
        return getNodes(Constants.MASTER, false);
    }

    private Set<NodeInfo> getNodes(int role, boolean includeSelf) {
        Set<NodeInfo> ris = new HashSet<NodeInfo>();
        synchronized (knownNodes) {
            for (JxtaNodeInfo known : knownNodes.values()) {
                if (known.getRole() == role) {
                    ris.add(known);
                }
            }
        }
        if (includeSelf && nodeInfo != null && nodeInfo.getRole() == role) {
            ris.add(nodeInfo);
        }
        return ris;
    }

    /**
     * Masters and slaves whose advertisements are in the local cache, latest version of each.
     */
    public Set<NodeInfo> getAllAvailableNodesFromLocalCache() {
        Map<String, NodeAdvertisement> latest = new HashMap<String, NodeAdvertisement>();
        LinkedList<Advertisement> advs = JxtaUtil.getLocalADV(discoveryService, DiscoveryService.ADV,
                NodeAdvertisement.TYPE_TAG, NodeAdvertisement.getAdvertisementType());
        for (Advertisement adv : advs) {
            if (adv instanceof NodeAdvertisement) {
                NodeAdvertisement nodeADV = (NodeAdvertisement) adv;
                NodeAdvertisement other = latest.get(nodeADV.getPeerID());
                if (other == null || other.getVersion() < nodeADV.getVersion()) {
                    latest.put(nodeADV.getPeerID(), nodeADV);
                }
            }
        }
        Set<NodeInfo> ris = new HashSet<NodeInfo>();
        synchronized (knownNodes) {
            for (NodeAdvertisement nodeADV : latest.values()) {
                Long failedVersion = failedVersions.get(nodeADV.getPeerID());
                if (nodeInfo != null && nodeInfo.getID().equals(nodeADV.getPeerID())) {
                    continue;
                }
                if ((failedVersion == null || nodeADV.getVersion() > failedVersion)
                        && (nodeADV.getRole() == Constants.MASTER || nodeADV.getRole() == Constants.SLAVE)) {
                    ris.add(new JxtaNodeInfo(nodeADV));
                }
            }
        }
        if (nodeInfo != null && (nodeInfo.getRole() == Constants.MASTER || nodeInfo.getRole() == Constants.SLAVE)) {
            ris.add(nodeInfo);
        }
        return ris;
    }

    @Override
    public void send(NodeInfo nodeInfo, Serializable msg) throws IOException {
        getConnection(nodeInfo).send(msg);
    }

    @Override
    public void send(String nodeID, Serializable msg) throws IOException {
        getConnection(nodeID).send(msg);
    }

    @Override
    public ConnectionIF getConnection(NodeInfo remoteNodeInfo) throws IOException {
        String nodeID = remoteNodeInfo.getID();
        ConnectionIF connection = connections.get(nodeID);
        if (isUsable(connection)) {
            return connection;
        }
        synchronized (connectLock) {
            connection = connections.get(nodeID);
            if (isUsable(connection)) {
                return connection;
            }
            NodeInfo target = remoteNodeInfo;
            if (!(target instanceof JxtaNodeInfo)) {
                target = find(nodeID);
            }
            if (!(target instanceof JxtaNodeInfo)) {
                throw new IOException("Unknown node " + nodeID);
            }
            LOG.log(Level.INFO, "Opening a connection to {0}", nodeID);
            connection = new JxtaBidiPipeConnection(bririRiaGroup, nodeInfo, target,
                    NodeAdvertisementUtil.createPipeAdvertisement(target), this, eventNotifier);
            connections.put(nodeID, connection);
            return connection;
        }
    }

    @Override
    public ConnectionIF getConnection(String nodeID) throws IOException {
        ConnectionIF connection = connections.get(nodeID);
        if (isUsable(connection)) {
            return connection;
        }
        NodeInfo remoteNodeInfo = find(nodeID);
        if (remoteNodeInfo == null) {
            throw new IOException("Unknown node " + nodeID);
        }
        return getConnection(remoteNodeInfo);
    }

    private static boolean isUsable(ConnectionIF connection) {
        return connection != null && !connection.isBroken() && !connection.isDisconnected();
    }

    /**
     * Open connections, incoming and outgoing.
     */
    public Collection<ConnectionIF> getActiveConnection() {
        LinkedList<ConnectionIF> ris = new LinkedList<ConnectionIF>();
        for (ConnectionIF connection : connections.values()) {
            if (isUsable(connection)) {
                ris.add(connection);
            }
        }
        return ris;
    }

    /**
     * Keeps an accepted connection, so that messages to that node go back through it.
     */
    public void putConnection(String remoteNodeID, ConnectionIF connection) {
        connections.put(remoteNodeID, connection);
    }

    /**
     * The connection towards the node broke: the node is taken as failed and NODE_FAILURE is
     * notified.
     */
    public void nodeFailure(NodeInfo failedNodeInfo) {
        if (failedNodeInfo == null) {
            return;
        }
        String nodeID = failedNodeInfo.getID();
        LOG.log(Level.INFO, "Node failure: {0}", nodeID);
        connections.remove(nodeID);
        synchronized (knownNodes) {
            long version = failedNodeInfo instanceof JxtaNodeInfo ? ((JxtaNodeInfo) failedNodeInfo).getVersion() : 0;
            JxtaNodeInfo known = knownNodes.remove(nodeID);
            lastSeen.remove(nodeID);
            if (known != null && known.getVersion() > version) {
                version = known.getVersion();
            }
            failedVersions.put(nodeID, version);
        }
        eventNotifier.notifyEvent(new InnerEvent(EventType.NODE_FAILURE, nodeID));
    }

    /**
     * The connection towards the node was closed.
     */
    public void connectionClosed(NodeInfo remoteNodeInfo) {
        if (remoteNodeInfo != null) {
            LOG.log(Level.INFO, "Connection closed: {0}", remoteNodeInfo.getID());
            connections.remove(remoteNodeInfo.getID());
        }
    }

    public PeerGroup getBririRiaGroup() {
        return bririRiaGroup;
    }

    public PeerGroup getNetPeerGroup() {
        return netPeerGroup;
    }

    @Override
    public NodeModuleIF getNodeModule() {
        return nodeModule;
    }

    @Override
    public void setNodeModule(NodeModuleIF nodeModule) {
        this.nodeModule = nodeModule;
    }

    @Override
    public void addEventListener(EventListener listener) {
        eventNotifier.addEventListener(listener);
    }
}
