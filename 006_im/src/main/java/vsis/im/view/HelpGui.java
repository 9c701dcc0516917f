/*
 * Builds and shows a help dialog with four read-only tabs of usage text. Each tab is a panel whose
 * bordered text areas are stacked one per grid row by createConstraints. Construction only stores
 * the owner, title and listener, and nothing is built or shown until initGui is called. initGui
 * then creates the tabs, the Close button and the window listener, positions the dialog and makes
 * it visible. Both the Close button and the window's close box go through GuiListener to
 * control.closeHelpGui(), which needs the runtime class name to be exactly vsis.im.view.HelpGui.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/** 
 * Dialog class that displays help instructions.
 */
public class HelpGui extends JDialog {

	// ===================================================
	// ATTRIBUTES...
	// ===================================================

	/** Window width. */
	private int width = 440;
	
	/** Window height. */
	private int height = 640;
	
	/** Content pane for panel. */
	private Container contentpane;
	
	/** Gui listener object. */
	private GuiListener listener;
	
	/** Navigation bar. */
	private JTabbedPane tabs;
	
	/** Button bar. */
	private JPanel buttonpanel;
	
	/** Close button. */
	private JButton closebutton;
			

	// ===================================================
	// CONSTRUCTOR...
	// ===================================================
	
	/**
	 * Generic constructor.
	 * Calls super constructor.
	 * @param gl Reference to the GuiListener instance.
	 * @param parent Parent frame of the dialog.
	 */
	public HelpGui(GuiListener gl, Frame parent) {
		// super(parent) ties the dialog to the given owner frame. A JDialog created without a
		// modality argument does not block input to that frame.
		super(parent);
		setTitle("Help");
		// The listener is only stored here, but initGui uses it for both the action and window
		// listeners, so it must be non-null by then.
		listener = gl;		
	}
	
	/**
	 * Initialises GUI,adds listeners.
	 */
	public void initGui() {		
	
		// navigation bar...
		tabs = new JTabbedPane();
		// Tabs appear in the order they are added, and the first one, labelled JIM, is selected
		// when the dialog opens.
		tabs.addTab("JIM", createMainTab());
		tabs.addTab("Search", createSearchTab());
		tabs.addTab("Chat", createChatTab());
		tabs.addTab("Profiles", createProfileTab());
		
		// button bar...
		closebutton = new JButton("Close", new ImageIcon("././././graphics/close.gif"));
		// The icon path is resolved against the process working directory, and the single-dot
		// segments add nothing. The image therefore shows only when the program starts from the
		// folder holding graphics. A missing file does not throw and leaves the button with its
		// text only.
		closebutton.setFont(GuiController.BOLD);
		// Mnemonic C gives Close a keyboard shortcut, usually Alt+C under the standard look and
		// feel.
		closebutton.setMnemonic(KeyEvent.VK_C);
		// ActionControl is a non-static inner class of GuiListener, hence the qualified
		// listener.new form. It records this dialog's runtime class name and compares it with
		// vsis.im.view.HelpGui in actionPerformed.
		closebutton.addActionListener(listener.new ActionControl(this));
		// The command must match the Close branch in ActionControl exactly, including case. It is
		// read only when a click happens, so setting it after the listener is attached is fine.
		closebutton.setActionCommand("Close");
		
		// A default JPanel uses FlowLayout, which keeps the button at its preferred size and
		// centres it in the bar.
		buttonpanel = new JPanel();
		buttonpanel.add(closebutton);
		
		// content panel...
		contentpane = getContentPane();
		// With BorderLayout the button bar takes its preferred height at the bottom, and the tabs
		// fill all remaining space.
		contentpane.setLayout(new BorderLayout());	
		contentpane.add(tabs, BorderLayout.CENTER);
		contentpane.add(buttonpanel, BorderLayout.SOUTH);
		setContentPane(contentpane);

		// gui...
		Toolkit tools = Toolkit.getDefaultToolkit();
		Dimension screenSize = tools.getScreenSize();
		setSize(width, height);
		// The dialog is centred horizontally, with its top edge a third of the spare height down,
		// using the fixed width and height fields. For example, a 1920 by 1080 screen gives x =
		// (1920-440)/2 = 740 and y = (1080-640)/3 = 146 with integer division. A screen smaller
		// than 440 by 640 gives negative coordinates.
		setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 3);
		// WindowControl is a static nested class, so no outer instance is needed. On windowClosing
		// it matches this class name and calls closeHelpGui, so the close box and the Close button
		// end in the same call.
		addWindowListener(new GuiListener.WindowControl(listener, this));
		// pack runs after setSize and resizes the dialog to the preferred size of the tabs and
		// button bar. The final size therefore follows the longest help lines and line counts,
		// while the location set above stays.
		pack();
		// Showing the dialog comes last so it appears fully laid out. Because the dialog is not
		// modal, initGui returns right away.
		setVisible(true);
	}
	
	// ===================================================
	// PRIVATE METHODS...
	// ===================================================

	/**
	 * Creates main help tab.
	 * @return The complete tab panel.
	 */
	private JPanel createMainTab() {
		
		// Each text area is read-only and uses the shared background, so it reads like a label
		// inside a titled etched frame. Line breaks are written into the text because line
		// wrapping is not turned on, so each area is as wide as its longest line.
		JPanel mainpanel = new JPanel();
		JTextArea find = new JTextArea();
		find.setFont(GuiController.PLAINSMALL);
		find.setEditable(false);
		find.setBackground(GuiController.BGCOLOR);
		find.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Finding new Buddies: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		find.setText(" - Open the search-window. (Actions > Find Buddies)\n"
			   + " - Search for buddies and add them to your buddylist.\n\n"
			   + " - (see 'Search' for more info)\n");
		
		JTextArea online = new JTextArea();
		online.setFont(GuiController.PLAINSMALL);
		online.setEditable(false);
		online.setBackground(GuiController.BGCOLOR);
		online.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Your status: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		online.setText(" - The program always starts in online mode.\n"
			   + " - You can change status to 'offline', 'busy' or 'absent'.\n"
			   + "   (Actions > My Status)\n\n"
			   + " - Note that chatting is not possible in offline mode.\n");
			
		JTextArea buddylist = new JTextArea();
		buddylist.setFont(GuiController.PLAINSMALL);
		buddylist.setEditable(false);
		buddylist.setBackground(GuiController.BGCOLOR);
		buddylist.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Your BuddyList: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		buddylist.setText(" - The buddylist in the main window displays your buddies\n"
			   + "   and their status, divided in 'online' and 'offline' boxes.\n"
			   + " - In order to add buddies to your buddylist you have to search for\n"
			   + "   buddies first. (Actions > Find Buddies)\n"
			   + " - In case of a first contact with a new buddy an addbutton will\n"
			   + "   appear in the chat-window.\n\n"
			   + " - A double left-mouse-click opens a new chat-window (only if buddy   \n"
			   + "   is online) a right-mouse-click on a buddy opens a popupmenu.\n"
			   + " - In the popupmenu you can send a message to the buddy, show\n"
			   + "   his/her profile or remove him/her from your buddylist.\n"
			   + " - A letter icon will be displayed if you have received a message\n"
			   + "   from a buddy (simple left-mouse-click opens new chat-window).\n");
		
		GridBagLayout gbl = new GridBagLayout();
		// The three boxes stack in column 0, rows 0 to 2. Each call to createConstraints builds a
		// fresh constraints object for its box.
		gbl.setConstraints(find, createConstraints(0, 0));
		gbl.setConstraints(online, createConstraints(0, 1));
		gbl.setConstraints(buddylist, createConstraints(0, 2));
		
		// Constraints are registered on this same layout object before it is installed and the
		// components are added. GridBagLayout looks them up per component at layout time, so this
		// order works.
		mainpanel.setLayout(gbl);
		mainpanel.add(find);
		mainpanel.add(online);
		mainpanel.add(buddylist);
	
		return mainpanel;
	}
	
	/**
	 * Creates search help tab.
	 * @return The complete tab panel.
	 */
	private JPanel createSearchTab() {
	
		JPanel searchpanel = new JPanel();
		JTextArea search = new JTextArea();
		search.setFont(GuiController.PLAINSMALL);
		search.setEditable(false);
		search.setBackground(GuiController.BGCOLOR);
		search.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Searching for Buddies: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		search.setText(" - J.I.M. is automatically searching the internet for new buddies\n"
				+ "   all the time.\n"
				+ " - You can specifiy your search by entering keywords into the\n"
				+ "   textfield and by (un)checking the optionboxes.\n"
				+ " - Press the searchbutton to begin your search.\n"
				+ " - The buddies matching your searchkeyword will be displayed\n"
				+ "   in the resulttable.\n"
				+ " - If you leave the searchfield empty all available buddies\n"
				+ "   will be displayed.\n"
				+ " - You can add desired buddies to your buddylist by selecting them\n"
				+ "   (check the box in the first column) and pressing the addbutton.\n\n"
				+ " - Note that the automatic search for buddies may take a few\n"
				+ "   minutes. If you don't get any results please try again later.\n"
				+ " - Note that at least one optionbox must be checked.\n"
				+ " - Note that an error occurs if you try to add a buddy that already\n"
				+ "   exists in your buddlist.\n");
		
		JTextArea result = new JTextArea();
		result.setFont(GuiController.PLAINSMALL);
		result.setEditable(false);
		result.setBackground(GuiController.BGCOLOR);
		result.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" ResultTable: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		result.setText(" - The resultable displays the properties of buddies found.\n"
				+ " - You can sort the table by clicking on a columnhead.\n"
				+ " - The last column 'Score' rates each search result.\n"
				+ "   It's a value between 0.0 and 1.0.\n"
				+ " - The statusfield displays the searchtime, the amount of buddies \n"
				+ "   found and the total amount of users in the system.\n");
		
		// Two boxes sit in rows 0 and 1. Their equal row weights give each the same share of any
		// extra height.
		GridBagLayout gbl = new GridBagLayout();
		gbl.setConstraints(search, createConstraints(0, 0));
		gbl.setConstraints(result, createConstraints(0, 1));
		
		searchpanel.setLayout(gbl);
		searchpanel.add(search);
		searchpanel.add(result);
		
		return searchpanel;
	}
	
	/**
	 * Creates chat help tab.
	 * @return The complete tab panel.
	 */
	private JPanel createChatTab() {
		
		JPanel chatpanel = new JPanel();
		JTextArea chat = new JTextArea();
		chat.setFont(GuiController.PLAINSMALL);
		chat.setEditable(false);
		chat.setBackground(GuiController.BGCOLOR);
		chat.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Chatting: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		chat.setText(" - Enter your message into the inputarea and press the sendbutton.\n"
			    + "   (enter = send button, shift+enter = new line)\n"
			    + " - All chat messages will be displayed in the textarea above.\n"
			    + " - If encrypted messages are sent or received a lock icon is\n"
			    + "   displayed in front of the buddy's nickname.\n"
			    + " - You can display the history of the chat. (Actions > Show History)\n"
			    + " - You can decide how many historyentries should be displayed\n"
			    + "   (Options > History)\n"
			    + " - You can clear all entries in the chat area. (Actions > Clear)\n"
			    + " - The nickname, name and email of the buddy you are chatting\n"
			    + "   with are displayed above the chatarea.\n"
			    + " - You can activate an autoresponder (Options > Autoresponder).\n"
			    + "   If you change your status to absent or busy you can enter\n"
			    + "   a message that will be automatically send to anyone who tries\n"
			    + "   to contact you.\n"
			    + " - Typed Message History is browsable by typing arrow-up (-down) \n"
			    + "   with shift key down. \n\n"
			    + " - Note that the inputarea and the sendbutton are disabled in\n"
			    + "   offline mode.\n");
		
		GridBagLayout gbl = new GridBagLayout();
		// The single box still goes through the grid bag, so fill BOTH and weights of 1.0 stretch
		// it over the whole tab.
		gbl.setConstraints(chat, createConstraints(0, 0));
		
		chatpanel.setLayout(gbl);
		chatpanel.add(chat);
		
		return chatpanel;
	}
	
	/**
	 * Creates profile help tab.
	 * @return The complete tab panel.
	 */
	private JPanel createProfileTab() {
		
		JPanel profilepanel = new JPanel();
		JTextArea user = new JTextArea();
		user.setFont(GuiController.PLAINSMALL);
		user.setEditable(false);
		user.setBackground(GuiController.BGCOLOR);
		user.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Edit UserProfile: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		user.setText(" - Open the preferences-window to edit your personal profile.\n"
					+ "   (Options > Preferences > User Profile)\n"
					+ " - Press the save button to save your new profile.\n\n"
					+ " - Note that you have to enter a nickname and a name,\n"
					+ "   email is optional.\n");
				
		JTextArea buddy = new JTextArea();
		buddy.setFont(GuiController.PLAINSMALL);
		buddy.setEditable(false);
		buddy.setBackground(GuiController.BGCOLOR);
		buddy.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
				" Show BuddyProfile: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GuiController.BOLD));
		buddy.setText(" - You can show the profile of a buddy in your buddylist.\n"
					+ "   (Rightclick on the buddy > Show Profile)\n\n"
					+ " - Note that you can't edit or save the profile of other buddies.\n");	
	
		GridBagLayout gbl = new GridBagLayout();
		// The user profile help goes in row 0, with the buddy profile help below it in row 1.
		gbl.setConstraints(user, createConstraints(0, 0));
		gbl.setConstraints(buddy, createConstraints(0, 1));
		
		profilepanel.setLayout(gbl);
		profilepanel.add(user);
		profilepanel.add(buddy);
		
		return profilepanel;
	}
	
	/**
	 * Initializes Gridbag.
	 * @return The Gridbagconstraints for the panel layout.
	 */
	private GridBagConstraints createConstraints(int x, int y) {
	
		// Every help box gets exactly one cell at (x, y), and it fills that cell in both
		// directions.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		// Weights of 1.0 on both axes make the boxes grow with the tab. For example, two boxes in
		// one column split 100 spare pixels of height into 50 each.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// The insets are 6 top, 8 left, 2 bottom and 8 right, which keeps boxes 8 pixels from the
		// tab sides. Stacked boxes end up 2 + 6 = 8 pixels apart.
		gbc.insets = new Insets(6, 8, 2, 8);
		return gbc;
	}
}
