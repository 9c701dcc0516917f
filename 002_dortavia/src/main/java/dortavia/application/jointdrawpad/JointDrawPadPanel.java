package dortavia.application.jointdrawpad;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The "Joint Draw Pad" tab: a toolbar of colour, save and clear buttons above the drawing canvas.
 */
public class JointDrawPadPanel extends JPanel {

	public JointDrawPadCanvas canvas;
	public JButton saveBtn;
	public JButton clearBtn;
	private JToolBar toolBar;

	private static final String[] COLORS = { "black", "red", "blue", "green", "yellow", "cyan", "magenta" };
	private static final Color[] PAINTS = { Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA };

	public JointDrawPadPanel() {
		setLayout(new BorderLayout(1, 1));
		JointDrawPadToolBarListener toolBarListener = new JointDrawPadToolBarListener();

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// The action command of each colour button is the colour name the toolbar listener checks.
		for (int i = 0; i < COLORS.length; i++) {
			JButton colorBtn = new JButton("  ");
			colorBtn.setBackground(PAINTS[i]);
			colorBtn.setToolTipText(COLORS[i]);
			colorBtn.setActionCommand(COLORS[i]);
			colorBtn.addActionListener(toolBarListener);
			toolBar.add(colorBtn);
		}
		saveBtn = new JButton("Save");
		saveBtn.addActionListener(toolBarListener);
		clearBtn = new JButton("Clear");
		clearBtn.addActionListener(toolBarListener);
		toolBar.add(saveBtn);
		toolBar.add(clearBtn);

		canvas = new JointDrawPadCanvas();
		JointDrawPadListener listener = new JointDrawPadListener();
		canvas.addMouseListener(listener);
		canvas.addMouseMotionListener(listener);

		add(toolBar, BorderLayout.NORTH);
		add(canvas, BorderLayout.CENTER);
	}
}
