/*
 * Builds the node module as a NodeModuleImpl from the given network configuration and passes on
 * any IOException its constructor throws.
 */
package bririRia.nodeModule;

import java.io.IOException;

import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.NetworkConfiguration;

/**
 * Factory for the NodeModule.
 * 
 */
public class NodeModuleFactory {
    public static NodeModuleIF createNodeModule(NetworkConfiguration nc) throws IOException{
        return new NodeModuleImpl(nc);
    }
}
