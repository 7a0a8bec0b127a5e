/*
 * Names an index and holds the column it belongs to, plus an array copied from the given column
 * list.
 */
package com.valsalia.sql;

class IndexInfo extends StringValue {
   com.valsalia.value.ColumnRef column;
   com.valsalia.value.ColumnRef[] columns;

   protected IndexInfo(com.valsalia.value.ColumnRef column, String name, com.dorlafen.global.ObjectList columnList) {
      super(156, name);
      this.column = column;
      if (columnList != null) {
         this.columns = new com.valsalia.value.ColumnRef[columnList.size()];
         columnList.setElements(this.columns);
      }

   }

   /**
    * A null list at construction leaves columns null, so this reports 0.
    */
   protected int getColumnCount() {
      return this.columns == null ? 0 : this.columns.length;
   }
}
