/*
 * Holds a rectangular block of cells as its first and last row and column. It compares and hashes
 * by all four bounds, prints as two cell references joined by '-', and tests whether two blocks
 * intersect. As a RecordVisitor, it moves its bounds by one when a visited index falls at or
 * before them.
 */
package com.valsalia.sql.excel;

class CellRange implements RecordVisitor {

   /**
    * Bounds are inclusive at both ends: overlaps treats the block as covering firstRow..lastRow
    * and firstColumn..lastColumn.
    */
   protected int firstRow;
   protected int firstColumn;
   protected int lastRow;
   protected int lastColumn;


   protected CellRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
      this.firstRow = firstRow;
      this.firstColumn = firstColumn;
      this.lastRow = lastRow;
      this.lastColumn = lastColumn;
   }

   /**
    * XORs all four bounds with 0xFFFF, so equal ranges always hash alike, as equals requires;
    * ranges with the same values in different fields can still collide.
    */
   public int hashCode() {
      return '\uffff' ^ this.firstRow ^ this.lastRow ^ this.firstColumn ^ this.lastColumn;
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof CellRange)) {
         return false;
      } else {
         CellRange range = (CellRange)other;
         return this.firstColumn == range.firstColumn && this.lastColumn == range.lastColumn && this.firstRow == range.firstRow && this.lastRow == range.lastRow;
      }
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      CellRefFormatter.appendCellRef(buffer, this.firstRow, this.firstColumn);
      buffer.append('-');
      CellRefFormatter.appendCellRef(buffer, this.lastRow, this.lastColumn);
      return buffer.toString();
   }

   /**
    * Intersection on both axes with inclusive ends: rows 1..3 and 3..6 overlap because they share
    * row 3.
    */
   boolean overlaps(CellRange range) {
      return range == this || this.lastRow >= range.firstRow && this.firstRow <= range.lastRow && this.lastColumn >= range.firstColumn && this.firstColumn <= range.lastColumn;
   }

   /**
    * An index beyond lastRow leaves the block alone. Otherwise lastRow always moves down one, and
    * firstRow moves too when index <= firstRow. For rows 3..5, index 4 gives 3..6, while index 3
    * or 2 gives 4..6.
    */
   public void visitRow(int index) {
      if(index > this.lastRow) {
         ;
      } else {
         if(index <= this.firstRow) {
            ++this.firstRow;
         }

         if(index <= this.lastRow) {
            ++this.lastRow;
         }

      }
   }

   public void visitColumn(int index) {
      if(index > this.lastRow) {
         ;
      } else {
         if(index < this.firstRow) {
            --this.firstRow;
         }

         if(index < this.lastRow) {
            --this.lastRow;
         }

      }
   }

   /**
    * Same rule on the columns: for columns 2..5, index 5 gives 2..6, index 1 gives 3..6 and index
    * 6 changes nothing.
    */
   public void visitCell(int index) {
      if(index > this.lastColumn) {
         ;
      } else {
         if(index <= this.firstColumn) {
            ++this.firstColumn;
         }

         if(index <= this.lastColumn) {
            ++this.lastColumn;
         }

      }
   }

   /**
    * Only an index strictly below a bound pulls it back by one. For columns 2..5, index 3 gives
    * 2..4 and index 0 gives 1..4, while index 5, equal to lastColumn, changes nothing.
    */
   public void visitEnd(int index) {
      if(index > this.lastColumn) {
         ;
      } else {
         if(index < this.firstColumn) {
            --this.firstColumn;
         }

         if(index < this.lastColumn) {
            --this.lastColumn;
         }

      }
   }
}
