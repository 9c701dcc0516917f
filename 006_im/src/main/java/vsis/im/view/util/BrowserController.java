package vsis.im.view.util;

import java.awt.Desktop;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Hands a URL to the desktop's web browser.
 */
public class BrowserController
{
  private static Logger log = Logger.getLogger(BrowserController.class);

  /**
   * Opens the given URL in the desktop's browser. A failure is logged only.
   */
  public void openBrowser(String url)
  {
    try
    {
      log.info("Opening browser with url: " + url);
      Desktop.getDesktop().browse(new URI(url));
    }
    catch(Exception e)
    {
      log.error("Unable to open browser with url: " + url, e);
    }
  }
}
