package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of a table to their title and the values they show.
 */
public final class TableColumnUtil {
    private TableColumnUtil() {
    }

    public static void fitColumns(JTable table) {
        fitColumns(table, 10);
    }

    /** Makes each column as wide as its widest title or value, plus MARGIN pixels. */
    public static void fitColumns(JTable table, int margin) {
        for (int c = 0; c < table.getColumnCount(); c++) {
            TableColumn column = table.getColumnModel().getColumn(c);
            TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : table.getTableHeader() == null ? null
                : table.getTableHeader().getDefaultRenderer();
            int width = 0;
            if (hr != null) {
                Component h = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
                width = h.getPreferredSize().width;
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + margin);
        }
    }
}
