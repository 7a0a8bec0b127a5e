/*
 * Holds a column whose JDBC category comes from the ColumnVisitor in rowCache when one is set and
 * the wrapped column is a PaddedColumn, and from the inherited logic otherwise.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.Column;
import com.valsalia.sql.HandledElement;
import com.valsalia.sql.ValueFetcher;

import java.sql.SQLException;

class CachedTextRecord extends HandledElement {
   transient ColumnVisitor rowCache;

   protected CachedTextRecord(ColumnVisitor rowCache, ValueFetcher fetcher, StatementInfo info, int index, Column column, String alias) throws SQLException {
      super(fetcher, info, index, column.getText(), column, alias);
      this.rowCache = rowCache;
   }

   @Override
   public void copyFrom(Column column) {
      super.copyFrom(column);
      // When the source is of another type, the visitor this record already has is kept.
      if (column instanceof CachedTextRecord) {
         this.rowCache = ((CachedTextRecord)column).rowCache;
      }

   }

   @Override
   public int getJdbcCategory() {
      return this.rowCache != null && this.getColumn() instanceof PaddedColumn ? this.rowCache.visit((PaddedColumn)this.getColumn()) : super.getJdbcCategory();
   }
}
