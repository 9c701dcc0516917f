/*
 * Builds the shared-folder panel: a toolbar at the top with Open/Share and Remove buttons, each
 * with its own SharedFolderListener, plus a file list with one more listener. Building it also
 * creates the SharedFolder directory in the working directory if it is missing. That directory is
 * where both the listener and SharedFolderManager write.
 */
package dortavia.application.sharedfolder;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SharedFolderPanel extends JPanel {

	private JToolBar toolBar;

	public JButton openButton;
	public JButton removeButton;
	public JList sharedFileList;


	public SharedFolderPanel() {
		setLayout(new BorderLayout(1, 1));
		initComponents();
	}

	private void initComponents() {
		this.openButton = new JButton("Open/Share");
		this.openButton.addActionListener(new SharedFolderListener());

		this.removeButton = new JButton("Remove");
		this.removeButton.addActionListener(new SharedFolderListener());

		toolBar = new JToolBar();
		toolBar.add(openButton);
		toolBar.add(removeButton);

		sharedFileList = new JList();
		sharedFileList.addListSelectionListener(new SharedFolderListener());

		add(toolBar, BorderLayout.NORTH);


		/* SharedFolderがない場合、create */
		File sharedFolder = new File("SharedFolder");

		if (!sharedFolder.exists()) {
			sharedFolder.mkdir();
		}
	}
}
