/*
 * Stands in for the JXTA network module in tests: it passes the configuration to
 * JxtaNetworkModule, makes joinNetwork throw, and has getNodeInfo and getBririRiaGroup return
 * anonymous stub objects. Only identity accessors answer: the node ID is "test", and both the peer
 * group ID and the peer ID print as "testGroup". Every other method on the stubs throws
 * UnsupportedOperationException, so any code path that needs real network data fails at once. Each
 * call builds new stub objects and the class adds no fields, so two results share no state and are
 * never the same reference.
 */
package bririRia.test.networkModule;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import net.ixnerix.access.AccessService;
import net.ixnerix.content.ContentService;
import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.document.Element;
import net.ixnerix.endpoint.EndpointService;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.exception.ProtocolNotSupportedException;
import net.ixnerix.exception.ServiceNotFoundException;
import net.ixnerix.id.ID;
import net.ixnerix.impl.util.threads.TaskManager;
import net.ixnerix.membership.MembershipService;
import net.ixnerix.peer.PeerID;
import net.ixnerix.peer.PeerInfoService;
import net.ixnerix.peergroup.PeerGroup;
import net.ixnerix.peergroup.PeerGroupID;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.platform.JxtaLoader;
import net.ixnerix.platform.Module;
import net.ixnerix.platform.ModuleSpecID;
import net.ixnerix.protocol.ConfigParams;
import net.ixnerix.protocol.ModuleImplAdvertisement;
import net.ixnerix.protocol.PeerAdvertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.rendezvous.RendezVousService;
import net.ixnerix.resolver.ResolverService;
import net.ixnerix.service.Service;

import bririRia.impl.networkModule.jxta.JxtaNetworkModule;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NodeInfo;

/**
 * Stub network module returning fixed test node info and a stub peer group.
 */
public class NetworkModulePrototipe extends JxtaNetworkModule{

    /**
     * Hands the configuration to the superclass constructor unchanged; this class keeps no state
     * of its own beyond what the superclass sets up.
     */
    public NetworkModulePrototipe(NetworkConfiguration networkConfiguration) {
        super(networkConfiguration);
    }

    /**
     * Always throws UnsupportedOperationException, so code under test must use getNodeInfo and
     * getBririRiaGroup instead of joining.
     */
    public NodeInfo joinNetwork() {
        // Thrown without calling super, so none of the inherited join logic runs for this stub.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Builds a new anonymous NodeInfo on each call, so two results are different objects even
     * though both report the same ID.
     */
    public NodeInfo getNodeInfo() {
        return new NodeInfo() {

            public String getID() {
                // Fixed value, the same whatever configuration was passed in.
                return "test";
            }

            public int getRole() {
                // Role, load, availability, IP address and FTP port all throw, and the setters do
                // not store anything, so only getID is usable on this stub.
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public double getLoad() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public void setRole(int role) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public void setLoad(double load) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public boolean isAvailable() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public String getIpAddress() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public int getFtpPort() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    /**
     * Returns a new anonymous PeerGroup on each call; only getPeerGroupID and getPeerID return
     * values, while service getters, group creation, module loading and lifecycle methods all
     * throw.
     */
    public PeerGroup getBririRiaGroup() {
        return new PeerGroup() {

            public GlobalRegistry getGlobalRegistry() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public JxtaLoader getLoader() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public boolean isRendezvous() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroupAdvertisement getPeerGroupAdvertisement() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerAdvertisement getPeerAdvertisement() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            // The declared checked ServiceNotFoundException is never thrown; callers get the
            // unchecked UnsupportedOperationException instead, which a catch for the declared
            // exception will not handle.
            public Service lookupService(ID name) throws ServiceNotFoundException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public Service lookupService(ID name, int roleIndex) throws ServiceNotFoundException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public Iterator<ID> getRoleMap(ID name) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public boolean compatible(Element compat) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public Module loadModule(ID assignedID, Advertisement impl) throws ProtocolNotSupportedException, PeerGroupException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public Module loadModule(ID assignedID, ModuleSpecID specID, int where) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public void publishGroup(String name, String description) throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroup newGroup(Advertisement pgAdv) throws PeerGroupException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroup newGroup(PeerGroupID gid, Advertisement impl, String name, String description) throws PeerGroupException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroup newGroup(PeerGroupID gid) throws PeerGroupException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroup newGroup(PeerGroupID gid, Advertisement impl, String name, String description, boolean publish) throws PeerGroupException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public RendezVousService getRendezVousService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public EndpointService getEndpointService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public ResolverService getResolverService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public DiscoveryService getDiscoveryService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerInfoService getPeerInfoService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public MembershipService getMembershipService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PipeService getPipeService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public AccessService getAccessService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public ContentService getContentService() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroupID getPeerGroupID() {
                // Each call yields a new PeerGroupID whose only working method is toString; parent
                // ID, ID format and unique value all throw.
                return new PeerGroupID() {

                    public PeerGroupID getParentPeerGroupID() {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }

                    public String getIDFormat() {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }

                    public Object getUniqueValue() {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }

                    @Override
                    public String toString() {
                        // Code that logs or keys on the group ID's string form sees this fixed
                        // name.
                        return "testGroup";
                    }
                    
                };
            }

            public PeerID getPeerID() {
                // The peer ID stub also answers only toString, and it returns the same "testGroup"
                // text as the group ID, so the two cannot be told apart by their strings.
                return new PeerID() {

                    public ID getPeerGroupID() {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }

                    public String getIDFormat() {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }

                    public Object getUniqueValue() {
                        throw new UnsupportedOperationException("Not supported yet.");
                    }

                    @Override
                    public String toString() {
                        return "testGroup";
                    }
                };
            }

            public String getPeerGroupName() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public String getPeerName() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public ConfigParams getConfigAdvertisement() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public ModuleImplAdvertisement getAllPurposePeerGroupImplAdvertisement() throws Exception {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public PeerGroup getParentGroup() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public URI getStoreHome() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public TaskManager getTaskManager() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public Advertisement getImplAdvertisement() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            // init, startApp and stopApp all throw, so the stub group cannot be run through the
            // module lifecycle.
            public void init(PeerGroup group, ID assignedID, Advertisement implAdv) throws PeerGroupException {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public int startApp(String[] args) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            public void stopApp() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }
    
    
}
