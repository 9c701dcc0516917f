/*
 * Joins the peer network as an edge peer and polls for slave nodes until it finds one other than
 * itself. It then opens a connection to that slave and sends the local host name with a rising
 * counter every two seconds, without end. Its own entry in the slave set is recognised by equality
 * with the NodeInfo returned by joinNetwork.
 */
package bririRia.test.networkModule;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixnerix.platform.NetworkManager;

import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.util.LoggingUtil;

public class ConnectionTest_Client {
    
    public static void main(String[] args) throws IOException, InterruptedException {
        LoggingUtil.setLogging();

        String tmpDir = System.getProperty("java.io.tmpdir");
        
        NetworkConfiguration nc = new NetworkConfiguration();
        // Each test program uses its own directory under the system temp dir, so a client and a
        // server on one host do not share it.
        nc.set("jxta_home", tmpDir+"/jxta/connectionTest_client/");
        nc.set("jxta_peer_mode",NetworkManager.ConfigMode.EDGE);

        NetworkModuleIF netModule = NetworkModuleFactory.newNetworkModule(nc);
        NodeInfo nodeInfo = netModule.joinNetwork();
        System.out.println("nodeInfo = " + nodeInfo);
                
        Set<NodeInfo> slaves = netModule.getAllSlaves();
        int attempt = 1;
        NodeInfo slave = null;
        // Loops until a slave other than this node is found. Each failed pass calls getAllSlaves
        // again without any delay.
        while (true) {
            if (slaves.isEmpty()) {
                System.out.println("new attempt to find slaves " + attempt++);
                slaves = netModule.getAllSlaves();
            } else {
                System.out.println("Find "+slaves.size()+" slaves");
                for (NodeInfo slavesInfo : slaves) {
                    System.out.println("NODEINFO = ");
                    System.out.println(nodeInfo);
                    System.out.println("SLAVEINFO");
                    System.out.println(slavesInfo);
                    // This node may appear among the slaves, so it is skipped, and the first other
                    // entry wins.
                    if (!slavesInfo.equals(nodeInfo)) {
                        slave = slavesInfo;
                        break;
                    }
                }
                if (slave != null) {
                    Logger.getLogger(ConnectionTest_Client.class.getName()).log(Level.INFO, 
                            "Try connecting to " + slave.getID());
                    ConnectionIF connection = netModule.getConnection(slave);
                    System.out.println("CONNECTION CREATED");
                    int i = 0;
                    // Never ends. Message n is the host name, a space and n; for example, host
                    // node1 sends "node1 0", then "node1 1" two seconds later.
                    while (true) {
                        System.out.println("Sending " + i);
                        connection.send(InetAddress.getLocalHost().getHostName() + " " + i);
                        i++;
                        Thread.sleep(2000);                   
                    }
                } else {
                    System.out.println("new attempt to find slaves " + attempt++);
                    slaves = netModule.getAllSlaves();
                } //if
            }
        }
    }
    
}
