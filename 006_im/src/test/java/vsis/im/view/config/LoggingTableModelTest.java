package vsis.im.view.config;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * The log level table of the Preferences: loggers that appear are announced as inserted rows, and
 * a level set by logger name reaches the logger and the table.
 */
public class LoggingTableModelTest {

	@Test(timeout = 10000)
	public void newLoggersAreAnnouncedAsTheirRows() {
		Logger hint = Logger.getLogger("vsis.im.test.first");
		LoggingTableModel model = new LoggingTableModel(hint);
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		model.addTableModelListener(e -> events.add(e));
		for (String name : new String[] {"vsis.im.test.a", "vsis.im.test.b", "vsis.im.test.c", "zz.test.d"})
			Logger.getLogger(name);
		model.updateLoggerData(hint);

		TreeSet<Object> inserted = new TreeSet<Object>();
		for (TableModelEvent e : events) {
			assertEquals(TableModelEvent.INSERT, e.getType());
			for (int row = e.getFirstRow(); row <= e.getLastRow(); row++)
				inserted.add(model.getValueAt(row, 0));
		}
		assertEquals("[vsis.im.test.a, vsis.im.test.b, vsis.im.test.c, zz.test.d]", inserted.toString());
	}

	@Test(timeout = 10000)
	public void levelSetByNameReachesTheLoggerAndTheTable() {
		Logger logger = Logger.getLogger("vsis.im.test.level");
		LoggingTableModel model = new LoggingTableModel(logger);
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		model.addTableModelListener(e -> events.add(e));
		model.setLoggerLevel("vsis.im.test.level", Level.DEBUG);
		assertEquals(Level.DEBUG, logger.getLevel());
		assertEquals(1, events.size());
		assertEquals(Level.DEBUG, model.getValueAt(events.get(0).getFirstRow(), 1));
	}
}
