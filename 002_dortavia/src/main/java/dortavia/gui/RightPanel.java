package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import dortavia.application.jointdrawpad.JointDrawPadPanel;
import dortavia.application.remotetester.TestTab;
import dortavia.application.sample.SamplePanel;
import dortavia.application.sharedbrowser.BrowserPanel;
import dortavia.application.sharedfolder.SharedFolderPanel;
import dortavia.application.subaruavatar.SubaruAvatarPanel;
import dortavia.gui.event.TabChangeListener;
import dortavia.util.GuiUtilities;

/**
 * This class consists of a split-pane of two <code>JTabbedPane</code>s.
 * The upper one holds the application panels, 
 * the lower one holds the chat and console panels.
 **/
public class RightPanel extends JPanel {
  /** ******************** Fields ************************************/
  private GuiUtilities guiUtilities = GuiUtilities.getInstance();

  /** **************************** Instance Fields ****************************/

  /** *** Application panels *** **/
  public  JointDrawPadPanel    jointDrawPadPanel;
  public  BrowserPanel         browserPanel;
  public  SamplePanel          samplePanel;
  public  CommunityChatPanel   communityChatPanel;
  public  SharedFolderPanel    sharePanel;
  public  RoomChatPanel        roomChatPanel;
  public  ConsolePanel         consolePanel;
  public  InformationPanel     infoPanel;

  public  TestTab              testPanel;

  public  SubaruAvatarPanel         subaruPanel;

  public  JTabbedPane          upperTabPane;
  public  JTabbedPane          buttomTabPane;
  public  JPanel               statusBar;
  public  JLabel               status;
  public  JButton              dModeButton;
  public  JButton              pModeButton;
  public  JPanel               modePanel;
  public  JToolBar             toolBar;
  private JSplitPane           splitPane;

  /** **************************** Constructor **********************************/
  public RightPanel() {
    // The layout is set before initComponents, which adds the split pane with a BorderLayout
    // constraint.
    setLayout(new BorderLayout(1,1));
    initComponents();
    // The panel registers itself only after all of its panels exist.
    guiUtilities.setRightPanel(this);
  }

  
  /** ************************** User-defined method ***********************/
  /**
   * This method is used to initialize GUI Components.
   **/
  private void initComponents() {
    /** Setting the upper-side of right-panel for application instances **/
    infoPanel = new InformationPanel();
    jointDrawPadPanel = new JointDrawPadPanel();
    browserPanel = new BrowserPanel();
    sharePanel   = new SharedFolderPanel();
    testPanel    = new TestTab();
    samplePanel  = new SamplePanel();
    subaruPanel  = new SubaruAvatarPanel();
    upperTabPane = new JTabbedPane();
    // Tab indices follow the order they are added: Information 0, Browser 1, Shared Folder 2,
    // Joint Draw Pad 3, SampleApplication 4, SubaruAvatar 5, RemoteTester 6.
    upperTabPane.addTab("Information", infoPanel);
    upperTabPane.addTab("Browser", browserPanel);
    upperTabPane.addTab("Shared Folder", sharePanel);
    upperTabPane.addTab("Joint Draw Pad", jointDrawPadPanel);
    upperTabPane.addTab("SampleApplication" , samplePanel);
    upperTabPane.addTab("SubaruAvatar" , subaruPanel);
    upperTabPane.addTab("RemoteTester" , testPanel);
    // Each tabbed pane gets its own TabChangeListener instance.
    upperTabPane.addChangeListener(new TabChangeListener());

   /** Setting the buttom-side of right-panel for chat instances **/
    communityChatPanel = new CommunityChatPanel();
    roomChatPanel = new RoomChatPanel();
    consolePanel  = new ConsolePanel();

    buttomTabPane = new JTabbedPane();
    buttomTabPane.addTab("CommunityChat", communityChatPanel);
    buttomTabPane.addTab("RoomChat", roomChatPanel);
    buttomTabPane.addTab("Console", consolePanel);
    buttomTabPane.addChangeListener(new TabChangeListener());

    // Indices 0 to 2 refer to CommunityChat, RoomChat and Console as added above. These calls must
    // follow the addTab calls, and they must be reordered together with them, since an index with
    // no tab throws IndexOutOfBoundsException.
    buttomTabPane.setBackgroundAt(0, Color.BLUE);
    buttomTabPane.setForegroundAt(0, Color.WHITE);
    buttomTabPane.setForegroundAt(1, Color.WHITE);
    buttomTabPane.setBackgroundAt(1, Color.LIGHT_GRAY);
    buttomTabPane.setForegroundAt(2, Color.WHITE);
    buttomTabPane.setBackgroundAt(2, Color.LIGHT_GRAY);

    /** Split the right panel vertically **/
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                               upperTabPane, buttomTabPane);
    // The divider sits 450 pixels from the top, so the application tabs get the upper 450 pixels.
    splitPane.setDividerLocation(450);

    /** Setting the toolBar **/
    toolBar = new JToolBar();
 
    add(splitPane, BorderLayout.CENTER);
  }

  
}
