package bririRia.networkModule;

import bririRia.impl.networkModule.jxta.JxtaNetworkModule;

/**
 * A convenience class for creation of {@link NetworkModuleIF} instances
 */
public class NetworkModuleFactory {

    /**
     * Creates a new JXTA based instance of {@link NetworkModuleIF}
     *
     * @param networkConfiguration
     * @return
     */
    public static NetworkModuleIF newNetworkModule(NetworkConfiguration networkConfiguration) {
        // Every module made here is JXTA-based, and the configuration is handed over as is.
        return new JxtaNetworkModule(networkConfiguration);
    }
}
