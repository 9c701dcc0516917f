/*
 * Replays the stored peer history to one requester. When setHistory gets the history request type,
 * it walks the history list in order. Each entry is resent as a history message addressed to the
 * requesting source, and the coding ID chooses how many bodies go with it. A 100 ms pause follows
 * each entry. Any other object ID does nothing.
 */
package dortavia.ASM;

import dortavia.PCS.TextAreaManager;
import dortavia.SMT.RoomMsgSender;
import dortavia.gui.tree.TreeManager;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class HistoryManager {
    
    private PeerUtilities peerUtilities = PeerUtilities.getInstance();
    private RoomUtilities roomUtilities = RoomUtilities.getInstance();
    private GuiUtilities guiUtilities = GuiUtilities.getInstance();
    private RoomMsgSender roomMsgSender = new RoomMsgSender();
    private TreeManager treeManager = new TreeManager();
    private TextAreaManager textAreaManager = new TextAreaManager();
    
    
    
    
    public void setHistory(int OID, String source, String sourceID)
    {
        switch(OID){
            case DefinitionUtilities.HISTORY_REQUEST_TYPE:
                // The size is read once, so entries added while the loop runs are not sent in this
                // pass.
                int size = peerUtilities.getHistory().size();
                System.out.println(new StringBuffer("History size ").append(size).toString());
                //履歴をひとつずつsourceへ送り直す
                for(int i = 0; i < size; i++){
                    // Every entry in the history list must be a HistoryData, or the cast fails.
                    HistoryData historyData = (HistoryData)peerUtilities.getHistory().elementAt(i);
                    int CodingID = historyData.getCodingID();
                    int ApplicationID = historyData.getApplicationID();
                    int objectID = historyData.getObjectID();
                    String history_source = historyData.getSource();
                    String history_sourceID = historyData.getSourceID();
                    System.out.println(new StringBuffer("HistorySend ").append(ApplicationID).append("AID ").append(objectID).append("OID ").append(source).toString());
                    // Coding ID 1 sends no body, 2 sends body1, and 3 sends body1 and body2. Any
                    // other value sends nothing but still takes the pause below.
                    switch(CodingID){
                        case 1:
                            // The entry's own source and source ID go with the message, and the
                            // requester's source is passed last as the recipient.
                            roomMsgSender.sendRoomMsg(DefinitionUtilities.HISTORY_MESSAGE, ApplicationID, objectID, history_source, history_sourceID, source);
                            break;
                        case 2:
                            roomMsgSender.sendRoomMsg(DefinitionUtilities.HISTORY_MESSAGE, ApplicationID, objectID, history_source, history_sourceID, source, historyData.getBody1());
                            break;
                        case 3:
                            System.out.println("CODE3 HISTORY SEND");
                            roomMsgSender.sendRoomMsg(DefinitionUtilities.HISTORY_MESSAGE, ApplicationID, objectID, history_source, history_sourceID, source, historyData.getBody1(), historyData.getBody2());
                            break;
                        default:
                            break;
                    }
                    try{
                        // The pause blocks the calling thread, so 50 entries take at least 5
                        // seconds. An interruption is printed and the loop goes on.
                        Thread.sleep(100);
                    }catch(Exception e){e.printStackTrace();}
                }
        }
    }
    
}
