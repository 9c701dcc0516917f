package vsis.im.view;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import vsis.im.model.Buddy;
import vsis.im.search.BuddyHit;
import vsis.im.search.SearchResult;
import vsis.im.search.SearchResultMetaData;

/**
 * The search window's table sorts on a header click (again: reversed), while the model keeps
 * its rows and a ticked row in the sorted view ticks the right buddy in the model.
 */
public class SearchTableSortTest {

	static BuddyHit hit(String nick, String uuid) {
		Buddy b = new Buddy();
		b.setNick(nick);
		b.setName(nick.toUpperCase());
		b.setUuid(uuid);
		return new BuddyHit(b, 0.5f);
	}

	static String column(JTable t, int col) {
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < t.getRowCount(); r++)
			sb.append(t.getValueAt(r, col)).append(';');
		return sb.toString();
	}

	static void clickHeader(JTable t, int col) {
		JTableHeader h = t.getTableHeader();
		Rectangle r = h.getHeaderRect(col);
		h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test(timeout = 30000)
	public void headerClickSortsViewAndEditsReachTheModel() throws Exception {
		final String[] out = new String[6];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					SearchGui gui = new SearchGui(new GuiListener(new GuiController()), null);
					gui.initGui();
					SearchResultMetaData meta = new SearchResultMetaData();
					meta.setCount(3);
					SearchResult result = new SearchResult();
					result.setSearchResult(new BuddyHit[] { hit("carol", "u3"), hit("alice", "u1"), hit("bob", "u2") }, meta);
					gui.updateResultTable(result);
					JTable t = (JTable) ScriptedUser.field(gui, "resulttable");
					clickHeader(t, 1);
					out[0] = column(t, 1);
					out[1] = column(t, 4);
					t.setValueAt(Boolean.TRUE, 0, 0);
					Enumeration sel = gui.getSearchTableModel().getSelectedBuddies();
					out[2] = (String) sel.nextElement() + sel.hasMoreElements();
					clickHeader(t, 1);
					out[3] = column(t, 1);
					out[4] = (String) gui.getSearchTableModel().getValueAt(0, 1);
					clickHeader(t, 0);
					out[5] = String.valueOf(t.getValueAt(2, 1));
					gui.dispose();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals("alice;bob;carol;", out[0]);
		assertEquals("u1;u2;u3;", out[1]);
		assertEquals("u1false", out[2]);
		assertEquals("carol;bob;alice;", out[3]);
		assertEquals("carol", out[4]);
		assertEquals("alice", out[5]);
	}
}
