package vsis.im.view.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Wraps a TableModel and shows its rows sorted by one column. A click on a column header sorts by
 * that column; a second click on the same header reverses the order. The wrapped model keeps its
 * own row order, and reads and edits reach it through the row index map.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
  private TableModel model;
  private int[] indexes = new int[0];
  private int sortcolumn = -1;
  private boolean ascending = true;

  public TableSorter(TableModel model)
  {
    this.model = model;
    this.model.addTableModelListener(this);
    reallocateIndexes();
  }

  /**
   * Builds the identity map for the model's current rows and sorts it again by the last column.
   */
  private void reallocateIndexes()
  {
    indexes = new int[model.getRowCount()];
    for(int i=0; i<indexes.length; i++)
      indexes[i] = i;
    if(sortcolumn >= 0)
      sort();
  }

  private int compareRows(int row1, int row2)
  {
    Object o1 = model.getValueAt(row1, sortcolumn);
    Object o2 = model.getValueAt(row2, sortcolumn);
    int result;
    if(o1 == null && o2 == null)
      result = 0;
    else if(o1 == null)
      result = -1;
    else if(o2 == null)
      result = 1;
    else if(o1 instanceof Comparable && o1.getClass() == o2.getClass())
      result = ((Comparable) o1).compareTo(o2);
    else
      result = o1.toString().compareToIgnoreCase(o2.toString());
    return ascending ? result : -result;
  }

  /**
   * Stable insertion sort of the row index map by the sort column.
   */
  private void sort()
  {
    for(int i=1; i<indexes.length; i++)
    {
      int row = indexes[i];
      int j = i - 1;
      while(j >= 0 && compareRows(indexes[j], row) > 0)
      {
        indexes[j+1] = indexes[j];
        j--;
      }
      indexes[j+1] = row;
    }
  }

  private void sortByColumn(int column, boolean ascending)
  {
    this.sortcolumn = column;
    this.ascending = ascending;
    reallocateIndexes();
    fireTableDataChanged();
  }

  /**
   * Sorts the table by the column whose header is clicked.
   */
  public void addMouseListenerToHeaderInTable(JTable table)
  {
    final JTable tableview = table;
    tableview.setColumnSelectionAllowed(false);
    JTableHeader header = tableview.getTableHeader();
    header.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        int viewcolumn = tableview.getColumnModel().getColumnIndexAtX(e.getX());
        if(viewcolumn < 0)
          return;
        int column = tableview.convertColumnIndexToModel(viewcolumn);
        sortByColumn(column, column == sortcolumn ? !ascending : true);
      }
    });
  }

  public void tableChanged(TableModelEvent e)
  {
    reallocateIndexes();
    if(e.getFirstRow() == TableModelEvent.HEADER_ROW)
      fireTableStructureChanged();
    else
      fireTableDataChanged();
  }

  public Object getValueAt(int row, int col)
  {
    return model.getValueAt(indexes[row], col);
  }

  public void setValueAt(Object value, int row, int col)
  {
    model.setValueAt(value, indexes[row], col);
  }

  public int getRowCount() { return model.getRowCount(); }

  public int getColumnCount() { return model.getColumnCount(); }

  public String getColumnName(int col) { return model.getColumnName(col); }

  public Class getColumnClass(int col) { return model.getColumnClass(col); }

  public boolean isCellEditable(int row, int col) { return model.isCellEditable(indexes[row], col); }
}
