/*
 * Column description for text tables that keeps its CsvColumn alongside the data passed to the
 * shared base.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ExtendedCommand;
import com.valsalia.sql.RowReader;
import com.valsalia.sql.common.QualifiedName;

final class TextRow extends ExtendedCommand {
   transient CsvColumn indexKey;

   protected TextRow(RowReader reader, QualifiedName name, CsvColumn column, int index, String charSet) {
      super(reader, index, name, column.columnIndex, column.typeName, column, charSet);
      this.indexKey = column;
   }

   private TextRow() {
   }

   @Override
   protected Object clone() {
      // Copies go through copyFrom, so the CsvColumn reference is carried over together with the
      // base fields.
      TextRow copy = new TextRow();
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(ColumnInfo other) {
      super.copyFrom(other);
      this.indexKey = ((TextRow)other).indexKey;
   }
}
