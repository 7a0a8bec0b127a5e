package com.valsalia.swing.table;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table model of the rows a result set adapter read.
 */
public class ResultSetTableModel extends AbstractTableModel {
    private final ResultSetAdapter data;

    public ResultSetTableModel(ResultSetAdapter data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return data.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return data.getColumnNames().length;
    }

    @Override
    public String getColumnName(int column) {
        return data.getColumnNames()[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return data.getValueAt(row, column);
    }
}
