/*
 * Shows this peer's own status in four read-only text fields, each framed by a titled border and
 * stacked in one column above a progress bar. The fields and the bar are public, so other code
 * fills them. This panel never sets their text or value itself.
 */
package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 *
 *
 * 自分の情報を表示するためのクラス
 *
 *
 */
public class UpperInfoPanel extends JPanel {

        /**
         * All four fields are non-editable with white backgrounds, so the user can select their
         * text but not change it.
         */
        public JTextField myNameField;
    public JTextField myRoomField;
    public JTextField modeTextField;
    public JTextField identityField;
        public JProgressBar progressBar;
        private JPanel myInfoPanel;

        // プログレスバーの目盛
        private static final int MIN = 0;
        /**
         * The bar runs from 0 to 100, so a value set on it reads as a percentage.
         */
        private static final int MAX = 100;

    /**
     * コンストラクタ
     */
    public UpperInfoPanel() {
                setLayout(new BorderLayout(3, 3));
                TitledBorder nameTitle = new TitledBorder("Peer Name");
                TitledBorder roomTitle = new TitledBorder("Room Name");
                TitledBorder modeTitle = new TitledBorder("Collaboration Mode");
                TitledBorder peersTitle = new TitledBorder("My Identity");
        myNameField = new JTextField();
                myNameField.setHorizontalAlignment(JTextField.LEFT);
                myNameField.setEditable(false);
                myNameField.setBorder(nameTitle);
                myNameField.setBackground(Color.white);
        myRoomField = new JTextField();
                myRoomField.setHorizontalAlignment(JTextField.LEFT);
                myRoomField.setEditable(false);
                myRoomField.setBorder(roomTitle);
                myRoomField.setBackground(Color.white);
        modeTextField = new JTextField();
                modeTextField.setHorizontalAlignment(JTextField.LEFT);
                // Only the mode and identity fields use blue, bold, 12-point text, which sets them
                // apart from the name and room fields.
                modeTextField.setForeground(Color.blue);
                modeTextField.setFont(new Font("A", Font.BOLD, 12));
                modeTextField.setEditable(false);
                modeTextField.setBorder(modeTitle);
                modeTextField.setBackground(Color.white);
        identityField = new JTextField();
                identityField.setHorizontalAlignment(JTextField.LEFT);
                identityField.setForeground(Color.blue);
                identityField.setFont(new Font("A", Font.BOLD, 12));
                identityField.setEditable(false);
                identityField.setBorder(peersTitle);
                identityField.setBackground(Color.white);

        // GridLayout(4, 1) gives each field an equal share of height in a single column, in the
        // order they are added.
        myInfoPanel = new JPanel(new GridLayout(4, 1));
        myInfoPanel.add(myNameField);
                myInfoPanel.add(myRoomField);
                myInfoPanel.add(modeTextField);
                myInfoPanel.add(identityField);

                progressBar = new JProgressBar(MIN, MAX);

                // Under BorderLayout the info column takes the remaining space, and the progress
                // bar keeps its preferred height along the bottom.
                add(myInfoPanel, BorderLayout.CENTER);
                add(progressBar, BorderLayout.SOUTH);
    }

}
