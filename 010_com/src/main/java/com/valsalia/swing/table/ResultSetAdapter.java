package com.valsalia.swing.table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a result set read into memory, with its column labels, for a table to show.
 */
public class ResultSetAdapter {
    private final String[] columnNames;
    private final List<Object[]> rows = new ArrayList<>();

    /** Reads SOURCE, a result set, to its end; another object gives no rows. */
    public ResultSetAdapter(Object source) throws SQLException {
        if (!(source instanceof ResultSet)) {
            columnNames = new String[0];
            return;
        }
        ResultSet rs = (ResultSet) source;
        ResultSetMetaData md = rs.getMetaData();
        columnNames = new String[md.getColumnCount()];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = md.getColumnLabel(i + 1);
        }
        while (rs.next()) {
            Object[] row = new Object[columnNames.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}
