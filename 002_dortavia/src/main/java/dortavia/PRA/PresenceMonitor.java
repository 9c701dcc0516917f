/*
 * Runs as a thread that discovers room groups whose description matches a fixed pattern. It waits
 * about five seconds while filling the progress bar, then stores each distinct, named group
 * advertisement in RoomUtilities and rebuilds the room tree. Finally it pings the room, if its
 * pipe exists, and then the community.
 */
package dortavia.PRA;

import java.util.Enumeration;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.Advertisement;
import net.ixnerix.protocol.PeerGroupAdvertisement;

import dortavia.gui.tree.TreeManager;
import dortavia.util.GuiUtilities;
import dortavia.util.RoomUtilities;

public class PresenceMonitor extends Thread {

    //Obtain current RoomUtilities Object
    private RoomUtilities roomutilities = RoomUtilities.getInstance();

    //Obtain current GuiUtilities Object
    private GuiUtilities guiutilities = GuiUtilities.getInstance();

    private TreeManager treemanager = new TreeManager();

    private PingMsgSender pingsender = new PingMsgSender();

    Enumeration localAdvs = null;
    PeerGroupAdvertisement PGAdv = null;
    DiscoveryService discSvc;

    public PresenceMonitor(DiscoveryService discSvc) {
         this.discSvc = discSvc;
    }

    public void run () {

        // Asks remote peers for group advertisements matching the description, up to 5 per
        // response. The answers are read back from the local store after the wait below.
        discSvc.getRemoteAdvertisements(null, 1, "Desc", "*DORTAVIA_MA_LAB_CIS_HOSEI", 5, null);

        // Ten steps of 500 ms give a 5-second wait, with the bar rising by 10 to 100 and then
        // reset to 0.
        int count = 500;
        int i = 0;
        int j = 0;

        //Wait for remote discovery while advancing the progress bar
        try {
            for(i=0; i < 10; i++) {
                j += 10;
                guiutilities.getLeftPanel().upper.progressBar.setValue(j);
                Thread.sleep(count);
            }
            guiutilities.getLeftPanel().upper.progressBar.setValue(0);
        }
        catch(Exception e) { e.printStackTrace(); }

        //Get Room Information
        try {
            // If this call throws, localAdvs stays null and the loop below is skipped.
            localAdvs = discSvc.getLocalAdvertisements(1, "Desc", "*DORTAVIA_MA_LAB_CIS_HOSEI");
        }
        catch(Exception e) { e.printStackTrace(); }

        while ( (localAdvs != null) && localAdvs.hasMoreElements()) {
            Advertisement adv = (Advertisement) localAdvs.nextElement();
            if ( adv instanceof PeerGroupAdvertisement ) {
                PGAdv = (PeerGroupAdvertisement)adv;
                // Duplicate and null names are skipped. The name and the advertisement are
                // appended together, so both lists share indexes.
                if (!roomutilities.getRoomNames().contains(PGAdv.getName()) && PGAdv.getName()!= null) {
                    roomutilities.getRoomNames().addElement(PGAdv.getName());
                    roomutilities.getRoomAdvs().addElement(PGAdv);
                }
            }
        }

        //Remove Room Node
        guiutilities.getDortaviaFrame().root.removeAllChildren();
        //Create or Update Room Nodes
        treemanager.setRoomNode(roomutilities.getRoomNames(), roomutilities.getRoomAdvs());

        //PING for the room pipe
        if (roomutilities.isRoomPipeExist()) {
            // The room ping is sent only when a room pipe exists, while the community ping below
            // is always sent.
            pingsender.pingSendToRoom();
        }

        //PING for community
        pingsender.pingSendToCommunity();

    }
}
