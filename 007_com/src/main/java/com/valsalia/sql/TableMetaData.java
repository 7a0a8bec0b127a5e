package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Describes the columns and indexes of a table.
 */
public interface TableMetaData {
    /**
     * Returns the number of columns.
     *
     * @return the number of columns
     */
    int getColumnCount();
    /**
     * Returns the sql type of the given column.
     */
    int getColumnType(int column);

    /**
     * Name lookups. The result for a name that is not found depends on each implementation.
     */
    int findColumnIndex(String name);
    int getIndexCount();
    int findIndexByName(String c);

    int getFlags();
    String getTableName();
    String getIndexName();
    String getColumnName(int column);
    int getKeyCount();
    int getColumnFlags(int column);
    int getColumnLength(int column);
    /** The collation mode that the keys are compared and evaluated in. */
    int getTypeCode();
    ExpressionOptimizer getPageInfo() throws SQLException;
}
