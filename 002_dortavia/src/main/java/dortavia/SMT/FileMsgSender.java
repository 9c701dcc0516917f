/*
 * Sends file-sharing messages on this peer's own output pipe: a request naming a file, and one
 * piece of a split file with its contents attached as a stream. Both build the same header: the
 * current collaboration mode ("m"), a fixed category 6 ("c"), the command ("a"), the caller's
 * collabmode value ("o"), and the sender name and ID. Both send nothing at all when this peer's
 * role is CHAIR_PEER or OBSERVER_PEER. The piece message's "1", "2", "3" and "f" elements are the
 * ones FileMsgReceiver reads.
 */
package dortavia.SMT;

import java.io.File;
import java.io.FileInputStream;

import net.ixnerix.document.MimeMediaType;
import net.ixnerix.endpoint.InputStreamMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.endpoint.StringMessageElement;

import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/*
 * ファイル共有に関するメッセージを送る
 * */

public class FileMsgSender {
	//各種クラスオブジェクトのインスタンス化
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private RoomUtilities roomutilities = RoomUtilities.getInstance();

	//相手に対して、ファイル取得のリクエストをする。
	public void sendFileRequest(int command, int collabmode, String senderName, String fileName){

		// The role check skips the whole request without any notice to the caller when this peer
		// is a chair or observer.
		if(peerutilities.getPeerRole() != DefinitionUtilities.CHAIR_PEER && peerutilities.getPeerRole() != DefinitionUtilities.OBSERVER_PEER){
			Message message = new Message();
			StringMessageElement collabmodeElem = null;
			StringMessageElement categoryElem = null;
			StringMessageElement commandElem = null;
			StringMessageElement msgElem = null;
			StringMessageElement sendernameElem = null;
			StringMessageElement senderidElem = null;
			StringMessageElement fileNameElem = null;

			// Element "m" is always the current collaboration mode, while "o" carries the
			// collabmode argument, so the two need not agree.
			collabmodeElem = new StringMessageElement("m", Integer.toString(peerutilities.getCollaborationMode()), null);
			categoryElem = new StringMessageElement("c", Integer.toString(6), null);
			commandElem = new StringMessageElement("a", Integer.toString(command), null);
			msgElem = new StringMessageElement("o", Integer.toString(collabmode), null);
			// The sender name comes from the caller, but "sid" is always this peer's own ID.
			sendernameElem = new StringMessageElement("s", senderName, null);
			senderidElem = new StringMessageElement("sid", peerutilities.getPeerID(), null);
			fileNameElem = new StringMessageElement("1", fileName, null);

			message.addMessageElement(collabmodeElem);
			message.addMessageElement(categoryElem);
			message.addMessageElement(commandElem);
			message.addMessageElement(msgElem);
			message.addMessageElement(sendernameElem);
			message.addMessageElement(senderidElem);
			message.addMessageElement(fileNameElem);

			try{
				roomutilities.getOwnOutputPipe().send(message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/*分割ファイル送信メソッド*/
	public void  sendSplitFileMsg(int command, int collabmode, String senderName, String fileName, String originalFileName, String maxIndex, File file){
		if(peerutilities.getPeerRole() != DefinitionUtilities.CHAIR_PEER && peerutilities.getPeerRole() != DefinitionUtilities.OBSERVER_PEER){

			Message message = new Message();
			FileInputStream inputStream = null;

			try {
				// If the file cannot be opened, nothing is sent and no exception reaches the
				// caller.
				inputStream = new FileInputStream(file);

			} catch (Exception e) {
				System.out.println("File open error");
				return;
			}

			try{
				StringMessageElement collabmodeElem = null;
				StringMessageElement categoryElem = null;
				StringMessageElement commandElem = null;
				StringMessageElement msgElem = null;
				StringMessageElement sendernameElem = null;
				StringMessageElement senderidElem = null;
				StringMessageElement fileNameElem = null;
				StringMessageElement originalFileNameElem = null;
				StringMessageElement maxIndexElem = null;
				InputStreamMessageElement inputStreamElem = null;

				collabmodeElem = new StringMessageElement("m", Integer.toString(peerutilities.getCollaborationMode()), null);
				categoryElem = new StringMessageElement("c", Integer.toString(6), null);
				commandElem = new StringMessageElement("a", Integer.toString(command), null);
				msgElem = new StringMessageElement("o", Integer.toString(collabmode), null);
				sendernameElem = new StringMessageElement("s", senderName, null);
				senderidElem = new StringMessageElement("sid", peerutilities.getPeerID(), null);
				// FileMsgReceiver takes the piece index from the text after originalFileName plus
				// "-tomscopfile-", so fileName must have that form. Merging starts on the
				// receiving side when that index equals maxIndex.
				fileNameElem = new StringMessageElement("1", fileName, null);
				originalFileNameElem = new StringMessageElement("2", originalFileName, null);
				// maxIndex travels as text; the receiver parses it with Integer.parseInt, so it
				// must be a decimal integer.
				maxIndexElem = new StringMessageElement("3", maxIndex, null);
				inputStreamElem = new InputStreamMessageElement("f", new MimeMediaType("text/xml"), inputStream, null);

				message.addMessageElement(collabmodeElem);
				message.addMessageElement(categoryElem);
				message.addMessageElement(commandElem);
				message.addMessageElement(msgElem);
				message.addMessageElement(sendernameElem);
				message.addMessageElement(senderidElem);
				message.addMessageElement(fileNameElem);
				message.addMessageElement(originalFileNameElem);
				message.addMessageElement(maxIndexElem);
				message.addMessageElement(inputStreamElem);

				roomutilities.getOwnOutputPipe().send(message);

			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Closes the file stream whether or not send succeeded; the "f" element refers to
				// this same stream, so it cannot be read after this point.
				try{
					inputStream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
