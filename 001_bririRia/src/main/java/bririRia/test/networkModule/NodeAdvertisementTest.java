/*
 * Creates a network module with its home under ./jxta3/nodeAdvertisementTest/ and no peer mode
 * set, joins the network once, and lets main return.
 */
package bririRia.test.networkModule;

import java.io.IOException;

import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.util.LoggingUtil;

public class NodeAdvertisementTest {

    public static void main(String[] args) throws IOException {
        LoggingUtil.setLogging();
        NetworkConfiguration nc = new NetworkConfiguration();
        nc.set("jxta_home", "./jxta3/nodeAdvertisementTest/");        
        
        NetworkModuleIF netModule = NetworkModuleFactory.newNetworkModule(nc);
        // The returned node info is discarded; only the side effects of joining matter here.
        netModule.joinNetwork();        
    }
}
