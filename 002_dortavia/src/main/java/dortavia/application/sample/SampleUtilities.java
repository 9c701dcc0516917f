package dortavia.application.sample;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Holds the components of the sample application; getInstance always returns the one instance.
 */
public class SampleUtilities {
    private static final SampleUtilities utilities = new SampleUtilities();

    private JButton redButton;
    private JButton blueButton;
    private JTextField inputField;
    private JLabel messageLabel;
    private JPanel canvasPanel;

    public static SampleUtilities getInstance() {
        return utilities;
    }

    public JButton getRedButton() {
        return redButton;
    }

    public void setRedButton(JButton redButton) {
        this.redButton = redButton;
    }

    public JButton getBlueButton() {
        return blueButton;
    }

    public void setBlueButton(JButton blueButton) {
        this.blueButton = blueButton;
    }

    public JTextField getInputField() {
        return inputField;
    }

    public void setInputField(JTextField inputField) {
        this.inputField = inputField;
    }

    public JLabel getMessageLabel() {
        return messageLabel;
    }

    public void setMessageLabel(JLabel messageLabel) {
        this.messageLabel = messageLabel;
    }

    public JPanel getCanvasPanel() {
        return canvasPanel;
    }

    public void setCanvasPanel(JPanel canvasPanel) {
        this.canvasPanel = canvasPanel;
    }
}
