package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The key an index reads from a row, as a row set seeks its pending rows by it: the condition a
 * row must meet to be in the index (null for none), the key expression, and a key value's bytes
 * in the index's order.
 */
public interface ColumnReader {
    Object getFilter();

    Object getValueIndex();

    byte[] getBytes(Object value, int mode, String encoding) throws SQLException;
}
