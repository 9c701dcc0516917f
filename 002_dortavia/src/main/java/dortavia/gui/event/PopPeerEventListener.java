/*
 * Runs the action picked from a peer node's popup menu, chosen by the event code fixed at
 * construction: IM, APPOINT or SENDFILE. IM opens or reuses a chat window for the named peer.
 * APPOINT makes that peer the presenter, updates tree icons and announces the change to the room.
 * SENDFILE asks the peer to accept a chosen file. Shared state lives in the PeerUtilities,
 * RoomUtilities and GuiUtilities singletons, and an event value matching none of the three codes
 * does nothing.
 */
package dortavia.gui.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.PCS.FileProcessor;
import dortavia.PRA.PipeSearchAgent;
import dortavia.SMT.RoomMsgSender;
import dortavia.gui.IMFrame;
import dortavia.gui.tree.DortaviaNode;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.ResourceUtilities;
import dortavia.util.RoomUtilities;

/**
 *
 *
 * ツリー上のPeerノードをPopUpメニューから選択された場合に動作するリスナクラス
 *
 *
 */
public class PopPeerEventListener implements ActionListener {

        // ユーティリティたちを宣言
        private GuiUtilities guiutilities = GuiUtilities.getInstance();
        private PeerUtilities peerUtilities = PeerUtilities.getInstance();
        private RoomUtilities roomutilities = RoomUtilities.getInstance();

        // 送信系
        private RoomMsgSender roomsender = new RoomMsgSender();

        // ファイル送信
        private FileProcessor fileprocessor = new FileProcessor();

    /**
     * name is the peer's display name and the key for the IM lists and the file pipe table. peerID
     * is set only by the three-argument constructor, and APPOINT relies on it.
     */
    private String name;                        // 押下されたノードの名前
        private String peerID;                      // 押下されたノードのPeerID
    private int EVENT = 0;                      // 押下されたメニュー
        public static int IM = 1;                   // IMの場合にセットする定数値
        public static int APPOINT = 2;              // Appointの場合にセットする定数値
        public static int SENDFILE = 3;

    /**
     * コンストラクタ
     * @param name 押下されたノードの名前
     * @param event 押下されたメニュー
     */
    public PopPeerEventListener(String name, int event) {

                this.name = name;
                EVENT = event;

        }

        /**
         * コンストラクタ
         * @param name 押下されたノードの名前
         * @param peerID 押下されたPeerのPeerID
         * @param event 押下されたメニュー
         */
        public PopPeerEventListener(String name, String peerID, int event) {

                // Delegating keeps the assignment of name and EVENT in one place; peerID is added
                // afterwards.
                this(name, event);
                this.peerID = peerID;

        }

    /**
     * PopUpメニューでのイベントが発生した時に呼ばれる
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {

                // IMの場合
                if(EVENT == IM) {
            // ISPeers and the IMFrameList are parallel lists: the frame for the peer at index k of
            // ISPeers is at index k of the frame list. With ISPeers [a, b], choosing b gives k = 1
            // and shows frame 1.
            if(peerUtilities.getISPeers().contains(name)) {                                              // 既にIMの相手として登録済みの場合
                int k = peerUtilities.getISPeers().indexOf(name);
                ((IMFrame)guiutilities.getIMFrameList().elementAt(k)).setVisible(true);     // 既存のIMFrameを表示
            } else {                                                                                        // まだIMの相手として登録されていない場合
                // The name is appended before the frame, so both lists grow by one together and
                // stay aligned. A second request for the same name takes the first branch and
                // shows the existing frame instead of opening another.
                peerUtilities.getISPeers().addElement(name);                                             // ISPeersに追加
                IMFrame _IMFrame = new IMFrame(name);
                _IMFrame.setVisible(true);                                                              // 新しくIMFrameを表示
                guiutilities.getIMFrameList().addElement(_IMFrame);                                      // IMFrameListに追加
            }
        }
                // APPOINTの場合
                else if(EVENT == APPOINT) {

                                // 現在のPresenterのアイコンをPeerのアイコンに変更
                                DortaviaNode npresenter = peerUtilities.getPeerNode(peerUtilities.getPresenterPeerID());
                                // The previous presenter's node, if it is in the tree, goes back
                                // to the plain peer icon before the new presenter is marked.
                                if(npresenter != null) {
                                        npresenter.setIcon(ResourceUtilities.peerIcon);
                                }
                                // 指定されたPeerをPresenterにする
                                DortaviaNode nappoint = peerUtilities.getPeerNode(peerID);
                                // Presenter state and the new icon change only if the appointed
                                // node is found. The tree reload and the room notice below run
                                // either way.
                                if(nappoint != null) {
                                        // PeerUtilitiesクラスにPresenterを更新する
                                        peerUtilities.setPresenterPeer(name);
                                        peerUtilities.setPresenterPeerID(peerID);
                                        // アイコンを更新
                                        nappoint.setIcon(ResourceUtilities.presenIcon);
                                }
                                // ツリーの更新
                                guiutilities.getDortaviaFrame().leftPanel.tree.model.reload();
                                // Rows are expanded again after the reload. The first is row
                                // currentRoomIndex + 1 (row 1 for room index 0). The second is the
                                // number of room advertisements plus room-peer table entries plus
                                // 1 (row 6 for 3 and 2).
                                guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getCurrentRoomIndex()+1);
                                guiutilities.getDortaviaFrame().leftPanel.tree.expandRow(roomutilities.getRoomAdvs().size() + peerUtilities.getRoomPeerListTable().size() + 1);
                                // 他のPeerにPresenterを通知する
                                roomsender.sendRoomMsg(DefinitionUtilities.IDENTITY,
                                                                           DefinitionUtilities.APPOINT_TYPE,
                                                                           peerUtilities.getPeerName(),
                                                                           DefinitionUtilities.ALLPEERS,
                                                                           name,
                                                                           peerID);

                }
                // FILESENDの場合
                else if(EVENT == SENDFILE) {

                        PipeAdvertisement fileadv = null;
                        // The file pipe is looked up in this peer's own pipe advertisement table,
                        // under the peer's name followed by a fixed suffix.
                        fileadv = (PipeAdvertisement)roomutilities.getOwnPipeAdvTable().get(name + "TOMSCOPPEER");

                        if(fileadv != null) {
                                // The chooser opens in the working directory with no parent
                                // window. The send goes ahead only if the user approves and a file
                                // is selected.
                                JFileChooser chooser = new JFileChooser(".");
                                int result = chooser.showOpenDialog(null);
                                File file = chooser.getSelectedFile();
                                if((result == JFileChooser.APPROVE_OPTION) && (file != null)) {
                                        // The advertisement and the file are stored in
                                        // PeerUtilities before the request is sent. The request
                                        // goes to the named peer alone and carries only the file's
                                        // name, not its path.
                                        peerUtilities.setFilePipeAdv(fileadv);
                                        peerUtilities.setSendFile(file);
                                        roomsender.sendRoomMsg(DefinitionUtilities.FILESEND,
                                                                                   DefinitionUtilities.FILE_REQUEST,
                                                                                   peerUtilities.getPeerName(),
                                                                                   name,
                                                                                   file.getName());
                                }
                        } else {
                                // With no advertisement, a PipeSearchAgent is started and the user
                                // is told to try again; no file dialog opens.
                                new PipeSearchAgent(1).start();
                                Object [] dialog = { "Couldn't find the peer's pipe advertisement.",
                                                                         "PipeSearchAgent launched.",
                                                                         "Please try again." };
                                JOptionPane.showMessageDialog(guiutilities.getDortaviaFrame().contentPane,
                                                                                          dialog,
                                                                                          "Caution",
                                                                                          JOptionPane.INFORMATION_MESSAGE);
                        }

                }

    }

}
