package dortavia.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import dortavia.gui.event.ChatEventListener;

/**
 * The "CommunityChat" tab: the lines of the community pipe and an input field sent with Enter.
 */
public class CommunityChatPanel extends JPanel {

    public JTextArea chatArea;
    public JScrollPane scrollPane;
    public JTextField chatInput;

    public CommunityChatPanel() {
        setLayout(new BorderLayout(1, 1));
        chatArea = new JTextArea();
        chatArea.setEditable(false);
        chatArea.setLineWrap(true);
        scrollPane = new JScrollPane(chatArea);
        chatInput = new JTextField();
        chatInput.addActionListener(new ChatEventListener());
        add(scrollPane, BorderLayout.CENTER);
        add(chatInput, BorderLayout.SOUTH);
    }
}
