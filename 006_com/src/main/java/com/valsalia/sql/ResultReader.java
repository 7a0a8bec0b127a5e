/*
 * Reads typed values from a result one at a time, with row count and more-data checks.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ResultReader {
    Object readValue(ColumnFactory type, int v, String tx) throws SQLException;

    boolean hasMore() throws SQLException;

    int getRowCount() throws SQLException;
}
