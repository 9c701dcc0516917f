/*
 * Handles one-to-one chat traffic. A message (command 9) addressed to this peer's name and not
 * sent by this peer is shown in a chat window for its sender; on first contact a new window is
 * opened and registered. A logout (command 8) adds a notice to an existing window for that sender.
 * Windows are found through two shared lists that must stay index-aligned: peer names in
 * getISPeers and the matching IMFrame objects in getIMFrameList.
 */
package dortavia.SMT;

import javax.swing.SwingUtilities;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;

import dortavia.PCS.TextAreaManager;
import dortavia.gui.IMFrame;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/*
 * 1対1チャットに関するメッセージを受け取る
 * */

public class ISMsgReceiver implements PipeMsgListener{
	//各種クラスオブジェクトのインスタンス化
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private TextAreaManager chatareamanager = new TextAreaManager();

	public void pipeMsgEvent(final PipeMsgEvent event) {
		// The chat windows are Swing components; handle the message on the event thread, in
		// arrival order, as RoomMsgReceiver does.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				// invokeAndWait blocks the pipe thread until the handler has run, and on re-entry
				// the thread check passes. If it throws, the error is printed and the message is
				// not retried.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						pipeMsgEvent(event);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		String from = "";
		String msg = "";
		int command = -1;
		String tmp = "";
		Message m = null;

		m = event.getMessage();

		//コマンドを取得
		command = Integer.parseInt(m.getMessageElement("o").toString());
		switch (command) {

		//メッセージ
		case 9:

			//送り先と送り主のIDをそれぞれ取得
			tmp = m.getMessageElement("d").toString();
			from = m.getMessageElement("sid").toString();

			// Addressing is by name, so every peer with that name accepts the message; the ID
			// check drops messages that carry this peer's own ID.
			if (tmp.equals(peerutilities.getPeerName()) && from.equals(peerutilities.getPeerID()) == false) {
				//メッセージ部を取得
				msg = m.getMessageElement("1").toString();
				//送り主の名前を取得
				tmp = m.getMessageElement("s").toString();
				if(!(peerutilities.getISPeers().contains(tmp))){
					IMFrame imframe = new IMFrame(tmp);
					// The name and its window are appended together, which keeps the index of each
					// name equal to the index of its window.
					peerutilities.getISPeers().addElement(tmp);					//相手をピア一覧に登録
					guiutilities.getIMFrameList().addElement(imframe);			//ウィンドウオブジェクトを登録
					//ウィンドウ内のテキスト部分に新規追記
					imframe.ISChatArea.append("<"+tmp+">: "+msg+"\n");
					//改行したテキストが見えるようにスクロール
					chatareamanager.autoScrollScrollBar(imframe.ISSPane);
					imframe.setVisible(true);
				}
				else{
					int index = peerutilities.getISPeers().indexOf(tmp);
					IMFrame imframe = (IMFrame) guiutilities.getIMFrameList().elementAt(index);
					//ウィンドウ内のテキスト部分に新規追記
					imframe.ISChatArea.append("<"+tmp+">: "+msg+"\n");
					//改行したテキストが見えるようにスクロール
					chatareamanager.autoScrollScrollBar(imframe.ISSPane);
					imframe.setVisible(true);
				}
			}
			break;

		//ログアウト
		case 8:

			tmp = m.getMessageElement("s").toString();

			// Logout only writes a notice; the peer and its window stay registered, so a later
			// message reuses the same window.
			if(peerutilities.getISPeers().contains(tmp)){

				int index = peerutilities.getISPeers().indexOf(tmp);
				IMFrame imframe = (IMFrame) guiutilities.getIMFrameList().elementAt(index);
				//ウィンドウ内のテキスト部分に新規追記
				imframe.ISChatArea.append("["+tmp+"]: log out \n");
				//改行したテキストが見えるようにスクロール
				chatareamanager.autoScrollScrollBar(imframe.ISSPane);
			}
			break;

		default:
			break;
		}
	}
}
