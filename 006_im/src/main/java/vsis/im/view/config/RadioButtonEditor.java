/*
 * Edits a table cell holding a log4j Level by showing a row of seven radio buttons. Six stand for
 * OFF through DEBUG between the "off" and "debug" labels, and the seventh stands for "not set", a
 * null value. The table asks getTableCellEditorComponent for the panel, which marks the button
 * matching the cell value. A click then fires an item event that stops editing, and the table
 * reads the chosen level back through getCellEditorValue. The button-to-level mapping must stay
 * the same in both methods and in RadioButtonRenderer, so that editing and display agree.
 */
package vsis.im.view.config;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Level;

/**
 * A component to alter the log level of a log4j logger.
 *
 */
class RadioButtonEditor
        extends DefaultCellEditor
        implements ItemListener
{

    public JPanel pnl = new JPanel();
    /**
     * Grouping keeps at most one of the seven buttons selected, so selecting one deselects the
     * previous one.
     */
    public ButtonGroup group1 = new ButtonGroup();
    /**
     * btnOne through btnSix map in order to OFF, FATAL, ERROR, WARN, INFO and DEBUG; btnNotSet
     * maps to null.
     */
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

    public RadioButtonEditor(JTable parentTable, JCheckBox checkBox)
    {
        // The text field only satisfies the superclass constructor, because both the editor
        // component and the returned value are overridden below.
        super(new JTextField());
        // A click count of zero lets the first click on the cell start editing.
        this.setClickCountToStart(0);
        btnOne.setMargin(new Insets(1, 1, 1, 1));
        btnTwo.setMargin(new Insets(1, 1, 1, 1));
        btnThree.setMargin(new Insets(1, 1, 1, 1));
        btnFour.setMargin(new Insets(1, 1, 1, 1));
        btnFive.setMargin(new Insets(1, 1, 1, 1));
        btnSix.setMargin(new Insets(1, 1, 1, 1));
        // The wider left inset sets the not-set button apart from the six level buttons.
        btnNotSet.setMargin(new Insets(1, 10, 1, 1));

        group1.add(btnOne);
        group1.add(btnTwo);
        group1.add(btnThree);
        group1.add(btnFour);
        group1.add(btnFive);
        group1.add(btnSix);
        group1.add(btnNotSet);

        // Every button reports to itemStateChanged, which is how a click ends editing.
        btnOne.addItemListener(this);
        btnTwo.addItemListener(this);
        btnThree.addItemListener(this);
        btnFour.addItemListener(this);
        btnFive.addItemListener(this);
        btnSix.addItemListener(this);
        btnNotSet.addItemListener(this);

        // With the panel's default flow layout, this order gives left to right: "off", the six
        // level buttons, "debug", then the not-set button and its label.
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

        pnl.validate();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column)
    {
        btnOne.setSelected(false);
        btnTwo.setSelected(false);
        btnThree.setSelected(false);
        btnFour.setSelected(false);
        btnFive.setSelected(false);
        btnSix.setSelected(false);

        // Levels are compared by identity, so the value must be the Level constant itself; for
        // example Level.WARN marks btnFour, and null marks btnNotSet.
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
        return pnl;
    }

    public Object getCellEditorValue()
    {
        // The group allows at most one selected button, so the order of checks does not change the
        // result; for example, with btnFour selected this returns Level.WARN.
        if (btnNotSet.isSelected())
            return null;
        else if (btnSix.isSelected())
            return Level.DEBUG;
        else if (btnFive.isSelected())
            return Level.INFO;
        else if (btnFour.isSelected())
            return Level.WARN;
        else if (btnThree.isSelected())
            return Level.ERROR;
        else if (btnTwo.isSelected())
            return Level.FATAL;
        else if (btnOne.isSelected())
            return Level.OFF;
        else return "";
    }

    /**
     * A selection event ends editing at once, so a single click commits the chosen level.
     */
    public void itemStateChanged(ItemEvent e)
    {
        LoggingTable.log.debug("Item Changed: " + e);
        // Selecting a button also fires DESELECTED for the button losing selection, so reacting
        // only to SELECTED stops editing once per click.
        if (e.getStateChange() == ItemEvent.SELECTED)
            super.fireEditingStopped();
    }

}
