package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;

import dortavia.gui.event.ComponentEventListener;
import dortavia.gui.event.DortaviaWindowListener;
import dortavia.gui.tree.DortaviaNode;
import dortavia.util.GuiUtilities;

/**
 * Main window frame of DORTAVIA
 */
public class MainFrame extends JFrame
{
	private GuiUtilities guiUtilities = GuiUtilities.getInstance();

	/** Container  */
	public Container contentPane;

	/** Menubar of DORTAVIA */
	public DortaviaMenuBar menuBar;

	/** Left panel of main frame */
	public LeftPanel leftPanel;

	/** Right panel of main frame */
	public RightPanel rightPanel;

	/** DefaultMutableTreeNode  */
	public DefaultMutableTreeNode root;

	/** Split pane */
	private JSplitPane splitPane;

	/**
	 * Constructor
	 * @param title Name of title
	 */
	public MainFrame(String title)
	{
		// title
		setTitle(title);
		setBounds(10, 10, 850, 700);

		// L&F Setting
		try
		{
			// L&F
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch(UnsupportedLookAndFeelException ex)
		{
			System.out.println(ex);
		}
		catch(ClassNotFoundException ex)
		{
			System.out.println(ex);
		}
		catch(InstantiationException ex)
		{
			System.out.println(ex);
		}
		catch(IllegalAccessException ex)
		{
			System.out.println(ex);
		}

		// initializes
		initComponents();
		guiUtilities.setDortaviaFrame(this);
	}

	/**
	 * Initial setting of MainFrame
	 */
	private void initComponents()
	{
		// sets menu bar
		menuBar = new DortaviaMenuBar();
		setJMenuBar(menuBar);

		// makes left and right panel
		leftPanel = new LeftPanel();
		rightPanel = new RightPanel();

		// makes split pane
		splitPane = new JSplitPane();
		splitPane.setBorder(BorderFactory.createEtchedBorder());
		splitPane.setLeftComponent(leftPanel);
		splitPane.setRightComponent(rightPanel);
		splitPane.setDividerLocation(150);

		// sets content panel and adds
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(splitPane, BorderLayout.CENTER);

		// sets the label of the root node
		root = (DortaviaNode) leftPanel.tree.model.getRoot();
		root.setUserObject("DORTAVIA");

		// adds ComponentListener and WindowsListener
		addComponentListener(new ComponentEventListener());
		addWindowListener(new DortaviaWindowListener());

	}
}
