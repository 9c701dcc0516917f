/*
 * Static paths to icon and advertisement files, relative to the working directory, plus the shared
 * tree icons and file-splitting constants.
 */
package dortavia.util;

import javax.swing.ImageIcon;

public class ResourceUtilities {
	
	public static String ICONPATH = "resource/icon/";
	public static String ADVPATH = "resource/adv/";

	/**
	 * Icons load once when the class initializes, so assigning ICONPATH later does not change
	 * them; an ImageIcon built from a missing file does not throw but has no image.
	 */
	public static final ImageIcon imageIcon = new ImageIcon(ICONPATH+"dortavia.png");
	public static final ImageIcon imageIcon2 = new ImageIcon(ICONPATH+"dortavia5.jpg");
	public static final ImageIcon rootIcon = new ImageIcon(ICONPATH+"Root.gif");
	public static final ImageIcon groupIcon = new ImageIcon(ICONPATH+"Room.gif");
	public static final ImageIcon peerIcon = new ImageIcon(ICONPATH+"Peer.gif");
	public static final ImageIcon chairIcon = new ImageIcon(ICONPATH+"Chair.gif");
	public static final ImageIcon presenIcon = new ImageIcon(ICONPATH+"Presen.gif");
	
	/**
	 * Like the icons, these paths are fixed from ADVPATH at class initialization.
	 */
	public static final String COMMUNITY = ADVPATH+"communitypipe.adv";
	public static final String IS = ADVPATH+"instantservicepipe.adv";
	public static final String DORTAVIA1 = ADVPATH+"DORTAVIA1.adv";
	public static final String DORTAVIA2 = ADVPATH+"DORTAVIA2.adv";	
	public static final String DORTAVIA1pipe = ADVPATH+"DORTAVIA1pipe.adv";
	public static final String DORTAVIA2pipe = ADVPATH+"DORTAVIA2pipe.adv";
	
	//Size of a split file -- 1.44M
	public static final int SPLIT_SIZE = 1440000;
	//The suffix of file part name 
	public static final String FILE_SUFFIX = "-tomscopfile-";
}
