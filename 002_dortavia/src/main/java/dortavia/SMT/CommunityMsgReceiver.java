/*
 * Handles every message arriving on the community board pipe. It reads the sender name ("s"), the
 * command ("o") and the sender peer ID ("sid"). It then appends chat lines and join or leave
 * notices to the community chat area, answers a ping with a pong, and keeps the community member
 * list in step. The member list lives in three shared PeerUtilities structures: a name list, an ID
 * list kept in the same order, and an ID-to-name table used for membership tests. Every branch
 * that changes them rebuilds the tree node from the two lists afterwards.
 */
package dortavia.SMT;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;

import dortavia.PCS.TextAreaManager;
import dortavia.gui.tree.TreeManager;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/*
 * 普及用掲示板に関するメッセージを受け取る
 * */

public class CommunityMsgReceiver implements PipeMsgListener{
	//各種クラスオブジェクトのインスタンス化
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	private GuiUtilities guiutilities = GuiUtilities.getInstance();
	private TreeManager treemanager = new TreeManager();
	private TextAreaManager chatareamanager = new TextAreaManager();
	/**
	 * Used only to answer a ping, so that the peer that pinged learns of this one through its own
	 * PONG branch.
	 */
	private CommunityMsgSender communitysender = new CommunityMsgSender();
	
	public void pipeMsgEvent(PipeMsgEvent event) {
		String name = "";	//送り主の名前
		String s = "";	//送り主のpeerID
		String msg = "";	//メッセージ内容
        Message m = null;
        int command = -1;	//上記の記述と対応
               
		//メッセージ取得
		m = event.getMessage();
		name = m.getMessageElement("s").toString();		//送り主の名前を取得
        // Integer.parseInt throws NumberFormatException for a non-numeric command, which ends the
        // handler before any branch runs.
        command = Integer.parseInt(m.getMessageElement("o").toString());		//コマンドを取得
        s =  m.getMessageElement("sid").toString();	//送り主のpeerIDを取得
		
		switch(command){
            //チャットメッセージ
            case DefinitionUtilities.COMMUNITY_CHAT_TYPE:
                // The text is in element "1", and only the two-argument sendCommunityMsg adds that
                // element, so chat text must be sent through that form.
                msg = m.getMessageElement("1").toString();
                //テキスト部分に新規追記
                guiutilities.getRightPanel().communityChatPanel.chatArea.append("<"+name+">: "+msg+"\n");
                //改行したテキストが見えるようにスクロール
                chatareamanager.autoScrollScrollBar(guiutilities.getRightPanel().communityChatPanel.scrollPane);
                break;
            //ping
            case DefinitionUtilities.PING_TYPE:
            	communitysender.sendCommunityMsg(DefinitionUtilities.PONG_TYPE);
            	break;
            //pong
            case DefinitionUtilities.PONG_TYPE:
            	//ユーザリストに含まれていなければユーザリストに登録
            	if(peerutilities.getCommunityPeerListTable().containsKey(s) == false){
            		peerutilities.getCommunityPeerList().addElement(name);
            		peerutilities.getCommunityPeerIDList().addElement(s);
            		peerutilities.getCommunityPeerListTable().put(s, name);
            		treemanager.setCommunityPeerNode(peerutilities.getCommunityPeerList(),
							peerutilities.getCommunityPeerIDList(),
							-1);
            	}
            	break;
        	//ログイン通知
            case DefinitionUtilities.LOG_ON_TYPE:
            	// The join line is written even when the peer is already listed; only the list
            	// update below is guarded.
            	guiutilities.getRightPanel().communityChatPanel.chatArea.append("["+name+"]: JOINED in Community\n");
                //改行したテキストが見えるようにスクロール
                chatareamanager.autoScrollScrollBar(guiutilities.getRightPanel().communityChatPanel.scrollPane);
                
            	//ユーザリストに含まれていなければユーザリストに登録
            	if(peerutilities.getCommunityPeerListTable().containsKey(s) == false){
            		peerutilities.getCommunityPeerList().addElement(name);
            		peerutilities.getCommunityPeerIDList().addElement(s);
            		peerutilities.getCommunityPeerListTable().put(s, name);
            		treemanager.setCommunityPeerNode(peerutilities.getCommunityPeerList(),
							peerutilities.getCommunityPeerIDList(),
							-1);
            	}
            	break;
        	//ログアウト通知
            case DefinitionUtilities.LOG_OUT_TYPE:
            	guiutilities.getRightPanel().communityChatPanel.chatArea.append("["+name+"]: LEAVED from Community\n");
                //改行したテキストが見えるようにスクロール
                chatareamanager.autoScrollScrollBar(guiutilities.getRightPanel().communityChatPanel.scrollPane);

            	//ユーザリストに含まれていればユーザリストから削除
            	if(peerutilities.getCommunityPeerListTable().containsKey(s)){
            		// The position must be read before the ID is removed, because the name sits at
            		// the same position in the parallel name list. For example, IDs [a,b,c] with
            		// names [A,B,C] and s=b give index 1, which removes B and then b.
            		int index = peerutilities.getCommunityPeerIDList().indexOf(s);
            		peerutilities.getCommunityPeerList().remove(index);
            		peerutilities.getCommunityPeerIDList().remove(s);
            		peerutilities.getCommunityPeerListTable().remove(s);
            		treemanager.setCommunityPeerNode(peerutilities.getCommunityPeerList(),
							peerutilities.getCommunityPeerIDList(),
							-1);
            	}
            	break;

            default:
            	break;
        }
	}
}
