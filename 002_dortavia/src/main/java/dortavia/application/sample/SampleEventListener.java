/*
 * Handles the sample panel's GUI events: the red and blue buttons recolour the local canvas, and
 * the input field shows its text on the local message label. When a room pipe exists, each action
 * is also broadcast to all peers with type id 1, 2 or 3 so the receiving side can repeat it.
 */
package dortavia.application.sample;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dortavia.SMT.RoomMsgSender;
import dortavia.util.DefinitionUtilities;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

/**
 * This class is an ActionListener which processes GUI events.
 */
public class SampleEventListener implements ActionListener {
    private RoomMsgSender roommsgsender;
    private PeerUtilities peerutilities;
    private RoomUtilities roomutilities;
    private SampleUtilities utilities;

    public SampleEventListener() {
        roommsgsender = new RoomMsgSender();
        peerutilities = PeerUtilities.getInstance();
        roomutilities = RoomUtilities.getInstance();
        utilities = SampleUtilities.getInstance();
    }
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Sources are compared by identity against the components held by the SampleUtilities
        // singleton, so only those exact component instances trigger a branch.
        if (source == utilities.getRedButton()) {
            utilities.getCanvasPanel().setBackground(Color.RED);
            if (roomutilities.isRoomPipeExist())
                roommsgsender.sendRoomMsg(DefinitionUtilities.SAMPLE, 1, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
        } else if (source == utilities.getBlueButton()) {
            utilities.getCanvasPanel().setBackground(Color.BLUE);
            if (roomutilities.isRoomPipeExist())
                roommsgsender.sendRoomMsg(DefinitionUtilities.SAMPLE, 2, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS);
        } else if (source == utilities.getInputField()){
            // The text is read before the field is cleared, so the same message is both shown
            // locally and sent. An empty field still sends an empty message when a pipe exists.
            String message = utilities.getInputField().getText();
            utilities.getMessageLabel().setText(" <" + peerutilities.getPeerName() + "> " + message);
            utilities.getInputField().setText("");
            if (roomutilities.isRoomPipeExist())
                roommsgsender.sendRoomMsg(DefinitionUtilities.SAMPLE, 3, peerutilities.getPeerName(), DefinitionUtilities.ALLPEERS, message);
        }
    }
}
