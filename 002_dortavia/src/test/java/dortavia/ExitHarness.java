package dortavia;

import javax.swing.SwingUtilities;

import dortavia.PRA.RoomManager;
import dortavia.util.GuiUtilities;

/** Runs Dortavia, joins DORTAVIA1 once the room nodes show, then chooses File > Exit. */
public class ExitHarness {
    public static void main(String[] args) throws Exception {
        Dortavia.main(args);
        final GuiUtilities gui = GuiUtilities.getInstance();
        while (gui.getDortaviaFrame().root.getChildCount() < 3) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new RoomManager().joinEvent("DORTAVIA1");
            }
        });
        Thread.sleep(1000);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.getDortaviaFrame().menuBar.exitMenuItem.doClick();
            }
        });
    }
}
