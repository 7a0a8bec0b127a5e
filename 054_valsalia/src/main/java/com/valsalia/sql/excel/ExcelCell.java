/*
 * Adapts a CellValue into a TableColumn: it passes const_error and the name, decoded with the
 * given encoding, to the parent, and keeps the CellValue itself.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.TableColumn;
import com.valsalia.sql.common.QuerySource;

final class ExcelCell extends TableColumn {

   transient CellValue value;


   protected ExcelCell(RowSource owner, int position, QuerySource query, CellValue value, String encoding) {
      super(owner, position, query, value.const_error, value.decodeString(encoding), value, encoding);
      this.value = value;
   }

   private ExcelCell() {}

   /**
    * Built through the private no-argument constructor and copyFrom, so the copy shares the same
    * CellValue instance.
    */
   protected Object clone() {
      ExcelCell copy = new ExcelCell();
      copy.copyFrom(this);
      return copy;
   }

   /**
    * Casts source to ExcelCell, so any other ColumnInfo throws ClassCastException after the parent
    * fields are already copied.
    */
   public void copyFrom(ColumnInfo source) {
      super.copyFrom(source);
      this.value = ((ExcelCell)source).value;
   }
}
