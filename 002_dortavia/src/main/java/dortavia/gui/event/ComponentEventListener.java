/*
 * Tracks where the main frame's content pane sits on screen and, for a presenter in a room, tells
 * the other peers the window size. On move, resize and show, it stores the content pane's location
 * in GuiUtilities and converts that point to screen coordinates. On resize it then sends either a
 * resize notice or a maximized notice. It reaches the frame through GuiUtilities, so the frame
 * must be registered there before these events arrive.
 */
package dortavia.gui.event;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.SwingUtilities;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class ComponentEventListener implements ComponentListener {

        private GuiUtilities guiutilities = GuiUtilities.getInstance();
        private RoomUtilities roomutilities = RoomUtilities.getInstance();
        private PeerUtilities peerutilities = PeerUtilities.getInstance();
        private RoomMsgSender roomsender = new RoomMsgSender();

    /**
     * コンストラクタ
     */
    public ComponentEventListener() {
    }

    /**
     * MainFrameが移動させられたことを感知する
     */
    public void componentMoved(ComponentEvent e) {
                // convertPointToScreen changes the point it is given in place. It receives the
                // point returned by getDefaultPoint, so the stored value ends up in screen
                // coordinates only if that getter returns the same object just set.
                guiutilities.setDefaultPoint(
                                                                           guiutilities.getDortaviaFrame().contentPane.getLocation() );
                SwingUtilities.convertPointToScreen(guiutilities.getDefaultPoint(),
                                                                                        guiutilities.getDortaviaFrame().contentPane);
    }

    /**
     * MainFrameがリサイズされたことを感知する
     */
    public void componentResized(ComponentEvent e) {
                guiutilities.setDefaultPoint(
                                                                           guiutilities.getDortaviaFrame().contentPane.getLocation() );
                SwingUtilities.convertPointToScreen(guiutilities.getDefaultPoint(),
                                                                                        guiutilities.getDortaviaFrame().contentPane);
                Dimension notice = guiutilities.getDortaviaFrame().contentPane.getSize();
                // Only a presenter with an open room pipe sends a notice. For any other peer, a
                // resize just refreshes the stored point.
                if( roomutilities.isRoomPipeExist() && (peerutilities.getPeerRole() == DefinitionUtilities.PRESENTER_PEER) ) {
                        int scrnx = notice.width;
                        int scrny = notice.height;
                        // 画面サイズが1024x700未満のときはそのサイズを通知する
                        if((scrnx < 1024) || (scrny < 700)) {
                                // For example, 900x650 sends WINDOW_RESIZE_TYPE with "900" and
                                // "650". So does 1100x699, because its height is under 700.
                                roomsender.sendRoomMsg(DefinitionUtilities.COMPONENT,
                                                                           DefinitionUtilities.WINDOW_RESIZE_TYPE,
                                                                           peerutilities.getPeerName(),
                                                                           DefinitionUtilities.ALLPEERS,
                                                                           Integer.toString(scrnx),
                                                                           Integer.toString(scrny));
                        } else if((scrnx >= 1024) && (scrny >= 700)) {
                                // This condition is the exact complement of the first, so a
                                // presenter sends one of the two notices on every resize. For
                                // example, 1200x700 sends WINDOW_MAXIMIZED_TYPE with no sizes.
                                roomsender.sendRoomMsg(DefinitionUtilities.COMPONENT,
                                                                           DefinitionUtilities.WINDOW_MAXIMIZED_TYPE,
                                                                           peerutilities.getPeerName(),
                                                                           DefinitionUtilities.ALLPEERS);
                        }
                }
    }

    /**
     * MainFrameが再表示されたことを感知する
     */
    public void componentShown(ComponentEvent e) {
                guiutilities.setDefaultPoint(
                                                                           guiutilities.getDortaviaFrame().contentPane.getLocation() );
                SwingUtilities.convertPointToScreen(guiutilities.getDefaultPoint(),
                                                                                        guiutilities.getDortaviaFrame().contentPane);
    }

    /**
     * 取り敢えずの実装
     */
    public void componentHidden(ComponentEvent e) {
    }

}
