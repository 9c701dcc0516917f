package dortavia.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The "Console" tab: a read-only log that the launcher and the room manager append to.
 */
public class ConsolePanel extends JPanel {

    public JTextArea textArea;
    public JScrollPane scrollPane;

    public ConsolePanel() {
        setLayout(new BorderLayout(1, 1));
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);
    }
}
