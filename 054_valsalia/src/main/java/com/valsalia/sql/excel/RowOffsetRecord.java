/*
 * Keeps a row offset and a cell offset per row, parsed from 8-byte entries that follow a 2-byte
 * step count. It writes a sampled subset using either the stored step or a computed one.
 */
package com.valsalia.sql.excel;

class RowOffsetRecord
    extends WritableRecord {
  private int rowsPerBlock;
  private com.valsalia.global.IntList rowOffsets = new com.valsalia.global.IntList();
  private com.valsalia.global.IntList cellOffsets = new com.valsalia.global.IntList();

  protected RowOffsetRecord(int id, com.valsalia.global.ByteArrayBuffer buf) {
    super(id);
    rowsPerBlock = buf.getInt(0, 2);
    // Each entry is 8 bytes: a 4-byte row offset, a 2-byte cell offset and 2 skipped bytes,
    // covered by the loop's own increment.
    for (int i = 2; i < buf.length(); i += 2) {
      rowOffsets.add(buf.getInt(i, 4));
      i += 4;
      cellOffsets.add(buf.getInt(i, 2));
      i += 2;
    }
  }

  protected RowOffsetRecord() {
    super(0xFF);
  }

  protected void addEntry(int row, int rowOffset, int cellOffset) {
    // Rows beyond the current size are appended whatever their number; others overwrite in place.
    if (row > rowOffsets.size()) {
      rowOffsets.add(rowOffset);
      cellOffsets.add(cellOffset);
    }
    else {
      rowOffsets.put(row, rowOffset);
      cellOffsets.put(row, cellOffset);
    }
  }

  protected byte[] serialize(BiffWorkbook context) {
    int rowDiff = 1;
    if (rowsPerBlock > 0) {
      rowDiff = 1;
    }
    else {
      // start at 8 and widen the step until at most 128 entries remain
      int d = 8;
      while (rowOffsets.size() / d > 128) {
        d++;
      }
      // With 2000 rows the step grows to 16, since 2000 / 15 is 133 and 2000 / 16 is 125.
      rowDiff = d;
    }
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer(256);
    wb.writeShort(rowsPerBlock > 0 ? rowsPerBlock : rowDiff);
    for (int i = 0; i < rowOffsets.size(); i += rowDiff) {
      wb.writeInt(rowOffsets.get(i));
      wb.writeShort(cellOffsets.get(i));
      wb.writeShort(0);
    }
    return wb.toBytes();
  }
}
