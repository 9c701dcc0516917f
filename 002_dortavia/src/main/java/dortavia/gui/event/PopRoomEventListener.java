/*
 * Runs the action chosen from a room node's popup menu, selected by the event code given at
 * construction: create, join, leave or refresh. Create, join and leave go to RoomManager, and
 * refresh starts a new PresenceMonitor on this peer's discovery service.
 */
package dortavia.gui.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dortavia.PRA.PresenceMonitor;
import dortavia.PRA.RoomManager;
import dortavia.util.PeerUtilities;

/**
 *
 *
 * ツリー上のRoomノードをPopUpメニューから選択された場合に動作するリスナクラス
 *
 *
 */
public class PopRoomEventListener implements ActionListener {

    // Roomに関するメソッド群を提供するメンバーの宣言
        private RoomManager roommanager = new RoomManager();
    private PeerUtilities peerutilities = PeerUtilities.getInstance();

    private int EVENT = 0;                      // 押下されたメニュー
    public static final int CREATE_GROUP = 1;   // ルーム作成の場合にセットする定数値
    public static final int JOIN_GROUP = 2;     // ルーム参加の場合にセットする定数値
    public static final int LEAVE_GROUP = 3;    // ルーム退出の場合にセットする定数値
    public static final int REFLESH_TREE = 4;   // 再発見の場合にセットする定数値

    /**
     * name is set only by the two-argument constructor. A JOIN_GROUP listener built with the
     * one-argument constructor passes null to joinEvent.
     */
    private String name = null;                 // ルーム参加時にセットするルーム名

    /**
     * コンストラクタ
     * @param eventtype どのメニューが押されたのか
     */
    public PopRoomEventListener(int eventtype) {
        EVENT = eventtype;
    }

    /**
     * コンストラクタ: JOIN_GROUPのとき
         * @param eventtype どのメニューが押されたのか
         * @param name 参加するルーム名
     *
     */
    public PopRoomEventListener(int eventtype, String name) {
        EVENT = eventtype;
        this.name = name;
    }

    /**
     * このリスナが登録されたPopUpメニューが押された場合に呼ばれる
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {

        // CREATE_GROUPの場合
        if(EVENT == 1) {
            // The branches test the literals 1 to 4, which equal the public constants. Changing a
            // constant alone will not change which branch runs.
            roommanager.makeEvent();
        }
        // JOIN_GROUPの場合
        else if(EVENT == 2) {
            roommanager.joinEvent(name);
        }
        // LEAVE_GROUPの場合
        else if(EVENT == 3) {
            roommanager.leaveEvent();
        }
                // REFLESH_TREEの場合
        else if(EVENT == 4) {
            new PresenceMonitor(peerutilities.getMyDiscSvc()).start();
        }

    }

}
