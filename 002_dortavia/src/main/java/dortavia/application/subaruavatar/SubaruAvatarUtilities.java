/*
 * Holds the avatar application's shared state in a single instance made when the class loads. It
 * keeps a table from peer ID to SubaruAvatarPeerData, a list of IDs giving the drawing order, the
 * repaint thread, a join flag, and constants for drawing, timing and message types.
 * SubaruAvatarEventListener, SubaruAvatarManager and SubaruAvatarPanel all reach it through
 * getInstance, so the table and list filled by incoming messages are the ones the panel paints.
 * The direction table is indexed by row for y (up, level, down) and by column for x (left, level,
 * right); its centre -1 stands for no movement.
 */
package dortavia.application.subaruavatar;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import dortavia.util.GuiUtilities;

/**
 * <i>SubaruAvatar</i>のユーティリティクラス
 * 
 * <p>
 * 	このクラスではアプリケーション用のパス情報や
 * 	ユーザ固有のAvatar情報のテーブルなどを保存する.
 * </p>
 * 
 */
public class SubaruAvatarUtilities {
	/**
	 * Taken when the singleton is built during class loading.
	 */
	private GuiUtilities guiUtilities = GuiUtilities.getInstance();

	/** avatarPeerData = APD と定義 */
	private Hashtable peerDataTable = new Hashtable();

	/** avatarのリスト*/
	private Vector avatarPeerList = new Vector();

	/** 移動およびメッセージの描画を担当するスレッド*/
	private Thread thread;

	/** シングルトン */
	private static final SubaruAvatarUtilities utilities = new SubaruAvatarUtilities();

	/** パネルの再描画間隔ミリ秒(50 msec)*/
	public static final int REPAINT_INTERVAL = 50;
	
	/** 角丸rect半径*/
	public static final int ARC_R = 10;
	/** rectタイトルマージン*/
	public static final int MARGIN = 5;
	
	/** 三角ポリゴンの半分の幅*/
	public static final int TRI_W_HALF = 3;
	/** 三角ポリゴンの高さ*/
	public static final int TRI_H = 6;
	/** avatar とrect間の距離*/
	public static final int SPACER = 11;
	
	/** Avatarの向きを表す. */
	public int[][] direction = {
			{3,4,5},
			{2,-1,6},
			{1,0,7},
	};

	/**
	 * キーボードもしくはマウスなどから
	 * キャラクタの移動処理を行う際に使用するメッセージタイプ
	 */
	public static final int MOVEPOINT = 1;

	/** メッセージタイプ*/
	public static final int MESSAGE = 2;
	/** キャラクター向きタイプ*/
	public static final int DIRECTION = 3;

	/** ログインタイプ*/
	public static final int LOGIN = 4;

	/** 参加状態 */
	private boolean JOIN = false;

	/** Avatarのイメージ保存場所 */
	public static String IconPath = "dortavia/application/subaruavatar/resource/";

	/** Avatarの背景*/
	public static final ImageIcon backIcon =
			new ImageIcon("dortavia/application/subaruavatar/resource/field800_600.gif");

	/**
	 * シングルトンメソッド
	 * 
	 * @return SubaruAvatarUtilitiesのインスタンス
	 */
	public static SubaruAvatarUtilities getInstance() {
		return utilities;
	}

	/**
	 * 参加状態の変更メソッド
	 * 
	 * @param flag
	 * 
	 */
	public void setStatus(boolean flag) {
		JOIN = flag;
	}

	/**
	 * 参加状態を取り出すメソッド
	 * 
	 * @return boolean
	 * 
	 */
	public boolean getStatus() {
		return JOIN;
	}

	/**
	 * The same Vector is returned and callers append to it directly; Vector and Hashtable
	 * synchronize each single call.
	 */
	public Vector getAvatarPeerList() {
		return this.avatarPeerList;
	}

	/**
	 * スレッドのセットメソッド
	 * 
	 * @param t スレッド
	 * 
	 */
	public void setThread(Thread t) {
		thread = t;
	}

	/**
	 * スレッドを返すメソッド
	 * 
	 * @return スレッド
	 * 
	 */
	public Thread getThread() {
		return thread;
	}

	public Hashtable getAvatarPeerDataTable() {
		return this.peerDataTable;
	}

	/**
	 * put replaces any data stored for the same ID and leaves avatarPeerList alone, so callers add
	 * the ID to the list themselves.
	 */
	public void setAvatarPeerData(String senderID, SubaruAvatarPeerData apd) {
		peerDataTable.put(senderID, apd);
	}

	public SubaruAvatarPeerData getAvatarPeerData(String senderID) {
		// Returns null for an unknown ID, which is how the manager and listener detect a peer not
		// yet registered.
		return (SubaruAvatarPeerData) peerDataTable.get(senderID);
	}

	public JButton getLoginButton() {
		// Reached through the GUI's right panel, so this works only once that panel and its avatar
		// panel have been built.
		return guiUtilities.getRightPanel().subaruPanel.loginButton;
	}
}
