/*
 * Builds the main buddy-list window: a menu bar (Actions, Tools, "?"), one shared popup menu for
 * buddy entries, and a scrolling panel with an online box and an offline box, plus a user label at
 * the bottom. The constructor only stores the listener and the controller and creates one
 * ActionControl. initGui must run before anything else, because every menu builder uses that
 * ActionControl and the controller's fonts, and the boxes, popup items and labels stay null until
 * initGui has run. Callers reach the two boxes through getOnlinebox and getOfflinebox, and
 * repaintBuddyList refreshes the scroll view after they change.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The Gui initializes the whole client-view and offers methods needed for user-interaction.
 */
public class Gui extends JFrame {
  
  /**
   * Fixed window size in pixels. initGui applies it after pack and uses width to place the frame
   * against the right screen edge.
   */
  private int width = 200;
  private int height = 400;
  
  private GuiController control;
  private GuiListener listener;
  /**
   * One listener serves every menu and popup item. Most items here set no action command, so by
   * Swing default the command is the item's label text, such as "Exit" or "online".
   */
  private GuiListener.ActionControl actioncontrol;   
  
  private Container contentpane;
  private JPanel buddylist;
  private Box onlinebox;
  private Box offlinebox;
  
  /**
   * The same popup serves online and offline buddies. showPopupmenu empties it and refills it on
   * each call.
   */
  private JPopupMenu popupmenu;
  private JMenuItem sendmessage;
  private JMenuItem showprofile;
  private JMenuItem showhistory;
  private JMenuItem removebuddy;
  
  /**
   * Kept as a field so callers can read or change its checked state through getAutoResponderBox.
   */
  private JCheckBoxMenuItem autoresponder;
  
  private JScrollPane buddyscroller;
  private JLabel mybuddies;
  private JLabel onlinelabel;
  private JLabel offlinelabel;
  private JLabel userlabel;
  
/**
 * Creates a Gui object with these parameters:
 * @param class GuiListener guiListener
 * @param class GuiController guiController
 */
  public Gui(GuiListener guiListener, GuiController guiController) {
    super("J.I.M. 0.2a");
    this.listener = guiListener;
    this.control = guiController;
    actioncontrol = this.listener.new ActionControl(this);
  }
    
/**
 * Builds up the Gui
 */
  public void initGui() {
    // The look and feel is set before any component is created, so the menus and labels built
    // below use it. Any failure is ignored and the default look stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
    }
    
    JMenuBar menubar = new JMenuBar();
    JMenu actionsMenu = this.createActionsMenu();
    JMenu toolsMenu = this.createToolsMenu();
    menubar.add(actionsMenu);    
    menubar.add(toolsMenu);
    JMenu infomenu = this.createHelpMenu();
    menubar.add(infomenu);
    menubar.setSize(menubar.getMinimumSize());
    this.setJMenuBar(menubar);
    // This only creates the popup items so they are ready for showPopupmenu. Nothing is added to
    // the popup until then.
    this.createPopupMenus();
    
    onlinelabel = new JLabel(new ImageIcon("././././graphics/onlinelb.gif"), SwingConstants.LEFT);
    offlinelabel = new JLabel(new ImageIcon("././././graphics/offlinelb.gif"), SwingConstants.LEFT);
    mybuddies = new JLabel(" My Buddies:", new ImageIcon("././././graphics/buddies.gif"),SwingConstants.LEFT);
    mybuddies.setFont(control.getFont("Font_Title"));
    userlabel = new JLabel(new ImageIcon("././././graphics/buddy.gif"),SwingConstants.LEFT);   
    userlabel.setFont(control.getFont("Font_Bold"));
    
    // The buddylist panel stacks four parts top to bottom: online label, online box, offline
    // label, offline box. Buddies are shown by adding components to the two boxes.
    onlinebox = new Box(BoxLayout.Y_AXIS);    
    offlinebox = new Box(BoxLayout.Y_AXIS);    
    buddylist = new JPanel();    
    buddylist.setLayout(new BoxLayout(buddylist, BoxLayout.Y_AXIS));    
    buddylist.setBackground(GuiController.BGCOLOR);
    
    buddylist.add(onlinelabel);
    buddylist.add(onlinebox);                

    buddylist.add(offlinelabel);    
    buddylist.add(offlinebox);                
    
    buddyscroller = new JScrollPane(buddylist, 
                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // The title label goes in the column header, so it stays in place while the list scrolls.
    buddyscroller.setColumnHeaderView(mybuddies);    
    
    contentpane = this.getContentPane();
    contentpane.setLayout(new BorderLayout());    
    contentpane.add(buddyscroller, "Center");    
    contentpane.add(userlabel, "South");            
    this.setContentPane(contentpane);
    
    Toolkit tools = Toolkit.getDefaultToolkit();    
    Dimension screenSize = tools.getScreenSize();
    // pack lays out the components first. setSize then replaces the packed size with the fixed 200
    // x 400.
    this.pack();
    this.setSize(width, height);     
    // Places the window in the top-right corner: on a screen 1280 pixels wide, x is 1280 - 200 =
    // 1080 and y is 0. The frame is not made visible here, so the caller has to show it.
    this.setLocation(screenSize.width-width, 0);    
    this.addWindowListener(new GuiListener.WindowControl(listener, this));
    this.setIconImage(tools.getImage("././././graphics/jimicon.gif"));    
  }
  
/**
 * Updates the buddy-contentpanel with all online-buddylabels 
 */
  public void repaintBuddyList() {
    // validate lays out the panel again after its boxes have changed. Setting it again as the
    // viewport view makes the scroll pane refresh what it shows.
    buddylist.validate();
    buddyscroller.setViewportView(buddylist);    
  }    

/**
 * Shows the popupmenu with different items depending if the selected buddy is online or offline.
 * @param java.awt.Component component
 * @param int x-coordinate
 * @param int y-coordinate
 * @param boolean offlinetype
 */
  public void showPopupmenu(Component component, int x, int y, boolean offline) {    
    // Offline buddies get Show History in place of Send Message. Both variants then add Show
    // Profile, a separator and Remove Buddy. removeAll comes first so separators from earlier
    // calls do not pile up.
    if(offline==true) {
      popupmenu.removeAll();
      popupmenu.add(showhistory);
      popupmenu.add(showprofile);
      popupmenu.addSeparator();
      popupmenu.add(removebuddy);
      popupmenu.show(component, x, y);      
    } else {
      popupmenu.removeAll();
      popupmenu.add(sendmessage);
      popupmenu.add(showprofile);
      popupmenu.addSeparator();
      popupmenu.add(removebuddy);
      popupmenu.show(component, x, y);
    }
  }

/**
 * Disables the send message menuitem
 */
  public void disableSendMessage() {
    // This only greys out the shared item. Nothing in this class enables it again, so it stays
    // disabled in every later online popup.
    sendmessage.setEnabled(false);
  }
  
/**
 * Provides access to the onlinebox of the Gui
 * @return class Box, the onlinebox
 */
  public Box getOnlinebox() {
    return onlinebox;
  }
  
/**
 * Provides access to the offlinebox of the Gui
 * @return class Box, the offlinebox
 */
  public Box getOfflinebox() {
    return offlinebox;
  }
  
/**
 * Provides access to the userlabel
 * @return JLabel userlabel, the userlabel
 */
  public JLabel getUserLabel() {
    return userlabel;
  }
  
/**
 * Sets the user label
 * @param JLabel userlabel
 */
  public void setUserLabel(JLabel userlabel) {
    // This only replaces the reference that getUserLabel returns. The content pane keeps the label
    // that initGui added.
    this.userlabel = userlabel;
  }

/**
 * Provides access to the autoresponder menuitem
 * @return class JCheckBoxMenuItem
 */
  public JCheckBoxMenuItem getAutoResponderBox() {
    return autoresponder;
  }

/**
 * Returns the Tools-Menu with it's MenuComponents
 * @return class JMenu, the toolsmenu
 */
  private JMenu createToolsMenu() {
    JMenu toolsmenu = new JMenu("Tools");
    toolsmenu.setFont(control.getFont("Font_Menu_1"));
    
    this.setMenuMargin(toolsmenu); 

    autoresponder = new JCheckBoxMenuItem("Autoresponder");
    autoresponder.setFont(control.getFont("Font_Menu_2"));
    autoresponder.addActionListener(actioncontrol);
    // The starting check state comes from the user's stored options, so control.getUser() must
    // already return a user with options when initGui runs.
    autoresponder.setSelected(control.getUser().getOptions().isAutoResponderActivated());
    toolsmenu.add(autoresponder);

    toolsmenu.addSeparator();    
    
    // Extras is a single "Network Info" item placed directly in Tools, not a submenu.
    toolsmenu.add(this.createExtrasMenu());
    
    toolsmenu.addSeparator();    
    
    JMenuItem options = new JMenuItem("Preferences");
    options.setFont(control.getFont("Font_Menu_2"));
    options.addActionListener(actioncontrol);
    toolsmenu.add(options);
    
    return toolsmenu;
  }  
  
/**
 * Creates the Actions-Menu with it's MenuComponents
 * @return class JMenu, the actionmenu
 */
  private JMenu createActionsMenu() {
    JMenu actionsmenu = new JMenu("Actions");
    this.setMenuMargin(actionsmenu);     
    actionsmenu.setFont(control.getFont("Font_Menu_1"));
    actionsmenu.setMnemonic(KeyEvent.VK_A);
    
    JMenuItem findbuddies = new JMenuItem("Find Buddies");
    findbuddies.setFont(control.getFont("Font_Menu_2"));
    findbuddies.addActionListener(actioncontrol);
    actionsmenu.add(findbuddies);
    
    actionsmenu.addSeparator();

    JMenu mystatus = new JMenu("My Status");
    this.setMenuMargin(mystatus);     
    mystatus.setFont(control.getFont("Font_Menu_2")); 
     
    // The ButtonGroup lets only one of the four status items be selected at a time. online is
    // always selected at build time.
    ButtonGroup bg = new ButtonGroup();    
    JRadioButtonMenuItem online = new JRadioButtonMenuItem("online");    
    online.setFont(control.getFont("Font_Menu_2"));    
    online.addActionListener(actioncontrol);
    JRadioButtonMenuItem absent = new JRadioButtonMenuItem("absent");    
    absent.setFont(control.getFont("Font_Menu_2"));    
    absent.addActionListener(actioncontrol);
    JRadioButtonMenuItem busy = new JRadioButtonMenuItem("busy");    
    busy.setFont(control.getFont("Font_Menu_2"));    
    busy.addActionListener(actioncontrol);
    JRadioButtonMenuItem offline = new JRadioButtonMenuItem("offline");    
    offline.setFont(control.getFont("Font_Menu_2"));    
    offline.addActionListener(actioncontrol);
    
    online.setSelected(true); 
    bg.add(online);
    bg.add(absent);
    bg.add(busy);
    bg.add(offline);
    mystatus.add(online);
    mystatus.add(absent);
    mystatus.add(busy);
    mystatus.add(offline);
    actionsmenu.add(mystatus);    
    
    actionsmenu.addSeparator();
    JMenuItem exit = new JMenuItem("Exit");
    exit.setFont(control.getFont("Font_Menu_2"));     
    exit.addActionListener(actioncontrol);
    actionsmenu.add(exit);
        
    return actionsmenu;
  }

/**
 * Creates the help menu
 * @return class JMenu, the helpmenu
 */
  private JMenu createHelpMenu() {
    JMenu infomenu = new JMenu("?");
    this.setMenuMargin(infomenu); 
    infomenu.setFont(control.getFont("Font_Menu_1"));
    infomenu.setMnemonic(KeyEvent.VK_I);
    
    JMenuItem help = new JMenuItem("Help");
    help.setFont(control.getFont("Font_Menu_2"));
    help.addActionListener(actioncontrol);
    infomenu.add(help);
    
    infomenu.addSeparator();    

    JMenuItem about = new JMenuItem("About");
    about.setFont(control.getFont("Font_Menu_2"));
    about.addActionListener(actioncontrol);
    infomenu.add(about);
    
    return infomenu;
  }
  
/**
 * Creates a Extras menuItem
 * @return class JMenuItem, JMenuItem
 */
  private JMenuItem createExtrasMenu() {
    JMenuItem rdvInfo = new JMenuItem("Network Info");    
    rdvInfo.setFont(control.getFont("Font_Menu_2"));
    rdvInfo.addActionListener(actioncontrol);    
    
    return rdvInfo;
  }
    
/**
 * Creates all popup-menus
 */
  private void createPopupMenus() {
    
    popupmenu = new JPopupMenu();
    
    sendmessage = new JMenuItem("Send Message");
    sendmessage.setFont(control.getFont("Font_Normal"));
    sendmessage.addActionListener(actioncontrol);
    showhistory = new JMenuItem("Show History");
    showhistory.setFont(control.getFont("Font_Normal"));
    showhistory.addActionListener(actioncontrol);
    showprofile = new JMenuItem("Show Profile");
    showprofile.setFont(control.getFont("Font_Normal"));
    showprofile.addActionListener(actioncontrol);
    removebuddy = new JMenuItem("Remove Buddy");
    removebuddy.setFont(control.getFont("Font_Normal"));
    removebuddy.addActionListener(actioncontrol);
  }
  
/**
 * Removes the margin ouf an abstractButton.
 * @param javax.swing.AbstractButton button, the button to zero-margin
 */
  public void setMenuMargin(AbstractButton button) {
    // Sets zero insets on all four sides, then revalidate so the layout uses the new margin.
    button.setMargin(new Insets(0,0,0,0));
    button.revalidate();
  }
}
