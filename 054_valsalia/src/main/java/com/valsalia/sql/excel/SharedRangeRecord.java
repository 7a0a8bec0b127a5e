/*
 * Reads a cell range from 2-byte rows and 1-byte columns and collects the formula records that
 * fall inside it.
 */
package com.valsalia.sql.excel;

class SharedRangeRecord
    extends RawRecord {
  private CellRange range;
  private com.valsalia.global.ObjectList cells = new com.valsalia.global.ObjectList();

  protected SharedRangeRecord(int type, com.valsalia.global.ByteArrayBuffer buf,
                              BiffWorkbook cnxt) {
    super(type, buf);
    int firstRow = buf.getInt(0, 2);
    int lastRow = buf.getInt(2, 2);
    int firstCol = buf.getByteAsInt(4);
    int lastCol = buf.getByteAsInt(5);
    range = new CellRange(firstRow, firstCol, lastRow, lastCol);
  }

  protected boolean addIfInRange(FormulaRecord fmla) {
    // getSize is tested against the row bounds and getCapacity against the column bounds, all
    // inclusive.
    if (fmla.getSize() >= range.firstRow &&
        fmla.getSize() <= range.lastRow &&
        fmla.getCapacity() >= range.firstColumn &&
        fmla.getCapacity() <= range.lastColumn) {
      cells.add(fmla);
      return true;
    }
    return false;
  }
}
