/*
 * Starts an edge peer with its home under ./jxta2/networkModuleStarter/, joins the network, and
 * prints the node info and node count. It then republishes every 2 seconds and prints the slave
 * count, forever.
 */
package bririRia.test.networkModule;

import java.io.IOException;

import net.ixnerix.platform.NetworkManager;

import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.util.LoggingUtil;

public class NetworkModuleStarter {

    public static void main(String argv[]) throws InterruptedException, IOException {

        LoggingUtil.setLogging();
        NetworkConfiguration nc = new NetworkConfiguration();        
        nc.set("jxta_home", "./jxta2/networkModuleStarter/");
        nc.set("jxta_peer_mode", NetworkManager.ConfigMode.EDGE);
        
        NetworkModuleIF netModule = NetworkModuleFactory.newNetworkModule(nc);
      
        NodeInfo nodeInfo = netModule.joinNetwork();        
        
        System.out.println("nodeInfo = " + nodeInfo);

        System.out.println("Num nodes = " + netModule.getNumNodes());

        // The loop has no exit; an InterruptedException from sleep leaves through main's throws
        // clause and ends the program.
        while (true) {
            Thread.sleep(2000);
            netModule.publish();
            int nodes = netModule.getNumSlaves();
            System.out.println("slaves = " + nodes);
        }

    }
}
