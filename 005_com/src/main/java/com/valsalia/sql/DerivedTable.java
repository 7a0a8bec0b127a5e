/*
 * Describes a column that stands for a column of another descriptor, taking its string and catalog
 * name, and its label when that label differs from the string.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class DerivedTable extends ColumnDescriptor {
   protected ColumnDescriptor baseTable;

   DerivedTable(JoinTable table, com.dorlafen.global.QualifiedName name, int index, ColumnDescriptor baseTable) throws SQLException {
      super(table, name, index, baseTable.getString(), baseTable, baseTable.getCatalogName());
      this.baseTable = baseTable;
      if (!baseTable.getColumnLabel().equals(baseTable.getString())) {
         this.setColumnLabel(baseTable.getColumnLabel());
      }

   }
}
