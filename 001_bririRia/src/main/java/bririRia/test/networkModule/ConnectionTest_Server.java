/*
 * Joins the peer network as an edge peer, with its own directory under the temp dir, and prints
 * its NodeInfo. It then sleeps in two-second steps forever so that the node stays on the network.
 * Any Throwable, including one raised while joining, is printed and ends main.
 */
package bririRia.test.networkModule;

import net.ixnerix.platform.NetworkManager;

import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.util.LoggingUtil;

public class ConnectionTest_Server {
    
     public static void main(String[] args)  {
         try{
            LoggingUtil.setLogging();
        
            String tmpDir = System.getProperty("java.io.tmpdir");
            NetworkConfiguration nc = new NetworkConfiguration();
            nc.set("jxta_home", tmpDir+"/jxta/connectionTest_server/");
            nc.set("jxta_peer_mode",NetworkManager.ConfigMode.EDGE);

            NetworkModuleIF netModule = NetworkModuleFactory.newNetworkModule(nc);
            NodeInfo nodeInfo = netModule.joinNetwork();
            System.out.println("nodeInfo = " + nodeInfo);
            while (true) {

                Thread.sleep(2000);           

            }
        }
         catch(Throwable t){
             t.printStackTrace();
         }
    }
    
}
