/*
 * Dispatches room messages. Each message is moved onto the Swing event thread and its header is
 * parsed (mode, category, command, content, destination). Only messages addressed to everyone or
 * to this peer's name, and sent in this peer's current collaboration mode, are handled; presence
 * and identity commands pass the mode check regardless, so peers in different modes still see each
 * other. The category decides which body elements are read and how, and the command then picks the
 * manager that applies the change. Each manager is created once with this receiver and kept across
 * messages.
 */
package dortavia.SMT;

import java.io.InputStream;

import javax.swing.SwingUtilities;

import net.ixnerix.endpoint.ByteArrayMessageElement;
import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;

import dortavia.ASM.HistoryManager;
import dortavia.PCS.RoomChatManager;
import dortavia.PRA.IdentityControl;
import dortavia.PRA.PresenceManager;
import dortavia.application.jointdrawpad.JointDrawPadManager;
import dortavia.application.remotetester.TestManager;
import dortavia.application.sample.SampleManager;
import dortavia.application.sharedbrowser.BrowserManager;
import dortavia.application.sharedfolder.SharedFolderManager;
import dortavia.application.subaruavatar.SubaruAvatarManager;
import dortavia.gui.manager.ComponentManager;
import dortavia.gui.manager.FileMsgManager;
import dortavia.gui.manager.TabChangeManager;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;

public class RoomMsgReceiver implements PipeMsgListener {

    /**
     * The peer name and collaboration mode are read from this singleton afresh for each message,
     * so a change takes effect with the next message.
     */
    PeerUtilities peerutilities = PeerUtilities.getInstance();

    PresenceManager presencemanager = new PresenceManager();

    IdentityControl identitycontrol = new IdentityControl();

    TabChangeManager tabchangemanager = new TabChangeManager();

    JointDrawPadManager jointdrawpadmanager = new JointDrawPadManager();

    ComponentManager componentmanager = new ComponentManager();

    RoomChatManager roomchatmanager = new RoomChatManager();

    BrowserManager browsermanager = new BrowserManager();

    TestManager testmanager = new TestManager();

    SampleManager samplemanager = new SampleManager();

    SharedFolderManager sharedfoldermanager = new SharedFolderManager();

    SubaruAvatarManager subaruavatarmanager = new SubaruAvatarManager();

    FileMsgManager filemsgmanager = new FileMsgManager();

    HistoryManager historymanager = new HistoryManager();

    public void pipeMsgEvent(final PipeMsgEvent event) {
        // The handlers update Swing components; run them on the event thread, in arrival order,
        // since setText from the pipe thread deadlocks with a repaint of the same field.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                // invokeAndWait holds the pipe thread until the handler returns; if it throws, the
                // error is printed and that message is not handled again.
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
        int mode = -1;
        int category = -1;
        int command = -1;
        int content = -1;
        String destination = "";
        String senderName = "";
        String senderID = "";
        Message m = event.getMessage();
        // All four header values are parsed as integers; a non-numeric value throws
        // NumberFormatException and the message is not handled.
        mode = Integer.parseInt(m.getMessageElement(DefinitionUtilities.MODE_ID).toString());
        category = Integer.parseInt(m.getMessageElement(DefinitionUtilities.CODING_ID).toString());
        command = Integer.parseInt(m.getMessageElement(DefinitionUtilities.APPLICATION_ID).toString());
        content = Integer.parseInt(m.getMessageElement(DefinitionUtilities.OBJECT_ID).toString());
        destination = m.getMessageElement(DefinitionUtilities.DEST).toString();
        // For example, a message to ALLPEERS in mode 2 is handled by a peer in mode 1 only if its
        // command is PRESENCE or IDENTITY. A message addressed to another peer's name is dropped
        // whatever its command.
        if ((destination.equals(DefinitionUtilities.ALLPEERS) || destination.equals(peerutilities.getPeerName())) &&
                (peerutilities.getCollaborationMode() == mode || command == DefinitionUtilities.PRESENCE || command == DefinitionUtilities.IDENTITY)) {
            // The sender fields are read only after the filter, so a dropped message is never
            // asked for them.
            senderName = m.getMessageElement(DefinitionUtilities.SOURCE).toString();
            senderID = m.getMessageElement(DefinitionUtilities.SOURCE_ID).toString();
            switch (category) {
                // Category 5 carries a file path plus the file as a stream. Only SHAREPANEL is
                // handled; other commands are ignored without any log line.
                case 5:
                    switch (command) {
                        case DefinitionUtilities.SHAREPANEL:
                            String path = m.getMessageElement(DefinitionUtilities.MESSAGE_BODY_1).toString();
                            InputStream stream = null;
                            try {
                                // If the stream cannot be obtained, the error is printed and
                                // setFile still runs with a null stream.
                                stream = m.getMessageElement(DefinitionUtilities.MESSAGE_FILE).getStream();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sharedfoldermanager.setFile(content, senderName, senderID, path, stream);
                            break;
                    }
                    break;
                // Category 4 carries a path and a name as text and the file as a byte-array
                // element. The cast throws ClassCastException if that element is of another kind.
                case 4:
                    String path = m.getMessageElement(DefinitionUtilities.MESSAGE_BODY_1).toString();
                    String name = m.getMessageElement(DefinitionUtilities.MESSAGE_BODY_2).toString();
                    ByteArrayMessageElement elem = (ByteArrayMessageElement) m.getMessageElement(DefinitionUtilities.MESSAGE_FILE);
                    switch (command) {
                        case DefinitionUtilities.SHAREPANEL:
                            sharedfoldermanager.setFile(content, senderName, senderID, path, name, elem);
                            break;
                        case DefinitionUtilities.SHERECOMPILER:
                            testmanager.saveFile(senderName, senderID, path, name, elem);
                            break;
                        default:
                            System.out.println("CODE4");
                            break;
                    }
                    break;
                // Category 1 has no body; content alone tells the manager what to do.
                case 1:
                    switch (command) {
                        case DefinitionUtilities.PRESENCE:
                            presencemanager.setPingPong(content, senderName, senderID);
                            break;
                        case DefinitionUtilities.IDENTITY:
                            identitycontrol.setIdentity(content, senderName, senderID);
                            break;
                        case DefinitionUtilities.COMPONENT:
                            componentmanager.setWindowMaxSize(content, senderName, senderID);
                            break;
                        case DefinitionUtilities.SHERECOMPILER:
                            testmanager.stopOrRefresh(content, senderName);
                            break;
                        case DefinitionUtilities.SAMPLE:
                            samplemanager.setBackColor(content, senderName, senderID);
                            break;
                        case DefinitionUtilities.PAINTPANEL:
                            jointdrawpadmanager.setColorAndClear(content, senderName, senderID);
                            break;
                        case DefinitionUtilities.FILESEND:
                            filemsgmanager.getFileResponseMsg(content, senderName, senderID);
                            break;
                        case DefinitionUtilities.HISTORY:
                            historymanager.setHistory(content, senderName, senderID);
                            break;
                        default:
                            System.out.println("CODE1");
                            break;
                    }
                    break;
                case 2:
                    // Category 2 has one text body, read before the command switch. TABCHANGE and
                    // SHERECOMPILER parse it as an integer, so "3" is passed on as 3.
                    String msg = m.getMessageElement(DefinitionUtilities.MESSAGE_BODY_1).toString();
                    switch (command) {
                        case DefinitionUtilities.TABCHANGE:
                            tabchangemanager.setTab(content, senderName, senderID, Integer.parseInt(msg));
                            break;
                        case DefinitionUtilities.CHATPANEL:
                            roomchatmanager.setMessage(content, senderName, senderID, msg);
                            break;
                        case DefinitionUtilities.BROWSERPANEL:
                            browsermanager.setValue(content, senderName, senderID, msg);
                            break;
                        case DefinitionUtilities.SHERECOMPILER:
                            // Unlike the other calls, this one passes the destination instead of
                            // the sender ID.
                            testmanager.resultCheck(content, senderName, destination, Integer.parseInt(msg));
                            break;
                        case DefinitionUtilities.SAMPLE:
                            samplemanager.setMessage(content, senderName, senderID, msg);
                            break;
                        case DefinitionUtilities.SUBARUAVATAR:
                            subaruavatarmanager.setMessage(content, senderName, senderID, msg);
                            break;
                        case DefinitionUtilities.FILESEND:
                            filemsgmanager.getFileRequestMsg(content, senderName, senderID, msg);
                            break;
                        default:
                            System.out.println("CODE3");
                            break;
                    }
                    break;
                // Category 3 has two text values. COMPONENT and PAINTPANEL parse both as integers,
                // so "10" and "20" become 10 and 20, while the other commands receive them as
                // strings.
                case 3:
                    String point1 = m.getMessageElement(DefinitionUtilities.MESSAGE_BODY_1).toString();
                    String point2 = m.getMessageElement(DefinitionUtilities.MESSAGE_BODY_2).toString();
                    switch (command) {
                        case DefinitionUtilities.IDENTITY:
                            identitycontrol.setAppoint(content, senderName, senderID, point1, point2);
                            break;
                        case DefinitionUtilities.COMPONENT:
                            componentmanager.setWindowSize(content, senderName, senderID, Integer.parseInt(point1), Integer.parseInt(point2));
                            break;
                        case DefinitionUtilities.SHERECOMPILER:
                            testmanager.comprun(content, senderName, senderID, point1, point2);
                            break;
                        case DefinitionUtilities.PAINTPANEL:
                            jointdrawpadmanager.setCoordinates(content, senderName, senderID, Integer.parseInt(point1), Integer.parseInt(point2));
                            break;
                        case DefinitionUtilities.SUBARUAVATAR:
                            subaruavatarmanager.setAvatarPoint(content, senderName, senderID, point1, point2);
                            break;
                        default:
                            System.out.println("CODE2");
                            break;
                    }
                    break;
                // An unknown category, or an unknown command in categories 1 to 4, only prints a
                // marker and is otherwise ignored.
                default:
                    System.out.println("RECEIVER");
                    break;
            }
        }
    }
}
