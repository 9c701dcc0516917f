/*
 * Builds and sends community board messages on the community output pipe. Each message carries
 * this peer's name ("s"), its peer ID ("sid") and a numeric command ("o"), and the two-argument
 * form adds text as element "1", matching what CommunityMsgReceiver reads. Any exception while
 * building or sending is printed and swallowed, so callers get no sign that a message was lost.
 */
package dortavia.SMT;

import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;

import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/*
 * 普及用掲示板に関するメッセージを送る
 * */

public class CommunityMsgSender {
	//各種クラスオブジェクトのインスタンス化
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
	private PeerUtilities peerutilities = PeerUtilities.getInstance();

	//送りたいコマンドを投げる
	public void sendCommunityMsg(int command) {

		// Command-only form, as used for the pong reply; no text element is attached.
		Message msg = new Message();
		StringMessageElement sendernameElem = null;
		StringMessageElement senderidElem = null;
		StringMessageElement commandElem = null;
		
		try {
			sendernameElem = new StringMessageElement("s", peerutilities.getPeerName(), null);
			senderidElem = new StringMessageElement("sid", peerutilities.getPeerID(), null);
			commandElem = new StringMessageElement("o", Integer.toString(command), null);

			msg.addMessageElement(sendernameElem);
			msg.addMessageElement(senderidElem);
			msg.addMessageElement(commandElem);

			roomutilities.getCommunityOutputPipe().send(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//メッセージ付きで送りたいコマンドを投げる
	public void sendCommunityMsg(String message, int command) {

		// Text-bearing form; the text goes in element "1", which the receiver's chat branch reads.
		Message msg = new Message();
		StringMessageElement sendernameElem = null; 
	    StringMessageElement senderidElem = null;
	    StringMessageElement commandElem = null;
	    StringMessageElement msgElem = null;

		try {
			sendernameElem = new StringMessageElement("s", peerutilities.getPeerName(), null);
			senderidElem = new StringMessageElement("sid", peerutilities.getPeerID(), null);
			commandElem = new StringMessageElement("o", Integer.toString(command), null);
			msgElem = new StringMessageElement("1", message, null);
			
			msg.addMessageElement(sendernameElem);
			msg.addMessageElement(senderidElem);
			msg.addMessageElement(commandElem);
			msg.addMessageElement(msgElem);
			
			roomutilities.getCommunityOutputPipe().send(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
