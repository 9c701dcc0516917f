package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;
import vsis.im.model.ListStepper;
import vsis.im.model.ModelException;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.util.config.ConfigurationService;

/**
 * The GUI used for chatting the buddy.
 * In this GUI, information about the present chat and a couple of chat mode settings are presented.
 * The user is allowed to type any text to communicate with the buddy.
 */
public class ChatGui extends JFrame {
  
  private int width = 440;
  private int height = 440;
  
  private GuiController control;
  private GuiListener listener;
  private GuiListener.ActionControl actioncontrol;   
  
  private Container contentpane;
  private Buddy buddy;
  
  private JScrollPane chatscroller;
  private JScrollPane inputscroller;
  
  private JTextPane chatpane;
  private StyledDocument doc;
  private SimpleAttributeSet style;
  private Hashtable styles;  
  
  JTextArea inputarea;
  private JPanel inputpanel;
  private JLabel inputlabel;
  private JLabel infolabel;
  private JButton sendbutton;
  private JButton addbutton;
  
  private boolean disabled;
  boolean firstcontact;

  // the stepper object to step through the input history 
  ListStepper typoHistoryStepper;
  
/**
 * Creates a ChatGui object with these parameters:
 * @param class GuiListener guiListener
 * @param class GuiController guiController
 * @param class Buddy buddy
 * @param boolean firstcontact
 */
  public ChatGui(GuiListener guiListener, GuiController guiController, Buddy buddy, boolean firstcontact) {    
    // The title reads the nick before any field is set, so buddy must be non-null here.
    super("Chat  (" + buddy.getNick() + ")");
    this.listener = guiListener;
    this.control = guiController;
    this.buddy = buddy;
    this.firstcontact = firstcontact;
    disabled=false;
    // ActionControl is an inner class of GuiListener, so it is bound to this listener. It must
    // exist before initGui, because every menu item and button built there registers it.
    actioncontrol = this.listener.new ActionControl(this);
  }
    
/**
 * Builds up the gui
 */
  public void initGui() {
System.out.println("INIT GUI CALLED");

    // get the model PersistenceController
    ModelPersistenceController controller = (ModelPersistenceController)
    ServiceProviderManager.getInstance().getService("PersistenceController");
    
    JMenuBar menubar = new JMenuBar();
    
    JMenu actionsmenu = this.createActionsMenu();
    menubar.add(actionsmenu);
    JMenu historymenu = this.createHistoryMenu();
    menubar.add(historymenu);

    this.setJMenuBar(menubar);
    
    // The document and the style table are set up before the pane. appendChatText later looks
    // styles up by name, so initStyles must run before any text is appended.
    doc = new DefaultStyledDocument();
    this.initStyles();
    chatpane = new JTextPane(doc);
    chatpane.setContentType("text/plain");    
    chatpane.setEditable(false);
    chatpane.setFont(control.getFont("Font_Small"));
    chatpane.setMargin(new Insets(2,4,2,4));
    
    chatscroller = new JScrollPane(chatpane, 
                                   ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);    
    
    addbutton = new JButton ("Add", new ImageIcon("././././graphics/add.gif")); 
    addbutton.setFont(control.getFont("Font_Normal"));
    addbutton.setMnemonic(KeyEvent.VK_A);
    addbutton.addActionListener(actioncontrol);
    addbutton.setActionCommand("Add");        
    
    // Four rows tall with zero columns, so the width comes from the layout. Line wrap makes up for
    // the horizontal scrollbar never being shown.
    inputarea = new JTextArea (4, 0);
    inputarea.setLineWrap(true);    
    inputarea.setFont(control.getFont("Font_Normal")); 
    inputarea.setBorder(BorderFactory.createEtchedBorder());    
    inputarea.addKeyListener(new GuiListener.KeyControl(listener, this));
    
    // add keylistener for stepping through the typo-history
    inputarea.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        // Shift+Alt is tested before plain Shift because a Shift+Alt press also passes the
        // Shift-only mask test. With the order swapped, the replacing branches could never be
        // reached.
        if((ke.getKeyCode()==KeyEvent.VK_UP)&&((ke.getModifiers()&(KeyEvent.SHIFT_MASK|KeyEvent.ALT_MASK))
          ==(KeyEvent.SHIFT_MASK|KeyEvent.ALT_MASK))) {
          // step one back and replace current object
          typoHistoryStepper.replaceCurrent(inputarea.getText());
          // At the oldest entry stepPrevious returns false and the typed text is left as it is.
          if(typoHistoryStepper.stepPrevious()) {inputarea.setText((String)typoHistoryStepper.currentElement());}
          // Consuming the key keeps Shift+Up or Shift+Down from also moving the caret or selection
          // in the text area.
          ke.consume();
        } else if((ke.getKeyCode()==KeyEvent.VK_UP)&&((ke.getModifiers()&KeyEvent.SHIFT_MASK)
          ==KeyEvent.SHIFT_MASK)) {
          // step one back but don't replace
          if(typoHistoryStepper.stepPrevious()) {inputarea.setText((String)typoHistoryStepper.currentElement());}
          ke.consume();
        } else if((ke.getKeyCode()==KeyEvent.VK_DOWN)&&((ke.getModifiers()&(KeyEvent.SHIFT_MASK|KeyEvent.ALT_MASK))
          ==(KeyEvent.SHIFT_MASK|KeyEvent.ALT_MASK))) {
          // step one forward and replace current
          typoHistoryStepper.replaceCurrent(inputarea.getText());
          // Stepping past the newest entry empties the input area, so there is no entry left to
          // show.
          if(typoHistoryStepper.stepNext()) {inputarea.setText((String)typoHistoryStepper.currentElement());}
          else {inputarea.setText("");}
          ke.consume();
        } else if((ke.getKeyCode()==KeyEvent.VK_DOWN)&&((ke.getModifiers()&KeyEvent.SHIFT_MASK)
                   ==KeyEvent.SHIFT_MASK)) {
          // step one forward but don't replace
          if(typoHistoryStepper.stepNext()) {inputarea.setText((String)typoHistoryStepper.currentElement());}
          else {inputarea.setText("");}
          ke.consume();
        }
      }
    });    
    // The stepper starts at the current history size. The key listener above only reads this field
    // on key presses, which come after this assignment.
    typoHistoryStepper = controller.getTypoHistory().listStepper(controller.getTypoHistory().size());
    
    inputscroller = new JScrollPane(inputarea,
                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    
    inputlabel = new JLabel(new ImageIcon("././././graphics/inputlb.gif"), SwingConstants.LEFT);
        
    sendbutton = new JButton ("Send", new ImageIcon("././././graphics/send.gif"));  
    sendbutton.setMnemonic(KeyEvent.VK_S);
    sendbutton.setFont(control.getFont("Font_Bold"));
    sendbutton.addActionListener(actioncontrol);
    // This listener reads the input text itself, so it depends on the text still being in the area
    // when it runs. Empty input is recorded too, because nothing here filters it. The stepper is
    // rebuilt so it also covers the entry just added.
    sendbutton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        // get the input-text
        String text = getInputText();
        // add to history;
        controller.getTypoHistory().addLast(text);
        // get the stepper for the contents of the typo history-stack
        typoHistoryStepper = controller.getTypoHistory().listStepper(controller.getTypoHistory().size());
      }
    } );
    sendbutton.setActionCommand("Send");
    
    // This label is only shown by setInputEnabled(false).
    infolabel = new JLabel("Input disabled in offline mode!", SwingConstants.CENTER);   
    infolabel.setFont(control.getFont("Font_Normal"));
    
    // On first contact the panel holds only the Add button. inputarea and the other input parts
    // are still created, so setInputEnabled can swap them in later and getInputArea never returns
    // null.
    if(firstcontact) {
      inputpanel = new JPanel();
      inputpanel.setLayout(new BorderLayout());
      inputpanel.add(addbutton, "North");
    } else {
      inputpanel = new JPanel();
      inputpanel.setLayout(new BorderLayout());
      inputpanel.add(inputlabel, "North");
      inputpanel.add(inputscroller, "Center");
      inputpanel.add(sendbutton, "South");
    }
        
    contentpane = this.getContentPane();
    contentpane.setLayout(new BorderLayout());    
    
    contentpane.add(chatscroller, "Center");
    contentpane.add(inputpanel, "South");
    
    this.setContentPane(contentpane);
    
    Toolkit tools = Toolkit.getDefaultToolkit();    
    Dimension screenSize = tools.getScreenSize();
    this.setSize(width, height);  
    getContentPane().invalidate();
    getContentPane().repaint();   
    // The window is centred across the screen and placed one third of the way down. Example: on
    // 1280x1024, x = (1280-440)/2 = 420 and y = (1024-440)/3 = 194.
    this.setLocation((screenSize.width-width)/2, (screenSize.height-height)/3);    
    this.addWindowListener(new GuiListener.WindowControl(listener, this));
    this.setIconImage(tools.getImage("././././graphics/jimicon.gif"));
    this.setVisible(true);    
    
    // inputarea is always created above. The focus request comes after setVisible because focus
    // can only go to a displayed component.
    if(inputarea!=null) {inputarea.requestFocus();}
  }

/**
 * Initialises the styles
 */
  private void initStyles() {

    // get the configuration service
    ConfigurationService cService = (ConfigurationService) 
    ServiceProviderManager.getInstance().getService("ConfiguratorService");

    // The keys "nick", "message", "date" and "icon" are the styletype values that appendChatText
    // accepts.
    styles = new Hashtable();
    
    String fontfamily = GuiController.PLAINSMALL.getFamily();
    int fontsize = GuiController.PLAINSMALL.getSize();
    
    // get the restored font store from the configuration service
    cService.getFontStore();
    
    // Nick
    style = new SimpleAttributeSet();    
    java.awt.Font font = control.getFont("Font_Chat_Nick");    
    
    StyleConstants.setFontFamily(style, font.getName());
    StyleConstants.setFontSize(style, font.getSize());
    StyleConstants.setBackground(style, GuiController.BGCOLOR);
    StyleConstants.setForeground(style, Color.black);
    // Bold and italic follow the style bits of the configured font. Example: Font.BOLD|Font.ITALIC
    // (3) sets both flags.
    StyleConstants.setBold(style, (((font.getStyle() & Font.BOLD) == Font.BOLD) ? true :  false));
    StyleConstants.setItalic(style, (((font.getStyle() & Font.ITALIC) == Font.ITALIC) ? true :  false));    
    
    styles.put("nick", style);
    
    // Message
    style = new SimpleAttributeSet();
    font = control.getFont("Font_Chat_Msg");
    
    StyleConstants.setFontFamily(style, font.getName());
    StyleConstants.setFontSize(style, font.getSize());
    StyleConstants.setBackground(style, GuiController.BGCOLOR);
    StyleConstants.setForeground(style, Color.black);    
    StyleConstants.setBold(style, (((font.getStyle() & Font.BOLD) == Font.BOLD) ? true :  false));
    StyleConstants.setItalic(style, (((font.getStyle() & Font.ITALIC) == Font.ITALIC) ? true :  false));
    
    styles.put("message", style);
        
    // date
    style = new SimpleAttributeSet();
    font = control.getFont("Font_Chat_Date");
    
    StyleConstants.setFontFamily(style, font.getName());
    StyleConstants.setFontSize(style, font.getSize());
    StyleConstants.setBackground(style, GuiController.BGCOLOR);
    StyleConstants.setForeground(style, Color.black);
    StyleConstants.setBold(style, (((font.getStyle() & Font.BOLD) == Font.BOLD) ? true :  false));
    StyleConstants.setItalic(style, (((font.getStyle() & Font.ITALIC) == Font.ITALIC) ? true :  false)); 

    styles.put("date", style);
    
    // icon
    style = new SimpleAttributeSet();
    // Text inserted with this style is rendered as the lock image rather than as characters.
    StyleConstants.setIcon(style, new ImageIcon("././././graphics/lock.gif"));
    
    styles.put("icon", style);
  }
  
/**
 * Provides access to the entered inputtext
 * @return String, the entered text
 */
  public String getInputText() {
    return inputarea.getText();
  }

/**
 * Provides access to the input area
 * @return JTextArea the input area
 */
  public JTextArea getInputArea() {
    return inputarea;
  }

/**
 * Provides access to the Send-button
 * @return JButton the send button
 */
  public JButton getSendButton() {
    return sendbutton;
  }

/**
 * Clears the input text
 */
  public void clearInputArea() {
    inputarea.setText("");
  }
  
/**
 * Clears the chat text
 */
  public void clearChatPane() {
    chatpane.setText("");
  }  
  
/**
 * Appends a new String to the chat field
 * @param String text, the new message
 * @param String styletype, style of the Text 
 */
  public void appendChatText(String text, String styletype) {

    // styletype must be non-null, because equals is called on it.
    doc = chatpane.getStyledDocument();
    
    try {      
      if(styletype.equals("message")) {
        // The offset is taken before the insert, so the paragraph attributes cover exactly the new
        // text. Example: length 120 plus a 15-char message gives the range 120 to 135.
        int offset = doc.getLength();
        int length = text.length();       
        
        style = (SimpleAttributeSet)styles.get(styletype);
        doc.insertString(offset, text, style);        
        // With replace set to false, the message attributes are merged into the existing paragraph
        // attributes instead of replacing them.
        doc.setParagraphAttributes(offset, length, style, false);
      } else {
        style = (SimpleAttributeSet)styles.get(styletype);
        doc.insertString(doc.getLength(), text, style);
      }      

    } catch (BadLocationException e) {
      // A bad offset is reported to the user rather than passed on to the caller.
      GuiController.showException(new ModelException("Unable to append message to the chatpane"));
    }
    // Every appended piece brings the chat window to the front.
    this.toFront();  
  }
  
/**
 * Provides access to the buddy of this GUI
 * @return a reference to the buddy of this GUI
 */
  public Buddy getGuiOwner() {
    return buddy;
  }

/**
 * Adjusts the ViewPosition of the JViewport of the JScrollPane to the end of the newest message
 */
  public void adjustViewport() {
    chatpane.setCaretPosition(chatpane.getDocument().getLength());
  }
  
/**
 * Sets the enabled state of the GUI input area.
 * A "input disabled" notification will show up if the GUI is disabled.
 * @param boolean set, true-enabled, false-disabled
 */
  public void setInputEnabled(boolean set) {
    // The panel is rebuilt from scratch. The enabled layouts must match the ones initGui builds
    // for each firstcontact case.
    inputpanel.removeAll();
    if(set==true) {
      if(firstcontact) {
        inputpanel.add(addbutton, "North");
        inputpanel.setBorder(null);
      } else {
              
        inputpanel.add(inputlabel, "North");
        inputpanel.add(inputscroller, "Center");
        inputpanel.add(sendbutton, "South");
        inputpanel.setBorder(null);
      }
      disabled=false;
    } else {
      inputpanel.add(infolabel);
      // The etched border marks only the disabled state, and both enabled branches remove it.
      inputpanel.setBorder(BorderFactory.createEtchedBorder());
      disabled=true;
    }
    this.validate();
    this.repaint();
  }

/**
 * Tells whether the Gui is disabled or enabled
 * @return boolean, true-disabled, false-enabled
 */
  public boolean isInputDisabled() {
    return disabled;
  }
  
/**
 * Creates the Actions-Menu with it's MenuComponents
 * @return class JMenu, the actionmenu
 */
  private JMenu createActionsMenu() {
    
    JMenu actionsmenu = new JMenu(" Actions ");
    actionsmenu.setFont(control.getFont("Font_Bold"));
    actionsmenu.setMnemonic(KeyEvent.VK_A); 
    
    JMenuItem showprofile = new JMenuItem("Show Profile");
    showprofile.setFont(control.getFont("Font_Normal"));
    showprofile.addActionListener(actioncontrol);
    // The command strings set here are what actioncontrol receives, so they must match the names
    // it checks for.
    showprofile.setActionCommand("Show Profile");
    actionsmenu.add(showprofile);   
    
    JMenuItem clearchat = new JMenuItem("Clear Chat");
    clearchat.setFont(control.getFont("Font_Normal"));
    clearchat.addActionListener(actioncontrol);
    clearchat.setActionCommand("Clear Chat");
    actionsmenu.add(clearchat);
    
    actionsmenu.addSeparator();
    
    JMenuItem close = new JMenuItem("Close");
    close.setFont(control.getFont("Font_Normal"));
    close.addActionListener(actioncontrol);
    close.setActionCommand("Close");
    actionsmenu.add(close);  
    
    return actionsmenu;
  }

/**
 * Creates the History-Menu with it's MenuComponents
 * @return class JMenu, the historymenu
 */
  private JMenu createHistoryMenu() {
    
    JMenu historymenu = new JMenu(" History ");
    historymenu.setFont(control.getFont("Font_Bold"));
    historymenu.setMnemonic(KeyEvent.VK_H);   
    
    JMenuItem showhistory = new JMenuItem("Show History");
    showhistory.setFont(control.getFont("Font_Normal"));
    showhistory.addActionListener(actioncontrol);
    showhistory.setActionCommand("Show History");
    historymenu.add(showhistory);
    
    JMenuItem clearhistory = new JMenuItem("Clear History");
    clearhistory.setFont(control.getFont("Font_Normal"));
    clearhistory.addActionListener(actioncontrol);
    clearhistory.setActionCommand("Clear History");
    historymenu.add(clearhistory);
    
    historymenu.add(showhistory);    
    historymenu.add(clearhistory);    
    
    return historymenu;
  }
}
