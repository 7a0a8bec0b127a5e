/*
 * Read-only description of a table: counts, types and names of columns and indexes, lookups by
 * name, flags, and an optimizer accessor, the only method that may throw.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface TableMetaData {
   int getParamCount();

   int getColumnCount();

   int getColumnType(int index);

   int findColumn(String name);

   int findIndex(String column);

   int getFlags();

   String getTableName();

   String getSchemaName();

   String getColumnName(int index);

   int getIndexCount();

   int getIndexType(int index);

   int getIndexColumnCount(int index);

   ExpressionOptimizer getMetaData() throws SQLException;
}
