package com.dorlafen.resultset;

import com.dorlafen.global.Countable;
import com.dorlafen.global.CopyableObject;
import com.dorlafen.global.StringAppendable;

import java.sql.SQLException;

/**
 * Combines cell access, counting, string appending and copying, and adds an int lookup by row and
 * column.
 */
public interface TableSource extends CellSource, Countable, StringAppendable, CopyableObject
{
    /**
     * Resolves the value at <code>(row,column)</code>.
     * 
     * @param row
     *            the row number
     * @param column
     *            the column number
     * @return the resolved int at <code>(row,column)</code>.
     * @throws SQLException
     *             if a SQL exception occurs.
     */
    int resolve(int row, int column) throws SQLException;
}
