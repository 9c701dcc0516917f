/*
 * A JTable over a LoggingTableModel that lists log4j loggers with their levels. Only the Level
 * column can be edited, and it uses the radio button renderer and editor. After the model is set,
 * layoutTable sizes every row and the level column to fit the renderer's component.
 */
package vsis.im.view.config;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/** For JTable */
public class LoggingTable extends JTable implements TableModelListener {
  /**
   * Logger for this class
   */
  public final static Logger log = Logger
      .getLogger(LoggingTable.loggingTableClass == null ? (LoggingTable.loggingTableClass = loadClass("vsis.im.view.config.LoggingTable"))
          : LoggingTable.loggingTableClass);

  public LoggingTable() {
    super();
    log.info("init()");
    // The model must be set first, because getColumn below finds columns by the header names the
    // model supplies.
    this.setModel(new LoggingTableModel(log));
    this.getColumn("Level").setCellRenderer(new RadioButtonRenderer(this));
    this.getColumn("Level").setCellEditor(new RadioButtonEditor(this, new JCheckBox()));
    layoutTable();
    doLayout();
  }

  public boolean isCellEditable(int row, int col) {
    // Editability depends on the header text, so a column must be named exactly Level to be
    // edited.
    return getColumnName(col).equals("Level");
  }

  public void tableChanged(TableModelEvent evt) {
    // super updates the rows, and a repaint is then requested explicitly.
    super.tableChanged(evt);
    this.repaint();
  }

  public void layoutTable() {
    int firstRow = 0;
    int lastRow = this.getRowCount();
    int columnWidth = 0;
    for (int row = firstRow; row < lastRow; row++) {
      TableCellRenderer tcr = this.getCellRenderer(row, 1);
      if (tcr != null) {
        // The renderer is called with a null value, so the size does not depend on a row's actual
        // level.
        Container comp = (Container) tcr.getTableCellRendererComponent(this, null,
            this.isCellSelected(row, 1), false, row, 1);
        if (comp instanceof Container) {
          Dimension d = comp.getLayout().minimumLayoutSize(comp);
          // Each row takes the minimum layout height of its renderer component.
          this.setRowHeight(row, (int) d.getHeight());
          int thisColWidth = (int) d.getWidth();
          // The minimum width only grows: rows needing 120, 90 and 150 pixels leave column 1 with
          // a minimum width of 150.
          if (thisColWidth > columnWidth) {
            columnWidth = thisColWidth;
            this.getColumnModel().getColumn(1).setMinWidth(columnWidth);
          }
        }
      }
    }
  }

  static Class loggingTableClass;

  /**
   * Turns a missing class into NoClassDefFoundError; it is used once to resolve this class for the
   * logger field.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
