/*
 * Eagerly created singleton that holds shared GUI state: the main frame, the left and right
 * panels, a list of frames, window position points, a maximized flag and an AWT Robot. It only
 * stores and returns references, so callers such as TreeManager depend on the setters having been
 * called before they read.
 */
package dortavia.util;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.util.Vector;

import dortavia.gui.LeftPanel;
import dortavia.gui.MainFrame;
import dortavia.gui.RightPanel;

public class GuiUtilities {
	private static final GuiUtilities manager = new GuiUtilities();
	private MainFrame frame;
	private Vector ImFrameList = new Vector();
	private Point defaltPoint;
	private Point currentPoint;
	private boolean WinMaxToDef = false;
	private java.awt.Robot robot;
	private LeftPanel leftPanel;
	private RightPanel rightPanel;

	public static GuiUtilities getInstance(){
		return manager;
	}
	
	/**
	 * If the Robot cannot be created, the stack trace is printed and getRobot returns null from
	 * then on.
	 */
	public GuiUtilities() {
			try {
				robot = new Robot();
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}

	public RightPanel getRightPanel() {
		return rightPanel;
	}

	public void setRightPanel(RightPanel rightPanel) {
		this.rightPanel = rightPanel;
	}

	public LeftPanel getLeftPanel() {
		return leftPanel;
	}

	public void setLeftPanel(LeftPanel leftPanel) {
		this.leftPanel = leftPanel;
	}

	public Robot getRobot() {
		return robot;
	}

	public Point getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(Point currentPoint) {
		this.currentPoint = currentPoint;
	}

	/**
	 * Reads WinMaxToDef, which is false until setWindowMaxSize(true) is called.
	 */
	public boolean isWindowMaxSize() {
		return WinMaxToDef;
	}

	public void setWindowMaxSize(boolean winMaxToDef) {
		WinMaxToDef = winMaxToDef;
	}

	public Point getDefaultPoint() {
		return defaltPoint;
	}

	public void setDefaultPoint(Point defaltPoint) {
		this.defaltPoint = defaltPoint;
	}

	/**
	 * Returns the live Vector, so changes made by one caller are seen by every user of the
	 * singleton.
	 */
	public Vector getIMFrameList() {
		return ImFrameList;
	}

	/**
	 * Null until setDortaviaFrame is called; TreeManager dereferences it directly.
	 */
	public MainFrame getDortaviaFrame(){
		return frame;
	}
	
	public void setDortaviaFrame(MainFrame frame){
		this.frame = frame;
	}
}
