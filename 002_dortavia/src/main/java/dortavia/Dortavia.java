package dortavia;

import dortavia.gui.InitializeWindow;
import dortavia.gui.MainFrame;

/**
 * DORTAVIA main class.<br>
 * When you start the DORTAVIA, you actually start this class.<br>
 *
 */

public class Dortavia {
    /**
     * The frame is built before JXTA starts but shown only once every startup step has finished.
     */
    public static void main(String[] args) {
        //Start the Dortavia and JXTA.
        InitializeWindow iniwindow = new InitializeWindow();

        iniwindow.showInitializeWindow();
        iniwindow.setLabelMessage("Starting DORTAVIA...");

        MainFrame frame = new MainFrame("Dortavia");
        DortaviaLauncher dortavia = new DortaviaLauncher();

        iniwindow.setLabelMessage("Launching JXTA...");
        // This exits the process if the net peer group cannot be created, so the steps below
        // always run with a group set.
        dortavia.startJxta();
        iniwindow.setLabelMessage("Setting my information...");
        dortavia.getMyPeerInfo();
        iniwindow.setLabelMessage("Initializing DORTAVIA...");
        dortavia.initDortavia();
        iniwindow.hideInitializeWindow();

        frame.setVisible(true);
    }

}
