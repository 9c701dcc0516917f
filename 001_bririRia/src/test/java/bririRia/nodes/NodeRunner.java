package bririRia.nodes;

import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.nodeModule.NodeModuleFactory;
import bririRia.nodeModule.nodeFsm.NodeState;
import bririRia.util.LoggingUtil;

/**
 * A cluster node for the tests, started in its own process as NodeModuleStarter starts one (no
 * window); "master" presses the window's Force MASTER. Prints its role and coordinator every
 * half second.
 */
public class NodeRunner {

    public static void main(String[] args) throws Exception {
        LoggingUtil.setLogging();
        NodeModuleImpl node = (NodeModuleImpl) NodeModuleFactory.createNodeModule(new NetworkConfiguration());
        if (args.length > 0 && args[0].equals("master")) {
            node.forceTransition(NodeState.StateName.MASTER);
        }
        while (true) {
            System.out.println("STATUS id=" + node.getNodeID() + " role=" + node.getNodeInfo().getRole()
                    + " coordinator=" + node.isCoordinator() + " ftp=" + node.getNodeInfo().getFtpPort());
            Thread.sleep(500);
        }
    }
}
