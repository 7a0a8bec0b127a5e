/*
 * Holds a list of merged CellRanges, parsed from a counted list or sliced out of a larger one. It
 * writes the count followed by one entry per range.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class MergeCellsRecord
    extends WritableRecord {
  protected static final int MAX_MERGE_AREAS = 1027;

  protected com.valsalia.global.ObjectList areas;

  /**
   * Takes count areas from allAreas, starting at pageOffSet.
   */
  protected MergeCellsRecord(com.valsalia.global.ObjectList allAreas, int pageOffSet, int count) {
    super(0xE5);
    areas = new com.valsalia.global.ObjectList(count);
    areas.addRange(allAreas, pageOffSet, count);
  }

  protected MergeCellsRecord(int type, com.valsalia.global.ByteArrayBuffer buf) {
    super(type);
    int size = buf.getInt(0, 2);
    areas = new com.valsalia.global.ObjectList(size);
    int offset = 2;
    for (int i = 0; i < size; i++) {
      // The stored order is first row, last row, first column, last column, while CellRange takes
      // rows and columns interleaved.
      int r1 = buf.getInt(offset, 2);
      int r2 = buf.getInt(offset + 2, 2);
      int c1 = buf.getInt(offset + 4, 2);
      int c2 = buf.getInt(offset + 6, 2);
      offset += 8;
      areas.add(new CellRange(r1, c1, r2, c2));
    }
  }

  protected byte[] serialize(BiffWorkbook context) {
    // Each range takes 8 bytes in BIFF8 and 6 otherwise, where the columns are one byte each;
    // three ranges give 26 or 20 bytes.
    byte[] data = new byte[2 +
        areas.size() * (context.isBiff8() ? 8 : 6)];
    LittleEndian.write(areas.size(), data, 0, 2);
    int pos = 2;
    for (int i = 0; i < areas.size(); i++) {
      CellRange m = (CellRange) areas.get(i);
      LittleEndian.write(m.firstRow, data, pos + 0, 2);
      LittleEndian.write(m.lastRow, data, pos + 2, 2);
      LittleEndian.write(m.firstColumn, data, pos + 4, context.isBiff8() ? 2 : 1);
      LittleEndian.write(m.lastColumn, data, pos + (context.isBiff8() ? 6 : 5), context.isBiff8() ? 2 : 1);
      pos += context.isBiff8() ? 8 : 6;
    }
    return data;
  }
}
