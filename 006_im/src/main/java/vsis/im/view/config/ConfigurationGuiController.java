/*
 * A service that runs the preferences dialog. It fills the dialog from the user and the XML
 * configuration, reacts to its controls, and writes accepted changes back. start looks up the
 * configuration, GUI and persistence services by name and then wires every listener to the lazily
 * built view. Showing the dialog copies the current user options, profile and JXTA settings into
 * the page fields. "Save all" first runs the validation chain; only if that passes are the user
 * and configuration updated and stored. start has to run before the dialog is shown, because the
 * fill and save steps use the service fields it sets.
 */
package vsis.im.view.config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.model.User;
import vsis.im.storage.PersistenceController;
import vsis.im.util.XMLResource;
import vsis.im.util.config.ConfigurationService;
import vsis.im.view.GuiController;

/**
 *  This class is responsible for
 *  <ul>
 *  <li>putting the configuration values into the view
 *  <li>handling the user input and the different button clicks of this view
 *  <li>saving all changes whenever the user wants this to do
 *  </ul>
 */
public class ConfigurationGuiController implements ServiceProvider {  
  
  private static Logger log = Logger.getLogger(ConfigurationGuiController.class);
  
  public static final String SERVICE_NAME = "ConfigurationGuiController";
  
  /**
   * Built on first use by getConfigView; every listener and data method goes through that getter,
   * so all of them act on one dialog instance.
   */
  private ConfigurationGuiView    configView = null;
  /**
   * These three are set only in start and stay null until then.
   */
  private ConfigurationService    configService = null;
  private GuiController           guiController = null;
  private PersistenceController   persistentService = null;
  
  
  public void init() {  }
  public void stop() { }
  public void start() {
    // Each lookup is cast to a concrete type, so a service registered under one of these names
    // with a different type fails here with a ClassCastException.
    configService = (ConfigurationService)ServiceProviderManager.getInstance().getService("ConfiguratorService");
    guiController = (GuiController)ServiceProviderManager.getInstance().getService("GuiController");
    persistentService = (PersistenceController)ServiceProviderManager.getInstance().getService("PersistenceController");
    // Listeners are added to the cached view's components, so calling start a second time would
    // attach a second set to the same buttons and boxes.
    addListener();    
  }
  
  
  private ConfigurationGuiView getConfigView() {
    if ( configView == null ) {
      // Looks up the GUI controller itself instead of using the field, so the view can be built
      // during start before the field matters; the main frame becomes the dialog's owner.
      GuiController guiController = (GuiController)ServiceProviderManager.getInstance().getService("GuiController");
      configView = new ConfigurationGuiView(guiController.getGui());
    }
    return configView;
  }
  
  
  public void visibleConfigurationDialog(boolean b) {
    // Fields are refreshed only when opening, so edits left behind by Cancel are overwritten by
    // the stored values on the next opening; closing changes nothing.
    if (b) fillComponentsWithData();
    getConfigView().setVisible(b);
  }
  
  
  /**
   * Adds listener for the action in the configuration dialog
   */
  private void addListener() {
    // Main Listener for the Config-Tree on the left side
    getConfigView().getMainTree().addTreeSelectionListener(new ConfigTreeListener());
    // Listener for General Panel
    GeneralPanel generalPanel = getConfigView().getGeneralPanel();
    // Toggling this box enables the autoresponder text field and turns it white, or disables it
    // and greys it out.
    generalPanel.getAutorespondeCheckBox().addItemListener(new AutorespondeCheckBoxListener());
    // Listener for JXTA Panel
    JxtaConfigPanel jxtaPanel = getConfigView().getJxtaPanel();
    // Toggling this box switches whether the proxy server field can be edited.
    jxtaPanel.getUseHttpProxyCheckBox().addItemListener(new HttpProxyCheckBoxListener());
    // Listener for the main buttons on the global panel    
    MainButtonsListener mainButtonListener = new MainButtonsListener();
    // One shared listener serves both buttons and tells them apart by event source.
    getConfigView().getSaveAllButton().addActionListener(mainButtonListener);    
    getConfigView().getCancelButton().addActionListener(mainButtonListener);
    // Listener for "Restore Default Values" in every panel
    ActionListener restoreListener = new RestoreButtonListener();
    // restoreDefaults chooses the page from the event's action command, so these buttons need the
    // command "General" or "JXTA Configuration"; any other command leaves the fields unchanged.
    getConfigView().getGeneralPanel().getRestoreButton().addActionListener(restoreListener);
    getConfigView().getJxtaPanel().getRestoreButton().addActionListener(restoreListener);
  }
  
  
  /**
   * Writes the values from the user profile into the text fields of the gui
   */
  private void fillComponentsWithData() {
    ConfigurationGuiView view = getConfigView();
    User user = guiController.getUser();
    // Values from GeneralPanel
    GeneralPanel generalPanel = view.getGeneralPanel();
    // General options come from the user's options object.
    generalPanel.getSoundCheckBox().setSelected(user.getOptions().isSoundActivated());
    generalPanel.getEncryptionCheckBox().setSelected(user.getOptions().isEncryptionActivated());
    boolean autoresponderAktiv = user.getOptions().isAutoResponderActivated();
    generalPanel.getAutorespondeCheckBox().setSelected(autoresponderAktiv);
    // When the box stays unselected, setSelected fires no item event, so the listener would not
    // grey the field; that is done here directly. Selecting the box does fire the listener, which
    // enables the field.
    if (autoresponderAktiv == false) {
      generalPanel.getAutoresponderTextField().setEnabled(false);
      generalPanel.getAutoresponderTextField().setBackground(Color.LIGHT_GRAY);
    }
    generalPanel.getAutoresponderTextField().setText(user.getOptions().getAutomessage());
    // Values from UserDataPanel
    UserDataPanel userPanel = view.getUserDataPanel();
    userPanel.getNickField().setText(user.getNick());
    userPanel.getNameField().setText(user.getName());
    userPanel.getEmailField().setText(user.getEmail());
    // The UUID is only shown: saveAllChanges passes nick, name and email back to the user, but not
    // this field.
    userPanel.getUuidField().setText(user.getUuid());
    // Values from JXTAConfigPanel
    JxtaConfigPanel jxtaPanel = view.getJxtaPanel();
    // The JXTA values are read from the current configuration resource; restoreDefaults reads the
    // same paths from the default resource.
    XMLResource configResource = configService.getConfigResource();
    jxtaPanel.getTcpPortField().setText(configResource.getString("/configuration/JxtaConfiguration/network/tcp/port"));
    jxtaPanel.getHttpPortField().setText(configResource.getString("/configuration/JxtaConfiguration/network/http/port"));
    jxtaPanel.getProxyServerField().setText(configResource.getString("/configuration/JxtaConfiguration/network/http/proxy/url"));
    jxtaPanel.getPeerNameField().setText(configResource.getString("/configuration/JxtaConfiguration/peer/@name"));
    // A change of this box fires the proxy listener, which makes the server field editable or
    // read-only to match.
    jxtaPanel.getUseHttpProxyCheckBox().setSelected(configResource.getBoolean("/configuration/JxtaConfiguration/network/http/proxy/@useProxy"));
    jxtaPanel.getIsRendezvousCheckBox().setSelected(configResource.getBoolean("/configuration/JxtaConfiguration/network/rendezvous/@isRendezvous"));
  }
  
    
  /**
   * Checks all values from the plain text field whether there are correct or not.
   * 
   * @return True if all values are correct, else False
   */
  private boolean areChangedDataValid(){
    
    // Getting value from GeneralPanel
    GeneralPanel generalPanel = getConfigView().getGeneralPanel();
    // Checks run in order (general, user profile, JXTA) and stop at the first failure, which shows
    // one error naming its section and returns false.
    String autoText = generalPanel.getAutoresponderTextField().getText().trim();    
    // The message is required only while the box is selected; trim makes a message of only spaces
    // count as empty.
    if ((generalPanel.getAutorespondeCheckBox().isSelected()) && (autoText.equals(""))) {
      getConfigView().showError("Autoresponder message is empty.", "General");
      return false;
    }
    
    // Getting value from UserDataPanel
    UserDataPanel userPanel = getConfigView().getUserDataPanel();    
    // Email is not checked and may be empty.
    String nick = userPanel.getNickField().getText().trim();
    String name = userPanel.getNameField().getText().trim();    
    if (nick.equals("")) {
      getConfigView().showError("Nickname is empty.", "User Profile");      
      return false;
    }
    if (name.equals("")) {
      getConfigView().showError("Name is empty.", "User Profile");      
      return false;
    }
    
    // Getting values from JxtaConfig
    JxtaConfigPanel jxtaPanel = getConfigView().getJxtaPanel();
    int tcpPort = 0;    
    try {      
      // The text is not trimmed, so " 9701" throws NumberFormatException and is reported as
      // invalid, just like "97a0".
      tcpPort = Integer.parseInt(jxtaPanel.getTcpPortField().getText());
      // The range is inclusive: 9700 and 9799 pass, 9699 and 9800 are rejected.
      if ((tcpPort > 9799) || (tcpPort < 9700)) {
        getConfigView().showError("A TCP-Port must be between 9700 and 9799.", "JXTA Configuration");
        return false;
      }      
    } catch (NumberFormatException nfe) {
      getConfigView().showError("'" + jxtaPanel.getTcpPortField().getText() + "' is an invalid TCP-Port.", "JXTA Configuration");
      return false;
    }
    int httpport = 0;
    try {      
      // The same parsing and 9700–9799 range apply as for the TCP port.
      httpport = Integer.parseInt(jxtaPanel.getHttpPortField().getText());
      if ((httpport > 9799) || (httpport < 9700)) {
        getConfigView().showError("An HTTP-Port must be between 9700 and 9799.", "JXTA Configuration");
        return false;
      }      
    } catch (NumberFormatException nfe) {
      getConfigView().showError("'" + jxtaPanel.getHttpPortField().getText() + "' is an invalid HTTP-Port.", "JXTA Configuration");
      return false;
    }
    // Both ports must differ, so TCP 9701 with HTTP 9701 is rejected even though each lies in
    // range.
    if (tcpPort == httpport) {
      getConfigView().showError("TCP-Port and HTTP-Port have the same value.", "JXTA Configuration");
      return false;
    }
    
    String proxyServer = jxtaPanel.getProxyServerField().getText().trim();
    // A proxy server is required only while the proxy box is selected; otherwise an empty field
    // passes.
    if ((jxtaPanel.getUseHttpProxyCheckBox().isSelected()) && (proxyServer.equals(""))) {
      getConfigView().showError("Proxy-Server is empty.", "JXTA Configuration");      
      return false;
    }
    String peername = jxtaPanel.getPeerNameField().getText().trim();
    if (peername.equals("")) {      
      getConfigView().showError("Peername is empty.", "JXTA Configuration");
      return false;      
    }
    
    return true;    
  }
  
  
  /**
   * Replaces the values from the plain text field with the
   * default values.
   * 
   * @param panel  The name of the panel, whose texts should be replaced
   */
  private void restoreDefaults(String panel) {
    // General defaults are fixed here: sound and encryption on, autoresponder off, with its text
    // empty and greyed. The field state is set directly because unselecting a box that is already
    // unselected fires no event.
    if (panel.equals("General")) {
      GeneralPanel generalPanel = getConfigView().getGeneralPanel();
      generalPanel.getSoundCheckBox().setSelected(true);
      generalPanel.getEncryptionCheckBox().setSelected(true);
      generalPanel.getAutorespondeCheckBox().setSelected(false);
      generalPanel.getAutoresponderTextField().setEnabled(false);
      generalPanel.getAutoresponderTextField().setBackground(Color.LIGHT_GRAY);
      generalPanel.getAutoresponderTextField().setText("");
      
    } else if (panel.equals("JXTA Configuration")) {
      JxtaConfigPanel jxtaPanel = getConfigView().getJxtaPanel();
      // JXTA defaults come from the default resource, not the current one, using the same paths as
      // fillComponentsWithData.
      XMLResource configResource = configService.getDefaultResource();
      jxtaPanel.getTcpPortField().setText(configResource.getString("/configuration/JxtaConfiguration/network/tcp/port"));
      jxtaPanel.getHttpPortField().setText(configResource.getString("/configuration/JxtaConfiguration/network/http/port"));
      jxtaPanel.getProxyServerField().setText(configResource.getString("/configuration/JxtaConfiguration/network/http/proxy/url"));
      jxtaPanel.getPeerNameField().setText(configResource.getString("/configuration/JxtaConfiguration/peer/@name"));
      jxtaPanel.getUseHttpProxyCheckBox().setSelected(configResource.getBoolean("/configuration/JxtaConfiguration/network/http/proxy/@useProxy"));
      jxtaPanel.getIsRendezvousCheckBox().setSelected(configResource.getBoolean("/configuration/JxtaConfiguration/network/rendezvous/@isRendezvous"));
    }
  }
  
  
  /**
   * Takes all input data from the view and safes it in the correspondending
   * XML files. To make allso the last changes effective, the method
   * updateUser() is called.
   */
  private void saveAllChanges() {
    ConfigurationGuiView view = getConfigView();
    User user = guiController.getUser();
    // Values within General Panel
    GeneralPanel generalPanel = view.getGeneralPanel();
    user.getOptions().setSoundActivated(generalPanel.getSoundCheckBox().isSelected());
    user.getOptions().setEncryptionActivated(generalPanel.getEncryptionCheckBox().isSelected());
    user.getOptions().setSoundActivated(generalPanel.getSoundCheckBox().isSelected());
    user.getOptions().setEncryptionActivated(generalPanel.getEncryptionCheckBox().isSelected());
    boolean autoresonder = generalPanel.getAutorespondeCheckBox().isSelected();
    user.getOptions().setAutoResponderActivated(autoresonder);
    // The message is trimmed before it is stored, unlike the profile fields below.
    String automessage = generalPanel.getAutoresponderTextField().getText().trim();
    guiController.getUser().getOptions().setAutomessage(automessage);
    // Runs only after both autoresponder options are set on the user.
    guiController.handleAutoResponder();
    // Values within UserDataPanel
    UserDataPanel userPanel = view.getUserDataPanel();
    // Nick, name and email are stored untrimmed even though validation trimmed them, so " bob " is
    // saved with its spaces.
    user.setUserProfile(userPanel.getNickField().getText(), userPanel.getNameField().getText(), userPanel.getEmailField().getText());
    // The user is updated in the GUI first and then stored under the key "user".
    guiController.updateUser();
    persistentService.store("user", user);    
    // Values within JxtaConfigPanel
    JxtaConfigPanel jxtaPanel = view.getJxtaPanel();
    XMLResource configResource = configService.getConfigResource();
    // These parses have no catch and rely on areChangedDataValid having passed. A non-number here
    // would throw after the user had already been stored.
    configService.setTcpPort(Integer.parseInt(jxtaPanel.getTcpPortField().getText()));
    configService.setHttpPort(Integer.parseInt(jxtaPanel.getHttpPortField().getText()));
    configService.setHttpProxyEnabled(jxtaPanel.getUseHttpProxyCheckBox().isSelected()); 
    // The proxy server text is saved even when the proxy is disabled.
    configService.setHttpProxyServer(jxtaPanel.getProxyServerField().getText());
    configService.setRendezvousEnabled(jxtaPanel.getIsRendezvousCheckBox().isSelected()); 
    configService.setPeername(jxtaPanel.getPeerNameField().getText());
    // Values within FontConfiguration panel
    FontConfigPanel fontPanel = view.getFontPanel();
    // Font settings are not written by this method; the font panel is only told to stop editing
    // before the file is saved.
    fontPanel.stopEditing();
    // Safe all changes into file
    if (configService.getCurrentConfigFileName().equals("conf/DefaultConfiguration.xml")) {
      configResource.saveChangesToFile(".jxtaim/ModifiedConfiguration.xml");
    } else {
      configResource.saveChanges();
    }
    JOptionPane.showMessageDialog(getConfigView(), 
                                  "Your setting are saved!\n\n"
                                      + "Note:  Consider that your changes in section 'JXTA Configuration' \n"
                                      + "takes effect after restarting J.I.M.! The setting from section\n"
                                      + "'Log Configuration' are not saved.",
                                  "Information",
                                  JOptionPane.INFORMATION_MESSAGE);
  }
  
  
  //##################  All Inner Listener Classes ############################  
  
  
  /**
   * Action listener for the main buttons on the global panel
   */
  class MainButtonsListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      // Save closes the dialog only after validation passes; on failure the error is shown and the
      // dialog stays open with its edits.
      if (event.getSource() == getConfigView().getSaveAllButton()) {
        if (areChangedDataValid()) {
          saveAllChanges();     
          visibleConfigurationDialog(false);
        }        
      } else if (event.getSource() == getConfigView().getCancelButton()) {
        // Cancel hides the dialog without saving; the next opening refills the fields.
        visibleConfigurationDialog(false);
      } 
    } 
  }
  
  
  /**
   * Item listener for the CheckBox "Use Http Proxy" in JxtaConfigPanel
   */
  class HttpProxyCheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      JxtaConfigPanel jxtaPanel = getConfigView().getJxtaPanel();
      if (e.getStateChange() == ItemEvent.SELECTED) {        
        // Only editability changes here; unlike the autoresponder field, the proxy field stays
        // enabled and keeps its colour.
        jxtaPanel.getProxyServerField().setEditable(true);        
      } else {
        jxtaPanel.getProxyServerField().setEditable(false);
      }
    }            
  }
  
  
  /**
   * Item listener for the CheckBox "Activate always the autoresponder" in GeneralPanel
   */
  class AutorespondeCheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      GeneralPanel generalPanel = getConfigView().getGeneralPanel();
      // Selected means a white, enabled message field; deselected means a disabled, light-grey
      // one, as in fillComponentsWithData and restoreDefaults.
      if (e.getStateChange() == ItemEvent.SELECTED) {        
        generalPanel.getAutoresponderTextField().setEnabled(true);
        generalPanel.getAutoresponderTextField().setBackground(Color.WHITE);
        
      } else {
        generalPanel.getAutoresponderTextField().setEnabled(false);
        generalPanel.getAutoresponderTextField().setBackground(Color.LIGHT_GRAY);
      }
    }        
  }
  
  /**
   * TreeNode listener for the MainTree
   */
  class ConfigTreeListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent event) {
      // Pages are chosen by the node's display text, so these strings must match the labels built
      // in ConfigurationGuiView.getMainTree.
      String selectedNode = event.getPath().getLastPathComponent().toString();
      // there is no old path when the selection was cleared before
      TreePath oldPath = event.getOldLeadSelectionPath();
      // When the log node is left, its table editing is stopped before another page replaces it.
      if (oldPath != null && oldPath.getLastPathComponent().toString().equals("Log Configuration")) {
        LogConfigPanel logPanel = getConfigView().getLogPanel();
        logPanel.stopEditingTable();
      }
      if (selectedNode.equals("Preferences")) {
        getConfigView().visibleRootPanel();        
      } else if (selectedNode.equals("General")) {
        getConfigView().visibleGeneralPanel();
      } else if (selectedNode.equals("User Profile")) {
        getConfigView().visibleUserDataPanel();
      } else if (selectedNode.equals("JXTA Configuration")) {
        getConfigView().visibleJxtaPanel();
      } else if (selectedNode.equals("Log Configuration")) {
        getConfigView().visibleLogPanel();
      } else if (selectedNode.equals("Font Configuration")) {
        getConfigView().visibleFontPanel();
      }
    }
  }
  
  
  /**
   * "Default Restore" button listener within all Panels of the configuration gui.
   */
  class RestoreButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      // The action command picks the page, so a button without a matching command restores
      // nothing.
      restoreDefaults(event.getActionCommand());
    }    
  }
    

      
}
