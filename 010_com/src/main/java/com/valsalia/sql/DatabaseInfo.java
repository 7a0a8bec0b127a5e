/*
 * Declares lookups for name lengths, type codes and names, identifier case, catalog and schema
 * names, column limits, precision and scale, plus access to an IndexPlanner.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface DatabaseInfo {
      int getMaxNameLength();
   int getDataTypeCode(int index);
  int getTypeIndex(String columnName);
   int getIdentifierCase(String sampleInput);
   int getType();
   String getCatalogName();
 String getSchemaName();
  String getTypeName(int ordinal);
 int getMaxColumns();
 int getScale(int table);
 int getPrecision(int table);

 IndexPlanner getConnectionInfo() throws
 SQLException;
}
