/*
 * Shows advertisements in a resizable window, one read-only scrolling text tab per advertisement.
 * Tabs are labelled with a running counter in the order they were added; clear resets the counter
 * to zero and removes every tab.
 */
package bririRia.test.networkModule;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.ixnerix.document.Advertisement;

public class AdvertisementViewer extends JFrame {

    /**
     * setSize runs after initComponents, so it overrides the packed 400 by 300 size with 800 by
     * 600.
     */
    public AdvertisementViewer(String title) {
        setTitle(title);
        initComponents();
        setSize(800, 600);
    }

    /**
     * The tab shows adv.toString(). validate and repaint make the new tab appear at once.
     */
    public void addADV(Advertisement adv) {
        JTextArea ta = new JTextArea(adv.toString());
        ta.setEditable(false);
        JScrollPane sp = new JScrollPane(ta);
        jTabbedPane1.addTab("" + count, sp);
        count++;
        validate();
        repaint();
    }
    
    /**
     * Same as addADV(adv), with life and exp appended as two extra lines of text.
     */
    public void addADV(Advertisement adv,long life,long exp) {
         JTextArea ta = new JTextArea(adv.toString()+
                            "\nLifetime: "+life+
                            "\nExpiration: "+exp);
        ta.setEditable(false);
        JScrollPane sp = new JScrollPane(ta);
        jTabbedPane1.addTab("" + count, sp);
        count++;
        validate();
        repaint();
    }

    public void clear() {
        count = 0;
        jTabbedPane1.removeAll();
        validate();
        repaint();
    }
    /**
     * Label of the next tab, so the first tab after construction or clear is labelled "0".
     */
    int count;

    private JTabbedPane jTabbedPane1;

    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();

        // Closing the window disposes only this frame.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The tabbed pane fills the content pane in both directions, with a preferred size of 400
        // by 300 and no upper bound.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );

        pack();


    }


}
