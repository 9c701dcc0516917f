/*
 * Shows a centred splash image as a service: init sizes and positions the window, start shows it
 * and checks the Java runtime version, and stop hides and disposes it. When the runtime is
 * rejected, the window is stopped first, an error dialog is shown, and the process exits.
 */
package vsis.im.view;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

import vsis.im.ServiceProvider;

public class StartWindow extends JWindow implements ServiceProvider
{
  public static final String SERVICE_NAME = "StartWindow";
  
  /**
   * Makes stop run only once, because both the version check and the service owner may call it.
   */
  private boolean isStopped = false;
  
  public void init()
  {
    int width = 420, height = 185;
    JLabel jim = new JLabel(new ImageIcon("././././graphics/jim.gif"));
    Container content = getContentPane();
    content.add(jim);
    setContentPane(content);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(width, height);
    setLocation((screenSize.width - width) / 2,
        (screenSize.height - height) / 2);
  }
  
  public void start()
  {
    setVisible(true);
    toFront();
    
    checkoutJavaVersion();
  }
  
  public void stop()
  {
    if(!isStopped)
    {
      isStopped = true;
      setVisible(false);
      dispose();
    }
  }
  
  private void checkoutJavaVersion()
  {
    // A missing property yields "", which is rejected. "1.3.1" matches and is rejected. "1.4.2"
    // does not match. "1.30" and "11.0.2" do not match either, since the pattern needs "1.", then
    // one digit from 0 to 3, then either the end or a non-digit.
    String javaVersion = System.getProperty("java.version", "");
    
    // versions older than 1.4 (or unknown) are rejected
    if(javaVersion.length() == 0 || javaVersion.matches("1\\.[0-3]([^0-9].*)?"))
    {
      stop();
      String javaDownloadUrl = "http://java.sun.com/getjava";
      String infoText = "Your System currently uses the Java VM version "
          + javaVersion + " !\n" + "But to running J.I.M. you need a version 1.4.x or higher!\n"
          + "Please browse the following URL to update your Java VM:\n\n"
          + javaDownloadUrl + "\n\n";
      
      JOptionPane.showMessageDialog(this, infoText, "Invalid Java VM",
          JOptionPane.ERROR_MESSAGE);
      
      // Runs only after the user closes the blocking message dialog.
      Runtime.getRuntime().exit(-1);
    }
  }
}
