/*
 * Abstract base for the configuration pages, whose subclasses supply setupView. It lazily creates
 * one "Restore Defaults" button, placed right-aligned in a south panel. It also has helpers for
 * left-anchored single-cell grid-bag constraints with 3-pixel insets and for labels in the shared
 * plain font.
 */
package vsis.im.view.config;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import vsis.im.view.GuiController;

public abstract class ConfigPanel extends JPanel {
  
  private JButton  restoreButton = null;
  private JPanel   southPanel = null;  
  
  // Abstract methods
  protected abstract void setupView();
  
  
  // Main Buttons
  
  public JButton getRestoreButton() {
    // Created once and then kept, so the south panel and any listener the controller attaches
    // refer to the same button.
    if (restoreButton == null) {
      restoreButton = new JButton("Restore Defaults");
    }
    return restoreButton;
  }
  

  protected JPanel getSouthPanel() {
    if (southPanel == null) {
      southPanel = new JPanel();
      southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      southPanel.add(getRestoreButton());
    }
    return southPanel;
  }
  
  
  // Some general helpfull stuff for building the panels
  
  protected GridBagConstraints getGBC(int x, int y){
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(3,3,3,3);
    return gbc;
  }
  
  
  protected JLabel getLabel(String text) {
    JLabel label = new JLabel(text);
    label.setFont(GuiController.PLAIN);
    return label;
  }
    
}
