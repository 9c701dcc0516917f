/*
 * Adds nothing to DefaultTableCellRenderer, so it renders cells the same way.
 */
package vsis.im.view.config;

import javax.swing.table.DefaultTableCellRenderer;

class NameCellRenderer extends DefaultTableCellRenderer {
}
