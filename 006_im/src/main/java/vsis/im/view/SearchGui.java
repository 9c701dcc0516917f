/*
 * Builds a search dialog with a text input, three category checkboxes, a Search button, a sortable
 * result table with a status line below it, and Add and Close buttons. Button, key and window
 * events all go to the shared GuiListener through its ActionControl, KeyControl and WindowControl
 * helpers. The constructor only wires the listener. initGui must run next: it creates the
 * components, lays them out and shows the dialog. After that, each call to updateResultTable
 * refills the table from a SearchResult and adds its buddies to a uuid-keyed table that persists
 * across searches.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import vsis.im.model.Buddy;
import vsis.im.search.BuddyHit;
import vsis.im.search.SearchResult;
import vsis.im.search.SearchResultMetaData;
import vsis.im.view.util.TableSorter;

public class SearchGui extends JDialog
{
  /**
   * Used in initGui both for setSize and for centring the dialog on the screen.
   */
  private int width = 440, height = 440;
  
  private GuiListener listener;
  private GuiListener.ActionControl actioncontrol;
  private Container contentpane;
  private SearchTableModel tablemodel;
  private TableSorter tablesorter;
  
  private TableColumn firstcolumn, scorecolumn;
  private JPanel searchpanel, optionpanel, resultpanel, buttonpanel;
  private JTextField inputfield;
  private JCheckBox namechbox, nickchbox, emailchbox;
  private JButton searchbutton, addbutton, closebutton;
  private JTable resulttable;
  private JScrollPane scrolltable;
  private JTextField statusfield;
  
  /**
   * Maps each hit's uuid to its Buddy. updateResultTable only ever puts entries here, so buddies
   * from earlier searches stay, and a uuid found again replaces the earlier Buddy.
   */
  private Hashtable foundbuddies;
  
  public SearchGui(GuiListener gl, Frame parent)
  {
    super(parent);
    setTitle("Search");
    this.listener = gl;
    this.foundbuddies = new Hashtable();
    // An inner-class instance bound to the listener. The same object handles Search, Add and
    // Close, so it must tell them apart by action command or source.
    this.actioncontrol = listener.new ActionControl(this);
  }
  
  public void initGui()
  {
    inputfield = new JTextField(24);
    inputfield.setFont(GuiController.PLAIN);
    inputfield.setMargin(new Insets(2,2,2,2));
    inputfield.addKeyListener(new GuiListener.KeyControl(listener, this));
    
    // No action command is set, so Swing reports the button text "Search" as the command. Add and
    // Close set theirs explicitly.
    searchbutton = 
      new JButton("Search", new ImageIcon("././././graphics/search.gif"));
    searchbutton.setFont(GuiController.BOLD);
    searchbutton.setMnemonic('S');
    searchbutton.addActionListener(actioncontrol);
    
    // All three categories start selected, so a first search with no changes covers nickname, name
    // and email.
    namechbox = new JCheckBox("Name", true);
    namechbox.setFont(GuiController.PLAIN);
    nickchbox = new JCheckBox("Nickname", true);
    nickchbox.setFont(GuiController.PLAIN);
    emailchbox = new JCheckBox("Email", true);
    emailchbox.setFont(GuiController.PLAIN);
    
    optionpanel = new JPanel();
    optionpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    optionpanel.add(nickchbox);
    optionpanel.add(namechbox);
    optionpanel.add(emailchbox);
    
    searchpanel = new JPanel();
    searchpanel.setLayout(layoutSearchPanel());
    searchpanel.add(inputfield);
    searchpanel.add(optionpanel);
    searchpanel.add(searchbutton);
    
    // scrolltable is only assigned inside createResultTable, so this call must come before
    // resultpanel adds it.
    createResultTable();
    
    statusfield = new JTextField();
    statusfield.setFont(GuiController.PLAIN);
    statusfield.setMargin(new Insets(2,2,2,2));
    statusfield.setEditable(false);
    statusfield.setBackground(GuiController.BGCOLOR);
    
    resultpanel = new JPanel();
    resultpanel.setLayout(new BorderLayout());
    resultpanel.add(scrolltable, BorderLayout.CENTER);
    resultpanel.add(statusfield, BorderLayout.SOUTH);
    
    addbutton = 
      new JButton("Add", new ImageIcon("././././graphics/add.gif"));
    addbutton.setFont(GuiController.BOLD);
    addbutton.setMnemonic('A');
    addbutton.addActionListener(actioncontrol);
    // Stays disabled until updateResultTable receives at least one hit.
    addbutton.setEnabled(false);
    addbutton.setActionCommand("Add");
    
    closebutton = 
      new JButton("Close", new ImageIcon("././././graphics/close.gif"));
    closebutton.setFont(GuiController.BOLD);
    closebutton.setMnemonic('C');
    closebutton.addActionListener(actioncontrol);
    closebutton.setActionCommand("Close");
    
    buttonpanel = new JPanel();
    buttonpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    buttonpanel.add(addbutton);
    buttonpanel.add(closebutton);
    
    contentpane = getContentPane();
    contentpane.setLayout(new BorderLayout());
    contentpane.add(searchpanel, BorderLayout.NORTH);
    contentpane.add(resultpanel, BorderLayout.CENTER);
    contentpane.add(buttonpanel, BorderLayout.SOUTH);
    setContentPane(contentpane);
    
    Toolkit tools = Toolkit.getDefaultToolkit();
    Dimension screenSize = tools.getScreenSize();
    setSize(width, height);
    // Centred horizontally and placed a quarter of the way down. On a 1280x1024 screen that gives
    // x = (1280-440)/2 = 420 and y = (1024-440)/4 = 146.
    setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 4);
    addWindowListener(new GuiListener.WindowControl(listener, this));
    
    setVisible(true);
    // Called after setVisible, because a focus request on a component that is not yet displayed
    // has no effect.
    inputfield.requestFocus(true);
  }
  
  /**
   * Gets the actual found buddies and the actual metadata 
   * and updates the Result Table.
   * 
   * @param result SearchResult: the last received Search Result
   */
  public void updateResultTable(SearchResult result)
  {
    // The hits become a 6-column row array in the same order as SearchTableModel's columns:
    // checkbox, nick, name, email, uuid and score. The status line uses the metadata counts rather
    // than hits.length; for example, a count of 3 and 120 indexed documents reads " Matches found:
    // 3  -  Users in System: 120".
    BuddyHit[] hits = result.getBuddies();
    SearchResultMetaData metadata = result.getMetaData();
    
    int hitcount = metadata.getCount();
    int buddycount = metadata.getDocsInIndex();
    
    String statusinfo = " Matches found: " + hitcount + 
    		"  -  Users in System: " + buddycount;
    
    Object[][] data = new Object[hits.length][6];
    
    for(int i=0; i<hits.length;i++)
    {
      Buddy b = hits[i].getBuddy();
      foundbuddies.put(b.getUuid(), b);
      float score = hits[i].getScore();
      String hitratio = String.valueOf(score);
      // A Boolean in column 0 makes SearchTableModel.getColumnClass report Boolean, so the table
      // draws checkboxes there. It is also the value that getSelectedBuddies compares against
      // true.
      data[i][0] = new Boolean(false);
      data[i][1] = b.getNick();
      data[i][2] = b.getName();
      data[i][3] = b.getEmail();
      data[i][4] = b.getUuid();
      data[i][5] = hitratio;
    }
    
    // Only enables the button. A later result with no hits leaves it enabled.
    if(hits.length >= 1)
      this.addbutton.setEnabled(true);
    
    tablemodel.setData(data);
    statusfield.setText(statusinfo);
    repaint();
  }
  
  /**
   * Creates all fields for the Search Result Table.
   * Called by initGui().
   */
  public void createResultTable()
  { 
    this.tablemodel = new SearchTableModel();
    // The JTable displays the sorter, not the model, so view rows can be in a different order from
    // model rows. Selections are read from the model (column 0 and column 4 per model row), so
    // sorting does not change which uuids are returned.
    this.tablesorter = new TableSorter(tablemodel);
    this.resulttable = new JTable(tablesorter);
    this.resulttable.setFont(GuiController.PLAIN);
    this.resulttable.setShowVerticalLines(false);
    this.resulttable.setGridColor(new Color(220,220,220));
    this.tablesorter.addMouseListenerToHeaderInTable(resulttable);
    // Column 0 holds the narrow checkbox and column 5 the score. Both widths are capped here,
    // before the user can reorder columns.
    this.firstcolumn = this.resulttable.getColumnModel().getColumn(0);
    this.firstcolumn.setMaxWidth(25);
    this.scorecolumn = this.resulttable.getColumnModel().getColumn(5);
    this.scorecolumn.setMaxWidth(50);
    // With no horizontal scrollbar, the six columns are squeezed to fit the dialog width.
    this.scrolltable = new JScrollPane(resulttable, 
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  }
  
  /**
   * When the search is started, the options are used during 
   * the searching to filter and reduce the hits.
   */
  public boolean isNickSelected() { return this.nickchbox.isSelected(); }
  
  public boolean isNameSelected() { return this.namechbox.isSelected(); }
  
  public boolean isEmailSelected() { return this.emailchbox.isSelected(); }
  
  public String getInputText() { return this.inputfield.getText(); }
  
  public void setInputText(String text) { this.inputfield.setText(text); }
  
  public void setStatusText(String text) { this.statusfield.setText(text); }
  
  /**
   * Returns the live table itself, so changes made by the caller affect this dialog's state.
   */
  public Hashtable getFoundBuddiesTable() { return this.foundbuddies; }
  
  public SearchTableModel getSearchTableModel() { return this.tablemodel; }
  
  public JButton getSearchbutton() { return this.searchbutton; }
  
  /**
   * Used for layouting the Search Panel only.
   * Called by initGui().
   * @return GridBagLayout
   */
  private GridBagLayout layoutSearchPanel()
  {
    // One GridBagConstraints object is reused for all three components, because setConstraints
    // stores a copy. Constraints are keyed by component instance, so inputfield, optionpanel and
    // searchbutton must already exist when initGui calls this method.
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    // Input Field
    gbc.gridx = 0;
    // The input field and the options row each span two columns (rows 0 and 1), while the button
    // takes only column 1 of row 2.
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets = new Insets(20, 20, 0, 20);
    gbl.setConstraints(inputfield, gbc);
    
    // Category Options
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets = new Insets(0, 20, 10, 20);
    gbl.setConstraints(optionpanel, gbc);
    
    // Search Button
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets = new Insets(0, 20, 25, 20);
    // The bottom inset of 25 separates the button from the result table below it.
    gbl.setConstraints(searchbutton, gbc);
    
    return gbl;
  }
}
