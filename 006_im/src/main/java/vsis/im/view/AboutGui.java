/*
 * Builds and shows an about dialog: a project image at the top, a read-only styled text pane
 * listing project roles, two clickable link labels, and a Close button at the bottom. Callers
 * construct it with a GuiListener and a parent frame and then call initGui. initGui builds the
 * text styles first, assembles the panels, sets the window's size and position and makes it
 * visible. Button clicks, window events and mouse events on the two link labels go to
 * GuiListener's nested handler classes, each of which is given this dialog. The link labels can be
 * read through getters once initGui has built them.
 */
package vsis.im.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class AboutGui extends JDialog {

	// gui dimension
	private int width = 440;

	/**
	 * Used together with width in initGui, both for setSize and to compute the on-screen position.
	 */
	private int height = 660;

	// gui members
	private Container contentpane;

	private GuiListener listener;

	/**
	 * Created in the constructor, before initGui, so it already exists when createInfoPanel
	 * attaches it to the link labels.
	 */
	private GuiListener.MouseControl mousecontrol;

	// gui elements
	private JPanel aboutpanel;

	private JPanel buttonpanel;

	private JButton closebutton;

	// style elements
	private SimpleAttributeSet titlestyle;

	private SimpleAttributeSet textstyle;

	// links
	private JLabel urllabel;

	private JLabel buglabel;

	private String url;

	/**
	 * Only stores the listener and creates the mouse handler; no components exist until initGui is
	 * called.
	 */
	public AboutGui(GuiListener gl, Frame parent) {
		super(parent);

		this.setTitle("About");
		this.listener = gl;
		// Both link labels share this one instance.
		this.mousecontrol = new GuiListener.MouseControl(this.listener, this);
	}

	public void initGui() {
		// about-panel
		this.aboutpanel = new JPanel();

		// init styles
		this.initStyles();

		// initStyles must already have run here, because createInfoPanel inserts its text with
		// titlestyle and textstyle, which are null until initStyles assigns them.
		this.aboutpanel.setLayout(new BorderLayout());
		this.aboutpanel.add(this.createJimPanel(), BorderLayout.NORTH);
		this.aboutpanel.add(this.createInfoPanel(), BorderLayout.CENTER);

		// button
		this.closebutton = new JButton("Close", new ImageIcon(
				"././././graphics/close.gif"));
		this.closebutton.setFont(GuiController.BOLD);
		this.closebutton.setMnemonic(KeyEvent.VK_C);
		// ActionControl is an inner class of GuiListener, so it is instantiated through the
		// listener instance; the command string set below travels in each ActionEvent from this
		// button.
		this.closebutton.addActionListener(this.listener.new ActionControl(
				this));
		this.closebutton.setActionCommand("Close");

		// button-panel
		this.buttonpanel = new JPanel();
		this.buttonpanel.add(this.closebutton);

		// add content to the window
		this.contentpane = this.getContentPane();
		this.contentpane.setLayout(new BorderLayout());
		this.contentpane.add(this.aboutpanel, BorderLayout.CENTER);
		this.contentpane.add(this.buttonpanel, BorderLayout.SOUTH);
		this.setContentPane(this.contentpane);

		Toolkit tools = Toolkit.getDefaultToolkit();
		Dimension screenSize = tools.getScreenSize();

		// set the size and position
		this.setSize(this.width, this.height);
		// Centers horizontally and puts the top edge one third of the leftover height down, using
		// integer division: on a 1920x1080 screen, x = (1920 - 440) / 2 = 740 and y = (1080 - 660)
		// / 3 = 140.
		this.setLocation((screenSize.width - this.width) / 2,
				(screenSize.height - this.height) / 3);
		// The window handler gets this dialog so it can act on it when window events occur.
		this.addWindowListener(new GuiListener.WindowControl(this.listener, this));

		// show the dialog
		this.pack();
		this.setVisible(true);
	}

	// jim-panel with the project image
	private JPanel createJimPanel() {
		// jim-panel
		JPanel jimpanel = new JPanel();

		// jim-image
		JLabel jimlabel = new JLabel(new ImageIcon("././././graphics/jim.gif"));
		jimlabel.setBorder(BorderFactory.createEtchedBorder(
				GuiController.BGCOLOR, GuiController.FGCOLOR));

		jimpanel.setLayout(new BorderLayout());
		// The empty border leaves 6 px above and 8 px on each side, with nothing below, so the
		// image panel sits directly on the info panel.
		jimpanel.setBorder(BorderFactory.createEmptyBorder(6, 8, 0, 8));
		jimpanel.add(jimlabel, BorderLayout.CENTER);

		return jimpanel;
	}

	// text element of contend-panel
	private JPanel createInfoPanel() {
		// info-panel
		JPanel infopanel = new JPanel();

		// people-panel
		JPanel peoplepanel = new JPanel();

		// === text pane with developer and manager list

		StyledDocument doc = new DefaultStyledDocument();
		// Non-editable and painted in the shared background color so the pane reads as static
		// text.
		JTextPane people = new JTextPane(doc);
		people.setFont(GuiController.PLAINSMALL);
		people.setEditable(false);
		people.setBackground(GuiController.BGCOLOR);
		// Re-reads the pane's document, which is the same DefaultStyledDocument handed to the
		// JTextPane constructor.
		doc = people.getStyledDocument();
		try {
			// title
			String title = "\n   J.I.M. Project Managers\n";
			// Each insert appends at the current end of the document, so sections appear in the
			// order they are inserted.
			doc.insertString(doc.getLength(), title, this.titlestyle);
			// text
			String text = "     Prof. Dr. Anna Weide                        \t(Group Head)\n"
					+ "     Tom Adler                                          \t(Research Assistant)\n"
					+ "     Lars Eule                                          \t(Doctoral Candidate)\n";
			// offset marks where the body block begins, so the paragraph attributes below,
			// including line spacing, cover only the names and not the title before them.
			int offset = doc.getLength();
			doc.insertString(offset, text, this.textstyle);
			// Passing false merges textstyle into the existing paragraph attributes instead of
			// replacing them.
			doc.setParagraphAttributes(offset, text.length() - 1,
					this.textstyle, false);

			// title
			title = "\n    J.I.M. Concepts and Programming";
			doc.insertString(doc.getLength(), title, this.titlestyle);
			// text
			text = "\n     Lukas Amsel, Felix Birke,\n"
					+ "     Moritz Eiche, Paul Fink, Emil Linde,\n"
					+ "     Oskar Meise       \t\t\t(Communication)\n"
					+ "     Noah Ulme, Ben Ahorn, Leon Kiefer,\n"
					+ "     Finn Drossel\t\t\t(Security)\n"
					+ "     Hugo Tanne, Karl Specht, Max Buche\t\t(Model)\n"
					+ "     Anton Lerche, Emma Pappel, Theo Wachtel \t(Search)\n"
					+ "     Hans Rabe, Otto Zeisig,\n"
					+ "     Ida Falke, Lena Star \t\t(Status)\n"
					+ "     Mia Kranich \t\t\t(View)\n";
			offset = doc.getLength();
			doc.insertString(offset, text, this.textstyle);
			doc.setParagraphAttributes(offset, text.length(), this.textstyle,
					false);
		} catch (BadLocationException e) {
		}

		// =================================
		// urls, report bugs

		// url-panel
		JPanel urlpanel = new JPanel();
		urlpanel.setBackground(GuiController.BGCOLOR);
		// Centered flow with a 50 px gap between the two labels and a 10 px vertical gap.
		urlpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 50, 10));

		// url 1
		this.urllabel = new JLabel("J.I.M.'s Homepage", SwingConstants.CENTER);
		// The tooltip shows the link target; clicks and hovers on the label reach the shared mouse
		// handler.
		this.urllabel.setToolTipText("http://messenger-project.example");
		this.urllabel.setFont(GuiController.PLAIN);
		// Both link labels use this same color so they stand apart from the black body text.
		this.urllabel.setForeground(new Color(90, 60, 190));
		this.urllabel.addMouseListener(this.mousecontrol);
		urlpanel.add(this.urllabel);

		// url 2
		this.buglabel = new JLabel("Report a Bug", SwingConstants.CENTER);
		this.buglabel.setToolTipText("http://messenger-project.example/testing.html#Report_A_Bug");
		this.buglabel.setFont(GuiController.PLAIN);
		this.buglabel.setForeground(new Color(90, 60, 190));
		this.buglabel.addMouseListener(this.mousecontrol);
		urlpanel.add(this.buglabel);

		// =================================

		// description + credits
		peoplepanel.setLayout(new BorderLayout());
		peoplepanel.setBorder(BorderFactory.createEtchedBorder(
				GuiController.BGCOLOR, GuiController.FGCOLOR));
		// The text pane fills the center and the link row sits below it, inside one etched border.
		peoplepanel.add(people, BorderLayout.CENTER);
		peoplepanel.add(urlpanel, BorderLayout.SOUTH);

		// put info- and people-panel in info-panel
		infopanel.setLayout(new BorderLayout());
		// The empty border adds 6 px on top, 4 px below and 8 px on each side.
		infopanel.setBorder(BorderFactory.createEmptyBorder(6, 8, 4, 8));
		infopanel.add(peoplepanel, BorderLayout.CENTER);

		return infopanel;
	}

	/**
	 * Derives both styles from the shared small plain font so the pane matches the rest of the
	 * GUI; the two sets differ only in bold and in the line spacing that textstyle adds.
	 */
	private void initStyles() {
		String fontfamily = GuiController.PLAINSMALL.getFamily();

		int fontsize = GuiController.PLAINSMALL.getSize();

		// style for titles
		this.titlestyle = new SimpleAttributeSet();
		StyleConstants.setFontFamily(this.titlestyle, fontfamily);
		StyleConstants.setFontSize(this.titlestyle, fontsize);
		StyleConstants.setBackground(this.titlestyle, GuiController.BGCOLOR);
		StyleConstants.setForeground(this.titlestyle, Color.black);
		StyleConstants.setBold(this.titlestyle, true);
		StyleConstants.setItalic(this.titlestyle, false);

		// style for text
		this.textstyle = new SimpleAttributeSet();
		StyleConstants.setFontFamily(this.textstyle, fontfamily);
		StyleConstants.setFontSize(this.textstyle, fontsize);
		StyleConstants.setBackground(this.textstyle, GuiController.BGCOLOR);
		StyleConstants.setForeground(this.textstyle, Color.black);
		StyleConstants.setBold(this.textstyle, false);
		StyleConstants.setItalic(this.textstyle, false);
		// Line spacing is a fraction of the line height, so 0.25 adds a quarter line. It is a
		// paragraph attribute and takes effect only through the setParagraphAttributes calls in
		// createInfoPanel.
		Float spacing = new Float(.25);
		StyleConstants.setLineSpacing(this.textstyle, spacing);
	}
	
	/**
	 * Returns the homepage label, which stays null until initGui has built the info panel.
	 */
	public JLabel getUrlLabel() {
		return this.urllabel;
	}
	
	/**
	 * Returns the bug-report label, which stays null until initGui has built the info panel.
	 */
	public JLabel getBugLabel() {
		return this.buglabel;
	}
}
