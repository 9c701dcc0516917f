/*
 * Backs a two-column table (logger name, level) with a snapshot of log4j's current loggers, held
 * both as a list for row order and as a map keyed by name. updateLoggerData resyncs from
 * LogManager and reuses existing entries. It fires row update events before swapping in the new
 * list and insert events after the swap. Edits through setValueAt or setLoggerLevel change both
 * the entry and the real log4j logger. Rows are sorted by name once, in the constructor;
 * updateLoggerData does not re-sort them.
 */
package vsis.im.view.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoggingTableModel extends AbstractTableModel implements LoggingModel {
    
    
  /**
   * Logger for this class
   */
  public final static Logger log =
   Logger.getLogger( LoggingTableModel.loggingTableModelClass == null ? (LoggingTableModel.loggingTableModelClass = loadClass(
      "vsis.im.view.config.LoggingTableModel")) : LoggingTableModel.loggingTableModelClass);

  /**
   * Rows in display order: table row i is entry i of this list.
   */
  ArrayList loggerList = new ArrayList();
  /**
   * The same entries keyed by logger name, used for lookups in setLoggerLevel and during updates.
   */
  HashMap loggerMap = new HashMap();
  Logger loggerHint;

  public LoggingTableModel(Logger loggerHint) {
    super();
    this.loggerHint = loggerHint;
    // Loggers are added in LogManager's enumeration order and then sorted by name.
    updateLoggerData(loggerHint);
    sort();
  }

  public void updateLoggerData(Logger loggerHint) {
    ArrayList newLoggerList = new ArrayList();
    HashMap newLoggerMap = new HashMap();
    // restructure logger table
    LinkedList insertList = new LinkedList(); // insert operation after Integer(index) positions
    LinkedList changedList = new LinkedList(); // value changed after Integer(index) positions
    Enumeration currentLoggers = LogManager.getCurrentLoggers();
    LoggerConfigEntry entry;
    while (currentLoggers.hasMoreElements()) {
      Logger logger = (Logger) currentLoggers.nextElement();
      Level level = logger.getLevel();
      String loggerName = logger.getName();
      // A lookup in the old map tells new loggers apart from loggers already shown.
      entry = (LoggerConfigEntry) loggerMap.get(loggerName);
      if (entry == null) { // Insert
        entry = new LoggerConfigEntry(loggerName, level);
        newLoggerList.add(entry);
        // Insert positions are indexes in the new list; for example, a new logger enumerated after
        // three known ones gets index 3.
        insertList.add(new Integer(newLoggerList.size() - 1));
        newLoggerMap.put(loggerName, entry);
        loggerMap.remove(loggerName);
      }
      else { // Change?
        // A fresh entry holding the live level, built only to compare with the stored entry.
        LoggerConfigEntry newEntry = new LoggerConfigEntry(loggerName, level);
        // The existing entry object is reused, so it can still be found in the old list by
        // indexOf.
        newLoggerList.add(entry);
        newLoggerMap.put(entry.getLoggerName(), entry);
        // Removing each name as it is seen leaves in the old map only the loggers LogManager no
        // longer lists; that map is then replaced.
        loggerMap.remove(loggerName);
        if (!entry.equals(newEntry)) {
          entry.setLoggerLevel(level);
          // The row index comes from the old list, where the reused entry still sits.
          changedList.add(new Integer(loggerList.indexOf(entry)));
        }
      }
    }
    LinkedList tableChangedEvents = produceTableChangedEvents(changedList);
    LinkedList tableInsertEvents = produceTableInsertEvents(insertList);

    // first fire all changed events, then set new data structure and then fire inserts
    Iterator iterator = tableChangedEvents.iterator();
    TableModelEvent event;
    while (iterator.hasNext()) {
      event = (TableModelEvent) iterator.next();
      fireTableChanged(event);
    }
    loggerList = newLoggerList;
    loggerMap = newLoggerMap;
    iterator = tableInsertEvents.iterator();
    while (iterator.hasNext()) {
      event = (TableModelEvent) iterator.next();
      fireTableChanged(event);
    }
  }

  /**
   * Compress all consecutive lines to one event
   */
  protected LinkedList produceTableChangedEvents(LinkedList changedList) {
    // Runs of consecutive numbers become one range: [2,3,4,7] yields update events for rows 2-4
    // and 7-7, and an empty list yields no event.
    LinkedList tableEvents = new LinkedList();
    Iterator iterator = changedList.iterator();
    int down = -1;
    int up = -1;
    while (iterator.hasNext()) {
      Integer row = (Integer) iterator.next();
      // -1 means no range is open yet; row indexes are never negative.
      if (down == -1) { // initialize row
        down = row.intValue();
        up = down;
        continue;
      }
      if (up + 1 == row.intValue()) {
        up++;
        continue;
      }
      else {
        tableEvents.add(new TableModelEvent(this, down, up));
        down = row.intValue();
        up = down;
      }
    }
    // the last range is still open
    if (down != -1) {
      // Emits the range still open after the loop.
      tableEvents.add(new TableModelEvent(this, down, up));
    }
    return tableEvents;
  }

  /**
   * Compress multiple events
   */
  protected LinkedList produceTableInsertEvents(LinkedList insertList) {
    // Works like produceTableChangedEvents but emits INSERT events over all columns: [5,6,9]
    // yields inserts for rows 5-6 and 9-9.
    LinkedList tableEvents = new LinkedList();
    Iterator iterator = insertList.iterator();
    int down = -1;
    int up = -1;
    while (iterator.hasNext()) {
      Integer row = (Integer) iterator.next();
      if (down == -1) { // initialize row
        down = row.intValue();
        up = down;
      }
      else {
        if (up + 1 != row.intValue()) { // value beyond previous range?
          tableEvents.add(new TableModelEvent(this, down, up, TableModelEvent.ALL_COLUMNS,
              TableModelEvent.INSERT));
          down = row.intValue();
          up = down;
        }
        else {
          up++;
        }
      }
    }
    // the last range is still open; rows are already those of the new list
    if (down != -1) {
      tableEvents.add(new TableModelEvent(this, down, up, TableModelEvent.ALL_COLUMNS,
          TableModelEvent.INSERT));
    }
    return tableEvents;
  }

  /**
   * @see vsis.im.view.config.LoggingModel#setLoggerLevel(String, Level)
   */
  public void setLoggerLevel(String loggerName, Level level) {
    LoggerConfigEntry entry;
    // An unknown name is logged at debug level and ignored, leaving the table unchanged.
    entry = (LoggerConfigEntry) loggerMap.get(loggerName);
    if (entry == null) {
      log.debug("setLoggerLevel() - logger does not exist: loggerName:" + loggerName);
      return;
    }
    entry.setLoggerLevel(level);
    // Changes the real log4j logger as well as the displayed entry.
    Logger.getLogger(loggerName).setLevel(level);
    // Only the level cell (column 1) of that row is reported as updated.
    fireTableCellUpdated(loggerList.indexOf(entry), 1);
    return;
  }

  public Object getValueAt(int row, int col) {
    // Columns other than 0 and 1 return null; row must be below getRowCount.
    LoggerConfigEntry entry = (LoggerConfigEntry) loggerList.get(row);
    if (col == 0) {
      return entry.getLoggerName();
    }
    if (col == 1) {
      return entry.getLoggerLevel();
    }
    return null;
  }

  public int getRowCount() {
    return loggerList.size();
  }

  public int getColumnCount() {
    return 2;
  }

  public boolean isCellEditable(int row, int col) {
    // The model allows edits only in the level column; LoggingTable makes the same choice by
    // header name.
    return (col==1);
  }

  public static Comparator getLoggerNameComparator() {
    return getLoggerNameComparator(false);
  }

  /**
   * Passing true swaps the arguments so names sort in descending order; String.compareTo orders
   * upper-case letters before lower-case ones.
   */
  public static Comparator getLoggerNameComparator(boolean revert) {
    if (!revert) {
      return (new Comparator() {
        public int compare(Object e1, Object e2) {
          LoggerConfigEntry first = (LoggerConfigEntry) e1;
          LoggerConfigEntry second = (LoggerConfigEntry) e2;
          return first.loggerName.compareTo(second.loggerName);
        }
      });
    }
    return (new Comparator() {
      public int compare(Object e1, Object e2) {
        LoggerConfigEntry first = (LoggerConfigEntry) e1;
        LoggerConfigEntry second = (LoggerConfigEntry) e2;
        return second.loggerName.compareTo(first.loggerName);
      }
    });
  }

  public void sort() {
    // Reorders the rows in place without firing a table event.
    Collections.sort(loggerList, getLoggerNameComparator());
  }

  /**
   * Returns the column headers
   * 
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int column) {
    // Every column other than 0 is named Level.
    return (column == 0 ? "Logger" : "Level");
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Null passes this check, and giving a log4j logger a null level makes it inherit its parent's
    // level; any other non-Level value is rejected.
    if (!(aValue instanceof Level) && (aValue != null)) throw new IllegalArgumentException(
        "LoggingTableModel only processes Level values: instance: " + aValue);
    Level value = (Level) aValue;
    log.warn("potential log entry set");
    // A value for column 0 is accepted but has no effect.
    if (columnIndex == 1) {
      LoggerConfigEntry loggerEntry = (LoggerConfigEntry) loggerList.get(rowIndex);
      loggerEntry.setLoggerLevel(value);
      Logger logger = Logger.getLogger(loggerEntry.getLoggerName());
      logger.setLevel(loggerEntry.getLoggerLevel());
      log.info("did set new log entry");
    }
  }

  static Class stringClass;
  static Class levelClass;

  public Class getColumnClass(int columnIndex) {
    // Column 0 reports String and every other column reports Level; each Class is resolved once
    // and cached in the static fields.
    return (columnIndex == 0 ? (stringClass == null ? (stringClass = loadClass("java.lang.String"))
        : stringClass) : (levelClass == null ? (levelClass = loadClass("org.apache.log4j.Level"))
        : levelClass));
  }

  static Class loggingTableModelClass;

  /**
   * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
   * exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * One table row: a logger name and its level as of the last sync or edit.
   */
  protected static class LoggerConfigEntry {
    String loggerName;
    Level level;
    boolean reverse;

    public LoggerConfigEntry(String loggerName, Level level) {
      this(loggerName, level, true);
    }

    public LoggerConfigEntry(String loggerName, Level level, boolean reverse) {
      this.loggerName = loggerName;
      this.level = level;
    }

    public String getLoggerName() {
      return this.loggerName;
    }

    public Level getLoggerLevel() {
      return this.level;
    }

    public void setLoggerLevel(Level l) {
      this.level = l;
    }

    /**
     * Entries are equal when their names match and their levels match, with two null levels
     * counting as equal; updateLoggerData relies on this to detect level changes.
     */
    public boolean equals(Object o) {
      if (o == null || !(o instanceof LoggerConfigEntry)) return false;
      LoggerConfigEntry other = (LoggerConfigEntry) o;
      return other.loggerName.equals(loggerName)
          && (other.level == null ? level == null : other.level.equals(level));
    }
  }

}
