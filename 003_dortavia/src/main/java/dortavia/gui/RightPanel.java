package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import dortavia.application.aaaaa.AAAPanel;
import dortavia.application.imageretrieval.ImageRetrievalPanel;
import dortavia.application.jointdrawpad.JointDrawPadPanel;
import dortavia.application.remotetester.TestTab;
import dortavia.application.sample.SamplePanel;
import dortavia.application.sharedbrowser.BrowserPanel;
import dortavia.application.sharedfolder.SharedFolderPanel;
import dortavia.application.subaruavatar.SubaruAvatarPanel;
import dortavia.gui.event.TabChangeListener;
import dortavia.util.GuiUtilities;

/**
 * Right panel for main frame
 */
public class RightPanel extends JPanel
{
	private GuiUtilities guiUtilities = GuiUtilities.getInstance();

	/** Panel to show joint draw pad */
	public JointDrawPadPanel jointDrawPadPanel;

	/** Panel to show browser */
	public BrowserPanel browserPanel;

	/** Panel to show sample application */
	public SamplePanel samplePanel;

	/** Panel to show community chat */
	public CommunityChatPanel communityChatPanel;

	/** Panel to show shared folder */
	public SharedFolderPanel sharePanel;
	/** Panel to show room chat */
	public RoomChatPanel roomChatPanel;

	/** Console panel */
	public ConsolePanel consolePanel;

  /** Information panel */
	public InformationPanel infoPanel;

	public TestTab testPanel;

	/** Panel to show subaru avatar panel */
	public SubaruAvatarPanel subaruPanel;

	/** Panel to show image retrieval panel */
	public ImageRetrievalPanel imageRetrievalPanel;

	/** Panel to show AAAPanel */
	public AAAPanel aaaPanel;

	/** Tab pane for upper of split pane */
	public JTabbedPane upperTabPane;

	/** Tab pane for lower of split pane */
	public JTabbedPane buttomTabPane;

	/** Status bar */
	public JPanel statusBar;

	/** Status label */
	public JLabel status;

	/** Mode button */
	public JButton dModeButton;

	/** Mode button */
	public JButton pModeButton;

	/** Mode panel */
	public JPanel modePanel;

	/** Default Tool bar */
	public JToolBar toolBar;

	/** SplitPane */
	private JSplitPane splitPane;

	/**
	 * Cosntructor
	 */
	public RightPanel()
	{
		setLayout(new BorderLayout(1, 1));
		initComponents();
		guiUtilities.setRightPanel(this);
	}

	/**
	 * Initial setting
	 */
	private void initComponents()
	{
		// generates application panels
			infoPanel = new InformationPanel();
		jointDrawPadPanel = new JointDrawPadPanel();
		browserPanel = new BrowserPanel();
		sharePanel = new SharedFolderPanel();
			testPanel = new TestTab();
		samplePanel = new SamplePanel();
		subaruPanel = new SubaruAvatarPanel();
		aaaPanel = new AAAPanel();

		// generates upper tab setting
		upperTabPane = new JTabbedPane();
		upperTabPane.addTab("Information", infoPanel);
		upperTabPane.addTab("Browser", browserPanel);
		upperTabPane.addTab("Shared Folder", sharePanel);
		upperTabPane.addTab("Joint Draw Pad", jointDrawPadPanel);
		upperTabPane.addTab("SampleApplication", samplePanel);
		upperTabPane.addTab("SubaruAvatar", subaruPanel);
		upperTabPane.addTab("AAAPanel", aaaPanel);
		upperTabPane.addChangeListener(new TabChangeListener());

		// generates lower tab setting
		communityChatPanel = new CommunityChatPanel();
		roomChatPanel = new RoomChatPanel();
		consolePanel = new ConsolePanel();

		// sets lower tab bar
		buttomTabPane = new JTabbedPane();
		buttomTabPane.addTab("CommunityChat", communityChatPanel);
		buttomTabPane.addTab("RoomChat", roomChatPanel);
		buttomTabPane.addTab("Console", consolePanel);
		buttomTabPane.addChangeListener(new TabChangeListener());

		// color decoration
		buttomTabPane.setBackgroundAt(0, Color.BLUE);
		buttomTabPane.setForegroundAt(0, Color.WHITE);
		buttomTabPane.setForegroundAt(1, Color.WHITE);
		buttomTabPane.setBackgroundAt(1, Color.LIGHT_GRAY);
		buttomTabPane.setForegroundAt(2, Color.WHITE);
		buttomTabPane.setBackgroundAt(2, Color.LIGHT_GRAY);

		// generates splitPane
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			upperTabPane, buttomTabPane);
		splitPane.setDividerLocation(450);

		// generates tool bar
		toolBar = new JToolBar();

		add(splitPane, BorderLayout.CENTER);
	}
}
