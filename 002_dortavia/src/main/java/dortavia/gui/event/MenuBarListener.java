/*
 * Carries out the main menu's commands, dispatching on the action command strings DortaviaMenuBar
 * sets. Exit sends logout notices over whichever room, community and IM pipes exist, then ends the
 * JVM. The Oper items hand off to RoomManager or start a PresenceMonitor, and the Mode items go to
 * ModeManager. Help and About show fixed information dialogs over the main frame's content pane.
 */
package dortavia.gui.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import dortavia.ASM.ModeManager;
import dortavia.PRA.PresenceMonitor;
import dortavia.PRA.RoomManager;
import dortavia.SMT.CommunityMsgSender;
import dortavia.SMT.ISMsgSender;
import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/*
 * MenuBarListener.java
 *
 */

public class MenuBarListener implements ActionListener {

    // マネージャーたちを宣言
        // Room操作
        private RoomManager roommanager = new RoomManager();
        // peerutilities(いろいろな情報保持するやつ)
        private RoomUtilities roomutilities = RoomUtilities.getInstance();
        private PeerUtilities peerutilities = PeerUtilities.getInstance();
        // メッセージ送信系(Room,Community)
        private RoomMsgSender roomsender = new RoomMsgSender();
        private CommunityMsgSender communitysender = new CommunityMsgSender();
        // IM送信系
        private ISMsgSender issender = new ISMsgSender();
        // Utility系
        private GuiUtilities guiutilities = GuiUtilities.getInstance();
        /**
         * Each MenuBarListener holds its own senders and managers, and DortaviaMenuBar creates one
         * per item.
         */
        private ModeManager modemanager = new ModeManager();

    public MenuBarListener() {
    }

    /**
     * MainFrameのMenuBar上のMenuItemのイベントが発生するイベントを制御する
     */
    public void actionPerformed(ActionEvent e) {

        // Commands are those set in DortaviaMenuBar, compared case-sensitively; an unknown command
        // does nothing.
        String cmd = e.getActionCommand();

        // cmdに応じた処理の実行
        if(cmd.equals("Exit")) {        // File - Exit
                        // Each pipe is checked separately, so a peer that is in a community but
                        // not in a room still sends the community logout. None of these checks
                        // prevents the exit. A chair peer also switches the room to discussion
                        // mode, after its logout notice has been sent.
                        if(roomutilities.isRoomPipeExist()) {           // Room操作
                                // Room内に終了の通知
                roomsender.sendRoomMsg(DefinitionUtilities.PRESENCE,
                                                           DefinitionUtilities.LOG_OUT_TYPE,
                                                           peerutilities.getPeerName(),
                                                           DefinitionUtilities.ALLPEERS);
                                // ロール確認
                                if(peerutilities.getPeerRole() == DefinitionUtilities.CHAIR_PEER) {
                                        // ディスカッションモードへ変更する
                                        modemanager.changeModeToDiscuss();
                                }
                        }
                        if(roomutilities.isCommunityPipeExist()) {      // コミュニティー操作
                                // コミュニティー内に終了の通知
                                communitysender.sendCommunityMsg(DefinitionUtilities.LOG_OUT_TYPE);
                        }
                        if(roomutilities.isISPipeExist()) {                             // IM操作
                                // IM内に終了の通知
                                issender.sendIMMsg(8);
                        }
            // System.exit is reached only after every notice call above has returned, so all the
            // sends happen first.
            System.exit(0);
        }
        else if(cmd.equals("Create")) {   // Oper - Create
            // Create, Join and Leave call RoomManager's no-argument events. PopRoomEventListener,
            // by contrast, passes a room name to joinEvent.
            roommanager.makeEvent();
        }
        else if(cmd.equals("Join")) {     // Oper - Join
            roommanager.joinEvent();
        }
        else if(cmd.equals("Leave")) {    // Oper - Leave
            roommanager.leaveEvent();
        }
        else if(cmd.equals("Reflesh")) {  // Oper - Reflesh
            // Each Reflesh builds and starts a new PresenceMonitor on this peer's discovery
            // service. Nothing here stops an earlier one.
            new PresenceMonitor(peerutilities.getMyDiscSvc()).start();
        }
        else if(cmd.equals("Discuss")) {  // Mode - Discussion
            // The Discuss and Presen items start disabled in DortaviaMenuBar, so these branches
            // run only after they are enabled.
            modemanager.changeModeToDiscuss();
        }
        else if(cmd.equals("Presen")) {   // Mode - Presentation
            modemanager.changeModeToPresen();
        }
        else if(cmd.equals("Help")) {             // Help - Help
            Object [] dialog = { "    Sorry.   ",
                                 "    Under Construction.   " };
            // Both dialogs use the main frame's content pane as parent, reached through
            // GuiUtilities, so the frame must already be registered there.
            JOptionPane.showMessageDialog(guiutilities.getDortaviaFrame().contentPane,
                                              dialog,
                                              "Help",
                                              JOptionPane.INFORMATION_MESSAGE);
        }
        else if(cmd.equals("About")) {    // Help - About
            Object[] dialog = { "     Copyright(C) 2003   ",
                                "          Sample         ",
                                "    All Rights Reserved. " };
            JOptionPane.showMessageDialog(guiutilities.getDortaviaFrame().contentPane,
                                          dialog,
                                          "About DORTAVIA",
                                          JOptionPane.INFORMATION_MESSAGE);
        }

    }

}
