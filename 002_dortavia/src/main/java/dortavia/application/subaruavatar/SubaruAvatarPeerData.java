package dortavia.application.subaruavatar;

import java.awt.Point;

/**
 * <i>SubaruAvatar</i>の1ピア分のデータ
 * 
 * <p>
 * 	ピア名、ピアID、キャラクター番号、向き、現在点、移動先、吹出しメッセージとその表示時間を保存する.
 * </p>
 */
public class SubaruAvatarPeerData {

	/** 登場位置 */
	private static final int START_X = 100;
	private static final int START_Y = 150;

	/** 吹出しの表示時間(ミリ秒) */
	private static final int MESSAGE_SHOW_TIME = 3000;

	private String peerName;
	private String peerID;
	private int character;
	private int direction = 0;
	private Point currentPoint = new Point(START_X, START_Y);
	private Point nextPoint = new Point(START_X, START_Y);
	private String message = "";
	private int messageShowTime = 0;

	public SubaruAvatarPeerData(String peerName, String peerID, int character) {
		this.peerName = peerName;
		this.peerID = peerID;
		this.character = character;
	}

	public int getAvatarDirection() {
		return direction;
	}

	public void setAvatarDirection(int direction) {
		this.direction = direction;
	}

	public int getAvatarCharacter() {
		return character;
	}

	public Point getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(Point currentPoint) {
		this.currentPoint = currentPoint;
	}

	public Point getNextPoint() {
		return nextPoint;
	}

	public void setNextPoint(Point nextPoint) {
		this.nextPoint = nextPoint;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * 新しいメッセージは表示時間を最初から数え直す
	 */
	public void setMessage(String message) {
		this.message = message;
		this.messageShowTime = MESSAGE_SHOW_TIME;
	}

	public int getMessageShowTime() {
		return messageShowTime;
	}

	public void setMessageShowTime(int messageShowTime) {
		this.messageShowTime = messageShowTime;
	}
}
