/*
 * Adds an offset to RecordCursor: setRowSize stores last minus start, and getRowSize adds it to a
 * row, so start 2, last 5 and row 4 give 7.
 */
package com.valsalia.sql;

public class OffsetRange extends RecordCursor {
   protected int offset = 0;

   public OffsetRange(int kind, int startOffset, int start) {
      super(kind, startOffset, start);
   }

   protected int getRowSize(int row) {
      return this.offset + row;
   }

   protected void setRowSize(int start, int last) {
      this.offset = last - start;
   }
}
