/*
 * Builds the left side of the window, with an info panel fixed on top and the tree in a scrolling
 * area below. The constructor then registers the finished panel with the shared GuiUtilities
 * instance, which keeps a reference to it.
 */
package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dortavia.gui.tree.DortaviaTree;
import dortavia.util.GuiUtilities;

/**
 * This class consists of <code>UpperInfoPanel</code> & <code>DortaviaTree</code>
 **/
public class LeftPanel extends JPanel {
  /** ******************************* Fields **********************************/
  private GuiUtilities               guiUtilities = GuiUtilities.getInstance();

  /** **************************** Instance Fields ****************************/
  public UpperInfoPanel upper;
  public DortaviaTree    tree;
  private JPanel            buttom;

  /** ******************************** Constructor ***************************/
  /**
   * Constructor.
   **/
  public LeftPanel() {
    initComponents();
    // Runs after initComponents, so upper and tree already exist when the panel is handed over.
    guiUtilities.setLeftPanel(this);
  }


  /** ************************* User-defined method ***********************/
  /**
   * This method is used to initialize GUI Components.
   **/
  private void initComponents(){
    setLayout(new BorderLayout(1,1));

    upper = new UpperInfoPanel();
    tree = new DortaviaTree();
    // A 1x1 grid stretches its single child, the scroll pane, to fill the whole panel.
    buttom = new JPanel(new GridLayout(1,1));
    buttom.add(new JScrollPane(tree, 
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    
    add(upper, BorderLayout.NORTH);
    // CENTER receives all the height left over after NORTH takes its preferred height.
    add(buttom, BorderLayout.CENTER);
  }
}
