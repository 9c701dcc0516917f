/*
 * Shows a LoggingTable of loggers and levels inside a scroll pane, with the restore button
 * disabled. A caller can use stopEditingTable to commit an edit still open in the table before
 * reading its data.
 */
package vsis.im.view.config;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.CellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;

/**
 * A panel for configuring the application. Log page.
 * 
 * @see GuiController
 */
public class LogConfigPanel extends ConfigPanel {

	public static final String PANEL_NAME = "Log Configuration";

	/**
	 * Created on first use by getLoggingTable and reused afterwards.
	 */
	private LoggingTable loggingTable = null;

	public LogConfigPanel() {
		setupView();
	}

	protected void setupView() {
		// Main panel
		JPanel mainPanel = new JPanel();

		// Content:
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setPreferredSize(new Dimension(350, 320));
		JScrollPane configParent = new JScrollPane(getLoggingTable(),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainPanel.add(configParent, BorderLayout.CENTER);

		getRestoreButton().setActionCommand(PANEL_NAME);
		getRestoreButton().setEnabled(false);

		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(this.getSouthPanel(), BorderLayout.SOUTH);
	}

	private LoggingTable getLoggingTable() {
		if (loggingTable == null) {
			loggingTable = new LoggingTable();
		}
		return loggingTable;
	}

	/**
	 * Fake-stops actually stopping editing to get the edited data in the table
	 */
	public void stopEditingTable() {

		LoggingTable table = getLoggingTable();

		// Both indexes are -1 when no cell is being edited, and then nothing happens.
		if (table.getEditingRow() >= 0 && table.getEditingColumn() >= 0) {
			CellEditor editor;
			editor = table.getCellEditor(table.getEditingRow(), table
					.getEditingColumn());
			// JTable.editingStopped takes the current editor's value, stores it through setValueAt
			// and removes the editor, just as if the user had finished the edit.
			table.editingStopped(new ChangeEvent(editor));
		}
	}

}
