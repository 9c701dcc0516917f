package bririRia.gui;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The node window's log panel: printed text lands in it, and Find steps through the matches and
 * starts again at the top. Needs a display (CI runs under Xvfb).
 */
public class LogPanelTest {

    @Test(timeout = 30000)
    public void findStepsThroughTheMatchesAndWrapsToTheFirst() throws Exception {
        PrintStream out = System.out, err = System.err;
        final LogPanel[] panel = new LogPanel[1];
        try {
            SwingUtilities.invokeAndWait(() -> panel[0] = new LogPanel(true, false));
            System.out.print("ab xx ab");
            System.out.flush();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        java.lang.reflect.Field area = LogPanel.class.getDeclaredField("jTextArea");
        area.setAccessible(true);
        final JTextArea text = (JTextArea) area.get(panel[0]);
        final int[] starts = new int[3];
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("ab xx ab", text.getText());
            panel[0].findTF.setText("ab");
            for (int i = 0; i < 3; i++) {
                panel[0].findB.doClick();
                starts[i] = text.getSelectionStart();
            }
        });
        assertEquals("0 6 0", starts[0] + " " + starts[1] + " " + starts[2]);
    }
}
