package vsis.im.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import vsis.im.Main;
import vsis.im.ServiceProviderManager;
import vsis.im.model.Buddy;

/**
 * Test driver: one messenger user in its own process. It starts the program through Main and
 * then does, on the event thread, what a user does with the windows: one command per line on
 * stdin (arguments separated by '|'), one answer line "@@ ..." on stdout.
 */
public class ScriptedUser {

	static GuiController control() {
		return (GuiController) ServiceProviderManager.getInstance().getService("GuiController");
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Window window(Class cls) {
		Window[] ws = Window.getWindows();
		for (int i = ws.length - 1; i >= 0; i--)
			if (cls.isInstance(ws[i]) && ws[i].isDisplayable())
				return ws[i];
		return null;
	}

	/** Clicks the first enabled button or menu item with the given text below c. */
	static boolean click(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
				&& !(c instanceof JMenu)) {
			((AbstractButton) c).doClick(0);
			return true;
		}
		if (c instanceof JMenu) {
			Component[] items = ((JMenu) c).getMenuComponents();
			for (int i = 0; i < items.length; i++)
				if (click(items[i], text))
					return true;
		}
		if (c instanceof JPopupMenu || c instanceof JMenuBar) {
			MenuElement[] items = ((MenuElement) c).getSubElements();
			for (int i = 0; i < items.length; i++)
				if (click(items[i].getComponent(), text))
					return true;
		}
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++)
				if (click(cs[i], text))
					return true;
		}
		return false;
	}

	static void clickOrFail(Component c, String text) {
		if (c == null || !click(c, text))
			throw new IllegalStateException("no '" + text + "' in " + c);
	}

	/** All label and text field contents below c, separated by ';'. */
	static void texts(Component c, StringBuffer sb) {
		if (!c.isVisible())
			return;
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText()).append(';');
		if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText().replace('\n', ' ')).append(';');
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++)
				texts(cs[i], sb);
		}
	}

	static JLabel buddyLabel(String nick) throws Exception {
		Gui gui = control().getGui();
		Container[] boxes = { gui.getOnlinebox(), gui.getOfflinebox() };
		for (int b = 0; b < boxes.length; b++) {
			Component[] cs = boxes[b].getComponents();
			for (int i = 0; i < cs.length; i++)
				if (cs[i] instanceof JLabel && ((JLabel) cs[i]).getText().startsWith(nick))
					return (JLabel) cs[i];
		}
		throw new IllegalStateException("no buddy label " + nick);
	}

	static void mouse(Component c, int button, int count) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				1, 1, count, button == MouseEvent.BUTTON3, button));
	}

	static Buddy buddy(String nick) {
		Enumeration e = control().getBuddyList().getBuddies();
		while (e.hasMoreElements()) {
			Buddy b = (Buddy) e.nextElement();
			if (nick.equals(b.getNick()))
				return b;
		}
		throw new IllegalStateException("no buddy " + nick);
	}

	static String run(String[] a) throws Exception {
		GuiController gc = control();
		String cmd = a[0];
		if (cmd.equals("profile")) {
			UserProfileGui p = (UserProfileGui) window(UserProfileGui.class);
			p.getNickNameField().setText(a[1]);
			p.getNameField().setText(a[2]);
			p.getEmailField().setText(a[3]);
			clickOrFail(p, "Save");
			return gc.getUser().getUuid() + "|" + gc.getGui().isVisible();
		}
		if (cmd.equals("menu")) {
			clickOrFail(gc.getGui(), a[1]);
			return "done";
		}
		if (cmd.equals("search")) {
			clickOrFail(gc.getGui(), "Find Buddies");
			SearchGui s = (SearchGui) window(SearchGui.class);
			((JTextField) field(s, "inputfield")).setText(a.length > 1 ? a[1] : "");
			clickOrFail(s, "Search");
			JTable t = (JTable) field(s, "resulttable");
			StringBuffer sb = new StringBuffer();
			for (int r = 0; r < t.getRowCount(); r++)
				sb.append(t.getValueAt(r, 1)).append(',').append(t.getValueAt(r, 4)).append(',')
						.append(t.getValueAt(r, 5)).append(';');
			return sb + "|" + ((JTextField) field(s, "statusfield")).getText();
		}
		if (cmd.equals("sortby")) {
			SearchGui s = (SearchGui) window(SearchGui.class);
			JTable t = (JTable) field(s, "resulttable");
			java.awt.Rectangle r = t.getTableHeader().getHeaderRect(Integer.parseInt(a[1]));
			t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			StringBuffer sb = new StringBuffer();
			for (int row = 0; row < t.getRowCount(); row++)
				sb.append(t.getValueAt(row, 1)).append(';');
			return sb.toString();
		}
		if (cmd.equals("add")) {
			SearchGui s = (SearchGui) window(SearchGui.class);
			JTable t = (JTable) field(s, "resulttable");
			for (int r = 0; r < t.getRowCount(); r++)
				if (a[1].equals(t.getValueAt(r, 4)))
					t.setValueAt(Boolean.TRUE, r, 0);
			clickOrFail(s, "Add");
			return buddies();
		}
		if (cmd.equals("buddies"))
			return buddies();
		if (cmd.equals("popup")) {
			JLabel l = buddyLabel(a[1]);
			mouse(l, MouseEvent.BUTTON3, 1);
			JPopupMenu pm = (JPopupMenu) field(gc.getGui(), "popupmenu");
			pm.setVisible(false);
			clickOrFail(pm, a[2]);
			return "done";
		}
		if (cmd.equals("dblclick")) {
			mouse(buddyLabel(a[1]), MouseEvent.BUTTON1, 2);
			return String.valueOf(gc.getChatGui(buddy(a[1]).getUuid()) != null);
		}
		if (cmd.equals("send")) {
			ChatGui cg = gc.getChatGui(buddy(a[1]).getUuid());
			if (cg.getInputArea().getHeight() == 0)
				throw new IllegalStateException("chat input not laid out");
			cg.getInputArea().setText(a[2]);
			clickOrFail(cg, "Send");
			return "done";
		}
		if (cmd.equals("chat")) {
			ChatGui cg = chat(a[1]);
			if (cg == null)
				return "none";
			JTextComponent pane = (JTextComponent) field(cg, "chatpane");
			return pane.getText().replace('\n', ' ') + "|icons=" + icons((StyledDocument) pane.getDocument())
					+ "|input=" + !cg.isInputDisabled();
		}
		if (cmd.equals("chatclick")) {
			clickOrFail(chat(a[1]), a[2]);
			return "done";
		}
		if (cmd.equals("autotext")) {
			AutoResponderGui ar = (AutoResponderGui) window(AutoResponderGui.class);
			ar.getAutoMessageTextArea().setText(a[1]);
			clickOrFail(ar, "Ok");
			return gc.getUser().getOptions().getAutomessage();
		}
		if (cmd.equals("open")) {
			final String item = a[1];
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					click(control().getGui(), item);
				}
			});
			return "done";
		}
		if (cmd.equals("get") || cmd.equals("set") || cmd.equals("press")) {
			// get|Class|getter|getter...  or  set|Class|getter|getter...|value  or  press|Class|getter...
			Object o = window(Class.forName(a[1]));
			int last = cmd.equals("set") ? a.length - 1 : a.length;
			for (int i = 2; i < last; i++)
				o = o.getClass().getMethod(a[i]).invoke(o);
			if (cmd.equals("press")) {
				((AbstractButton) o).doClick(0);
				return "done";
			}
			if (cmd.equals("get"))
				return o instanceof AbstractButton ? String.valueOf(((AbstractButton) o).isSelected())
						: ((JTextComponent) o).getText();
			if (o instanceof AbstractButton)
				((AbstractButton) o).setSelected(Boolean.parseBoolean(a[last]));
			else
				((JTextComponent) o).setText(a[last]);
			return "done";
		}
		if (cmd.equals("iconify")) {
			Gui gui = gc.getGui();
			gui.dispatchEvent(new java.awt.event.WindowEvent(gui, Boolean.parseBoolean(a[1])
					? java.awt.event.WindowEvent.WINDOW_ICONIFIED : java.awt.event.WindowEvent.WINDOW_DEICONIFIED));
			return "done";
		}
		if (cmd.equals("aboutlink")) {
			mouse((Component) field(window(AboutGui.class), a[1]), MouseEvent.BUTTON1, 1);
			return "done";
		}
		if (cmd.equals("typo")) {
			javax.swing.JTextArea in = gc.getChatGui(buddy(a[1]).getUuid()).getInputArea();
			in.dispatchEvent(new java.awt.event.KeyEvent(in, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					java.awt.event.InputEvent.SHIFT_DOWN_MASK, a[2].equals("up") ? java.awt.event.KeyEvent.VK_UP
							: java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			return in.getText();
		}
		if (cmd.equals("loglevel")) {
			// loglevel|logger|LEVEL: sets the level in the Preferences' log table
			vsis.im.view.config.ConfigurationGuiView v = (vsis.im.view.config.ConfigurationGuiView) window(
					vsis.im.view.config.ConfigurationGuiView.class);
			JTable t = (JTable) field(v.getLogPanel(), "loggingTable");
			for (int r = 0; r < t.getRowCount(); r++)
				if (a[1].equals(t.getValueAt(r, 0)))
					t.setValueAt(org.apache.log4j.Level.toLevel(a[2]), r, 1);
			return String.valueOf(org.apache.log4j.Logger.getLogger(a[1]).getLevel());
		}
		if (cmd.equals("window")) {
			Window w = window(Class.forName("vsis.im.view." + a[1]));
			if (w == null || !w.isVisible())
				return "none";
			StringBuffer sb = new StringBuffer();
			texts(w, sb);
			return sb.toString();
		}
		if (cmd.equals("click")) {
			clickOrFail(window(Class.forName(a[1])), a[2]);
			return "done";
		}
		throw new IllegalArgumentException("unknown command " + cmd);
	}

	/** The chat window of a buddy by nick, also for an unknown sender (first contact). */
	static ChatGui chat(String nick) throws Exception {
		Enumeration e = ((java.util.Hashtable) field(control(), "chattable")).elements();
		while (e.hasMoreElements()) {
			ChatGui cg = (ChatGui) e.nextElement();
			if (nick.equals(cg.getGuiOwner().getNick()))
				return cg;
		}
		return null;
	}

	static int icons(StyledDocument doc) {
		int n = 0;
		Element root = doc.getDefaultRootElement();
		for (int p = 0; p < root.getElementCount(); p++) {
			Element para = root.getElement(p);
			for (int i = 0; i < para.getElementCount(); i++)
				if (StyleConstants.getIcon(para.getElement(i).getAttributes()) != null)
					n++;
		}
		return n;
	}

	static String buddies() {
		StringBuffer sb = new StringBuffer();
		Enumeration e = control().getBuddyList().getBuddies();
		while (e.hasMoreElements()) {
			Buddy b = (Buddy) e.nextElement();
			sb.append(b.getNick()).append(':').append(b.getStatus()).append(';');
		}
		return sb.toString();
	}

	/** Closes error dialogs (JOptionPane) as a user would, logging "## DIALOG message". */
	static final java.util.Set<Window> closing = java.util.Collections.synchronizedSet(new java.util.HashSet<Window>());

	static void closeDialogs() {
		Thread t = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(300);
						Window[] ws = Window.getWindows();
						for (int i = 0; i < ws.length; i++) {
							if (!(ws[i] instanceof javax.swing.JDialog) || !ws[i].isVisible())
								continue;
							Component c = ((javax.swing.JDialog) ws[i]).getContentPane().getComponent(0);
							if (c instanceof javax.swing.JOptionPane && !closing.contains(ws[i])) {
								System.out.println("## DIALOG " + ((javax.swing.JOptionPane) c).getMessage());
								final Window w = ws[i];
								closing.add(w);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										w.dispose();
									}
								});
							}
						}
					} catch (Exception e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		closeDialogs();
		Main.main(args);
		System.out.println("@@ started");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			final String[] a = line.split("\\|");
			final String[] result = new String[1];
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							result[0] = "@@ " + ScriptedUser.run(a);
						} catch (Throwable t) {
							result[0] = "@@ ERR " + t;
						}
					}
				});
			} catch (Throwable t) {
				result[0] = "@@ ERR " + t;
			}
			System.out.println(result[0]);
			System.out.flush();
		}
		System.exit(0);
	}
}
