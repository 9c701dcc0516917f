/*
 * Applies avatar room messages from peers to the shared table in SubaruAvatarUtilities. A move
 * sets the sender's next point, a message sets its text, a direction sets its facing, and a login
 * registers it. A sender seen for the first time is registered with a new SubaruAvatarPeerData
 * (character 0, or the login's value) and its ID is appended to the draw list, so any handled type
 * can introduce a peer. Types without a case are ignored.
 */
package dortavia.application.subaruavatar;

import java.awt.Point;

import dortavia.util.PeerUtilities;

public class SubaruAvatarManager {

	private PeerUtilities peerUtilities = PeerUtilities.getInstance();
	private SubaruAvatarUtilities utilities = SubaruAvatarUtilities.getInstance();

	public SubaruAvatarManager() {

	}

	/**
	 * setAvatarPointインタフェースを表すカスタムメソッド
	 * 
	 * 引数5つ。
	 * 
	 * @param type
	 * @param sender
	 * @param senderID
	 * @param x
	 * @param y
	 */
	public void setAvatarPoint(int type, String sender, String senderID,
			String x, String y) {
		// x and y are decimal text; text that is not a number throws
		// NumberFormatException out of this method.
		switch (type) {
		case SubaruAvatarUtilities.MOVEPOINT:
			//☆もし、APDにSenderの情報が登録されていたら次に進むべき点情報をセット
			if (utilities.getAvatarPeerData(senderID) != null) {
				// Only the target is stored; SubaruAvatarPanel walks the current point toward it
				// one pixel per axis on each paint.
				utilities.getAvatarPeerData(senderID).setNextPoint(new Point(Integer.parseInt(x),
						Integer.parseInt(y)));
			} else {
				//☆例外処理(新規登録の場合）
				SubaruAvatarPeerData ad = new SubaruAvatarPeerData(sender, senderID, 0);
				utilities.setAvatarPeerData(senderID, ad);

				// The ID is appended only on this branch, where no data existed, so these methods
				// do not list a known sender twice.
				utilities.getAvatarPeerList().add(senderID);

				//移動先をセット
				utilities.getAvatarPeerData(senderID).setNextPoint(new Point(Integer.parseInt(x),
						Integer.parseInt(y)));
			}
			break;
		}

	}

	/**
	 * setMessageのカスタムメソッド
	 * 
	 * 引数4つ
	 * 
	 * @param type
	 * @param sender
	 * @param senderID
	 * @param value
	 */
	public void setMessage(int type, String sender, String senderID, String value) {
		switch (type) {
		case SubaruAvatarUtilities.MESSAGE:

			//☆もし、APDにSenderの情報が登録されていたらメッセージをセット
			if (utilities.getAvatarPeerData(senderID) != null) {

				utilities.getAvatarPeerData(senderID).setMessage(value);

			} else {
				//☆例外処理(新規登録の場合）
				SubaruAvatarPeerData ad = new SubaruAvatarPeerData(sender, senderID, 0);
				utilities.setAvatarPeerData(senderID, ad);

				utilities.getAvatarPeerList().add(senderID);
			}
			break;
		case SubaruAvatarUtilities.DIRECTION:
			//☆もし、APDにSenderの情報が登録されていたら方向をセット
			if (utilities.getAvatarPeerData(senderID) != null) {

				// The value is a cell of the direction table sent by calcDir, for example 6.
				utilities.getAvatarPeerData(senderID).setAvatarDirection(Integer.parseInt(value));

			} else {
				//☆例外処理(新規登録の場合）
				SubaruAvatarPeerData ad = new SubaruAvatarPeerData(sender, senderID, 0);
				utilities.setAvatarPeerData(senderID, ad);

				utilities.getAvatarPeerList().add(senderID);
			}
			break;
		case SubaruAvatarUtilities.LOGIN:

			//☆もし、APDにSenderの情報が登録されていなければ新規登録
			if (utilities.getAvatarPeerData(senderID) == null) {
				// A LOGIN for a sender already present, such as one registered by an earlier move
				// with character 0, leaves its data unchanged.
				SubaruAvatarPeerData ad = new SubaruAvatarPeerData(sender, senderID,
						Integer.parseInt(value));
				utilities.setAvatarPeerData(senderID, ad);

				utilities.getAvatarPeerList().add(senderID);

			}

			break;
		}

	}
}
