package bririRia.gui;

import java.awt.Window;

/**
 * Places windows on the screen.
 */
public class Locator {

    /**
     * Centres the window on the screen, so it must be packed or sized first.
     */
    public static void locateCenter(Window window) {
        window.setLocationRelativeTo(null);
    }
}
