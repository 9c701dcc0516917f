/*
 * Sends one-to-one chat messages on the IS output pipe, tagging each with this peer's name ("s"),
 * peer ID ("sid") and a command ("o"). The first form also carries the recipient's name ("d") and
 * the text ("1"), which ISMsgReceiver requires for a chat message. The second form carries the
 * command alone, which is enough for the receiver's logout branch because it reads only "s". Send
 * failures are printed and swallowed.
 */
package dortavia.SMT;

import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;

import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/*
 * 1対1チャットに関するメッセージを送る
 * */

public class ISMsgSender {

	//各種クラスオブジェクトのインスタンス化
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();

	/*任意の人に対してメッセージを送る*/
	public void sendIMMsg(String message, String to, int command) {

		Message msg = new Message();
		StringMessageElement userElem = null;
		StringMessageElement dElem = null;
		StringMessageElement commandElem = null;
		StringMessageElement msgElem = null;
		StringMessageElement sidElem = null;

		try {
			userElem = new StringMessageElement("s", peerutilities.getPeerName(), null);					//自分名前
			sidElem = new StringMessageElement("sid", peerutilities.getPeerID(), null);						//自分のID
			// Receivers match "d" against their own peer name, not their ID, so the name must
			// match exactly.
			dElem = new StringMessageElement("d", to, null);												//送り先
			commandElem = new StringMessageElement("o", Integer.toString(command), null);	//コマンド
			msgElem = new StringMessageElement("1", message, null);											//メッセージ本文
			msg.addMessageElement(userElem);
			msg.addMessageElement(sidElem);
			msg.addMessageElement(dElem);
			msg.addMessageElement(commandElem);
			msg.addMessageElement(msgElem);
			roomutilities.getISOutputPipe().send(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*コマンドのみを全員に送る*/
	public void sendIMMsg(int command) {

		// There is no "d" element here, so no receiver filters the message by recipient.
		Message msg = new Message();
		StringMessageElement userElem = null;
		StringMessageElement commandElem = null;
		StringMessageElement sidElem = null;

		try {
			userElem = new StringMessageElement("s", peerutilities.getPeerName(), null);
			sidElem = new StringMessageElement("sid", peerutilities.getPeerID(), null);
			commandElem = new StringMessageElement("o", Integer.toString(command), null);
			msg.addMessageElement(userElem);
			msg.addMessageElement(sidElem);
			msg.addMessageElement(commandElem);
			roomutilities.getISOutputPipe().send(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
