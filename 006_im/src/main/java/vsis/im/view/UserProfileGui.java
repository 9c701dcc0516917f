/*
 * Shows the current user's profile from GuiController.getUser(). Nickname, name and email can be
 * edited, while uuid and status are read-only. The Save button and window events go to the
 * GuiListener, which reads the edited values through the getters. The constructor only stores its
 * collaborators. initGui builds, fills and shows the dialog, and must create the labels and fields
 * before it calls layoutProfilePanel.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserProfileGui extends JDialog
{
  private int width = 300, height = 250;
  
  private GuiListener listener;
  private GuiController control;
  private Container contentpane;
  private JLabel namelabel, nicklabel, emaillabel, uuidlabel, statuslabel;
  private JTextField namefield, nickfield, emailfield, uuidfield, statusfield;
  private JButton savebutton;
  private JPanel profilepanel, buttonpanel;
  
  public UserProfileGui(GuiListener gl, GuiController gc, Frame parent)
  {
    super(parent);
    setTitle("User Profile");
    listener = gl;
    control = gc;
  }
  
  public void initGui()
  {
    namelabel = new JLabel(" Name:");
    namelabel.setFont(GuiController.BOLD);
    nicklabel = new JLabel(" NickName:");
    nicklabel.setFont(GuiController.BOLD);
    emaillabel = new JLabel(" Email:");
    emaillabel.setFont(GuiController.BOLD);
    uuidlabel = new JLabel(" UUID:");
    uuidlabel.setFont(GuiController.BOLD);
    statuslabel = new JLabel(" Status:");
    statuslabel.setFont(GuiController.BOLD);
    
    Insets insets = new Insets(2,2,2,2);
    nickfield = new JTextField(20);
    nickfield.setFont(GuiController.PLAIN);
    nickfield.setMargin(insets);
    namefield = new JTextField(20);
    namefield.setFont(GuiController.PLAIN);
    namefield.setMargin(insets);
    emailfield = new JTextField(20);
    emailfield.setFont(GuiController.PLAIN);
    emailfield.setMargin(insets);
    uuidfield = new JTextField(20);
    uuidfield.setFont(GuiController.PLAIN);
    uuidfield.setMargin(insets);
    // uuid and status are display-only: they are not editable, they are coloured with the
    // controller's background and foreground colours, and no getter exposes new values for them.
    uuidfield.setEditable(false);
    uuidfield.setBackground(GuiController.BGCOLOR);
    uuidfield.setForeground(GuiController.FGCOLOR);
    statusfield = new JTextField(20);
    statusfield.setFont(GuiController.PLAIN);
    statusfield.setMargin(insets);
    statusfield.setEditable(false);
    statusfield.setBackground(GuiController.BGCOLOR);
    statusfield.setForeground(GuiController.FGCOLOR);
    
    savebutton = 
      new JButton("Save", new ImageIcon("././././graphics/save.gif"));
    savebutton.setFont(GuiController.BOLD);
    savebutton.setMnemonic('S');
    // A fresh ActionControl bound to this dialog. No action command is set, so the button reports
    // its text "Save".
    savebutton.addActionListener(listener.new ActionControl(this));
    
    buttonpanel = new JPanel();
    buttonpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 15));
    buttonpanel.add(savebutton);
    
    // The fields are filled once from the user at build time. Later changes to the user do not
    // appear until initGui runs again.
    namefield.setText(control.getUser().getName());
    nickfield.setText(control.getUser().getNick());
    emailfield.setText(control.getUser().getEmail());
    uuidfield.setText(control.getUser().getUuid());
    // The status value is shown as text produced by the controller's getStatusString.
    statusfield.setText(control.getStatusString(control.getUser().getStatus()));
    
    profilepanel = new JPanel();
    // The layout keys constraints by component instance, so all ten labels and fields must exist
    // before this call.
    profilepanel.setLayout(layoutProfilePanel());
    profilepanel.add(nicklabel);
    profilepanel.add(nickfield);
    profilepanel.add(namelabel);
    profilepanel.add(namefield);
    profilepanel.add(emaillabel);
    profilepanel.add(emailfield);
    profilepanel.add(uuidlabel);
    profilepanel.add(uuidfield);
    profilepanel.add(statuslabel);
    profilepanel.add(statusfield);
    
    contentpane = getContentPane();
    contentpane.setLayout(new BorderLayout());
    contentpane.add(profilepanel, BorderLayout.CENTER);
    contentpane.add(buttonpanel, BorderLayout.SOUTH);
    setContentPane(contentpane);
    
    Toolkit tools = Toolkit.getDefaultToolkit();
    Dimension screenSize = tools.getScreenSize();
    setSize(width, height);
    // Centred horizontally and one third of the way down. On a 1024x768 screen that gives x =
    // (1024-300)/2 = 362 and y = (768-250)/3 = 172.
    setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 3);
    addWindowListener(new GuiListener.WindowControl(listener, this));
    
    setVisible(true);
  }
  
  /**
   * Returns the field's current text, which may be unsaved or empty if the user cleared it.
   */
  public String getNewUserName() { return namefield.getText(); }
  
  public String getNewUserNick() { return nickfield.getText(); }
  
  public String getNewUserEmail() { return emailfield.getText(); }
  
  /**
   * These three getters expose only the editable fields.
   */
  public JTextField getNickNameField() { return nickfield; }
  public JTextField getNameField() { return namefield; }
  public JTextField getEmailField() { return emailfield; }

  /**
   * Used for layouting the User Profile Panel only.
   * Called by initGui().
   * @return GridBagLayout
   */
  private GridBagLayout layoutProfilePanel()
  {
    // Five rows, with labels in column 0 (weightx 0) and fields in column 1 (weightx 1), so any
    // extra width goes to the fields only.
    GridBagLayout gbl = new GridBagLayout();
    // Nickname
    gbl.setConstraints(nicklabel, createConstraints(0, 0, 0));
    gbl.setConstraints(nickfield, createConstraints(1, 0, 1));
    // Name
    gbl.setConstraints(namelabel, createConstraints(0, 1, 0));
    gbl.setConstraints(namefield, createConstraints(1, 1, 1));
    // Email
    gbl.setConstraints(emaillabel, createConstraints(0, 2, 0));
    gbl.setConstraints(emailfield, createConstraints(1, 2, 1));
    // Uuid
    gbl.setConstraints(uuidlabel, createConstraints(0, 3, 0));
    gbl.setConstraints(uuidfield, createConstraints(1, 3, 1));
    // Status
    gbl.setConstraints(statuslabel, createConstraints(0, 4, 0));
    gbl.setConstraints(statusfield, createConstraints(1, 4, 1));
    
    return gbl;
  }
  
  /**
   * Builds a new constraints object on each call. Fill is BOTH, but weighty is 0 everywhere, so
   * rows never grow taller and the grid sits vertically centred in the panel.
   */
  private GridBagConstraints createConstraints(int x, int y, int weightx)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = weightx;
    gbc.weighty = 0;
    // A 5-pixel top inset spaces the rows, and 10 pixels on each side keep them off the dialog
    // edges.
    gbc.insets = new Insets(5, 10, 0, 10);
    
    return gbc;
  }
}
