/*
 * Opens a dialog holding an RdvPanel built from the controller. Unlike HelpGui, the constructor
 * builds and shows it at once, and closing it goes through GuiListener.WindowControl to
 * control.closeRdvInfoGui().
 */
package vsis.im.view;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class RdvFrame extends JDialog {
    static Class rdvFrameClass;
    /**
     * rdvFrameClass is still null during static initialisation, so the class is looked up by name
     * once and cached before the logger is named after it.
     */
    public static final Logger log = Logger.getLogger(
            rdvFrameClass == null ? rdvFrameClass =
                    classForName("vsis.im.view.RdvFrame") : rdvFrameClass);
	
	private GuiListener listener;
    private RdvPanel rdvPanel;
    private GuiController control;

    public RdvFrame(GuiController control, GuiListener l, Frame parent) {
        super(parent);
        this.control = control;
        setTitle("Network - Connection Informations");
        listener = l;
    	initView();
    }

    protected void initView() {        
        rdvPanel = new RdvPanel(control);
        getContentPane().add(rdvPanel);
        
        // gui...
        addWindowListener(new GuiListener.WindowControl(listener, this));
        Toolkit.getDefaultToolkit();
        setBackground(Color.WHITE);
        pack();
        setVisible(true);
    }

    /** Loads a class by name, rethrowing a missing class as an error. */
    static Class classForName(String className) {
        // Wrapping the checked exception in NoClassDefFoundError, an unchecked error, lets this
        // run inside a static field initialiser.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
