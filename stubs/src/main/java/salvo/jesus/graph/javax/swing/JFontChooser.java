/*
 * Stand-in for the outside font chooser component (salvo.jesus.graph.javax.swing.JFontChooser):
 * not that library's class.
 */
package salvo.jesus.graph.javax.swing;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A panel to pick a font: family, size, bold and italic, with a preview. */
public class JFontChooser extends JPanel {
  private final JComboBox<String> family;
  private final JSpinner size;
  private final JCheckBox bold = new JCheckBox("Bold");
  private final JCheckBox italic = new JCheckBox("Italic");
  private final JLabel preview = new JLabel("AaBbYyZz");

  public JFontChooser() {
    this(new Font("Dialog", Font.PLAIN, 12));
  }

  public JFontChooser(Font font) {
    super(new FlowLayout(FlowLayout.LEFT));
    if (font == null) {
      font = new Font("Dialog", Font.PLAIN, 12);
    }
    family = new JComboBox<String>(
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    family.setEditable(true);
    family.setSelectedItem(font.getFamily());
    size = new JSpinner(new SpinnerNumberModel(Math.max(1, font.getSize()), 1, 200, 1));
    bold.setSelected(font.isBold());
    italic.setSelected(font.isItalic());
    add(family);
    add(size);
    add(bold);
    add(italic);
    add(preview);
    family.addActionListener(e -> updatePreview());
    size.addChangeListener(e -> updatePreview());
    bold.addActionListener(e -> updatePreview());
    italic.addActionListener(e -> updatePreview());
    updatePreview();
  }

  /** The font the controls show now. */
  public Font getSelectedFont() {
    int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
    Object f = family.getSelectedItem();
    return new Font(f == null ? "Dialog" : f.toString(), style, ((Number) size.getValue()).intValue());
  }

  private void updatePreview() {
    preview.setFont(getSelectedFont());
  }
}
