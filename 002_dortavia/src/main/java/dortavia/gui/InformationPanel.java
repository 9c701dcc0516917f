package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The "Information" tab: the current room (group) and pipe, filled by InformationPanelManager.
 */
public class InformationPanel extends JPanel {

    public JTextField roomNameField;
    public JTextField roomIDField;
    public JTextField roomDescField;
    public JTextField pipeNameField;
    public JTextField pipeIDField;

    public InformationPanel() {
        setLayout(new BorderLayout(1, 1));
        JPanel fields = new JPanel(new GridLayout(5, 1, 3, 3));
        roomNameField = newField("Room Name");
        roomIDField = newField("Room ID");
        roomDescField = newField("Room Description");
        pipeNameField = newField("Pipe Name");
        pipeIDField = newField("Pipe ID");
        fields.add(roomNameField);
        fields.add(roomIDField);
        fields.add(roomDescField);
        fields.add(pipeNameField);
        fields.add(pipeIDField);
        add(fields, BorderLayout.NORTH);
    }

    private JTextField newField(String title) {
        JTextField field = new JTextField();
        field.setEditable(false);
        field.setBorder(new TitledBorder(title));
        field.setBackground(Color.white);
        return field;
    }
}
