/*
 * A modal preferences dialog that shows a tree of sections on the left and one page on the right.
 * Each page and button is created on first request and then cached. The visible... methods swap
 * the right-hand page when the controller reacts to tree selection. showError plays an error
 * sound, pauses briefly and then shows a modal message naming the section.
 */
package vsis.im.view.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import vsis.im.sound.SoundController;

public class ConfigurationGuiView extends JDialog {
  
  private JSplitPane     jSplitPane = null;
  private JPanel         rightPanel = null;
  private JTree          mainTree = null;
  private JButton        saveAllButton = null;
  private JButton        cancelButton = null;
  private RootPanel      rootPanel = null;   // is used as default panel -> invoked after clicking on 'Preferences'
  /**
   * Each page is created once and reused, so values typed into a page survive switching between
   * tree nodes.
   */
  private GeneralPanel   generalPanel = null;
  private UserDataPanel  userDataPanel = null;
  private JxtaConfigPanel jxtaPanel = null;
  private LogConfigPanel logPanel = null;
  private FontConfigPanel fontPanel = null;
    
  
  /**
   *  Creates a new instance of ConfigurationGuiView 
   */
  public ConfigurationGuiView(JFrame parent) {
    // A modal dialog blocks input to its owner frame, and setVisible(true) does not return until
    // the dialog is hidden.
    super(parent, true);
    setupView();
  }

  
  /*
   *  Edits the view for the client
   */
  private void setupView() {
    JPanel bottomPanel = new JPanel();
    JPanel mainPanel = new JPanel();
    setTitle("Preferences");
    // set up the left side
    JScrollPane scrollPane = new JScrollPane(getMainTree());
    scrollPane.setPreferredSize(new Dimension(160,320));
    // This call creates the split pane; mainPanel below uses the field directly and relies on it
    // being set here.
    getJSplitPane().setLeftComponent(scrollPane);
    getJSplitPane().setRightComponent(getRootConfigPanel());
    // set up of the buttons
    bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    bottomPanel.add(getSaveAllButton());
    bottomPanel.add(getCancelButton());
    // set up the main panel
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(jSplitPane, BorderLayout.CENTER);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    // add all content to the main panel
    getContentPane().add(mainPanel);
    // set the location and size of the window
    Toolkit tools = Toolkit.getDefaultToolkit();
    Dimension screenSize = tools.getScreenSize();
    int width = 600;
    int height = 450;
    // The window is centred horizontally and placed a third of the way down; on a 1280x1024 screen
    // it lands at (340, 191).
    setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 3);
    setSize(width, height);    
  }
  
   
  public JTree getMainTree() {
    if ( mainTree == null ) {
      // These labels are the strings the controller compares when it switches pages and restores
      // defaults.
      DefaultMutableTreeNode top = new DefaultMutableTreeNode("Preferences");
      DefaultMutableTreeNode generalNode = new DefaultMutableTreeNode("General");
      DefaultMutableTreeNode userdataNode = new DefaultMutableTreeNode("User Profile");
      DefaultMutableTreeNode jxtaNode = new DefaultMutableTreeNode("JXTA Configuration");
      DefaultMutableTreeNode logNode = new DefaultMutableTreeNode("Log Configuration");
      DefaultMutableTreeNode fontNode = new DefaultMutableTreeNode("Font Configuration");
      top.add(generalNode);
      top.add(userdataNode);
      top.add(jxtaNode);
      top.add(logNode);
      top.add(fontNode);      
      // own icons
      DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
      // Only leaf icons are replaced, loaded from a path relative to the working directory.
      renderer.setLeafIcon(new ImageIcon("graphics/configleaficon.gif"));
      // create tree
      mainTree = new JTree(top);
      mainTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      mainTree.setCellRenderer(renderer);
      // set initial default path
      mainTree.setSelectionPath(new TreePath(new Object[] {top}));
    }
    return mainTree;
  }
  
  
  public JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton("Cancel", new ImageIcon("graphics/close.gif"));
    }
    return cancelButton;
  }
  
  
  public JButton getSaveAllButton() {
    if (saveAllButton == null) {
      saveAllButton = new JButton("Save all and close", new ImageIcon("graphics/save.gif"));
    }
    return saveAllButton;
  }
  
  
  public RootPanel getRootConfigPanel() {
    if (rootPanel == null) {
      rootPanel = new RootPanel();
    }
    return rootPanel;
  }
  
  
  public GeneralPanel getGeneralPanel() {
    if (generalPanel == null) {
      generalPanel = new GeneralPanel();
    }
    return generalPanel;
  }
  
  
  public UserDataPanel getUserDataPanel() {
    if (userDataPanel == null) {
      userDataPanel = new UserDataPanel();
    }
    return userDataPanel;
  }
  
  
  public JxtaConfigPanel getJxtaPanel() {
    if (jxtaPanel == null) {
      jxtaPanel = new JxtaConfigPanel();
    }
    return jxtaPanel;
  }

  
  public LogConfigPanel getLogPanel() {
    if (logPanel == null) {
      logPanel = new LogConfigPanel();
    }
    return logPanel;
  }
  
  
  public FontConfigPanel getFontPanel() {
    if (fontPanel == null) {
      fontPanel = new FontConfigPanel();
    }
    return fontPanel;
  }
  
  
  public void visibleRootPanel() {
    // Each visible... method swaps the cached page into the right side of the split pane.
    getJSplitPane().setRightComponent(getRootConfigPanel());
  }
  
  
  public void visibleGeneralPanel() {
    getJSplitPane().setRightComponent(getGeneralPanel());
  }
  
  
  public void visibleUserDataPanel() {
    getJSplitPane().setRightComponent(getUserDataPanel());
  }
  
  
  public void visibleJxtaPanel() {
    getJSplitPane().setRightComponent(getJxtaPanel());
  }
  
  
  public void visibleLogPanel() {
    getJSplitPane().setRightComponent(getLogPanel());
  }
  
  
  public void visibleFontPanel() {
    getJSplitPane().setRightComponent(getFontPanel());
  }
  
  
  public void showError(String message, String section) {
    SoundController.playErrorSound();    
    // The short pause lets the sound start before the modal message blocks; an interruption is
    // ignored.
    try { Thread.sleep(250); } catch (Exception ex){ }    
    JOptionPane.showMessageDialog(this, 
                                  "Unable to save changes: " + message, 
                                  "Invalid input in section '" + section + "'",
                                  JOptionPane.ERROR_MESSAGE);
  }
   
  
  private JSplitPane getJSplitPane() {
    if (jSplitPane == null) {
      jSplitPane = new JSplitPane();
      // The divider is given as a proportion of the pane's width.
      jSplitPane.setDividerLocation(0.2);
      jSplitPane.setAutoscrolls(true);
      jSplitPane.setOneTouchExpandable(true);
    }
    return jSplitPane;
  }
  
}
