/*
 * Starts an edge peer whose home lies under the system temporary directory, joins the network and
 * prints the node info. It then keeps the main thread alive by sleeping in 3-second steps forever.
 */
package bririRia.test.networkModule;

import java.io.IOException;

import net.ixnerix.platform.NetworkManager;

import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.util.LoggingUtil;

public class NodeStarter {

    public static void main(String argv[]) throws IOException, InterruptedException {
        LoggingUtil.setLogging();
        
        String tmpDir = System.getProperty("java.io.tmpdir");

        NetworkConfiguration nc = new NetworkConfiguration();
        nc.set("jxta_home", tmpDir + "/jxta/nodeStarter/");
        nc.set("jxta_peer_mode", NetworkManager.ConfigMode.EDGE);


        NetworkModuleIF netModule = NetworkModuleFactory.newNetworkModule(nc);

        NodeInfo nodeInfo = netModule.joinNetwork();

        System.out.println("nodeInfo = " + nodeInfo);

        // Does no work; it only stops main from returning after the join.
        while (true) {
            Thread.sleep(3000);
        }

    }
}
