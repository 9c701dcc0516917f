package vsis.im.view;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Is used for data modeling of the Result Table in Search GUI.
 */
public class SearchTableModel extends AbstractTableModel
{
  public static final int COLCOUNT = 6;
  
  public static final String[] COLNAMES ={"",
      "Nickname", "Name", "Email", "Uuid", "Score"};
  
  private int colcount;
  private Object[][] data;
  
  public SearchTableModel()
  {
    // Starts with zero rows, so the table is empty until setData is called.
    this.data = new Object[0][COLCOUNT];
  }
  
  public void setData(Object[][] data)
  {
    this.data = data;
    fireTableDataChanged();
  }
  
  /**
   * Returns true for the first column because
   * the JCheckboxes are placed only there.
   */
  public boolean isCellEditable(int row, int col) 
  {
    if(col == 0)
      return true;
    else
      return false;
  }
  
  /**
   * Returns the class of the first row's value in the column,
   * because every row is typed in the same way.
   */
  public Class getColumnClass(int col) 
  {
    Object colvalue = data.length > 0 ? getValueAt(0, col) : null;
	  
    if(colvalue != null)
	    return colvalue.getClass();
    else
      return new String("").getClass();
  }
  
  public String getColumnName(int col)
  {
    return COLNAMES[col];
  }
  
  public void setValueAt(Object value, int row, int col)
  {
    this.data[row][col] = value;
  }

  public Object getValueAt(int row, int col)
  {
    return this.data[row][col];
  }
  
  /**
   * Returns an Enumeration with all selected Buddies (uuid). 
   * A cell in first column is selected when the J-Checkbox is selected.
   * @return Enumeration: selected uuids in Result Table
   */
  public Enumeration getSelectedBuddies()
  {
    Vector selected = new Vector();
    for(int i=0; i<data.length; i++)
    {
      // Column 0 of every row must be a non-null Boolean, or the equals call fails.
      if(getValueAt(i, 0).equals(new Boolean(true)))
        selected.add((String) this.getValueAt(i, 4));
    }
    
    return selected.elements();
  }
  
  /**
   * Deselects all J-Checkboxes in the first column.
   */
  public void deselectAll()
  {
    for(int i=0; i<data.length; i++)
    {
      this.setValueAt(new Boolean(false), i, 0);
    }
    
    // Fired once after all rows change so every checkbox repaints together.
    fireTableDataChanged();
  }
  
  public int getColumnCount() { return COLCOUNT; }
  
  public int getRowCount() { return data.length; }
}
