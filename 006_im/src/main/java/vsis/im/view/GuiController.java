/*
 * Central Swing controller of the messenger, registered as a service under the name
 * "GuiController". Its start() looks up the persistence, search, send, sound and connection
 * services, loads the user and buddy list, builds the main window and rebuilds the buddy list view
 * from the model. init() must run before start(), because it creates the listener, the lookup
 * tables and the mouse handler that start() and updateBuddyList() rely on. Chat and profile
 * windows are tracked per buddy UUID in hash tables, while each single dialog sits in a field that
 * is null while it is closed. Sent and received messages, status changes and the auto-responder
 * all pass through here to update chat windows and play sounds.
 */
package vsis.im.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.ConnectionServiceProvider;
import vsis.im.communication.JxtaConnection;
import vsis.im.communication.SendServiceProvider;
import vsis.im.model.Buddy;
import vsis.im.model.BuddyList;
import vsis.im.model.ModelException;
import vsis.im.model.Options;
import vsis.im.model.User;
import vsis.im.model.message.TextMessage;
import vsis.im.model.message.TextMessageBuffer;
import vsis.im.search.SearchController;
import vsis.im.search.SearchDescriptor;
import vsis.im.search.SearchResult;
import vsis.im.sound.SoundController;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.storage.PersistenceException;
import vsis.im.util.config.ConfigurationService;
import vsis.im.view.config.ConfigurationGuiController;

public class GuiController implements ServiceProvider {
	
	public static final Color BGCOLOR = new Color(255, 255, 255);
	public static final Color FGCOLOR = new Color(130, 130, 130);
	public static final Font PLAIN = new Font("Verdana", Font.PLAIN, 11);
	public static final Font PLAINSMALL = new Font("Verdana", Font.PLAIN, 10);
	public static final Font BOLD = new Font("Verdana", Font.BOLD, 11);
	public static final Font BOLDSMALL = new Font("Verdana", Font.BOLD, 10);	
	
	/**
	 * Relative path used for every status and notify icon, so it resolves against the working
	 * directory; ImageIcon(String) does not throw on a missing file but yields an icon without an
	 * image.
	 */
	public static final String ICONPATH = "././././graphics/";
	public static final String PACKAGE = "vsis.im.view.";
	
	public static final String PERSISTENT_NAME = "GuiController";
	public static final String SERVICE_NAME = "GuiController";
	
	/**
	 * Keys into the configuration font store read by getFont; a key with no stored font gets the
	 * default label font the first time it is looked up, and that font is written back.
	 */
	public static final String FONT_NORMAL = "Font_Normal";
	public static final String FONT_BOLD = "Font_Bold";
	public static final String FONT_TITLE = "Font_Title";
	public static final String FONT_SMALL = "Font_Small";
	public static final String FONT_MENU_1 = "Font_Menu_1";
	public static final String FONT_MENU_2 = "Font_Menu_2";
	public static final String FONT_BORDER_1 = "Font_Border_1";
	public static final String FONT_BORDER_2 = "Font_Border_2";
	public static final String FONT_BORDER_3 = "Font_Border_3";
	public static final String FONT_CHAT_NICK = "Font_Chat_Nick";
	public static final String FONT_CHAT_DATE = "Font_Chat_Date";
	public static final String FONT_CHAT_MSG = "Font_Chat_Msg";
	
	private GuiListener guilistener;
	private ModelPersistenceController persistcontrol;
	private SearchController searchcontrol;
	private SendServiceProvider sendcontrol;
	private SoundController soundcontrol;
	private ConnectionServiceProvider jxtacontrol;
	
	private StartWindow startwindow;
	private Gui gui;
	private ChatGui chatgui;
	private UserProfileGui userprofilegui;
	private BuddyProfileGui buddyprofilegui;
	private SearchGui searchgui;
	private HelpGui helpgui;
	private AboutGui aboutgui;
	private AutoResponderGui autoresponder;
	private RdvFrame rdvInfo;
	
	
	private BuddyList buddylist;
	private User user;
	
	/**
	 * buddylabeltable maps each JLabel in the buddy list view to its Buddy and is rebuilt on every
	 * updateBuddyList; chattable and profiletable map buddy UUID strings to the open ChatGui and
	 * BuddyProfileGui, so there is at most one window of each kind per buddy.
	 */
	private Hashtable buddylabeltable, chattable, profiletable;
	/**
	 * Scratch field that holds the label most recently built by updateBuddyList.
	 */
	private JLabel buddylabel;
	private Component selectedcomp;
	/**
	 * Number of entries that showHistory passes to the history's getMessages.
	 */
	private int entryamount;
	private Logger log;
	private GuiListener.MouseControl mousecontrol;

	
	
	public void init() {
		guilistener = new GuiListener(this);
		
		log = Logger.getLogger(GuiController.class);
		buddylabeltable = new Hashtable();
		chattable = new Hashtable();
		profiletable = new Hashtable();
		chatgui = null;
		userprofilegui = null;
		buddyprofilegui = null;
		searchgui = null;
		helpgui = null;
		aboutgui = null;
		autoresponder = null;
		persistcontrol = null;
		searchcontrol = null;
		soundcontrol = null;
		entryamount = Options.OPTION_SHOW_20_MESSAGES; // max. amount of History entries to show 
		// One mouse handler is shared by every buddy label; it needs guilistener, so it is created
		// after it.
		mousecontrol = new GuiListener.MouseControl(guilistener, this);
	}
	
	/**
	 * Services are fetched before the model is loaded; on a PersistenceException the error is
	 * shown and the method returns before any window is built and before the start window is
	 * stopped.
	 */
	public void start() {
		try {
			persistcontrol =
				(ModelPersistenceController) ServiceProviderManager.getInstance().getService("PersistenceController");
			searchcontrol =
				(SearchController) ServiceProviderManager.getInstance().getService("searchService");
			sendcontrol =
				(SendServiceProvider) ServiceProviderManager.getInstance().getService("SendService");
			soundcontrol =
				(SoundController) ServiceProviderManager.getInstance().getService("SoundController");
			jxtacontrol =
				(ConnectionServiceProvider)ServiceProviderManager.getInstance().getService("connectionService");
			user = persistcontrol.getUser();
			buddylist = persistcontrol.getBuddyList();
			startwindow = (StartWindow) ServiceProviderManager.getInstance().getService(
					"StartWindow");
		} catch (PersistenceException e) {
			showException(e);
			return;
		}
		
		// The main window is built before startwindow.stop(), so something stays on screen;
		// listeners are registered before the first list rebuild.
		gui = new Gui(guilistener, this);
		gui.initGui();
		startwindow.stop();
		addListeners();
		updateBuddyList();
		changeBuddiesStatus(Buddy.OFFLINE);
		
		user.setStatus(Buddy.ONLINE);
		// On first run the user gets its UUID from the connection service, which must be a
		// JxtaConnection for this cast, and only the profile dialog is opened; the main window
		// appears later in saveUserData.
		if (!user.isInited()) {
		        String uuid = ((JxtaConnection)jxtacontrol).getUUID().toString();
	                user.setUuid(uuid);
			userprofilegui = new UserProfileGui(guilistener, this, gui);
			userprofilegui.initGui();
		} else {
			updateUser();
			playSound(SoundController.STARTUP);
			gui.setVisible(true);
			gui.toFront();
		}
	}
	
	public void stop() {
	}
	
	
	public void addBuddy(Buddy b) {
		try {
			buddylist.addBuddy(b);
			log.debug("New Buddy added to BuddyList: " + b.getNick());
		} catch (ModelException me) {
			// A ModelException from the list is shown as an error dialog and the buddy is not
			// added.
			showException(me);
		}
	}
	
	/**
	 * Chat and profile windows for the UUID are closed even when the deletion throws.
	 */
	public void removeBuddy(Buddy b) {
		String uuid = b.getUuid();
		try {
			buddylist.deleteBuddy(uuid);
			log.debug("Buddy removed from BuddyList: " + b.getNick());
		} catch (ModelException me){
			showException(me);
		}
		closeChatGui(uuid);
		closeBuddyProfileGui(uuid);
	}
	
	
	public void updateBuddyList() {
		// Rebuilds both boxes from scratch; the work runs at once on the event dispatch thread and
		// is otherwise queued with invokeLater, so Swing components are only touched on that
		// thread.
		Runnable run = new Runnable() {
			public void run() {
				Box onlinebox = gui.getOnlinebox();
				onlinebox.removeAll();
				buddylabeltable.clear();
				Box offlinebox = gui.getOfflinebox();
				offlinebox.removeAll();
				
				Enumeration buddies = buddylist.getBuddies();
				while (buddies.hasMoreElements()) {
					Buddy b = (Buddy) buddies.nextElement();
					String nick = b.getNick();
					int status = b.getStatus();
					
					// status 0 means offline
					if (status != Buddy.OFFLINE) {
						// A buddy with unread buffered messages gets the notify icon and a bold
						// font, and the main window is brought to the front; online labels also
						// show the status text, offline labels show only the nick in grey.
						if (b.getTextMessageBuffer().isEmpty()) {
							buddylabel = new JLabel(nick + " " + getStatusString(status),
										   getStatusIcon(status), JLabel.LEFT);
							buddylabel.setFont(getFont(FONT_NORMAL));
							buddylabel.addMouseListener(mousecontrol);
						} else {
							buddylabel = new JLabel(nick + " " + getStatusString(status),
										   new ImageIcon(ICONPATH + "notify.gif"), JLabel.LEFT);
							// setting the buddy label font to BOLD if there was a message received to
							// notification
							buddylabel.setFont(getFont(FONT_BOLD));
							buddylabel.addMouseListener(mousecontrol);
							gui.toFront();
						}
						onlinebox.add(buddylabel);
					}
					if (status == Buddy.OFFLINE) {
						if (b.getTextMessageBuffer().isEmpty()) {
							buddylabel = new JLabel(nick, getStatusIcon(status), JLabel.LEFT);
							buddylabel.setFont(getFont(FONT_NORMAL));
							buddylabel.addMouseListener(mousecontrol);
							buddylabel.setForeground(FGCOLOR);
						} else {
							buddylabel = new JLabel(nick, new ImageIcon(ICONPATH + "notify.gif"),
										   JLabel.LEFT);
							buddylabel.setFont(getFont(FONT_BOLD));
							buddylabel.addMouseListener(mousecontrol);
							buddylabel.setForeground(FGCOLOR);
							gui.toFront();
						}
						offlinebox.add(buddylabel);
					}
					// Links the label to its buddy so retrieveBuddy can resolve mouse events on
					// it.
					buddylabeltable.put(buddylabel, b);
				}
				// The "(empty)" placeholder is never put into buddylabeltable, so retrieveBuddy
				// returns null for it.
				if (onlinebox.getComponentCount() == 0) {
					JLabel emptylabel = new JLabel(" (empty)", JLabel.LEFT);
					emptylabel.setFont(getFont(FONT_NORMAL));
					emptylabel.setForeground(FGCOLOR);
					onlinebox.add(emptylabel);
				}
				if (offlinebox.getComponentCount() == 0) {
					JLabel emptylabel = new JLabel(" (empty)", JLabel.LEFT);
					emptylabel.setFont(getFont(FONT_NORMAL));
					emptylabel.setForeground(FGCOLOR);
					offlinebox.add(emptylabel);
				}
				// Boxes are validated after their children change so the new labels are laid out
				// before the repaint.
				onlinebox.validate();
				offlinebox.validate();
				gui.repaintBuddyList();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}
	}
	
	
	/**
	 * Expects the search window to be open, since searchgui is dereferenced; the selected entries
	 * are UUID strings used as keys into the table of found buddies.
	 */
	public void addBuddies() {
		Enumeration buddies = searchgui.getSearchTableModel().getSelectedBuddies();
		if (!buddies.hasMoreElements()) {
			searchgui.setStatusText("No Buddy selected!");
		} else {
			while (buddies.hasMoreElements()) {
				String uuid = (String) buddies.nextElement();
				Hashtable foundbuddies = searchgui.getFoundBuddiesTable();
				Buddy b = (Buddy)foundbuddies.get(uuid);
				addBuddy(b);
			}
			// The selection is cleared only after every selected buddy has been passed to
			// addBuddy.
			searchgui.getSearchTableModel().deselectAll();
		}
	}
	
	
	private void changeBuddiesStatus(int status) {
		Enumeration buddies = buddylist.getBuddies();
		while (buddies.hasMoreElements()) {
			Buddy buddy = (Buddy) buddies.nextElement();
			buddy.setStatus(status);			
		}
	}
	
	
	/**
	 * guilistener is registered on the list itself and on the message buffer of every buddy
	 * present at this point.
	 */
	private void addListeners() {
		buddylist.addBuddyListener(guilistener);
		Enumeration buddies = buddylist.getBuddies();
		while (buddies.hasMoreElements()) {
			Buddy buddy = (Buddy) buddies.nextElement();
			buddy.getTextMessageBuffer().addMessageBufferListener(guilistener);
		}
	}
	
	
	/**
	 * The user label is rebuilt from nick, status text and the buddy icon; the grey foreground is
	 * set only while the user is offline.
	 */
	public void updateUser() {
		JLabel userlabel = gui.getUserLabel();
		userlabel.setText(user.getNick() + " " + getStatusString(user.getStatus()));
		userlabel.setIcon(new ImageIcon(ICONPATH + "buddy.gif"));
		userlabel.setHorizontalAlignment(JLabel.LEFT);
		userlabel.setFont(getFont(FONT_BOLD));
		if (user.isOffline()) {
			userlabel.setForeground(FGCOLOR);
		}
		gui.setUserLabel(userlabel);
		gui.repaint();
	}
	
	
	/**
	 * Nick is checked first, then name; email may be empty. On a missing field an error is shown,
	 * focus moves to that field and nothing is stored.
	 */
	public void saveUserData() {
		String nick = userprofilegui.getNewUserNick();
		String name = userprofilegui.getNewUserName();
		String email = userprofilegui.getNewUserEmail();
		
		if (nick.equals("")) {
			ModelException me = new ModelException("Please enter a NickName!");
			showException(me);
			userprofilegui.getNickNameField().requestFocus();
			return;
		} else if (name.equals("")) {
			ModelException me = new ModelException("Please enter a Name!");
			showException(me);
			userprofilegui.getNameField().requestFocus();
			return;
		}
		user.setUserProfile(nick, name, email);
		// setInited comes before store, so the saved user is marked as inited and the next start
		// skips the profile dialog.
		user.setInited();
		updateUser();
		persistcontrol.store("user", user);
		userprofilegui.dispose();
		playSound(SoundController.STARTUP);
		gui.setVisible(true);
	}
	
	
	/**
	 * Does nothing when no sound service was found.
	 */
	private void playSound(String id) {
		if (soundcontrol != null) {
			soundcontrol.playSound(id);
		}
	}
	

	/**
	 * Chat input is enabled again only for windows whose buddy is not offline.
	 */
	public void goOnline() {
		user.setStatus(Buddy.ONLINE);
		updateUser();
		Enumeration chats = chattable.elements();
		while (chats.hasMoreElements()) {
			ChatGui cg = (ChatGui)chats.nextElement();
			Buddy b = cg.getGuiOwner();
			if (!b.isOffline()) {
				cg.setInputEnabled(true);
			}
		}
		playSound(SoundController.USER_GOES_ONLINE);
	}
	
	/**
	 * Every open chat window has its input disabled, whatever the buddy's status.
	 */
	public void goOffline() {
		user.setStatus(Buddy.OFFLINE);
		updateUser();
		Enumeration chats = chattable.elements();
		while (chats.hasMoreElements()) {
			ChatGui cg = (ChatGui)chats.nextElement();
			cg.setInputEnabled(false);
		}
		playSound(SoundController.USER_GOES_OFFLINE);
	}
	
	
	/**
	 * c must be a JLabel, or the cast throws; labels not in buddylabeltable, such as the "(empty)"
	 * placeholder, give null.
	 */
	public Buddy retrieveBuddy(Component c) {
		JLabel label = (JLabel) c;
		Buddy b = (Buddy) buddylabeltable.get(label);
		return b;
	}
	

	/**
	 * Two messages carry the same content: tm is sent and may be flagged for encryption and
	 * signing, while tmcopy goes into the history. The history entry is added before sending, so
	 * if send throws the entry stays, the chat pane is not updated and the generic catch shows the
	 * error.
	 */
	public void sendTextMessage(String uuid, String text, boolean isAutoResponderMessage) {
		try {
			Buddy b =  buddylist.getBuddy(uuid);
			// Expects an open chat window for uuid; the appends below write into it.
			ChatGui cg = getChatGui(uuid);
			TextMessage tm = new TextMessage();
			TextMessage tmcopy = new TextMessage();
			tm.setReceiver(b);
			tmcopy.setReceiver(b);
			tm.setSender(user);
			tmcopy.setSender(user);
			tm.setContent(text);
			tmcopy.setContent(text);
			if (user.getOptions().isEncryptionActivated()) {
				tm.setToBeEncrypted(true);
				tm.setToBeSigned(true);
			}
			tm.setAutoResponderMessage(isAutoResponderMessage);
			b.getHistory().addToHistory(tmcopy);
			sendcontrol.send(tm);
			// A single space in the "icon" style is appended before the nick when encryption was
			// requested or performed.
			if (tm.wasEncrypted() || tm.isToBeEncrypted()) {
				cg.appendChatText(" ", "icon");
			}
			cg.appendChatText(user.getNick() + " : ", "nick");
			cg.appendChatText("( " + tmcopy.getDate().toString() + " )\n", "date");
			cg.appendChatText(tmcopy.getContent() + "\n\n", "message");
			cg.adjustViewport();
			cg.clearInputArea();
			cg.getInputArea().requestFocus();
			this.playSound(SoundController.OUTGOING_MESSAGE);
		} catch (Exception e) {
			this.showException(e);
		}
	}
	
	
	/**
	 * Expects an open chat window for the buddy; each buffered message is appended and the buffer
	 * is then cleared, so the messages are shown once and the next list rebuild drops the notify
	 * icon.
	 */
	public void showTextMessages(Buddy b) {
		TextMessageBuffer tmb = b.getTextMessageBuffer();
		Enumeration messages = tmb.getMessages();
		ChatGui cg = getChatGui(b.getUuid());
		while (messages.hasMoreElements()) {
			TextMessage tm = (TextMessage) messages.nextElement();
			if (tm.isToBeEncrypted() || tm.wasEncrypted()) {
				cg.appendChatText(" ", "icon");
			}
			cg.appendChatText(b.getNick() + " : ", "nick");
			cg.appendChatText("( " + tm.getDate().toString() + " )\n", "date");
			cg.appendChatText(tm.getContent() + "\n\n", "message");
			cg.adjustViewport();
		}
		tmb.clearBuffer();
	}
	
	
	/**
	 * Like updateBuddyList, the body runs on the event dispatch thread, either at once or through
	 * invokeLater.
	 */
	public void handleIncomingMessages(final Buddy b) {
		Runnable run = new Runnable() {
			public void run() {
				try {
					Enumeration messages = b.getTextMessageBuffer().getMessages();
					TextMessage tm = (TextMessage) messages.nextElement();
					// Only the first buffered message is checked; a reply is sent when the
					// responder is on, a message is set and the incoming message is not itself an
					// auto-response, so two active responders do not keep answering each other.
					if (user.getOptions().isAutoResponderActivated() && !user.getOptions().getAutomessage().equals("") && !tm.isAutoResponderMessage()) {
						sendTextMessage(b.getUuid(), user.getOptions().getAutomessage(),true);
					}
				} // an empty buffer leaves nothing to answer
				  catch (Exception e) {}
				// For a known buddy, an open chat shows the messages and otherwise the list is
				// rebuilt to show the notify icon; for a sender not in the list, a chat window is
				// opened with firstcontact set to true.
				if (buddylist.containsBuddy(b)) {
					if (chattable.get(b.getUuid()) != null) {
						showTextMessages(b);
					} else {
						updateBuddyList();
					}
				} else {
					if (chattable.get(b.getUuid()) != null) {
						showTextMessages(b);
					} else {
						openChatGui(b, true);
					} 
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}
	}
	
	
	/**
	 * Expects an open chat window; its pane is cleared and then refilled from the owner's history,
	 * using each message's sender nick so both sides of the conversation appear.
	 */
	public void showHistory(String uuid) {
		ChatGui cg = getChatGui(uuid);
		Buddy b = cg.getGuiOwner();
		
		cg.clearChatPane();
		Enumeration messages = b.getHistory().getMessages(entryamount);
		if (!messages.hasMoreElements()) {
			cg.appendChatText("(History is empty)\n", "message");
		}
		while (messages.hasMoreElements()) {
			TextMessage tm = (TextMessage) messages.nextElement();
			Buddy buddy = tm.getSender();
			// Only isToBeEncrypted is checked here, unlike the live display, which also checks
			// wasEncrypted.
			if (tm.isToBeEncrypted()) {
				cg.appendChatText(" ", "icon");
			}
			cg.appendChatText(buddy.getNick() + " : ", "nick");
			cg.appendChatText("( " + tm.getDate().toString() + " )\n", "date");
			cg.appendChatText(tm.getContent() + "\n\n", "message");
		}
	}
	
	
	/**
	 * At least one of name, nick or email must be checked; an empty input becomes the search
	 * string "*". The search runs on the calling thread with a wait cursor shown until the result
	 * table is updated.
	 */
	public void doSearch() {
		searchgui.setStatusText("");
		if (!searchgui.isNameSelected() && !searchgui.isNickSelected() 
		    && !searchgui.isEmailSelected()) {
			searchgui.setStatusText("Please check at least one Searchoption!");
			return;
		}
		searchgui.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		SearchDescriptor sd = new SearchDescriptor();
		if (searchgui.getInputText().equals("")) {
			sd.setSearchString("*");
		} else {
			sd.setSearchString(searchgui.getInputText());
		}
		sd.setSearchOptions(searchgui.isNameSelected(), searchgui.isNickSelected(),
						    searchgui.isEmailSelected());
		SearchResult sr = searchcontrol.search(sd);
		searchgui.updateResultTable(sr); 
		searchgui.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	}
	
	public AutoResponderGui getAutoResponderGui() {
		return autoresponder;
	}
	
	
	/**
	 * Blank or whitespace-only text shows an error and leaves the dialog open; otherwise the
	 * trimmed text is stored and the dialog is closed.
	 */
	public void handleAutoMessage() {
		if (autoresponder.getAutoMessageTextArea().getText().trim().equals("")) {
		    showException(new Exception("Please enter a message!"));
		} else {
		    user.getOptions().setAutomessage(autoresponder.getAutoMessageTextArea().getText().trim());
		    closeAutoResponderGui();
		}
	}
	
	public void handleAutoResponder() {
		// 2 = absent, 3 = busy
		if (user.getStatus() == Buddy.ABSENT || user.getStatus() == Buddy.BUSY) {
			// Example: switching to busy with the responder on and no message opens the dialog,
			// and handleAutoMessage stores the text.
			if (user.getOptions().isAutoResponderActivated() && user.getOptions().getAutomessage().equals("")) {
				openAutoResponderGui();
			}
			if (!user.getOptions().isAutoResponderActivated()) {
				user.getOptions().setAutomessage("");
			}
		}
		// 1 = online, 0 = offline
		if (user.getStatus() == Buddy.ONLINE || user.getStatus() == Buddy.OFFLINE) {
			// Going online or offline with the responder on clears the message, so the next switch
			// to absent or busy asks for one again.
			if (user.getOptions().isAutoResponderActivated()) {
				user.getOptions().setAutomessage("");
			}
		}
	}
	
	
	// Getter Methods
	
	public User getUser() {
		return user;
	}
	
	public BuddyList getBuddyList() {
		return buddylist;
	}

	public Gui getGui() {
		return gui;
	}

	/**
	 * Returns null when no chat window is open for uuid.
	 */
	public ChatGui getChatGui(String uuid) {
		return (ChatGui) chattable.get(uuid);
	}

	public SearchGui getSearchGui() {
		return searchgui;
	}
	
	public SoundController getSoundControl() {
		return soundcontrol;
	}
	
	
	/**
	 * A new icon is created on each call; unknown status codes fall back to the offline icon.
	 */
	public Icon getStatusIcon(int stat) {
		ImageIcon icon;
		switch(stat) {
			case Buddy.OFFLINE :
				icon = new ImageIcon(ICONPATH + "offline.gif");
				break;
			case Buddy.ONLINE :
				icon = new ImageIcon(ICONPATH + "online.gif");
				break;
			case Buddy.ABSENT :
				icon = new ImageIcon(ICONPATH + "absent.gif");
				break;
			case Buddy.BUSY :
				icon = new ImageIcon(ICONPATH + "busy.gif");
				break;
			default :
				icon = new ImageIcon(ICONPATH + "offline.gif");
				break;
		}
		return icon;
	}
	
	/**
	 * The configuration service is looked up on every call. Example: with an empty store,
	 * getFont(FONT_BOLD) stores the default label font under "Font_Bold" and returns it, and later
	 * calls return that stored font.
	 */
	public Font getFont(String resourceId) {
		ConfigurationService controller =
			(ConfigurationService) ServiceProviderManager.getInstance().getService(
			"ConfiguratorService");
		Font font = controller.getFontStore().getFont(resourceId);
		if (font == null) {
			font = getDefaultFont(resourceId);
			controller.getFontStore().setFont(resourceId, font);
		}
		return font;
	}
	
	/**
	 * The id is ignored, so every key gets the same default label font until a subclass overrides
	 * this or the store is configured.
	 */
	protected Font getDefaultFont(String resourceId) {
		return new JLabel().getFont();
	}

	/**
	 * Unknown status codes are shown as "(offline)", matching the icon fallback.
	 */
	public String getStatusString(int stat) {
		String status;
		switch(stat) {
			case Buddy.OFFLINE :
				status = "(offline)";
				break;
			case Buddy.ONLINE :
				status = "(online)";
				break;
			case Buddy.ABSENT :
				status = "(absent)";
				break;
			case Buddy.BUSY :
				status = "(busy)";
				break;
			default :
				status = "(offline)";
				break;
		}
		return status;
	}
	
	// Creation of rendering objects
	
	
	public void openChatGui(Buddy b, boolean firstcontact) {
		// An existing window is reused and focused; otherwise a new one is created and registered.
		// Input is disabled if either side is offline, and pending buffered messages are moved
		// into the window.
		if (chattable.get(b.getUuid()) == null) {
			chatgui = new ChatGui(guilistener, this, b, firstcontact);
			chattable.put(b.getUuid(), chatgui);
			chatgui.initGui();
		} else {
			chatgui = (ChatGui) chattable.get(b.getUuid());
			chatgui.requestFocus();
		}
		if (user.isOffline()) {
			chatgui.setInputEnabled(false);
		}
		if (b.isOffline()) {
			chatgui.setInputEnabled(false);
		}
		if (!b.getTextMessageBuffer().isEmpty() && b.isOffline()) { 
			chatgui.setInputEnabled(false);
		}
		if (!b.getTextMessageBuffer().isEmpty()) {
			showTextMessages(b);
		}
		chatgui.toFront();
	}
	
	/**
	 * The entry is removed from chattable before disposal, so a later openChatGui builds a new
	 * window; nothing happens if none is open.
	 */
	public void closeChatGui(String uuid) {
		ChatGui cg = getChatGui(uuid);
		if (cg != null) {
			chattable.remove(uuid);
			cg.setVisible(false);
			cg.dispose();
			cg = null;
		}
	}
	
	/**
	 * Works like openChatGui: one profile window per UUID, focused if it already exists.
	 */
	public void openBuddyProfileGui(Buddy b) {
		if (profiletable.get(b.getUuid()) == null) {
			buddyprofilegui = new BuddyProfileGui(guilistener, this, b, gui);
			profiletable.put(b.getUuid(), buddyprofilegui);
			buddyprofilegui.initGui();
		} else {
			BuddyProfileGui bpg = (BuddyProfileGui) profiletable.get(b.getUuid());
			bpg.requestFocus();
		}
	}
	
	public void closeBuddyProfileGui(String uuid) {
		BuddyProfileGui bpg = (BuddyProfileGui) profiletable.get(uuid);
		if (bpg != null) {
			profiletable.remove(uuid);
			bpg.setVisible(false);
			bpg.dispose();
			bpg = null;
		}
	}
	
	/**
	 * The single dialogs share one pattern: a null field means closed, open creates the dialog or
	 * focuses it, and close hides, disposes and nulls it, so the next open builds it fresh.
	 */
	public void openSearchGui() {
		if (searchgui == null) {
			searchgui = new SearchGui(guilistener, gui);
			searchgui.initGui();
		} else {
			searchgui.requestFocus();
		}
	}
	
	public void closeSearchGui() {
		if (searchgui != null) {
			searchgui.setVisible(false);
			searchgui.dispose();
			searchgui = null;
		}
	}
	
	public void openHelpGui() {
		if (helpgui == null) {
			helpgui = new HelpGui(guilistener, gui);
			helpgui.initGui();
		} else {
			helpgui.requestFocus();
		}
	}
	
	public void closeHelpGui() {
		if (helpgui != null) {
			helpgui.setVisible(false);
			helpgui.dispose();
			helpgui = null;
		}
	}
	
	public void openAboutGui() {
		if (aboutgui == null) {
			aboutgui = new AboutGui(guilistener, gui);
			aboutgui.initGui();
		} else {
			aboutgui.requestFocus();
		}
	}
	
	public void closeAboutGui() {
		if (aboutgui != null) {
			aboutgui.setVisible(false);
			aboutgui.dispose();
			aboutgui = null;
		}
	}
	
	public void openAutoResponderGui() {
		if (autoresponder == null) {
			autoresponder = new AutoResponderGui(guilistener, gui);
			autoresponder.initGui();
		} else {
			autoresponder.requestFocus();
		}
	}
	
	public void closeAutoResponderGui() {
		if (autoresponder != null) {
			autoresponder.setVisible(false);
			autoresponder.dispose();
			autoresponder = null;
		}
	}

	public void openRdvInfoGui() {
		if (rdvInfo == null) {
			rdvInfo = new RdvFrame(this, guilistener, gui);			
		} else {
			rdvInfo.requestFocus();
		}
	}
	
	public void closeRdvInfoGui() {
		if (rdvInfo != null) {
			rdvInfo.setVisible(false);
			rdvInfo.dispose();
			rdvInfo=null;
		}
	}
	
	/**
	 * The preferences dialog belongs to the configuration GUI service, which is looked up on every
	 * call.
	 */
	public void openPreferencesGui() {
		ConfigurationGuiController configController = (ConfigurationGuiController) 
			ServiceProviderManager.getInstance().getService("ConfigurationGuiController");
		configController.visibleConfigurationDialog(true);
	}
	
	/**
	 * Static so it can be called without an instance; it pauses 250 ms, then shows a modal error
	 * dialog with no parent that blocks the calling thread until dismissed and displays only the
	 * exception's message.
	 */
	public static void showException(Exception ex) {
		try {
			Thread.sleep(250);
		} catch(Exception e) {}
		JOptionPane.showMessageDialog(null, ex.getMessage(), "Error",
									  JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Shows the profile windows and any open single dialogs; chat windows are left untouched here
	 * and in makeInvisible.
	 */
	public void makeVisible() {
		Enumeration profiles = profiletable.elements();
		while (profiles.hasMoreElements()) {
			BuddyProfileGui bpg = (BuddyProfileGui)profiles.nextElement();
			bpg.show();
		}
		if (helpgui != null) {helpgui.show();}
		if (aboutgui != null) {aboutgui.show();}
		if (autoresponder != null) {autoresponder.show();}
		if (searchgui != null) {searchgui.show();}
	}
	
	public void makeInvisible() {
		Enumeration profiles = profiletable.elements();
		while (profiles.hasMoreElements()) {
			BuddyProfileGui bpg = (BuddyProfileGui)profiles.nextElement();
			bpg.setVisible(false);
		}
		if (helpgui != null) {helpgui.setVisible(false);}
		if (aboutgui != null) {aboutgui.setVisible(false);}
		if (autoresponder != null) {autoresponder.setVisible(false);}
		if (searchgui != null) {searchgui.setVisible(false);}
	}
	
	/**
	 * Chat and profile windows are disposed directly without clearing their tables, since the
	 * process ends below. When sound is on, a 2.2 s pause lets the exit sound play; if that sleep
	 * is interrupted, the VM exits with status 1.
	 */
	public void exitProgramm() {
		Enumeration chats = chattable.elements();
		while (chats.hasMoreElements()) {
			ChatGui cg = (ChatGui)chats.nextElement();
			cg.setVisible(false);
			cg.dispose();
			cg = null;
		}
		Enumeration profiles = profiletable.elements();
		while (profiles.hasMoreElements()) {
			BuddyProfileGui bpg = (BuddyProfileGui)profiles.nextElement();
			bpg.setVisible(false);
			bpg.dispose();
			bpg = null;
		}
		closeSearchGui();
		closeHelpGui();
		closeAboutGui();
		closeAutoResponderGui();
		closeRdvInfoGui();
		playSound(SoundController.EXIT);
		
		if (soundcontrol != null && soundcontrol.isSoundActivated()) {
			try {
				Thread.sleep(2200);
			} catch (Exception e) {
				Runtime.getRuntime().exit(1);
			}
		}
		// The user is set to offline just before the VM exits with status 0.
		user.setStatus(Buddy.OFFLINE);
		Runtime.getRuntime().exit(0);
	}
}
