package dortavia.gui.event;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dortavia.ASM.ModeManager;
import dortavia.SMT.CommunityMsgSender;
import dortavia.SMT.ISMsgSender;
import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * The class when receiving window close event
 */
public class DortaviaWindowListener extends WindowAdapter{
	/** The instance of RoomUtilities */
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	/** The instance of PeerUtilities */
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	/** The instance of RoomMessageSender */
	private RoomMsgSender roomsender = new RoomMsgSender();
	/** The instance of CommunityMessageSender */
	private CommunityMsgSender communitysender = new CommunityMsgSender();
	/** The instance of ModeManager */
	private ModeManager modemanager = new ModeManager();
	/** The instance of ISMessageSender */
	private ISMsgSender issender = new ISMsgSender();
	
    /**
     * Run when window close event occurred
     *
     * @param e The WindowEvent representing the window close
     */
	public void windowClosing(WindowEvent e){
		//If joining room
		if(roomutilities.isRoomPipeExist()){
			//Send End message to room group
			roomsender.sendRoomMsg(
				DefinitionUtilities.PRESENCE,
				DefinitionUtilities.LOG_OUT_TYPE,
				peerutilities.getPeerName(),
				DefinitionUtilities.ALLPEERS);
			//If the peer is a presenter
			if(peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER)
				 modemanager.changeModeToDiscuss();
		}
		//If joining community
		if(roomutilities.isCommunityPipeExist()){
			//Send End message to community group
			communitysender.sendCommunityMsg(DefinitionUtilities.LOG_OUT_TYPE);
		}
		//If joinging IS
		if(roomutilities.isISPipeExist())
			//Send End message to IS group
			issender.sendIMMsg(8);
		// Exit comes only after each end message has been handed to its sender, so the groups are
		// told before the process stops. The checks are independent, so a peer in several groups
		// notifies each one, and a presenter also switches the mode to discuss.
		System.exit(0);
	}
}
