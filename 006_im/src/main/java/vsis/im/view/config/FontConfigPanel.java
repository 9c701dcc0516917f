/*
 * Shows one row per font resource of the configuration service's font store, each row a label with
 * the resource id next to a font chooser preset with the GUI controller's font for that id, all
 * inside a scroll pane. The rows are built at construction and rebuilt from scratch whenever the
 * store reports a resource change. The choosers are kept in a map keyed by resource id.
 * stopEditing reads every chooser in that map and writes its selected font back into the same
 * store.
 */
package vsis.im.view.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import salvo.jesus.graph.javax.swing.JFontChooser;

import vsis.im.ServiceProviderManager;
import vsis.im.model.ResourceChangeEvent;
import vsis.im.model.ResourceChangeListener;
import vsis.im.util.config.ConfigurationService;
import vsis.im.util.config.FontStore;
import vsis.im.view.GuiController;

/**
 * A panel for choosing application fonts
 * 
 * @see GuiController
 */
public class FontConfigPanel extends ConfigPanel {
	public static final String PANEL_NAME = "Font Configuration";

	/**
	 * Grid holding the label and chooser rows; it is cleared and refilled on every rebuild.
	 */
	JPanel fontChooserPanel;

	/**
	 * Maps each resource id to its JFontChooser; a fresh map replaces it on each rebuild, so it
	 * holds only the choosers currently shown.
	 */
	HashMap fontChoosers;

	public GuiController gc = null;

	public FontConfigPanel() {
		// gc must be set before setupView runs, because building the rows looks up each font
		// through gc.
		this.gc = (GuiController) ServiceProviderManager.getInstance()
				.getService("GuiController");
		setupView();
		LinkedList list = new LinkedList();
		list.add(this);

	}

	protected void setupView() {

		JPanel mainPanel = new JPanel();
		this.fontChooserPanel = new JPanel();
		this.fontChooserPanel.setLayout(new GridBagLayout());
		ConfigurationService controller = (ConfigurationService) ServiceProviderManager
				.getInstance().getService("ConfiguratorService");
		FontStore fontStore = controller.getFontStore();
		// The listener is registered and the rows are built here, so the panel follows later
		// changes to this store.
		adaptFontStore(fontStore);
		JFontChooser fontDialog = new JFontChooser();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setPreferredSize(new Dimension(350, 320));
		JScrollPane configParent = new JScrollPane(fontChooserPanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainPanel.add(configParent, BorderLayout.CENTER);
		getRestoreButton().setActionCommand(PANEL_NAME);
		// The restore button stays disabled on this page.
		getRestoreButton().setEnabled(false);
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(this.getSouthPanel(), BorderLayout.SOUTH);
	}

	private void adaptFontStore(FontStore fontStore) {
		fontStore.addResourceChangeListener(new ResourceChangeListener() {
			public void resourceChanged(ResourceChangeEvent e) {
				FontConfigPanel.this.processResourceChangedEvent(e);

			}
		});
		buildFontView(fontStore);
	}

	private void buildFontView(FontStore fontStore) {
		// Clearing first keeps a rebuild from stacking new rows under the old ones.
		removeAllFontChoosers();
		Iterator iterator = fontStore.getResourceKeys().iterator();
		int pos = 0;

		while (iterator.hasNext()) {
			String resourceId = (String) iterator.next();

			// pos counts keys from zero, so the third key gets pos 2 and is placed on grid row 4.
			addFontResourceSelector(resourceId, this.gc.getFont(resourceId),
					pos++);
		}
		// Components were removed and added, so the grid must be laid out and painted again.
		this.fontChooserPanel.revalidate();
		this.fontChooserPanel.repaint();

	}

	private void removeAllFontChoosers() {
		this.fontChooserPanel.removeAll();
		this.fontChoosers = new HashMap();
	}

	private void addFontResourceSelector(String resourceId, Font font, int pos) {
		// Rows use even grid indexes (pos 0 -> row 0, pos 1 -> row 2); the label sits in column 0
		// with weight 0, so it takes no spare width.
		GridBagConstraints constraints = new GridBagConstraints(0, pos * 2, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 2, 2);
		Border border;
		border = new TitledBorder(new LineBorder(Color.BLACK),
				FontConfigPanel.PANEL_NAME);
		this.fontChooserPanel.setBorder(border);
		fontChooserPanel.setBackground(Color.WHITE);

		JLabel label = new JLabel(resourceId);
		label.setBorder(new LineBorder(Color.BLACK));
		fontChooserPanel.add(label, constraints);
		// The chooser goes in column 1 with weightx 1.0, so it receives all spare horizontal
		// space.
		constraints = new GridBagConstraints(1, pos * 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 2, 2);
		JFontChooser entryPanel = new JFontChooser(font);
		entryPanel.setBorder(new LineBorder(Color.BLACK));
		// Registering the chooser here is what lets stopEditing find it later.
		this.fontChoosers.put(resourceId, entryPanel);
		fontChooserPanel.add(entryPanel, constraints);
	}

	private void processResourceChangedEvent(ResourceChangeEvent e) {
		// The event's target is cast to FontStore, and the whole view is rebuilt from it rather
		// than patched.
		buildFontView((FontStore) e.getTargetResources());
	}

	public void stopEditing() {
		 ConfigurationService controller =
		 (ConfigurationService) ServiceProviderManager.getInstance()
		 .getService("ConfiguratorService");
		 FontStore resources = controller.getFontStore();
		 // Only choosers from the latest rebuild are visited, in HashMap order.
		 Iterator iterator = this.fontChoosers.entrySet().iterator();

		 while (iterator.hasNext()) {
			 Map.Entry entry = (Map.Entry) iterator.next();
			 String resourceId = (String) entry.getKey();
			 JFontChooser chooser = (JFontChooser) entry.getValue();
			 resources.setFont(resourceId, chooser.getSelectedFont());
		 }
	}

}
