package bririRia.nodeModule;

import java.io.IOException;
import java.util.Properties;

import bririRia.gui.GUIFrame;
import bririRia.gui.LogPanel;
import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.util.LoggingUtil;
import bririRia.util.BririRiaConfig;

/**
 * Node module starter. Start a node module.
 * 
 */
public class NodeModuleStarter {
    public static void main(String[] args){
        try {
            // Any failure, including configuration or network errors, is printed and main then
            // returns.
            startNode();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startNode() throws IOException{
        //get the configuration parameters
        Properties configParams = BririRiaConfig.getConfiguration();
        
        //set the logging configuration parameters
        LoggingUtil.setLogging();
                
        //get the default network configuration
        NetworkConfiguration nc = new NetworkConfiguration();
        //read and set the configuration parameteres
            boolean isGateway = Boolean.parseBoolean(
                    configParams.getProperty("is.gateway", 
                                             nc.get("is.gateway").toString()));
        // Comma-separated list; split does not trim, so "a, b" keeps the leading space on the
        // second seed.
        String rdvSeeds = configParams.getProperty("rdv.seeds");
            boolean rdvAutoStart = Boolean.parseBoolean(configParams.
                    getProperty("rdv.autoStart", 
                                nc.get("rdv.autoStart").toString()));
            // A missing property parses as false, so no GUI is created and no output is redirected
            // unless it is set.
            boolean gui = Boolean.parseBoolean(configParams.getProperty("gui"));
            boolean redirect = Boolean.parseBoolean(configParams.getProperty("gui.output.redirect"));
            boolean defaultOut = Boolean.parseBoolean(configParams.getProperty("gui.output.default"));
        
        GUIFrame guiFrame = null;
        if(gui){
            //initialize the gui
            LogPanel jtos = new LogPanel(redirect, defaultOut);
            //create new frame for the node
            guiFrame = new GUIFrame(jtos);
        }
            
        // Configured values override NetworkConfiguration defaults, which apply when a property is
        // absent.
        nc.set("is.gateway", isGateway);
        nc.set("rdv.autoStart", rdvAutoStart);
        
        if(rdvSeeds != null){
            String [] rdvSeedsArr = rdvSeeds.split(",");
            //if rendezvous seeds properties are set, then use them as
            //rendezvous seeds
            nc.set("rdv.seeds", rdvSeedsArr);
        }
        else
            nc.set("rdv.seeds", null);
        
        // The factory always returns a NodeModuleImpl, so the cast holds; the GUI frame gets the
        // module only after it is built.
        NodeModuleImpl nodeModule = (NodeModuleImpl)NodeModuleFactory.createNodeModule(nc);
        
        //set gui nodeModule attribute
        if(gui)
            guiFrame.setNodeModule(nodeModule);
    }
    
}
