package bririRia.test.networkModule;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Window that lists the given items, one per row, by their toString.
 */
public class ListViewer extends JFrame {

    public ListViewer(Object[] items) {
        setTitle("List: " + items.length + " elements");
        // Closing this viewer disposes only this window and does not exit the JVM.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JList list = new JList(items);
        getContentPane().add(new JScrollPane(list));
        setSize(500, 300);
    }
}
