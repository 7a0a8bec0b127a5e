package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Rows with a current position whose cells are read by column.
 */
public interface RowSource {
    /** The value of the column in the current row, as type, with text in charset. */
    Object getCellValue(Column column, int type, String charset) throws SQLException;
}
