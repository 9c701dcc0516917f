/*
 * Draws a log4j Level cell as the same row of radio buttons the editor uses, with white
 * backgrounds. One panel and its buttons are built once and reused for every cell. Each call marks
 * the button for that cell's value and returns the same panel for the table to paint. The
 * constructor casts the parent table's model to LoggingTableModel, so the table must use that
 * model type.
 */
package vsis.im.view.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Level;

/**
 * A component for displaying log levels for logging purposes.
 *
 */
class RadioButtonRenderer
        implements TableCellRenderer
{

    public JPanel pnl = new JPanel();
    public ButtonGroup group1 = new ButtonGroup();
    public JRadioButton btnOne = new JRadioButton();
    public JRadioButton btnTwo = new JRadioButton();
    public JRadioButton btnThree = new JRadioButton();
    public JRadioButton btnFour = new JRadioButton();
    public JRadioButton btnFive = new JRadioButton();
    public JRadioButton btnSix = new JRadioButton();
    public JRadioButton btnNotSet = new JRadioButton();
    public JLabel off = new JLabel("off");
    public JLabel debug = new JLabel("debug");
    public JLabel notSet = new JLabel("not set");
    LoggingTableModel model = null;

    public RadioButtonRenderer(JTable parentTable)
    {
        // White backgrounds on the panel and on every button keep the rendered row one uniform
        // colour.
        pnl.setBackground(Color.white);
        btnOne.setMargin(new Insets(1, 1, 1, 1));
        btnTwo.setMargin(new Insets(1, 1, 1, 1));
        btnThree.setMargin(new Insets(1, 1, 1, 1));
        btnFour.setMargin(new Insets(1, 1, 1, 1));
        btnFive.setMargin(new Insets(1, 1, 1, 1));
        btnSix.setMargin(new Insets(1, 1, 1, 1));
        btnNotSet.setMargin(new Insets(1, 10, 1, 1));

        btnOne.setBackground(Color.white);
        btnTwo.setBackground(Color.white);
        btnThree.setBackground(Color.white);
        btnFour.setBackground(Color.white);
        btnFive.setBackground(Color.white);
        btnSix.setBackground(Color.white);
        btnNotSet.setBackground(Color.white);

        // Group order only affects the selection rule; the visible order comes from the pnl.add
        // calls below.
        group1.add(btnOne);
        group1.add(btnFour);
        group1.add(btnTwo);
        group1.add(btnThree);
        group1.add(btnFive);
        group1.add(btnSix);
        group1.add(btnNotSet);
        pnl.add(off);
        pnl.add(btnOne);
        pnl.add(btnTwo);
        pnl.add(btnThree);
        pnl.add(btnFour);
        pnl.add(btnFive);
        pnl.add(btnSix);
        pnl.add(debug);
        pnl.add(btnNotSet);
        pnl.add(notSet);

        // The cast throws ClassCastException if the table uses any other model type.
        model = (LoggingTableModel) parentTable.getModel();
        pnl.validate();
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        btnOne.setSelected(false);
        btnTwo.setSelected(false);
        btnThree.setSelected(false);
        btnFour.setSelected(false);
        btnFive.setSelected(false);
        btnSix.setSelected(false);
        btnNotSet.setSelected(false);

        // The mapping matches the editor, for example Level.ERROR marks btnThree and null marks
        // "not set"; setting one button deselects the others through the group.
        if (value == null)
        {
            btnNotSet.setSelected(true);
        } else
        if (value == Level.OFF)
        {
            btnOne.setSelected(true);
        } else
        if (value == Level.FATAL)
        {
            btnTwo.setSelected(true);
        } else
        if (value == Level.ERROR)
        {
            btnThree.setSelected(true);
        } else
        if (value == Level.WARN)
        {
            btnFour.setSelected(true);
        } else
        if (value == Level.INFO)
        {
            btnFive.setSelected(true);
        } else
        if (value == Level.DEBUG)
        {
            btnSix.setSelected(true);
        }

        // The same panel is returned on every call, so whatever this call marked is what gets
        // painted for this cell.
        return pnl;
    }

}
