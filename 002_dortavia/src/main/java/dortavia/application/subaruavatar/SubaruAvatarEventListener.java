/*
 * Turns the avatar panel's input into room messages. The Login button registers this peer's avatar
 * locally, starts the shared repaint thread and announces a LOGIN. Enter in the message field
 * broadcasts the text, a left click broadcasts a target point, and a middle click turns the own
 * avatar. State lives in the singletons PeerUtilities and SubaruAvatarUtilities, and
 * SubaruAvatarManager on the receiving side matches the same type constants. Mouse clicks act only
 * after the peer has joined, and a turn needs the own avatar data that login creates.
 */
package dortavia.application.subaruavatar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class SubaruAvatarEventListener implements KeyListener, MouseListener,ActionListener {

	private RoomUtilities roomUtilities = RoomUtilities.getInstance();
	private PeerUtilities peerUtilities = PeerUtilities.getInstance();
	private RoomMsgSender roomSender = new RoomMsgSender();
	private SubaruAvatarUtilities utilities = SubaruAvatarUtilities.getInstance();

	public void actionPerformed(ActionEvent ae){
		// Login runs only once the peer has joined; the button is disabled after the thread
		// starts, since a Thread can be started only once.
		if ((peerUtilities.isJoin()) && (!utilities.getStatus())) {
			SubaruAvatarPeerData ad = new SubaruAvatarPeerData(peerUtilities.getPeerName(),
					peerUtilities.getPeerID(), 0);

			//ピアのリストに自分のAvatarの情報を格納
			utilities.setAvatarPeerData(peerUtilities.getPeerID(), ad);

			//アイコン表示用ピアリストに自分のデータを格納
			utilities.getAvatarPeerList().add(peerUtilities.getPeerID());

			//スレッドを開始
			utilities.setStatus(false);

			utilities.getThread().start();
			utilities.getLoginButton().setEnabled(false);
			// The trailing "0" is the character number; SubaruAvatarManager parses it in its LOGIN
			// case when it registers this peer on the other side.
			roomSender.sendRoomMsg(DefinitionUtilities.SUBARUAVATAR,
					SubaruAvatarUtilities.LOGIN,
					peerUtilities.getPeerName(), DefinitionUtilities.ALLPEERS,
					"0");
		}
	}

	//キーボード入力リスナー
	//メッセージ入力用
	public void keyPressed(KeyEvent ke) {
		int key = ke.getKeyCode();
		// The cast assumes key events come only from a JTextField, as in SubaruAvatarPanel, where
		// this listener is added to the message field alone.
		String message = ((JTextField)ke.getSource()).getText();
		switch (key) {
		case KeyEvent.VK_ENTER:
			//メッセージがない場合はなにもしない
			if (!message.equals("")) {
				// The field is cleared only after the text has been handed to the sender.
				roomSender.sendRoomMsg(DefinitionUtilities.SUBARUAVATAR,
						SubaruAvatarUtilities.MESSAGE,
						peerUtilities.getPeerName(), DefinitionUtilities.ALLPEERS,
						message);

				((JTextField)ke.getSource()).setText("");

			}
			break;
		}
	}

	public void keyReleased(KeyEvent ke) {

	}
	public void keyTyped(KeyEvent ke) {

	}



	public void mouseClicked(MouseEvent me) {

		if (peerUtilities.isJoin()){
			if (SwingUtilities.isLeftMouseButton(me)) {
				//ルームパイプの生成の確認
				if (roomUtilities.isRoomPipeExist()) {
					// Coordinates go out as decimal text; SubaruAvatarManager.setAvatarPoint
					// parses them back with Integer.parseInt and sets them as the avatar's next
					// point.
					roomSender.sendRoomMsg(DefinitionUtilities.SUBARUAVATAR,
							SubaruAvatarUtilities.MOVEPOINT,
							peerUtilities.getPeerName(), DefinitionUtilities.ALLPEERS,
							Integer.toString(me.getX()),
							Integer.toString(me.getY()));
				}
			} else if (SwingUtilities.isMiddleMouseButton(me)) {
				// Unlike a left click, a middle click changes the own avatar right away in calcDir
				// and then broadcasts only the new direction.
				calcDir(me.getX(), me.getY());
			} else if (SwingUtilities.isRightMouseButton(me)) {
			}
		}
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	/**
	 * マウスがクリックされた位置から微妙に動いているときに向きがかわらないように微妙な判定を行うアルゴリズム
	 * 
	 * @param x
	 *            x座標
	 * @param y
	 *            y座標
	 */
	private void calcDir(int x, int y) {
		// Each axis has a 20 pixel dead zone around the own avatar. For an avatar at (100,100), a
		// click at (130,95) gives xIndex 2 and yIndex 1, so the direction is direction[1][2] = 6.
		// Before login sets up the own avatar data, a click does nothing.
		int offset = 20;
		int xIndex = 1, yIndex = 1;

		if (utilities.getAvatarPeerData(peerUtilities.getPeerID()) == null) {
			return;
		}

		// xIndex picks the column and yIndex the row of the direction table, hence the
		// [yIndex][xIndex] order below.
		if (x > (utilities.getAvatarPeerData(peerUtilities.getPeerID()).getCurrentPoint().x
								+ offset)) {
			xIndex = 2;
		} else if (x < (utilities.getAvatarPeerData(peerUtilities.getPeerID()).getCurrentPoint().x
								- offset)) {
			xIndex = 0;
		} else {
			xIndex = 1;
		}

		if (y > (utilities.getAvatarPeerData(peerUtilities.getPeerID()).getCurrentPoint().y
								+ offset)) {
			yIndex = 2;
		} else if (y < (utilities.getAvatarPeerData(peerUtilities.getPeerID()).getCurrentPoint().y
								- offset)) {
			yIndex = 0;
		} else {
			yIndex = 1;
		}

		//向き情報が変わっていたら転送
		if (xIndex != 1 || yIndex != 1) {
		/** 自分のアバター情報セット */
		utilities.getAvatarPeerData(peerUtilities.getPeerID()).setAvatarDirection(
				utilities.direction[yIndex][xIndex]);
		// Only a click outside the dead zone is applied locally and broadcast. The centre cell
		// (-1) is neither.
		roomSender.sendRoomMsg(DefinitionUtilities.SUBARUAVATAR,
				SubaruAvatarUtilities.DIRECTION,
				peerUtilities.getPeerName(), DefinitionUtilities.ALLPEERS,
				Integer.toString(utilities.direction[yIndex][xIndex]));
		}

	}
}
