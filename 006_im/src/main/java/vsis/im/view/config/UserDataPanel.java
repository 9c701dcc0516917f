/*
 * Lays out a titled form of four labelled text fields for nickname, real name, e-mail and a
 * read-only JXTA UUID. The constructor builds the view. Each field comes from a getter that
 * creates it on its first call and returns that same instance afterwards. Code that reads or fills
 * the fields through the getters therefore works on the components shown in the form.
 */
package vsis.im.view.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

import vsis.im.view.GuiController;

/**
 * This panel holds and allows the editing of the users data.
 *
 */
public class UserDataPanel
        extends ConfigPanel
{

    /**
     * The name of this configuration dialog
     */
    public static final String PANEL_NAME = "User Profile";
    /**
     * Each field stays null until its getter first runs; setupView calls all four getters, so
     * every field exists once construction ends.
     */
    private JTextField nickField = null;
    private JTextField nameField = null;
    private JTextField emailField = null;
    private JTextField uuidField = null;

    /**
     * the default constructor
     */
    public UserDataPanel()
    {
        this.setupView();
    }

    /**
     * setup the view
     */
    protected void setupView()
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder(PANEL_NAME));
        // Labels use 0 and fields use 1 as the first getGBC argument, and each label shares its
        // second argument with its field.
        mainPanel.add(this.getLabel("Nickname:"), this.getGBC(0, 0));
        mainPanel.add(this.getLabel("Real name:"), this.getGBC(0, 1));
        mainPanel.add(this.getLabel("E-Mail:"), this.getGBC(0, 2));
        mainPanel.add(this.getLabel("JXTA-UUID:"), this.getGBC(0, 3));
        mainPanel.add(this.getNickField(), this.getGBC(1, 0));
        mainPanel.add(this.getNameField(), this.getGBC(1, 1));
        mainPanel.add(this.getEmailField(), this.getGBC(1, 2));
        mainPanel.add(this.getUuidField(), this.getGBC(1, 3));
        // The preferred size of 350 by 320 applies to the titled panel, which sits in CENTER and
        // takes the space the outer panel gives it.
        mainPanel.setPreferredSize(new Dimension(350, 320));
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    public JTextField getEmailField()
    {
        if (emailField == null)
        {
            emailField = new JTextField();
            // Fifteen columns set the field's preferred width.
            emailField.setColumns(15);
        }
        return emailField;
    }

    public JTextField getNameField()
    {
        if (nameField == null)
        {
            nameField = new JTextField();
            nameField.setColumns(15);
        }
        return nameField;
    }

    public JTextField getNickField()
    {
        if (nickField == null)
        {
            nickField = new JTextField();
            nickField.setColumns(15);
        }
        return nickField;
    }

    public JTextField getUuidField()
    {
        if (uuidField == null)
        {
            uuidField = new JTextField();
            uuidField.setColumns(15);
            // The UUID is shown but cannot be typed into, and it takes GuiController's background
            // and foreground colours.
            uuidField.setEditable(false);

            uuidField.setBackground(GuiController.BGCOLOR);
            uuidField.setForeground(GuiController.FGCOLOR);
        }
        return uuidField;
    }
}
