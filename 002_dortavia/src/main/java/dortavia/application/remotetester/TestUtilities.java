/*
 * Process-wide holder of shared remote-tester state: the tab's lists and popups, the working
 * folder, three process/control flags, and the vector of file paths shown in the file list. The
 * eagerly created instance reads dortavia.ini from the current directory into memory line by line;
 * readIniData and setIniData search that copy by "[section]" header and "key=" prefix, and
 * writeIniData rewrites the whole file from it. refreshList walks the user folder recursively and
 * pushes matching paths into the file list. TestTab must register the lists before refreshList or
 * getSelectedFiles run, since both dereference testFileList.
 */
package dortavia.application.remotetester;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileSystemView;

public class TestUtilities 
{
	/**
	 * Created when the class loads; the constructor is public, so any other instance rereads the
	 * ini file on its own.
	 */
	private static final TestUtilities testUtil = new TestUtilities();

	/**
	 * Command codes; getResultMessage decodes statuses as (code - 1) * 10 plus an offset, e.g.
	 * RUN_FILE gives 20 for success and 21 for failure.
	 */
	public static final int SEND_FILE    =  1;
	public static final int COMPILE_FILE =  2;
	public static final int RUN_FILE     =  3;
	public static final int STOP_FILE    =  4;
	public static final int RESULT       =  5;
	public static final int REFRESH      = 10;
	
	private String         iniFileName = "dortavia.ini";
	/**
	 * Raw ini lines in file order, blanks and other text included, so a rewrite keeps the layout.
	 */
	private Vector         iniLines    = new Vector();
	
	private TestTab          testTab;
	private Vector           testVector = new Vector();
	private JList          testFileList;
	private JList          testMemberList;
	private JPopupMenu     comPopup;
	private JPopupMenu     memPopup;
	private String         userDirectory;
	private String         user_classpath;
	
	/**
	 * procFinished and procState start true, cntState false; cntState chooses additive selection
	 * in selectElements.
	 */
	boolean procFinished = true;
	boolean procState    = true;
	boolean cntState     = false;
	
	public static TestUtilities getInstance()
	{
		return testUtil;
	}
	
	public TestUtilities()
	{
		readIniFile();
		
		// Falls back to "c:\\" when the ini file is missing or has no user_dir under [Test].
		userDirectory  = readIniData("Test", "user_dir",   "c:\\");
	}
	
	/**
	 * refreshList clears and refills whichever vector is current, so a vector passed here is
	 * mutated later.
	 */
	public void setTestVector(Vector vector)
	{
		testVector = vector;
	}
	
	public Vector getTestVector()
	{
		return testVector;
	}
	
	public void setTestTab(TestTab tab)
	{
		testTab = tab;
	}
	
	public TestTab getTestTab()
	{
		return testTab;
	}
	
	public void setTestFileList(JList fileList)
	{
		testFileList = fileList;
	}

	public JList getTestFileList()
	{
		return testFileList;
	}

	public void setRoomMemberList(JList memberList)
	{
		testMemberList = memberList;
	}
	
	public JList getRoomMemberList()
	{
		return testMemberList;
	}
	
	public void setCommandPopupMenu(JPopupMenu popup)
	{
		comPopup = popup;
	}

	public JPopupMenu getCommandPopupMenu()
	{
		return comPopup;
	}

	public void setMemberPopupMenu(JPopupMenu popup)
	{
		memPopup = popup;
	}
	
	public JPopupMenu getMemberPopupMenu()
	{
		return memPopup;
	}

	public void setUserDirectory(String directory)
	{
		userDirectory = directory;
	}
	
	public String getUserDirectory()
	{
		return userDirectory;
	}
	
	public void setUserClasspath(String classpath)
	{
		user_classpath = classpath;
	}
	
	public String getUserClasspath()
	{
		// Each call reloads the value from the in-memory ini lines, replacing whatever
		// setUserClasspath stored; returns null when [Test] has no classpath key.
		user_classpath = readIniData("Test", "classpath", null);		
		return user_classpath;
	}
	
	public void setProcessFinished(boolean b)
	{
		procFinished = b;
	}
	
	public boolean getProcessFinished()
	{
		return procFinished;
	}
	
	public void setProcessState(boolean b)
	{
		procState = b;
	}
	
	public boolean getProcessState()
	{
		return procState;
	}
	
	public void setControlState(boolean b)
	{
		cntState = b;
	}
	
	public boolean getControlState()
	{
		return cntState;
	}
	
	/**
	 * index / 20 picks the row, e.g. 45 gives row 2; returns false when that row lies past the
	 * last visible one. With cntState set the row is added to the current selection, otherwise it
	 * replaces it.
	 */
	public boolean selectElements(JList list, int index)
	{
		int lastVisibleIndex = list.getLastVisibleIndex();
		int listIndex = index / 20; 
		if(lastVisibleIndex < listIndex) return false;
		
		if(cntState)
		{
			int[] selectedIndex = list.getSelectedIndices();
			int newLength = selectedIndex.length + 1;
			int[] newIndex = new int[newLength];
			for(int i=0;i<newLength-1;i++)
			{
				newIndex[i] = selectedIndex[i];
			}
			newIndex[newLength-1] = listIndex;
			list.setSelectedIndices(newIndex);
		}
		else
		{
			list.setSelectedIndex(listIndex);
		}
		return true;
	}
	
	/* -------------------------------------- */
	/* Get String Vector of filename          */
	/* -------------------------------------- */
	public void refreshList()
	{
		// Clearing first drops paths from an earlier scan before the list is handed the same
		// vector again.
		testVector.removeAllElements();
		getFileNames(new File(userDirectory));
		testFileList.setListData(testVector);
	}
	
	/**
	 * Depth-first scan: names with the listed suffixes or exactly "makefile"/"Makefile" are
	 * collected as absolute paths; other directories are descended into. A missing start folder
	 * adds an explanatory text entry so the list shows why it is empty.
	 */
	private void getFileNames(File file)
	{
		if (file.exists())
		{
			// Passing true to getFiles leaves out files the platform treats as hidden.
			FileSystemView fileSystemView = FileSystemView.getFileSystemView();
			int length = fileSystemView.getFiles(file, true).length;
			File[]files = new File[length];
			files = fileSystemView.getFiles(file, true);
			for (int i = 0; i < length; i++)
			{
				if (   files[i].getName().endsWith(".java")
					|| files[i].getName().endsWith(".class")
					|| files[i].getName().endsWith(".c")
					|| files[i].getName().endsWith(".cpp")
					|| files[i].getName().endsWith(".exe")
					|| files[i].getName().equals("makefile")
					|| files[i].getName().equals("Makefile"))
				{
					testVector.addElement(files[i].getAbsolutePath());
				}
				else
				{
					if (files[i].isDirectory())
					{
						getFileNames(files[i]);
					}
				}
			}
		}
		else
		{
			testVector.addElement("file not found : " + file.getName() );
		}
	}

	public Vector getSelectedFiles()
	{
		String[] selectedFiles = new String[testFileList.getSelectedValues().length];
		// Values come back in ascending index order, not in the order the user clicked them.
		Object[] input         = testFileList.getSelectedValues();
		Vector selectedVector  = new Vector();
		for (int i = 0; i <input.length; i++)
		{
			selectedVector.addElement(input[i]);
		}
		return selectedVector;
	}

	public String getResultMessage(int status)
	{
		// SEND_FILE    = 1;
		if(status == (SEND_FILE - 1) * 10 )
		{
			return " succeed to save file\n";
		}
		else if(status == (SEND_FILE - 1) * 10 + 1 )
		{
			return " failed to save file\n";
		}
		// COMPILE_FILE = 2;
		else if(status == (COMPILE_FILE - 1) * 10 )
		{
			return " succeed to compile\n";
		}
		else if(status == (COMPILE_FILE - 1) * 10 + 1 )
		{
			return " failed to compile\n";
		}
		// RUN_FILE     = 3;
		else if(status == (RUN_FILE - 1) * 10 )
		{
			return " succeed to start\n";
		}
		else if(status == (RUN_FILE - 1) * 10 + 1 )
		{
			return " failed to start\n";
		}
		// STOP_FILE    = 4;
		else if(status == (STOP_FILE - 1) * 10 )
		{
			return " exit without problems\n";
		}
		else if(status == (STOP_FILE - 1) * 10 + 1 )
		{
			return " exit with problems\n";
		}
		else if(status == (STOP_FILE - 1) * 10 + 5 )
		{
			return " stopped by user\n";
		}
		else
		{
			return " unknown status\n";
		}
	}

	/**************************************************************************/
	/* Utilities to handle ini file                                           */
	/**************************************************************************/
	private void readIniFile()
	{
		iniLines.clear();
		String line = "";
		try
		{
			BufferedReader inputStream = new BufferedReader(new FileReader(iniFileName));
			// A missing file only prints a message, leaving iniLines empty so every lookup returns
			// its default.
			while(inputStream.ready())
			{
				line = inputStream.readLine(); 
				iniLines.add(line);
			}
			inputStream.close();
		}
		catch(FileNotFoundException e)
		{
			System.err.println("ini file not found."); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the in-memory lines first, then overwrites the whole file with them; failures are
	 * only printed.
	 */
	private void writeIniData(String section, String key, String value)
	{
		setIniData(section, key, value);
		try
		{ 
			BufferedWriter outputStream = new BufferedWriter(new FileWriter(iniFileName));
			for(int i = 0; i < iniLines.size(); i++)
			{
				outputStream.write((String)iniLines.elementAt(i));
				outputStream.newLine();
			}
			outputStream.close();
		}
		catch(Exception e)
		{ 
			e.printStackTrace();
		}
	}

	/**
	 * Looks for an exact "[section]" line, then returns the text after the first following line
	 * starting with "key="; the next line starting with '[' ends the search. With "[Test]" then
	 * "user_dir=/tmp", key user_dir yields "/tmp"; "user_dir =/tmp" would not match.
	 */
	private String readIniData(String section, String key, String defaultValue)
	{
		boolean sectionFound    = false;
		String  inbrackets      = "[" + section + "]";
		String  lookfor         = key + "=";
		int     lookforlength   = lookfor.length();
		
		for(int i = 0; i < iniLines.size() ; i++)
		{
			String next = (String)iniLines.elementAt(i);
			if(sectionFound)
			{
				if(next.length() >= lookforlength && next.substring(0,lookforlength).compareTo(lookfor) == 0)
				{
					return next.substring(lookforlength);
				}
				else
				{ 
					if(next.length() > 0 && next.charAt(0) == '[')
					{
						return defaultValue;
					}
				}
			}
			else
			{ 
				if(next.compareTo(inbrackets) == 0) sectionFound = true;
			}
		}// end for
		return defaultValue;
	}

	/**
	 * Replaces an existing key line, or inserts the key just before the next section header, or,
	 * when the loop ends, appends it at the end, adding the header only if the section was never
	 * found.
	 */
	private void setIniData(String section, String key, String value)
	{
		boolean sectionFound = false;
		String  inbrackets   = "[" + section + "]";
		String  lookfor      = key + "=";
		int     lookforlength = lookfor.length();
		for(int i = 0; i < iniLines.size(); i++)
		{
			String next = (String)iniLines.elementAt(i);
			if(sectionFound)
			{
				if(next.length() >= lookforlength && next.substring(0,lookforlength).compareTo(lookfor) == 0)
				{
					iniLines.set(i, (lookfor + value));
					return;
				}
				else
				{
					if(next.length() > 0 && next.charAt(0) == '[')
					{
						iniLines.add(i, (lookfor + value));
						return;
					}
				}
			}
			else
			{
				if(next.compareTo(inbrackets) == 0) sectionFound = true;
			}
		}
		// key not found: append it, adding the section first if it is missing
		if(!sectionFound)
		{
			iniLines.add(inbrackets);
		}
		iniLines.add((lookfor + value));
	}
}
