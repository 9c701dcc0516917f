package dortavia.application.sample;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The "SampleApplication" tab: red and blue buttons that colour the canvas, and a text field whose
 * message is shown in the label, at every room member.
 */
public class SamplePanel extends JPanel {
    private SampleUtilities utilities = SampleUtilities.getInstance();

    public SamplePanel() {
        setLayout(new BorderLayout(1, 1));
        SampleEventListener listener = new SampleEventListener();

        JButton redButton = new JButton("Red");
        redButton.addActionListener(listener);
        JButton blueButton = new JButton("Blue");
        blueButton.addActionListener(listener);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(redButton);
        buttonPanel.add(blueButton);

        JPanel canvasPanel = new JPanel(new BorderLayout());
        canvasPanel.setBackground(Color.WHITE);
        JLabel messageLabel = new JLabel(" ");
        canvasPanel.add(messageLabel, BorderLayout.NORTH);

        JTextField inputField = new JTextField();
        inputField.addActionListener(listener);

        utilities.setRedButton(redButton);
        utilities.setBlueButton(blueButton);
        utilities.setInputField(inputField);
        utilities.setMessageLabel(messageLabel);
        utilities.setCanvasPanel(canvasPanel);

        add(buttonPanel, BorderLayout.NORTH);
        add(canvasPanel, BorderLayout.CENTER);
        add(inputField, BorderLayout.SOUTH);
    }
}
