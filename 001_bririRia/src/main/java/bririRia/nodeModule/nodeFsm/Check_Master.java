package bririRia.nodeModule.nodeFsm;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;

//This state checks if there are masters on the network. Its entry action
// moves to MASTER when no master is found, otherwise to IDLE.
public class Check_Master extends NodeState {

    private static final Logger LOG = Logger.getLogger(Check_Master.class.getName());

    NodeFSM nodeFSM;

    public Check_Master(NodeFSM nodeFSM) {
        this.nodeFSM = nodeFSM;
    }

    @Override
    protected synchronized void entryAction() {
        LOG.log(Level.INFO, "entryAction");

        NetworkModuleIF netModule = nodeFSM.getNodeModule().getNetworkModule();
        // call the method getAllMasters 
        Set<NodeInfo> masters = netModule.getAllMasters();

        // if there aren't masters on the network, so the selected action must be
        // the transition to state MASTER
        if (masters.isEmpty()) {
            LOG.log(Level.INFO, "Transition to MASTER");
            nodeFSM.transition(nodeFSM.MASTER);
        } else {
            LOG.log(Level.INFO, "Transition to IDLE");
            nodeFSM.transition(nodeFSM.IDLE);
        }
    }

}
