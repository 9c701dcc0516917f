package dortavia.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import dortavia.gui.event.ChatEventListener;

/**
 * The "RoomChat" tab: the lines of the joined room and an input field sent with Enter.
 */
public class RoomChatPanel extends JPanel {

    public JTextArea chatArea;
    public JScrollPane chatPane;
    public JTextField chatInput;

    public RoomChatPanel() {
        setLayout(new BorderLayout(1, 1));
        chatArea = new JTextArea();
        chatArea.setEditable(false);
        chatArea.setLineWrap(true);
        chatPane = new JScrollPane(chatArea);
        chatInput = new JTextField();
        chatInput.addActionListener(new ChatEventListener());
        add(chatPane, BorderLayout.CENTER);
        add(chatInput, BorderLayout.SOUTH);
    }
}
