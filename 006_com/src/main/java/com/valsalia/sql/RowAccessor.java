/*
 * Reads fields of one row of a RowNumberTable. setRow supplies the index and values, and each read
 * first fails with code 393216 when the table is closed.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

public class RowAccessor
        implements ResultReader, com.valsalia.global.Describable {
    private RowNumberTable checkedTable() throws SQLException {
        if(table.isClosed())
            throw ErrorFactory.create((new StringBuffer("Failed to access table ")).append(table.getName()
        ).append(" for it has been closed.").toString(), 393216);
        else
            return table;
    }

    public String describe() {
        return table.getName();
    }

    /**
     * getPosition and getRowCount both return the index given to setRow.
     */
    public int getPosition() {
        return rowIndex;
    }

    public int getRowCount() {
        return rowIndex;
    }

    public RowAccessor(RowNumberTable table1) {
        table = table1;
    }

    public void setRow(int index, Object rowData[]) {
        rowIndex = index;
        rowValues = rowData;
    }

    public boolean hasMore() throws SQLException {
        // Returns the table's isNullRow answer for the current row values.
        return checkedTable().isNullRow(rowValues);
    }

    public Object readValue(ColumnFactory col, int filtered, String filter) throws SQLException {
        // setRow must have supplied rowValues before fields are read.
        return checkedTable().readField(rowValues, col, filtered, filter);
    }

    private transient RowNumberTable table;
    private transient int rowIndex;
    private transient Object rowValues[];
}
