package dortavia.application.sharedbrowser;

import dortavia.util.GuiUtilities;
import dortavia.util.PeerUtilities;

/**
 * Control showing of Web site
 */
public class BrowserManager
{
	private PeerUtilities peerUtilities = PeerUtilities.getInstance();
	private GuiUtilities guiUtilities = GuiUtilities.getInstance();
	private BrowserUtilities utilities = BrowserUtilities.getInstance();

	/***
	 * Control Web browser setting
	 * @param OID Type of data (1: URL, 2: horizontal offset, 3: vertical offset)
	 * @param source Sender
	 * @param sourceID Id of sender
	 * @param text Content
	 */
	public void setValue(int OID, String source, String sourceID, String text)
	{
		// ignores data sent by this peer itself
		if (sourceID.equals(peerUtilities.getPeerID()))
		{
			return;
		}

		// processes other's web site
		switch (OID)
		{
			case 1 :
				// if URL sharing is on or the peer role is 4 or 3
				if (utilities.isURLShare() == true
					|| peerUtilities.getPeerRole() == 4
					|| peerUtilities.getPeerRole() == 3)
				{
					// goes the URL
					goURL(text);
				}
				break;

			case 2 :
				// converts to integer
				int valueH = Integer.parseInt(text);

				// if URL sharing is on or the peer role is 4 or 3
				if (utilities.isURLShare() == true
					|| peerUtilities.getPeerRole() == 4
					|| peerUtilities.getPeerRole() == 3)
				{
					// scrolls to horizontal
					guiUtilities.getRightPanel().browserPanel.
						scrollPane.getHorizontalScrollBar().
								setValue(valueH);
				}
				break;

			case 3 :
				// converts to integer
				int valueV = Integer.parseInt(text);

				// if URL sharing is on or the peer role is 4 or 3
				if (utilities.isURLShare() == true
					|| peerUtilities.getPeerRole() == 4
					|| peerUtilities.getPeerRole() == 3)
				{
					// scrolls to vertical
					guiUtilities.getRightPanel().browserPanel.
						scrollPane.getVerticalScrollBar().
							setValue(valueV);
				}
				break;
		}
	}

	/**
	 *  Access URL
	 */
	public void goURL(String url)
	{
		// ignores an empty URL
		if (!url.equals(""))
		{
			try
			{
				guiUtilities.getRightPanel().
					browserPanel.inputURL.setText(url);
				guiUtilities.getRightPanel().
					browserPanel.editorPane.setPage(url);

				// Saves the URL in the cache
				utilities.getURLCache().push(url);

				// A new URL discards the forward cache
				while (utilities.getURLForCache().size() > 0)
				{
					utilities.getURLForCache().pop();
				}
				guiUtilities.getRightPanel().
					browserPanel.forwardBtn.setEnabled(false);

				if (utilities.getURLCache().size() <= 1)
				{
					guiUtilities.getRightPanel().
						browserPanel.backBtn.setEnabled(false);
				} else {
					guiUtilities.getRightPanel().
						browserPanel.backBtn.setEnabled(true);
				}
			} catch (Exception e) {
				guiUtilities.getRightPanel().browserPanel.
					editorPane.setText("Exception: " + e);
			}
		}
	}


	/******
	 * Access Dortavia homepage
	 */
	public void homeURL()
	{
		String homeurl;

		try
		{
			// Sets Dortavia homepage
			homeurl = "http://homepage.example/";
			guiUtilities.getRightPanel().
				browserPanel.inputURL.setText(homeurl);
			guiUtilities.getRightPanel().
				browserPanel.editorPane.setPage(homeurl);
			utilities.getURLCache().push(homeurl);
		} catch (Exception e){
			guiUtilities.getRightPanel().browserPanel.inputURL.
					setText("Exception: " + e);
		}
	}

	/******
	 * Backward previous URL
	 */
	public void backURL()
	{
		try
		{
			// Moves the current URL to the forward cache
			utilities.getURLForCache().push((String)
				utilities.getURLCache().pop());
			guiUtilities.getRightPanel().browserPanel.forwardBtn.
				setEnabled(true);
			String url = (String) utilities.getURLCache().peek();
			guiUtilities.getRightPanel().browserPanel.inputURL.setText(url);
			guiUtilities.getRightPanel().browserPanel.editorPane.setPage(url);
		} catch (Exception e){
			guiUtilities.getRightPanel().browserPanel.inputURL.
					setText("Exception: " + e);
		}

		// Disables the back button when no previous URL is left
		if (utilities.getURLCache().size() <= 1)
		{
			guiUtilities.getRightPanel().browserPanel.backBtn.
				setEnabled(false);
		}
	}

	/******
	 * Go forward to the next URL
	 */
	public void forwardURL()
	{
		try
		{
			// Moves the URL from the forward cache back to the cache
			String url = (String) utilities.getURLForCache().peek();
			utilities.getURLCache().push((String)
				utilities.getURLForCache().pop());
			guiUtilities.getRightPanel().browserPanel.backBtn.
				setEnabled(true);
			guiUtilities.getRightPanel().browserPanel.inputURL.setText(url);
			guiUtilities.getRightPanel().browserPanel.editorPane.setPage(url);
		} catch (Exception e){
			guiUtilities.getRightPanel().browserPanel.inputURL.
			setText("Exception: " + e);
		}

		// Disables the forward button when no next URL is left
		if (utilities.getURLForCache().size() <= 0)
		{
			guiUtilities.getRightPanel().browserPanel.forwardBtn.
				setEnabled(false);
		}
	}
}
