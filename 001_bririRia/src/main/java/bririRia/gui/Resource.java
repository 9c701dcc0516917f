package bririRia.gui;

import javax.swing.ImageIcon;

/**
 * Gives access to the images stored beside the GUI classes (bririRia/gui/ on the class path).
 */
public class Resource {

    private static Resource instance;

    private Resource() {
    }

    public static synchronized Resource getInstance() {
        if (instance == null) {
            instance = new Resource();
        }
        return instance;
    }

    public ImageIcon getImageIcon(String name) {
        return new ImageIcon(Resource.class.getResource(name));
    }
}
