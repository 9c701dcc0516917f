/*
 * Builds the general settings page: labelled check boxes for sound, encryption and an
 * autoresponder, a scrollable text area below them, and the inherited south panel underneath.
 * Public getters create the controls lazily, so setupView and outside callers work on the same
 * instances. Nothing in this class loads or stores setting values.
 */
package vsis.im.view.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel for configuring the application. General page.
 * 
 * @see GuiController
 */
public class GeneralPanel extends ConfigPanel {
	public static final String PANEL_NAME = "General";

	private JCheckBox soundCheckBox = null;

	private JCheckBox encryptionCheckBox = null;

	private JCheckBox autorespondeCheckBox = null;

	private JTextArea autorespondeTextField = null;

	public GeneralPanel() {
		setupView();
	}

	protected void setupView() {
		JPanel mainPanel = new JPanel();

		// Content:
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder("General setting"));

		// labels and fields:
		// labels:
		mainPanel.add(getLabel("Sound:"), getGBC(0, 0));
		mainPanel.add(getLabel("Encryption:"), getGBC(0, 1));
		mainPanel.add(getLabel("Autoresponder:"), getGBC(0, 2));

		// fields:
		mainPanel.add(getSoundCheckBox(), getGBC(1, 0));
		mainPanel.add(getEncryptionCheckBox(), getGBC(1, 1));
		mainPanel.add(getAutorespondeCheckBox(), getGBC(1, 2));

		// The text area starts at row 3 and spans both columns and three rows, below the last
		// label and check box pair.
		GridBagConstraints gbc = getGBC(0, 3);
		gbc.gridwidth = 2;
		gbc.gridheight = 3;

		JScrollPane scrollPane = new JScrollPane(getAutoresponderTextField());
		// Gives the text area a 180x80 preferred size inside the grid.
		scrollPane.setPreferredSize(new Dimension(180, 80));
		mainPanel.add(scrollPane, gbc);

		mainPanel.setPreferredSize(new Dimension(350, 320));

		// Action events from the restore button carry this panel's name as their command.
		getRestoreButton().setActionCommand(PANEL_NAME);

		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(this.getSouthPanel(), BorderLayout.SOUTH);
	}

	public JCheckBox getAutorespondeCheckBox() {
		// The box is created on the first call, and later calls return the same instance.
		if (autorespondeCheckBox == null) {
			autorespondeCheckBox = new JCheckBox();
		}
		return autorespondeCheckBox;
	}

	public JTextArea getAutoresponderTextField() {
		// Created once, like the check boxes, so text set by a caller is the text shown.
		if (autorespondeTextField == null) {
			autorespondeTextField = new JTextArea();
		}
		return autorespondeTextField;
	}

	public JCheckBox getEncryptionCheckBox() {
		if (encryptionCheckBox == null) {
			encryptionCheckBox = new JCheckBox();
		}
		return encryptionCheckBox;
	}

	public JCheckBox getSoundCheckBox() {
		if (soundCheckBox == null) {
			soundCheckBox = new JCheckBox();
		}
		return soundCheckBox;
	}

}
