package dortavia;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import net.ixnerix.discovery.DiscoveryService;
import net.ixnerix.document.AdvertisementFactory;
import net.ixnerix.document.MimeMediaType;
import net.ixnerix.exception.PeerGroupException;
import net.ixnerix.id.IDFactory;
import net.ixnerix.peergroup.PeerGroupFactory;
import net.ixnerix.pipe.InputPipe;
import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.PCS.TextAreaManager;
import dortavia.PRA.PipePublishAgent;
import dortavia.PRA.PipeSearchAgent;
import dortavia.PRA.PresenceAgent;
import dortavia.PRA.RoomManager;
import dortavia.SMT.CommunityMsgReceiver;
import dortavia.SMT.CommunityMsgSender;
import dortavia.SMT.FileMsgReceiver;
import dortavia.SMT.ISMsgReceiver;
import dortavia.gui.manager.InformationPanelManager;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

/**
 * This class launches JXTA, initializes the environment and displays the information.
 *
 */

public class DortaviaLauncher {
    private GuiUtilities guiutilities = GuiUtilities.getInstance();
    private RoomManager roommanager = new RoomManager();
    private RoomUtilities roomutilities = RoomUtilities.getInstance();
    private PeerUtilities peerutilities = PeerUtilities.getInstance();
    private CommunityMsgSender communitysender = new CommunityMsgSender();
    private InformationPanelManager informationtabmanager = new InformationPanelManager();
    private String OWNPIPENAME;

    /**Scroll bar auto-scroll manager.*/
    private TextAreaManager textAreaManager = new TextAreaManager();

    /**
     * Initialize the JXTA net peer group.
     */
    public void startJxta() {
        // Every later step reads the net peer group set here. On failure the process exits with
        // status 1.
        try {
            // configure the platform
            roomutilities.setNetPeerGroup(PeerGroupFactory.newNetPeerGroup());
            //currently, 'currentRoom' is the net peer group.
            roomutilities.setCurrenPeerRoom(roomutilities.getNetPeerGroup());
            
            guiutilities.getRightPanel().consolePanel.textArea.append("Log in " +
                    roomutilities.getCurrentPeerRoom().getPeerGroupName() + "\n");
            guiutilities.getDortaviaFrame().setTitle("Dortavia - " +
                    roomutilities.getNetPeerGroup().getPeerName());
            
        } catch (PeerGroupException e) {
            // could not instantiate the group, print the stack and exit
            System.out.println("cannot create NetPeerGroup.");
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Get the local peer information including PeerName, PeerID, PeerGroupName, Peergroup advirtisement.
     * And Put these information on the GUI panel.
     */
    public void getMyPeerInfo() {
        
        guiutilities.getRightPanel().consolePanel.textArea.append("Getting My Information...");
        textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

        // Concatenating with "" turns a null name or ID into the text "null" instead of throwing.
        peerutilities.setPeerName("" + roomutilities.getNetPeerGroup().getPeerName());
        peerutilities.setPeerID("" + roomutilities.getNetPeerGroup().getPeerID());
        String myRoomName = "" + roomutilities.getNetPeerGroup().getPeerGroupName();

        guiutilities.getLeftPanel().upper.myNameField.setText("   " + peerutilities.getPeerName());
        guiutilities.getLeftPanel().upper.myNameField.setForeground(Color.blue);
        guiutilities.getLeftPanel().upper.myNameField.setFont(new Font(Font.DIALOG, Font.BOLD, 12));

        guiutilities.getLeftPanel().upper.myRoomField.setText("   " + myRoomName);
        guiutilities.getLeftPanel().upper.myRoomField.setForeground(Color.blue);
        guiutilities.getLeftPanel().upper.myRoomField.setFont(new Font(Font.DIALOG, Font.BOLD, 12));

        guiutilities.getRightPanel().consolePanel.textArea.append("Done\n");

        textAreaManager.autoScrollScrollBar(guiutilities.getRightPanel().consolePanel.scrollPane);

        //Get current net peer group advertisement.
        PeerGroupAdvertisement currentPGA = roomutilities.getNetPeerGroup().getPeerGroupAdvertisement();

        //Set the information on GUI.
        informationtabmanager.setInformationTab(currentPGA);
    }

    /**
     * Start DORTAVIA.<br>
     * Initialize DiscoveryService, CommunityPipe, ISPipe and Default Groups.<br>
     */
    public void initDortavia() {

        // The same discovery service is stored under both setters. PresenceAgent later takes it
        // from getMyDiscSvc, so this must run before initCommunityPipe.
        peerutilities.setDiscoveryService(roomutilities.getNetPeerGroup().getDiscoveryService());
        peerutilities.setMyDiscSvc(peerutilities.getDiscoveryService());

        // This needs the peer name set in getMyPeerInfo. For peer name "p1" it gives ADVPATH +
        // "p1OWNTOMSCOPPIPE.adv".
        OWNPIPENAME = ResourceUtilities.ADVPATH + peerutilities.getPeerName() + "OWNTOMSCOPPIPE.adv";

        //clear cached advertisements
        try {
            // A null ID flushes every cached advertisement of type ADV. A failure is only printed
            // and startup continues.
            peerutilities.getDiscoveryService().flushAdvertisements(null, DiscoveryService.ADV);
        } catch(Exception e) {
            e.printStackTrace();
        }

        //Create all the pipes I/O pipes including Community Pipe, IS Pipe, Own dortavia pipe.
        initCommunityPipe();
        // initISPipe and initOwnPipe use the pipe services stored inside initCommunityPipe, so
        // they must run after it.
        initISPipe();
        initOwnPipe();

        //Create Default Groups
        initDORTAVIADefaultGroup(ResourceUtilities.DORTAVIA1);
        // Rooms are appended in call order, so DORTAVIA1 gets room index 0 and DORTAVIA2 gets index
        // 1.
        initDORTAVIADefaultGroup(ResourceUtilities.DORTAVIA2);
    }

    /**
     * Initialize Community Pipe by reading Community pipe advertisement locally.
     */
    private void initCommunityPipe() {
        // This stays null if the advertisement file cannot be read or parsed.
        PipeAdvertisement commuPipeAdv = null;

        try {
            FileInputStream is = new FileInputStream(ResourceUtilities.COMMUNITY);

            commuPipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is);
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the IS and the community pipe service are the net peer group's pipe service. They
        // are stored here for initISPipe and initOwnPipe.
        roomutilities.setISPipeSvc(roomutilities.getNetPeerGroup().getPipeService());
        roomutilities.setCommunityPipeSvc(roomutilities.getNetPeerGroup().getPipeService());

        //create Input Pipe
        if (!roomutilities.isCommunityPipeExist()) {
            // The exist flag keeps a second call from opening the pipes again.
            InputPipe input = roommanager.createInputPipe(commuPipeAdv, new CommunityMsgReceiver(), roomutilities.getCommunityPipeSvc());
            roomutilities.setCommunityInputPipe(input);

         //create Output Pipe
            OutputPipe output = roommanager.createOutputPipe(commuPipeAdv, roomutilities.getCommunityPipeSvc());
            roomutilities.setCommunityOutputPipe(output);

            // The pipe counts as existing only when both the input and the output side were
            // created.
            if ((roomutilities.getCommunityInputPipe() != null) && (roomutilities.getCommunityOutputPipe() != null)) {
                roomutilities.setCommunityPipeExist(true);
            }
        }

        // The agents, the join message and the default pipe are set only when both community pipes
        // exist. Otherwise only a message is printed.
        if (roomutilities.isCommunityPipeExist()) {
            //Run PresenceAgent and PipeSearchAgent as background process.
            new PresenceAgent(peerutilities.getMyDiscSvc()).start();
            new PipeSearchAgent(3).start();
            //Broadcast NewPeerJoin message that I join Community.
            communitysender.sendCommunityMsg(DefinitionUtilities.LOG_ON_TYPE);

            roomutilities.setDefaultPipeAdv(commuPipeAdv);

            //Set Information panel that tells you I'm in the Commuity at this moment.
            informationtabmanager.setInformationTab(roomutilities.getDefaultPipeAdv());
        }else{
            System.out.println("There is no I/O Pipe for community.");
        }
    }

    /**
     * Initialize IS Pipe by reading IS Pipe advertisement locally.
     */
    private void initISPipe() {
        // This stays null if the advertisement file cannot be read or parsed.
        PipeAdvertisement ISPipeAdv = null;

        try {
            FileInputStream is = new FileInputStream(ResourceUtilities.IS);

            ISPipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //create Input Pipe
        if (!roomutilities.isISPipeExist()) {
            InputPipe inputIS = roommanager.createInputPipe(ISPipeAdv, new ISMsgReceiver(), roomutilities.getISPipeSvc());
            roomutilities.setISInputPipe(inputIS);

         //create Output Pipe
            OutputPipe outputIS = roommanager.createOutputPipe(ISPipeAdv, roomutilities.getCommunityPipeSvc());
            roomutilities.setISOutputPipe(outputIS);

            // As with the community pipe, both ends must be non-null before the flag is set.
            if ((roomutilities.getISInputPipe() != null) && (roomutilities.getISOutputPipe() != null)) {
                roomutilities.setISPipeExist(true);
            }
        }
    }

    /**
     * Initialize Default Group(room) by reading Group advertisement locally.
     * @param groupadvpath is the path of the Group advertisement file.
     */
    private void initDORTAVIADefaultGroup(String groupadvpath) {
        PeerGroupAdvertisement DFGroupAdv = null;

        try {
            FileInputStream is = new FileInputStream(groupadvpath);

            DFGroupAdv = (PeerGroupAdvertisement)AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Names and advertisements are appended together, so index i of both vectors always refers
        // to the same room.
        roomutilities.getRoomNames().addElement(DFGroupAdv.getName());
        roomutilities.getRoomAdvs().addElement(DFGroupAdv);
    }

    /**
     * Initialize the pipe for I.<br>
     * This pipe's advertisement is public so others can use it for communication with me.<br>
     */
    private void initOwnPipe() {
        PipeAdvertisement pipeAdv = null;

        //If I don't have public own pipe yet, create one and put it in the proper directory.
        if (!(new File(OWNPIPENAME)).exists()) {
            // The file is written only when it is absent. Later runs reuse it, so the pipe ID
            // stays the same for a given peer name.
            try {
                //Create my public own pipe advertisement.
                pipeAdv = createOwnPipeAdv();
                //Write the advertisement to XML document.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(OWNPIPENAME)));

                // The XML text of the advertisement is written here and parsed back below.
                out.write(pipeAdv.toString());
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Now that I have own pipe adv locally, publish it remotely.
        try {
            // The advertisement is always re-read from the file, so a freshly created one and an
            // existing one are published the same way.
            FileInputStream is1 = new FileInputStream(OWNPIPENAME);

            pipeAdv = (PipeAdvertisement)AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), is1);
            is1.close();

            //publish my own pipe adv
            new PipePublishAgent(pipeAdv, roomutilities.getNetPeerGroup().getDiscoveryService()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //create input pipe of the pipe
        if (!roomutilities.isOwnInputPipeExist()) {
            // Only an input side is opened, because other peers send to this pipe. The flag is set
            // only if creation returned a pipe.
            InputPipe inputOwn = roommanager.createInputPipe(pipeAdv, new FileMsgReceiver(), roomutilities.getCommunityPipeSvc());
            roomutilities.setOwnInputPipe(inputOwn);

            if (roomutilities.getOwnInputPipe() != null) {
                roomutilities.setOwnInputPipeExist(true);
            }
        }
    }

    /**
     * Create the pipe advertisement for the peer itself.<br>
     */
    private PipeAdvertisement createOwnPipeAdv() {
        PipeAdvertisement advertise =
                (PipeAdvertisement)AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());

        // set the elements of the pipe advertisement with a new pipe ID in the net peer group.
        advertise.setName(peerutilities.getPeerName() + "TOMSCOPPEER");
        // Each call makes a new pipe ID, which is why the advertisement is kept on disk rather
        // than rebuilt.
        advertise.setPipeID(IDFactory.newPipeID(roomutilities.getNetPeerGroup().getPeerGroupID()));
        // JxtaUnicast is JXTA's one-way, point-to-point pipe type.
        advertise.setType("JxtaUnicast");

        return advertise;

    }

}
