/*
 * Creates a node module configured as an edge peer, calls publish on its network module, prints
 * the NodeInfo, and opens the GUI on that node module. The main thread then sleeps forever in
 * two-second steps. Any Throwable from setup or from the loop is printed and ends main.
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

public class Edge_Node_GUI {
    
     public static void main(String[] args) {
         try{
            LoggingUtil.setLogging();
        
            String tmpDir = System.getProperty("java.io.tmpdir");
            NetworkConfiguration nc = new NetworkConfiguration();
            nc.set("jxta_home", tmpDir+"/jxta/masterGui333/");
            nc.set("jxta_peer_mode",NetworkManager.ConfigMode.EDGE);
            
            NodeModuleImpl nodeModule = (NodeModuleImpl) NodeModuleFactory.createNodeModule(nc);
            NetworkModuleIF netModule = nodeModule.getNetworkModule();
            // Unlike the connection tests, this never calls joinNetwork. It reads the NodeInfo
            // from the network module that the node module factory built.
            NodeInfo nodeInfo = netModule.getNodeInfo();
            netModule.publish();
            System.out.println("nodeInfo = " + nodeInfo);
            GUI gui=new GUI(nodeModule);        
            gui.setVisible(true);
            
            while (true) {

                Thread.sleep(2000);           

            }
          }
         catch(Throwable t){
             t.printStackTrace();
         }
    }
    
}
