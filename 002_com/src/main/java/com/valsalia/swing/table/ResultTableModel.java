package com.valsalia.swing.table;

import javax.swing.table.AbstractTableModel;

/** The rows of a ResultTable as a table model. */
public class ResultTableModel extends AbstractTableModel {
    private final ResultTable table;

    public ResultTableModel(ResultTable table) {
        this.table = table;
    }

    public int getRowCount() {
        return table.getRowCount();
    }

    public int getColumnCount() {
        return table.getColumnCount();
    }

    public String getColumnName(int column) {
        return table.getCurrentString(column + 1);
    }

    public Object getValueAt(int row, int column) {
        table.setRowPosition(row + 1);
        return table.getObjectAt(column + 1);
    }
}
