package bririRia.gui;

import java.util.Properties;

import bririRia.util.BririRiaConfig;

/**
 * Builds the renderers that shorten node and job IDs to the lengths set in the configuration
 * (gui.nodeid.length and gui.jobid.length).
 */
public class IDRendererFactory {

    public static NodeIDRenderer getNodeIDRenderer() {
        Properties conf = BririRiaConfig.getConfiguration();
        return new NodeIDRenderer(Integer.parseInt(conf.getProperty(BririRiaConfig.GUI_NODEID_LENGTH)));
    }

    public static JobIDRenderer getJobIDRenderer() {
        Properties conf = BririRiaConfig.getConfiguration();
        return new JobIDRenderer(Integer.parseInt(conf.getProperty(BririRiaConfig.GUI_JOBID_LENGTH)));
    }
}
