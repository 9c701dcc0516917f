/*
 * Launches a rendezvous/relay node with a GUI: it builds a configuration under the temporary
 * directory, creates the node module through the factory, and takes its network module. It reads
 * the node info, publishes once, and shows the GUI. Then main idles. joinNetwork is not called
 * here. Any Throwable from these steps is printed, and main returns.
 */
package bririRia.test.networkModule;

import net.ixnerix.platform.NetworkManager;

import bririRia.gui.GUI;
import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.NodeModuleFactory;
import bririRia.util.LoggingUtil;

public class RDV_Relay_Node_GUI {

    public static void main(String argv[]) {
        try {
            LoggingUtil.setLogging();
            
            String tmpDir = System.getProperty("java.io.tmpdir");
        
            NetworkConfiguration nc = new NetworkConfiguration();        
            nc.set("jxta_home", tmpDir + "/jxta/masterGui/");
            nc.set("jxta_peer_mode", NetworkManager.ConfigMode.RENDEZVOUS_RELAY);

            // The cast needs the factory to return a NodeModuleImpl; any other type raises
            // ClassCastException, which the catch below prints.
            NodeModuleImpl nodeModule = (NodeModuleImpl) NodeModuleFactory.createNodeModule(nc);
            NetworkModuleIF netModule = nodeModule.getNetworkModule();

            NodeInfo nodeInfo = netModule.getNodeInfo();
            // Publishes a single time before the GUI opens, unlike NetworkModuleStarter, which
            // republishes every 2 seconds.
            netModule.publish();

            System.out.println("nodeInfo = " + nodeInfo);


            GUI gui = new GUI(nodeModule);
            gui.setVisible(true);

            // Keeps main waiting forever after the GUI is shown; an interrupt during sleep lands
            // in the catch and ends main.
            while (true) {
                Thread.sleep(2000);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
