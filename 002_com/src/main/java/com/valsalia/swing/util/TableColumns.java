package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Column widths that fit a table's header and cells. */
public final class TableColumns {
    private TableColumns() {
    }

    public static void fit(JTable table) {
        for (int c = 0; c < table.getColumnCount(); c++) {
            TableColumn column = table.getColumnModel().getColumn(c);
            int width = 15;
            TableCellRenderer header = table.getTableHeader() == null ? null : table.getTableHeader().getDefaultRenderer();
            if (header != null) {
                Component h = header.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
                width = Math.max(width, h.getPreferredSize().width);
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + 8);
        }
    }
}
