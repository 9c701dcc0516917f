/*
 * Shows a read-only profile of one Buddy: name, nickname, email, UUID and status as label and
 * text-field pairs in a two-column grid, with a Close button below. The constructor only stores
 * the listener, the controller and the buddy. initGui creates the components and fills the fields
 * from the buddy, converting its status with GuiController.getStatusString. It then builds the
 * grid through layoutProfilePanel and createConstraints, and shows the dialog. Close clicks and
 * window events go to GuiListener handlers that are given this dialog. getGuiOwner returns the
 * buddy the dialog was built for.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import vsis.im.model.Buddy;

public class BuddyProfileGui extends JDialog {

	private int width = 300;

	private int height = 250;

	// gui controllers
	private GuiListener listener;

	private GuiController control;

	// gui elements
	private Container contentpane;

	/**
	 * Must be non-null by the time initGui runs, which reads every displayed value from it.
	 */
	private Buddy buddy;

	// PROFILE PANEL
	private JLabel namelabel;

	private JLabel nicklabel;

	private JLabel emaillabel;

	private JLabel uuidlabel;

	private JLabel statuslabel;

	/**
	 * All five fields are made non-editable and are filled only once in initGui, so they show the
	 * buddy as it was when the dialog opened.
	 */
	private JTextField namefield;

	private JTextField nickfield;

	private JTextField emailfield;

	private JTextField uuidfield;

	private JTextField statusfield;

	// BUTTON PANEL
	private JButton closebutton;

	// panel members
	private JPanel profilepanel;

	private JPanel buttonpanel;

	/**
	 * Creates a new BuddyProfileGui object.
	 * 
	 * @param gl
	 *            listener
	 * @param gc
	 *            controller
	 * @param b
	 *            related buddy
	 * @param parent
	 *            parent frame
	 */
	public BuddyProfileGui(GuiListener gl, GuiController gc, Buddy b, Frame parent) {
		// Stores collaborators only; no component exists until initGui is called.
		super(parent);

		this.setTitle("Buddy Profile");

		this.listener = gl;
		this.control = gc;
		this.buddy = b;
	}

	/**
	 * Initialise the gui.
	 */
	public void initGui() {
		// ========== Profile-Panel

		// labels
		this.namelabel = new JLabel(" Name:");
		this.namelabel.setFont(GuiController.BOLD);
		this.nicklabel = new JLabel(" NickName:");
		this.nicklabel.setFont(GuiController.BOLD);
		this.emaillabel = new JLabel(" Email:");
		this.emaillabel.setFont(GuiController.BOLD);
		this.uuidlabel = new JLabel(" UUID:");
		this.uuidlabel.setFont(GuiController.BOLD);
		this.statuslabel = new JLabel(" Status:");
		this.statuslabel.setFont(GuiController.BOLD);

		// text fields
		Insets insets = new Insets(2, 2, 2, 2);
		// One Insets instance gives every field the same 2 px margin on all sides.
		this.nickfield = new JTextField(20);
		this.nickfield.setFont(GuiController.PLAIN);
		this.nickfield.setMargin(insets);
		// Non-editable and drawn in the shared colors so each field looks like display text.
		this.nickfield.setEditable(false);
		this.nickfield.setBackground(GuiController.BGCOLOR);
		this.nickfield.setForeground(GuiController.FGCOLOR);

		this.namefield = new JTextField(20);
		this.namefield.setFont(GuiController.PLAIN);
		this.namefield.setMargin(insets);
		this.namefield.setEditable(false);
		this.namefield.setBackground(GuiController.BGCOLOR);
		this.namefield.setForeground(GuiController.FGCOLOR);

		this.emailfield = new JTextField(20);
		this.emailfield.setFont(GuiController.PLAIN);
		this.emailfield.setMargin(insets);
		this.emailfield.setEditable(false);
		this.emailfield.setBackground(GuiController.BGCOLOR);
		this.emailfield.setForeground(GuiController.FGCOLOR);

		this.uuidfield = new JTextField(20);
		this.uuidfield.setFont(GuiController.PLAIN);
		this.uuidfield.setMargin(insets);
		this.uuidfield.setEditable(false);
		this.uuidfield.setBackground(GuiController.BGCOLOR);
		this.uuidfield.setForeground(GuiController.FGCOLOR);

		this.statusfield = new JTextField(20);
		this.statusfield.setFont(GuiController.PLAIN);
		this.statusfield.setMargin(insets);
		this.statusfield.setEditable(false);
		this.statusfield.setBackground(GuiController.BGCOLOR);
		this.statusfield.setForeground(GuiController.FGCOLOR);

		// ========== Button-Panel
		// button
		this.closebutton = new JButton("Close", new ImageIcon(
				"././././graphics/close.gif"));
		this.closebutton.setFont(GuiController.BOLD);
		this.closebutton.setMnemonic(KeyEvent.VK_C);
		this.closebutton.addActionListener(this.listener.new ActionControl(
				this));
		this.closebutton.setActionCommand("Close");

		// button panel
		this.buttonpanel = new JPanel();
		// Centers the button with 10 px horizontal and 15 px vertical gaps.
		this.buttonpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 15));
		this.buttonpanel.add(closebutton);

		// ===== Profile Panel
		// fill and layout profile panel
		this.namefield.setText(this.buddy.getName());
		this.nickfield.setText(this.buddy.getNick());
		this.emailfield.setText(this.buddy.getEmail());
		this.uuidfield.setText(this.buddy.getUuid());
		// The status is not shown directly; it goes through the controller's conversion to display
		// text.
		this.statusfield.setText(this.control.getStatusString(this.buddy.getStatus()));

		// profile panel
		this.profilepanel = new JPanel();
		// layoutProfilePanel registers constraints for the labels and fields, so it must run after
		// they are created. GridBagLayout keeps constraints per component, so the add calls below
		// need no particular order.
		this.profilepanel.setLayout(this.layoutProfilePanel());
		this.profilepanel.add(this.nicklabel);
		this.profilepanel.add(this.nickfield);
		this.profilepanel.add(this.namelabel);
		this.profilepanel.add(this.namefield);
		this.profilepanel.add(this.emaillabel);
		this.profilepanel.add(this.emailfield);
		this.profilepanel.add(this.uuidlabel);
		this.profilepanel.add(this.uuidfield);
		this.profilepanel.add(this.statuslabel);
		this.profilepanel.add(this.statusfield);

		// === layout the gui
		// set layout
		this.contentpane = this.getContentPane();
		this.contentpane.setLayout(new BorderLayout());
		this.contentpane.add(this.profilepanel, BorderLayout.CENTER);
		this.contentpane.add(this.buttonpanel, BorderLayout.SOUTH);
		this.setContentPane(this.contentpane);

		Toolkit tools = Toolkit.getDefaultToolkit();
		Dimension screenSize = tools.getScreenSize();

		// set the size and position
		this.setSize(this.width, this.height);
		// Integer division, so on a 1920x1080 screen x = (1920 - 300) / 2 = 810 and y = (1080 -
		// 250) / 3 = 276.
		this.setLocation((screenSize.width - this.width) / 2,
				(screenSize.height - this.height) / 3);
		// The window handler receives this dialog so it can act on it when window events occur.
		this.addWindowListener(new GuiListener.WindowControl(this.listener, this));

		// show the dialog
		this.setVisible(true);
	}

	/**
	 * Returns the gui-related buddy.
	 * 
	 * @return buddy
	 */
	public Buddy getGuiOwner() {
		// Returns the same Buddy that was passed to the constructor.
		return this.buddy;
	}

	// ========== support methods

	/**
	 * Put elements in grid.
	 * 
	 * @return gridbaglayout
	 */
	private GridBagLayout layoutProfilePanel() {
		// make layout and constraints
		GridBagLayout gbl = new GridBagLayout();

		// custom design with constraints
		gbl.setConstraints(this.nicklabel, this.createConstraints(0, 0, 0));
		// Each row pairs a label in column 0 with weight 0 and its field in column 1 with weight
		// 1, so extra width goes only to the fields; nickname is row 0 and status is row 4.
		gbl.setConstraints(this.nickfield, this.createConstraints(1, 0, 1));
		gbl.setConstraints(this.namelabel, this.createConstraints(0, 1, 0));
		gbl.setConstraints(this.namefield, this.createConstraints(1, 1, 1));
		gbl.setConstraints(this.emaillabel, this.createConstraints(0, 2, 0));
		gbl.setConstraints(this.emailfield, this.createConstraints(1, 2, 1));
		gbl.setConstraints(this.uuidlabel, this.createConstraints(0, 3, 0));
		gbl.setConstraints(this.uuidfield, this.createConstraints(1, 3, 1));
		gbl.setConstraints(this.statuslabel, this.createConstraints(0, 4, 0));
		gbl.setConstraints(this.statusfield, this.createConstraints(1, 4, 1));

		// return the layout
		return gbl;
	}

	/**
	 * Get constraints for new element.
	 * 
	 * @param x
	 *            x cell
	 * @param y
	 *            y cell
	 * @param weightx
	 *            weightx
	 * @return constraints
	 */
	private GridBagConstraints createConstraints(int x, int y, int weightx) {
		// get instance
		GridBagConstraints gbc = new GridBagConstraints();

		// set parameters
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// BOTH stretches each component across its cell; the WEST anchor matters only when a
		// component does not fill its cell.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		// The int argument is widened to the double weight; only 0 and 1 are passed, for label and
		// field columns.
		gbc.weightx = weightx;
		// With weighty 0 on every cell, rows never take extra height, and GridBagLayout centers
		// the whole grid vertically in the panel.
		gbc.weighty = 0;
		// A new Insets per call gives 5 px above each cell, 10 px on both sides and none below, so
		// rows are spaced only by the top inset.
		gbc.insets = new Insets(5, 10, 0, 10);

		// return constraints
		return gbc;
	}
}
