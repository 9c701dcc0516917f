/*
 * Handles Enter in either of the right panel's two chat inputs: room chat and community chat. It
 * tells them apart by comparing the event source with the fields fetched through GuiUtilities, so
 * one instance can serve both. Room text goes to all peers through RoomMsgSender, and community
 * text goes through CommunityMsgSender. The matching field is cleared after sending.
 */
package dortavia.gui.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dortavia.SMT.CommunityMsgSender;
import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/*
 * ChatEventListener.java
 *
 Roomにメッセージを送信する
 RoomTextAreaにアペンドする
 TextFieldのクリアをする
 */

public class ChatEventListener implements ActionListener {

    // マネージャーたちを宣言
        private RoomUtilities roomutilities = RoomUtilities.getInstance();
        private PeerUtilities peerutilities = PeerUtilities.getInstance();
        private GuiUtilities guiutilities = GuiUtilities.getInstance();

        // メッセージ送信用オブジェクト
        private RoomMsgSender roomsender = new RoomMsgSender();
        private CommunityMsgSender communitysender = new CommunityMsgSender();

    /**
     * Roomのチャット用テキストフィールドやコミュニティのチャット用テキストフィールドで
         * ENTERキーが押された時に発生するイベント
     */
    public void actionPerformed(ActionEvent e) {

        if(e.getSource() == guiutilities.getRightPanel().roomChatPanel.chatInput) {       // メッセージがFLOWITS内だった場合
            // Nothing is sent while the room output pipe is null or the field is empty. In either
            // case the text stays in the field.
            if((roomutilities.getRoomOutputPipe() != null)
                     && !(guiutilities.getRightPanel().roomChatPanel.chatInput.getText().equals(""))) {
                roomsender.sendRoomMsg(DefinitionUtilities.CHATPANEL,
                                                           DefinitionUtilities.ROOM_CHAT_TYPE,
                                                           peerutilities.getPeerName(),
                                                           DefinitionUtilities.ALLPEERS,
                                                           guiutilities.getRightPanel().roomChatPanel.chatInput.getText());
                // Only discussion and presenter peers echo their own line into the room chat area
                // here. For any other role, this method adds nothing to the area.
                if((peerutilities.getPeerRole() == DefinitionUtilities.DISCUSSION_PEER) || (peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER)) {
                    guiutilities.getRightPanel().roomChatPanel.chatArea.append("<" + peerutilities.getPeerName() + ">: " + guiutilities.getRightPanel().roomChatPanel.chatInput.getText() + "\n");
                }
                // Clearing comes last because both the send and the echo read the field's text.
                guiutilities.getRightPanel().roomChatPanel.chatInput.setText("");
            }

        } else if(e.getSource() == guiutilities.getRightPanel().communityChatPanel.chatInput) {       // メッセージがコミュニティだった場合
                        // The community path checks the community output pipe and sends only the
                        // text with the chat type. Nothing is echoed to any area.
                        if((roomutilities.getCommunityOutputPipe() != null)
                                 && !(guiutilities.getRightPanel().communityChatPanel.chatInput.getText().equals(""))) {
                                communitysender.sendCommunityMsg(guiutilities.getRightPanel().communityChatPanel.chatInput.getText(),
                                                                                                        DefinitionUtilities.COMMUNITY_CHAT_TYPE);
                                guiutilities.getRightPanel().communityChatPanel.chatInput.setText("");
                        }
        }
    }
}
