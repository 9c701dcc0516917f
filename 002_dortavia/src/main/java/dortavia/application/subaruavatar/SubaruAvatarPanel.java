/*
 * Draws the avatar room and animates it: a background image, then for each ID in the shared avatar
 * list an icon and, while its show time lasts, a speech bubble. Painting also changes state,
 * moving each avatar one step toward its next point and counting down its message time, so speed
 * and bubble life follow the paint rate. The repaint loop runs on a thread that the constructor
 * creates and hands to SubaruAvatarUtilities. The login action in SubaruAvatarEventListener starts
 * it. One event listener serves the panel's mouse clicks, the login button and the message field.
 */
package dortavia.application.subaruavatar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

public class SubaruAvatarPanel extends JPanel implements Runnable {

	private GuiUtilities guiUtilities = GuiUtilities.getInstance();
	private SubaruAvatarUtilities utilities = SubaruAvatarUtilities.getInstance();
	private PeerUtilities peerUtilities = PeerUtilities.getInstance();

	public Container contentPane;
	public JPanel avatarDisplay;
	public JTextField avatarMsgInput;
	public JButton loginButton;

	private Thread thread;
	private ImageIcon back = SubaruAvatarUtilities.backIcon;
	private SubaruAvatarEventListener saeListener = new SubaruAvatarEventListener();

	Font f;
	FontMetrics fm;

	public SubaruAvatarPanel() {
		initComponent();
		setVisible(true);

		// The thread is only created here; the login action starts it through
		// utilities.getThread().
		thread = new Thread(this);
		utilities.setThread(thread);
	}

	private void initComponent() {

		setLayout(new BorderLayout());

		f = new Font("ＭＳ Ｐゴシック", Font.PLAIN, 12);

		this.setBackground(Color.white);

		addMouseListener(saeListener);

		//ログインボタン
		loginButton = new JButton("Login");
		loginButton.addActionListener(saeListener);

		//メッセージ入力フィールド
		avatarMsgInput = new JTextField();
		avatarMsgInput.setVisible(true);
		avatarMsgInput.addKeyListener(saeListener);

		add(loginButton, BorderLayout.NORTH);
		add(avatarMsgInput, BorderLayout.SOUTH);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		int xOffset = 0; //移動の偏位値
		int yOffset = 0; //移動の偏位値

		//	背景部分
		back.paintIcon(this, g, xOffset, yOffset);

		String id;
		SubaruAvatarPeerData ad;

		// The list order sets the drawing order, so avatars added later are painted over earlier
		// ones.
		int peerListNum = utilities.getAvatarPeerList().size();
		int direction;
		int characterNum;
		int peerIconHeight, peerIconWidth;

		fm = g.getFontMetrics(f);

		for (int i = 0; i < peerListNum; i++) {

			id = utilities.getAvatarPeerList().elementAt(i).toString();
			ad = utilities.getAvatarPeerData(id);
			// Direction is read before calculateNextPoint runs, so a turn made by this step shows
			// on the next paint.
			direction = ad.getAvatarDirection();
			characterNum = ad.getAvatarCharacter();

			//キャラクター移動処理
			calculateNextPoint(ad);

			//Avatar別表示画像変更処理
			ImageIcon peerIcon
					= new ImageIcon(SubaruAvatarUtilities.IconPath
					+ characterNum + direction + ".png");

			// The icon above is loaded from IconPath plus the character and direction numbers, so
			// character 0 with direction 6 gives ".../resource/06.png". Its size is used to draw
			// it with its bottom centre on the current point.
			peerIconHeight = peerIcon.getIconHeight();
			peerIconWidth = peerIcon.getIconWidth();
			/** AvatarBaseの座標アイコン位置を整形 */
			peerIcon.paintIcon(this, g, ad.getCurrentPoint().x
					- (peerIconWidth / 2),
					ad.getCurrentPoint().y - (peerIconHeight));

			String str;

			// Each paint that shows a bubble subtracts REPAINT_INTERVAL (50), so a show time of
			// 1000 lasts 20 paints, about one second when only the loop triggers repaints.
			if (ad.getMessageShowTime() > 0) {
				str = ad.getMessage();
				if (!str.equals("")) {
					g.setFont(f);
					// len is the text width in pixels; the bubble spans len + 2*MARGIN and is
					// centred on the avatar's x.
					int len = fm.stringWidth(str);

					//吹出し用の三角ポリゴン
					int[] xArrayPoly = new int[3];
					int[] yArrayPoly = new int[3];

					xArrayPoly[0] = ad.getCurrentPoint().x - SubaruAvatarUtilities.TRI_W_HALF;
					xArrayPoly[1] = ad.getCurrentPoint().x;
					xArrayPoly[2] = ad.getCurrentPoint().x + SubaruAvatarUtilities.TRI_W_HALF;
					// The tail's base lies SPACER (11) pixels above the icon top and its tip TRI_H
					// (6) lower, leaving 5 pixels above the head.
					yArrayPoly[0] = ad.getCurrentPoint().y - peerIconHeight
							- SubaruAvatarUtilities.SPACER;
					yArrayPoly[1] = ad.getCurrentPoint().y - peerIconHeight
							- SubaruAvatarUtilities.SPACER + SubaruAvatarUtilities.TRI_H;
					yArrayPoly[2] = ad.getCurrentPoint().y - peerIconHeight
							- SubaruAvatarUtilities.SPACER;

					// The rectangle's bottom edge is the tail's base line; its height is ARC_R
					// plus the font's ascent and descent.
					g.setColor(Color.WHITE);
					//ラウンド矩形
					g.fillRoundRect(ad.getCurrentPoint().x - (len / 2) - SubaruAvatarUtilities.MARGIN,
							ad.getCurrentPoint().y - peerIconHeight - SubaruAvatarUtilities.SPACER
							- SubaruAvatarUtilities.ARC_R - fm.getAscent()
							- fm.getDescent(), len + 2 * SubaruAvatarUtilities.MARGIN,
							SubaruAvatarUtilities.ARC_R + fm.getAscent() + fm.getDescent(),
							SubaruAvatarUtilities.ARC_R, SubaruAvatarUtilities.ARC_R);

					g.setColor(Color.BLACK);
					//ラウンド矩形
					g.drawRoundRect(ad.getCurrentPoint().x - (len / 2) - SubaruAvatarUtilities.MARGIN,
							ad.getCurrentPoint().y - peerIconHeight - SubaruAvatarUtilities.SPACER
							- SubaruAvatarUtilities.ARC_R - fm.getAscent()
							- fm.getDescent(), len + 2 * SubaruAvatarUtilities.MARGIN,
							SubaruAvatarUtilities.ARC_R + fm.getAscent() + fm.getDescent(),
							SubaruAvatarUtilities.ARC_R, SubaruAvatarUtilities.ARC_R);

					g.setColor(Color.WHITE);

					//三角ポリゴン
					g.fillPolygon(xArrayPoly, yArrayPoly, 3);
					g.setColor(Color.BLACK);
					// drawPolyline does not close the shape, so only the two slanted sides are
					// outlined and the base on the rectangle's edge is not.
					g.drawPolyline(xArrayPoly, yArrayPoly, 3);

					// The baseline sits MARGIN plus the descent above the rectangle's bottom,
					// which leaves MARGIN between the text top and the rectangle's top.
					g.drawString(str, ad.getCurrentPoint().x - (len / 2),
							ad.getCurrentPoint().y - peerIconHeight - SubaruAvatarUtilities.SPACER
							- SubaruAvatarUtilities.MARGIN - fm.getDescent());

					ad.setMessageShowTime(ad.getMessageShowTime()
							- SubaruAvatarUtilities.REPAINT_INTERVAL);
				}
			}
		}

	}

	/**
	 * ピアの現在座標→移動先座標までの計算を行うメソッド
	 * 
	 * @param ad SubaruAvatar用のデータのオブジェクト
	 */
	private void calculateNextPoint(SubaruAvatarPeerData ad) {

		//現在点
		int currentX = ad.getCurrentPoint().x;
		int currentY = ad.getCurrentPoint().y;

		//移動目標点
		int nextX = ad.getNextPoint().x;
		int nextY = ad.getNextPoint().y;

		int x = -1, y = -1;
		int xIndex = -1, yIndex = -1;

		//x方向点計算
		if (nextX > currentX) {
			// Each axis moves at most one pixel per call, so both axes advance together. From
			// (10,10) toward (12,10) the point becomes (11,10), with xIndex 2 and yIndex 1, giving
			// direction[1][2] = 6.
			x = currentX + 1;
			xIndex = 2;
		} else if (nextX < currentX) {
			x = currentX - 1;
			xIndex = 0;
		} else {
			x = currentX;
			xIndex = 1;
		}

		//y方向点計算
		if (nextY > currentY) {
			y = currentY + 1;
			yIndex = 2;
		} else if (nextY < currentY) {
			y = currentY - 1;
			yIndex = 0;
		} else {
			y = currentY;
			yIndex = 1;
		}

		//座標を再セット
		ad.setCurrentPoint(new Point(x, y));

		//方向のセット(移動中のみ)
		if (xIndex != 1 || yIndex != 1) {
			ad.setAvatarDirection(utilities.direction[yIndex][xIndex]);
		}

	}

	/**
	 * runメソッド
	 * <p>
	 * ここでは描画処理を担当するスレッド
	 * <p>
	 * 短いインターバルでpaintComponentを呼び出し、再描画を行う
	 */
	public void run() {
		try {
			while (true) {
				// repaint is posted to the event dispatch thread and the loop sleeps
				// REPAINT_INTERVAL (50 ms), about 20 paints a second; an interrupt ends the loop
				// after printing the trace.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						repaint();
					}
				});
				Thread.sleep(SubaruAvatarUtilities.REPAINT_INTERVAL);
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
}
