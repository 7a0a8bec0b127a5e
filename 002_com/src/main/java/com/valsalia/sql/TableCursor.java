/*
 * Points at one row of a DatabaseConnection, set by setRow, and answers hasMore and fetchValue
 * from that row's values. Each table access first checks that the table is open, and throws an
 * SQLException with code 393216 if it is closed. getCount and getRowIndex both return the index
 * given to setRow.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;

import java.sql.SQLException;

public class TableCursor implements FilterSource {
    private transient DatabaseConnection table;

    private transient int rowIndex;

    private transient Object[] rowValues;

    private DatabaseConnection checkedTable() throws SQLException {
        if (table.isClosed()) {
            throw ErrorFactory.create("Failed to access table " + table.getName() + " for it has been closed.",
                    393216);
        }
        return table;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getCount() {
        return rowIndex;
    }

    public TableCursor(DatabaseConnection t) {
        table = t;
    }

    public void setRow(int index, Object[] rowData) {
        rowIndex = index;
        rowValues = rowData;
    }

    public boolean hasMore() throws SQLException {
        return checkedTable().hasRowFor(rowValues);
    }

    public Object fetchValue(ResultValue column, int index, String language) throws SQLException {
        return checkedTable().fetchValue(rowValues, column, index, language);
    }
}
