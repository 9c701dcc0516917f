package vsis.im.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;

import vsis.im.model.Buddy;
import vsis.im.model.BuddyList;
import vsis.im.model.BuddyListListener;
import vsis.im.model.ModelException;
import vsis.im.model.message.MessageBufferListener;
import vsis.im.sound.SoundController;
import vsis.im.view.util.BrowserController;

/**
 * Implementation of Listeners for GUI components.
 */
public class GuiListener implements BuddyListListener, MessageBufferListener {

	// ===================================================
	// ATTRIBUTES...
	// ===================================================
	
	/** Reference to the controller object. */
	private GuiController control;
	
	/** The graphic component that called the listener. */
	private Component selectedcomp;
	
	// ===================================================
	// CONSTRUCTOR...
	// ===================================================
	
	/**
	 * Generic constructor. Defines a listener for main gui.
	 * @param gc Reference to the controlling object.
	 */
	public GuiListener(GuiController gc) {
		control = gc;		
	}
	
	// ===================================================
	// METHODS... (implementation of listener interfaces)
	// ===================================================
	
	/**
	 * Implementation of BuddyListListener.
	 * Called when a new buddy was added to the buddylist.
	 */
	public void buddyAdded(BuddyList buddyList, Buddy buddy) {
		// Registers this listener on the new buddy's text message buffer, so that buddy's incoming
		// messages reach notifyForMessages.
		buddy.getTextMessageBuffer().addMessageBufferListener(this);
		control.updateBuddyList();
	}

	/**
	 * Implementation of BuddyListListener.
	 * Called when a buddy has changed his status/ is back online.
	 */
	public void buddyChanged(BuddyList buddyList, Buddy buddy) {
		// set buddylist
		control.updateBuddyList();
		// enable chat input if the buddy is back online
		ChatGui cg = control.getChatGui(buddy.getUuid());
		// getChatGui gives null when no chat window is open for this buddy; then there is nothing
		// to re-enable.
		if(cg != null) {
			// Input is only re-enabled here, never disabled, and only when it was disabled and the
			// buddy is no longer offline.
			if(cg.isInputDisabled() && !buddy.isOffline())
				cg.setInputEnabled(true);
		}			
	}

	/**
	 * Implementation of BuddyListListener.
	 * Called when a buddy was removed from the buddylist.
	 */
	public void buddyRemoved(BuddyList the_l, Buddy the_b) {
		control.updateBuddyList();
	}
	
	/**
	 * Implementation of MessageBufferListener.
	 * Called when new messages were received.
	 */
	public void notifyForMessages(final Buddy buddy) {
		// handle the incoming messages on the event thread
		EventQueue.invokeLater(new Runnable() {
			// Message handling is deferred to the AWT event dispatch thread, so the sound below
			// may play before the messages appear.
			public void run() {
				control.handleIncomingMessages(buddy);
			}
		});
		// play sound
		if(control.getGui().isVisible())
			control.getSoundControl().playSound(SoundController.INCOMING_MESSAGE);
	}
	
	// ===================================================
	// INNER CLASSES...
	// ===================================================
	
	/**
	 * Controls each action triggered by gui components.
	 */
	class ActionControl implements ActionListener {
		
		/** Reference to the source object. */
		private Object source;
		
		/** Name of the source component. */
		private String name;
		
		/**
		 * Action events for the gui windows.
		 * @param source Source component of the event.
		 */
		public ActionControl(Object source) {
			this.source = source;
			// Dispatch below compares this fully qualified class name, so a subclass or a class
			// moved to another package matches no branch and its events are ignored.
			name = source.getClass().getName();
		}
		
		/**
		 * Implementing action adapter.
		 */
		public void actionPerformed(ActionEvent ae) {
			
			// main gui...
			if(name.equals("vsis.im.view.Gui")) {
				// Each command string must equal the one set with setActionCommand on the
				// component; a command that matches nothing falls through every branch and does
				// nothing.
				if(ae.getActionCommand().equals("Find Buddies")) {
					control.openSearchGui();
					return;
				}
				if(ae.getActionCommand().equals("Help")) {
					control.openHelpGui();
					return;
				}
				if(ae.getActionCommand().equals("Preferences")) {
					control.openPreferencesGui();
					return;
				}
				if(ae.getActionCommand().equals("About")) {
					control.openAboutGui();
					return;
				}
				if(ae.getActionCommand().equals("Network Info")) {
					control.openRdvInfoGui();
					return;
				}
				if(ae.getActionCommand().equals("Exit")) {
					control.exitProgramm();
					return;
				}
				if(ae.getActionCommand().equals("Autoresponder")) {
					// The checkbox state is stored in the options first, so handleAutoResponder
					// sees the new value.
					boolean autoresponder = control.getGui().getAutoResponderBox().isSelected();
					control.getUser().getOptions().setAutoResponderActivated(autoresponder);
					control.handleAutoResponder();
					return;
				}
				if(ae.getActionCommand().equals("online")) {
					control.goOnline();
					control.handleAutoResponder();
					return;
				}
				if(ae.getActionCommand().equals("absent")) {
					// updateUser runs before the autoresponder is handled again.
					control.getUser().setStatus(Buddy.ABSENT);
					control.updateUser();
					control.handleAutoResponder();
					return;
				}
				if(ae.getActionCommand().equals("busy")) {
					control.getUser().setStatus(Buddy.BUSY);
					control.updateUser();
					control.handleAutoResponder();
					return;
				}
				if(ae.getActionCommand().equals("offline")) {
					control.goOffline();
					control.handleAutoResponder();
					return;
				}
				// popupmenu events
				if(ae.getActionCommand().equals("Send Message")) {
					// Popup menu actions act on selectedcomp, the component last clicked or
					// entered as set by MouseControl.
					Buddy b = control.retrieveBuddy(selectedcomp);
					control.openChatGui(b, false);
					control.updateBuddyList();
					return;
				}
				if(ae.getActionCommand().equals("Show Profile")) {
					Buddy b = control.retrieveBuddy(selectedcomp);
					control.openBuddyProfileGui(b);
					return;
				}
				if(ae.getActionCommand().equals("Show History")) {
					Buddy b = control.retrieveBuddy(selectedcomp);
					control.openChatGui(b, false);
					control.showHistory(b.getUuid());
					return;
				}
				if(ae.getActionCommand().equals("Remove Buddy")) {
					Buddy b = control.retrieveBuddy(selectedcomp);
					control.removeBuddy(b);
					return;
				}
			}
			// searchwindow...
			if(name.equals("vsis.im.view.SearchGui")) {
				if(ae.getActionCommand().equals("Search")) {
					control.doSearch();
					return;
				}
				if(ae.getActionCommand().equals("Add")) {
					control.addBuddies();
					return;
				}
				if(ae.getActionCommand().equals("Close")) {
					control.closeSearchGui();
					return;
				}
			}
			// chatwindow...
			if(name.equals("vsis.im.view.ChatGui")) {
				// The name check above means the source is a ChatGui, so this cast holds.
				ChatGui cg = (ChatGui) source;
				String uuid = cg.getGuiOwner().getUuid();
				if(ae.getActionCommand().equals("Add")) {
					control.addBuddy(cg.getGuiOwner());
					cg.firstcontact = false;
					cg.setInputEnabled(true);
					return;
				}
				if(ae.getActionCommand().equals("Send")) {
					String text = cg.getInputText();
					// Input that is empty or only whitespace is not sent; other text is sent
					// untrimmed.
					if(!text.trim().equals(""))
						control.sendTextMessage(uuid, text, false);
					return;
				}
				if(ae.getActionCommand().equals("Show History")) {
					control.showHistory(uuid);
					return;
				}
				if(ae.getActionCommand().equals("Clear History")) {
					try {
						// If the lookup throws, the exception is shown and the chat pane stays as
						// it was; the pane is cleared only after the history was cleared.
						Buddy b = control.getBuddyList().getBuddy(uuid);
						b.getHistory().clearHistory();
						cg.clearChatPane();
					}
					catch(ModelException me) {
						GuiController.showException(me);
					}
					return;
				}
				if(ae.getActionCommand().equals("Show Profile")) {
					control.openBuddyProfileGui(cg.getGuiOwner());
					return;
				}				
				if(ae.getActionCommand().equals("Clear Chat")) {
					cg.clearChatPane();
					return;
				}
				if(ae.getActionCommand().equals("Close")) {
					control.closeChatGui(uuid);
					return;
				}
			}
			// profileGui...
			if(name.equals("vsis.im.view.BuddyProfileGui")) {
				if(ae.getActionCommand().equals("Close")) {
					BuddyProfileGui bpg = (BuddyProfileGui) source;
					control.closeBuddyProfileGui(bpg.getGuiOwner().getUuid());
					return;
				}
			}
			// prefGui...
			if(name.equals("vsis.im.view.UserProfileGui")) {
				if(ae.getActionCommand().equals("Save")) {
					control.saveUserData();
					return;
				}
			}
			// helpGui...
			if(name.equals("vsis.im.view.HelpGui")) {
				if(ae.getActionCommand().equals("Close")) {
					control.closeHelpGui();
					return;
				}
			}
			// aboutGui...
			if(name.equals("vsis.im.view.AboutGui")) {
				if(ae.getActionCommand().equals("Close")) {
					control.closeAboutGui();
					return;
				}
			}
			// autoresponder...
			if(name.equals("vsis.im.view.AutoResponderGui")) {
				if(ae.getActionCommand().equals("Ok")) {
					control.handleAutoMessage();
					return;
				}
			}
		}
	}
	
	/**
	 * Controls each keypress.
	 */
	static class KeyControl extends KeyAdapter {
		
		/** Reference to the source object. */
		private Object source;
		
		/** Name of the source component. */
		private String name;
		
		/** Parent class object. */
		private final GuiListener listener;
		
		/**
		 * Keyboard events for searchwindow and chatwindow.
		 * @param listener Parent class object.
		 * @param source Source component of the event.
		 */
		public KeyControl(GuiListener listener, Object source) {
			this.listener = listener;
			this.source = source;
			name = source.getClass().getName();
		}
		
		/**
		 * Implementing key adapter.
		 */
		public void keyPressed(KeyEvent ke) {
			// chatwindow: send message with ctrl+enter
			if(name.equals("vsis.im.view.ChatGui")) {
				if(ke.getKeyCode() == KeyEvent.VK_ENTER && ke.isControlDown()) {
					// Consuming the event keeps the input area from handling Ctrl+Enter itself;
					// the click then runs the send button's action listeners as a real press
					// would.
					ke.consume();
					((ChatGui) source).getSendButton().doClick();
					((ChatGui) source).getInputArea().requestFocus();
				}
			}
			// searchgui: submit search with enter
			if(name.equals("vsis.im.view.SearchGui")) {
				// Enter with any modifier presses the search button, reached through the
				// controller rather than through this source.
				if(ke.getKeyCode() == KeyEvent.VK_ENTER)
					// press searchbutton
					listener.control.getSearchGui().getSearchbutton().doClick();	
			}
			
		}
	}
	
	/**
	 * Controls mouse events.
	 */
	static class MouseControl extends MouseAdapter {
		
		/** Name of source component. */
		private String name;
		
		/** Reference to source object. */
		private Object source;
		
		/** Reference to parent class object. */
		private final GuiListener listener;
		
		/**
		 * Mouse events for main based interface components.
		 * @param l parent class object.
		 * @param source Source component of the event.
		 */
		public MouseControl(GuiListener l, Object source) {
			listener = l;
			name = source.getClass().getName();
			this.source = source;
		}
		
		/**
		 * Implementing mouse adapter.
		 */
		public void mouseClicked(MouseEvent me) {
			// Stored before any branch, so the later popup menu actions know which buddy entry was
			// clicked.
			listener.selectedcomp = me.getComponent();
			// open chat window
			if(name.equals("vsis.im.view.GuiController")) {
				Buddy b = listener.control.retrieveBuddy(listener.selectedcomp);
				// left mouse button
				if(me.getButton() == MouseEvent.BUTTON1) {
					// A double-click opens a chat only for a buddy that is not offline.
					if(!b.isOffline() && me.getClickCount() == 2)
						listener.control.openChatGui(b, false);
					// A single click opens the chat whenever messages are waiting, even for an
					// offline buddy; the first click of a double-click already counts here.
					if(!b.getTextMessageBuffer().isEmpty() && me.getClickCount() == 1) {
						listener.control.openChatGui(b, false);
						listener.control.updateBuddyList();
					}
				}
				// right mouse button
				if(me.getButton() == MouseEvent.BUTTON3) {		
					// pop up menu
					listener.control.getGui().showPopupmenu(listener.selectedcomp, me.getX(), me.getY(), b.isOffline());
				}
					
			}
			// open browser
			if(name.equals("vsis.im.view.AboutGui")) {
				BrowserController bc = new BrowserController();
				// The label's tooltip text is used as the URL, so only JLabels may be registered
				// on the about window.
				String url = ((JLabel) listener.selectedcomp).getToolTipText();
				bc.openBrowser(url);
			}
		}
		
		/**
		 * Hand cursor on onlinebox.
		 */
		public void mouseEntered(MouseEvent me) {
			// Entering also overwrites selectedcomp, so it names the component most recently under
			// the pointer, not only the one last clicked.
			listener.selectedcomp = me.getComponent();
			if(name.equals("vsis.im.view.Gui"))
				listener.control.getGui().getOnlinebox().setCursor(new Cursor(Cursor.HAND_CURSOR));
			if(name.equals("vsis.im.view.AboutGui"))
				((JLabel) listener.selectedcomp).setCursor(new Cursor(Cursor.HAND_CURSOR));
		}		
	}
	
	/**
	 * Controls window events for chat, profileGUI and other frames.
	 */
	static class WindowControl extends WindowAdapter {

		/** Parent class object. */
		private final GuiListener listener;
		
		/** Name of the caller component. */
		private String name;
		
		/**
		 * Generic constructor.
		 * @param gl Reference to parent class object.
		 * @param source Source of the object.
		 */
		public WindowControl(GuiListener gl, Object source) {
			listener = gl;
			name = source.getClass().getName();
		}
		
		/**
		 * Ensures that chatframes are correctly closed.
		 * Tells chatgui or profilegui that it was closed.
		 */
		public void windowClosing(WindowEvent we) {
			
			// Closing the main window exits the program.
			if(name.equals("vsis.im.view.Gui"))
				listener.control.exitProgramm();
						
			if(name.equals("vsis.im.view.ChatGui")) {
				// The window being closed is the ChatGui itself, so its owner identifies the chat
				// to close.
				ChatGui cg = (ChatGui) we.getComponent();
				Buddy b = cg.getGuiOwner();
				listener.control.closeChatGui(b.getUuid());
			}
			
			if(name.equals("vsis.im.view.BuddyProfileGui")) {
				BuddyProfileGui bpg = (BuddyProfileGui) we.getComponent();
				Buddy b = bpg.getGuiOwner();
				listener.control.closeBuddyProfileGui(b.getUuid());
			}
			
			// Closing the preferences window saves the user data, the same as pressing Save.
			if(name.equals("vsis.im.view.UserProfileGui"))
				listener.control.saveUserData();
			
			if(name.equals("vsis.im.view.SearchGui"))
				listener.control.closeSearchGui();
			
			if(name.equals("vsis.im.view.HelpGui"))
				listener.control.closeHelpGui();
			
			if(name.equals("vsis.im.view.AboutGui"))
				listener.control.closeAboutGui();
			
			if(name.equals("vsis.im.view.AutoResponderGui")) {
				// Closing the autoresponder dialog turns the autoresponder off in the options
				// before the dialog is closed.
				listener.control.getUser().getOptions().setAutoResponderActivated(false);
				listener.control.closeAutoResponderGui();
			}
			
			if(name.equals("vsis.im.view.RdvFrame"))
				listener.control.closeRdvInfoGui();
		}
		
		/**
		 * Hide
		 */
		public void windowIconified(WindowEvent e) {
			// Minimising the main window hides it.
			if(name.equals("vsis.im.view.Gui"))
				listener.control.makeInvisible();
		}
		
		/**
		 * Show
		 */
		public void windowDeiconified(WindowEvent e) {
			// Restoring the main window shows it again.
			if(name.equals("vsis.im.view.Gui"))
				listener.control.makeVisible();
		}
	}
}
