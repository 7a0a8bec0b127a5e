package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table whose result sets under isolation 4 and 8 (FilteringResult) keep seeing the rows they
 * started with while others write it, as FilteringResult reads it.
 */
public interface FilterableTable {
    /** Hands result the table's scan session from its next change on. */
    void refreshFilter(FilteringResult result);

    /** Whether the table holds a row with these key values. */
    boolean isFiltered(Object[] keys) throws SQLException;
}
