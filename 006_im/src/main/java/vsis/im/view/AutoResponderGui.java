/*
 * Shows a small dialog where the user types a message into a wrapping text area and confirms it
 * with an Ok button. The constructor creates one GuiListener.ActionControl bound to this dialog.
 * initGui then builds the text and button panels, positions the window and shows it. The text area
 * is exposed through getAutoMessageTextArea, which returns null until initGui has run.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class AutoResponderGui extends JDialog {

	// gui dimension
	private int width = 260;

	private int height = 160;

	// gui listener members
	private GuiListener listener;

	/**
	 * Created once in the constructor and attached to the Ok button in initGui.
	 */
	private GuiListener.ActionControl actioncontrol;

	// gui elements
	private Container contentpane;

	private JPanel buttonpanel;

	private JPanel textpanel;

	private JButton okbutton;

	private JTextArea textarea;

	private JScrollPane textscroller;

	/**
	 * Creates a new AutoResponderGui object.
	 * 
	 * @param gl
	 *            listener
	 * @param parent
	 *            parent frame
	 */
	public AutoResponderGui(GuiListener gl, Frame parent) {
		super(parent);

		this.setTitle("Autoresponder");

		// set controllers
		this.listener = gl;
		this.actioncontrol = this.listener.new ActionControl(this);
	}

	/**
	 * Initialise the gui.
	 */
	public void initGui() {
		// text-panel
		this.textpanel = new JPanel();

		// 4 rows by 20 columns sets the preferred size. With line wrap on and the horizontal
		// scrollbar disabled, long lines wrap and only vertical scrolling is ever needed.
		this.textarea = new JTextArea(4, 20);
		this.textarea.setLineWrap(true);
		this.textarea.setFont(GuiController.PLAIN);
		this.textarea.setMargin(new Insets(2, 4, 2, 4));
		this.textscroller = new JScrollPane(this.textarea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.textscroller.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), " Enter your Message: ", 0,
				0, GuiController.PLAIN));
		this.textpanel.add(this.textscroller);

		// button
		this.buttonpanel = new JPanel();
		this.okbutton = new JButton("Ok", new ImageIcon(
				"././././graphics/ok.gif"));
		this.okbutton.setFont(GuiController.BOLD);
		this.okbutton.setMnemonic(KeyEvent.VK_O);
		this.okbutton.addActionListener(this.actioncontrol);
		// The handler receives this command string in each ActionEvent from the button.
		this.okbutton.setActionCommand("Ok");
		this.buttonpanel.add(this.okbutton);

		// add content to the window
		this.contentpane = this.getContentPane();
		this.contentpane.setLayout(new BorderLayout());
		this.contentpane.add(this.textpanel, BorderLayout.CENTER);
		this.contentpane.add(this.buttonpanel, BorderLayout.SOUTH);
		this.setContentPane(this.contentpane);

		Toolkit tools = Toolkit.getDefaultToolkit();
		Dimension screenSize = tools.getScreenSize();

		// set the size and position
		this.setSize(this.width, this.height);
		// Integer division, so on a 1920x1080 screen x = (1920 - 260) / 2 = 830 and y = (1080 -
		// 160) / 3 = 306.
		this.setLocation((screenSize.width - this.width) / 2,
				(screenSize.height - this.height) / 3);
		this.addWindowListener(new GuiListener.WindowControl(this.listener, this));

		// show the dialog
		this.setVisible(true);
	}

	/**
	 * Returns the message area so other code can read what the user typed; null before initGui.
	 */
	public JTextArea getAutoMessageTextArea() {
		return this.textarea;
	}
}
