package dortavia.application.sample;

import java.awt.Color;

import dortavia.util.PeerUtilities;

public class SampleManager  {
    private PeerUtilities peerutilities;
    private SampleUtilities utilities;

    public SampleManager() {
        peerutilities = PeerUtilities.getInstance();
        utilities = SampleUtilities.getInstance();
    }

    // Set a background color according to a typeid.
    public void setBackColor(int typeid, String name, String senderID) {
        // Messages from this peer are skipped because the sender already updated its own panel. A
        // null senderID throws here.
        if (senderID.equals(peerutilities.getPeerID()))
            return;
        // Unknown typeids leave the panel unchanged.
        switch (typeid) {
        case 1:
            // A red button was pushed.
            utilities.getCanvasPanel().setBackground(Color.RED);
            break;
        case 2:
            // A blue button was pushed.
            utilities.getCanvasPanel().setBackground(Color.BLUE);
            break;

        default:
            break;
        }
    }

    // Set a messagelabel according to a typeid.
    public void setMessage(int typeid, String name, String senderID, String message) {
        if (senderID.equals(peerutilities.getPeerID()))
            return;
        // Only typeid 3 changes the label; the background ids 1 and 2 go to setBackColor instead.
        switch (typeid) {
        case 3:
            // A message was sent.
            utilities.getMessageLabel().setText(" <" + name + ">: " + message);
            break;
        default:
            break;
        }
    }

}
