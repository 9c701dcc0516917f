/*
 * Builds the remote tester panel: a folder toolbar, a file-action toolbar, a control toolbar and a
 * config button across the top, a split pane below with the device list on the left and the file
 * list on the right, and two popup menus. One TestEventListener instance is registered on every
 * button, both lists and all menu items, so every user action reaches the same handler. The lists,
 * popups and the tab itself are handed to the TestUtilities singleton, which is how other code
 * gets at them.
 */
package dortavia.application.remotetester;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class TestTab extends JPanel
{
	/**
	 * Taking the singleton here means its constructor has already read the ini file before
	 * pathField is filled from it.
	 */
	private TestUtilities testUtilities = TestUtilities.getInstance();
	
	private JToolBar fld_toolBar;
	public  JLabel       folderLabel;
	public  JTextField   pathField;
	public  JButton      fld_referenceBtn;
	public  JToggleButton fld_setBtn;
	
	private JToolBar sf_toolBar;
	public  JButton  sf_sendBtn, sf_makeBtn, sf_runBtn, sf_stopBtn;
	
	private JToolBar cnt_toolBar;
	public  JButton  cnt_refreshBtn, cnt_selAllBtn;
	public  JToggleButton cnt_remOnlyBtn;
	
	public JButton configBtn;
	
	public  JList        sharedFileList;
	public  JScrollPane  sf_scr;
	public  JList        roomMemberList;
	public  JScrollPane  rm_scr;
	
	public JPanel     toolBarPanel;
	public JSplitPane listPanel;
	
	public JPopupMenu comPopup;
	public JMenuItem  makeItem, runItem, sendItem;
	
	public JPopupMenu memPopup;
	public JMenuItem  setCpItem, setArgItem;
	
	public TestTab()
	{
		super();
		// 1-pixel gaps separate the toolbar block in NORTH from the split pane in CENTER.
		BorderLayout borderLayout = new BorderLayout( 1, 1 ); 
		this.setLayout(borderLayout);
		
		initComponents();
	}

	private void initComponents()
	{
		// A single shared listener, so the handler must tell events apart by their source
		// component.
		TestEventListener listener = new TestEventListener();
		/* ---------------------------------------------- */
		/* Folder Toolbar                                 */
		/* ---------------------------------------------- */  
		fld_toolBar = new JToolBar();
		fld_toolBar.setFloatable(false);
		// create components
		folderLabel       = new JLabel  ( "Folder: " );
		// Starts with the folder read from the ini file (or the default), 20 columns wide.
		pathField         = new JTextField(testUtilities.getUserDirectory(), 20);
		fld_referenceBtn  = new JButton ( "Reference" );
		fld_referenceBtn.addActionListener(listener);
		fld_setBtn        = new JToggleButton (" Set ");
		fld_setBtn.addActionListener(listener);
		// add components
		fld_toolBar.add ( folderLabel);
		fld_toolBar.add ( pathField );
		fld_toolBar.add ( fld_referenceBtn );
		fld_toolBar.add ( fld_setBtn );
		
		/* ---------------------------------------------- */
		/* File Toolbar                                   */
		/* ---------------------------------------------- */
		sf_toolBar = new JToolBar();
		sf_toolBar.setFloatable(false);
		sf_sendBtn = new JButton("Send");
		sf_sendBtn.addActionListener(listener);
		sf_makeBtn = new JButton("Make");
		sf_makeBtn.addActionListener(listener);
		sf_runBtn  = new JButton("Run");
		sf_runBtn.addActionListener(listener);
		sf_stopBtn = new JButton("Stop");
		sf_stopBtn.addActionListener(listener);
		sf_toolBar.add(sf_sendBtn);
		sf_toolBar.add(sf_makeBtn);
		sf_toolBar.add(sf_runBtn);
		sf_toolBar.add(sf_stopBtn);
		
		/* ---------------------------------------------- */
		/* Control Toolbar                                */
		/* ---------------------------------------------- */
		cnt_toolBar = new JToolBar();
		cnt_toolBar.setFloatable(false);
		cnt_refreshBtn  = new JButton("Refresh");
		cnt_refreshBtn.addActionListener(listener);
		cnt_selAllBtn   = new JButton("SelectAll");
		cnt_selAllBtn.addActionListener(listener);
		cnt_remOnlyBtn  = new JToggleButton("RemoteOnly");
		cnt_remOnlyBtn.addActionListener(listener);
		cnt_toolBar.add(cnt_refreshBtn);
		cnt_toolBar.add(cnt_selAllBtn);
		cnt_toolBar.add(cnt_remOnlyBtn);
		configBtn = new JButton("Config...");
		configBtn.addActionListener(listener);
		
		// create List Components
		roomMemberList = new JList();
		// AWT maps an unknown family name such as the empty string to its default logical font.
		roomMemberList.setFont(new Font("", Font.PLAIN, 13));
		roomMemberList.addMouseListener(listener);
		roomMemberList.addKeyListener(listener);
		// Registered so code reaching the list through TestUtilities.getRoomMemberList gets this
		// instance.
		testUtilities.setRoomMemberList(roomMemberList);

		// create JScrollPane -> create border -> set the border
		// -> add the component to scrollPane
		rm_scr = new JScrollPane(roomMemberList);
		rm_scr.setBorder    ( new TitledBorder("Device List") );
		// JSplitPane honours minimum sizes, so the divider cannot squeeze the device list narrower
		// than 100 pixels.
		rm_scr.setMinimumSize( new Dimension(100, 1) );
		rm_scr.setBackground( Color.WHITE );

		TitledBorder tBorder      = new TitledBorder("File List");
		sharedFileList         = new JList();
		sharedFileList.setFont(new Font("", Font.PLAIN, 13));
		sharedFileList.addMouseListener(listener);
		sharedFileList.addKeyListener(listener);
		// The file list starts disabled, and nothing in this constructor enables it.
		sharedFileList.setEnabled(false);
		// TestUtilities.refreshList fills this list with the paths it collects.
		testUtilities.setTestFileList(sharedFileList);
		sf_scr = new JScrollPane(sharedFileList);
		sf_scr.setBorder    ( tBorder );
		sf_scr.setBackground( Color.WHITE );
		
		// Folder bar spans the top; the file bar sits left, the control bar in the middle and the
		// config button at the right edge.
		toolBarPanel = new JPanel( new BorderLayout(5,5) );
		toolBarPanel.add( fld_toolBar,                BorderLayout.NORTH);
		toolBarPanel.add( sf_toolBar,                 BorderLayout.WEST);
		toolBarPanel.add( cnt_toolBar,                BorderLayout.CENTER);
		toolBarPanel.add( configBtn,                  BorderLayout.EAST);
  
		// JSplitPane add two JList
		listPanel = new JSplitPane();
		listPanel.setLeftComponent ( rm_scr );
		listPanel.setRightComponent( sf_scr );
		// Puts the divider 100 pixels from the left, matching the device list's minimum width.
		listPanel.setDividerLocation(100);
  
		// add all components
		this.add( toolBarPanel, BorderLayout.NORTH);
		this.add( listPanel,    BorderLayout.CENTER);
		
		/* the popup menu to send, make or run the selected commands to remote */
		comPopup = new JPopupMenu();
		sendItem = new JMenuItem("send");
		sendItem.addActionListener(listener);
		makeItem = new JMenuItem("make");
		makeItem.addActionListener(listener);
		runItem  = new JMenuItem("run");
		runItem.addActionListener(listener);
		comPopup.add(sendItem);
		comPopup.add(makeItem);
		comPopup.add(runItem);
		// Only the command popup also gets the listener as a mouse listener; the member popup does
		// not.
		comPopup.addMouseListener(listener);
		testUtilities.setCommandPopupMenu(comPopup);
		
		/* the popup menu to set classpath and the argument to remote devices */
		memPopup  = new JPopupMenu();
		setCpItem = new JMenuItem("set classpath");
		setCpItem.addActionListener(listener);
		setArgItem = new JMenuItem("set argument");
		setArgItem.addActionListener(listener);
		memPopup.add(setCpItem);
		memPopup.add(setArgItem);
		testUtilities.setMemberPopupMenu(memPopup);
		
		// Registered last, so anyone fetching the tab through getTestTab sees every public field
		// already built.
		testUtilities.setTestTab(this);
	}
}
