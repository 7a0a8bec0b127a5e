/*
 * Holds a 4-byte row position followed by 2-byte cell offsets. The record is either parsed from a
 * body buffer or derived from absolute offsets, and it is written back in the same layout.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class DbCellRecord
    extends WritableRecord {
  private int rowPos;
  private com.valsalia.global.IntList cellOffsets;

  /**
   * Every 2 bytes after the first four become one offset, kept in stream order.
   */
  protected DbCellRecord(int type, com.valsalia.global.ByteArrayBuffer dataBuff) {
    super(type);
    rowPos = dataBuff.getInt(0, 4);
    int i = 4;
    cellOffsets = new com.valsalia.global.IntList();
    while (i < dataBuff.length()) {
      cellOffsets.add(dataBuff.getInt(i, 2));
      i += 2;
    }
  }

  protected DbCellRecord(int streamPos, int rowBlockPos, int lastOffset,
                         com.valsalia.global.IntList rowOffsets) {
    super(0xD7);
    // distance from this record back to the start of the row block
    rowPos = streamPos - rowBlockPos;
    cellOffsets = new com.valsalia.global.IntList(rowOffsets.size());
    int last = lastOffset;
    // Each stored offset is a delta from the previous absolute one, so lastOffset 100 with
    // rowOffsets 120 and 150 gives 20 and 30.
    for (int i = 0; i < rowOffsets.size(); i++) {
      cellOffsets.add(rowOffsets.get(i) - last);
      //cell offsets of subsequent cells
      last = rowOffsets.get(i);
    }
  }

  protected byte[] serialize(BiffWorkbook cnxt) {
    // The size is 4 plus 2 per offset, so three offsets make 10 bytes.
    byte[] data = new byte[4 + 2 * cellOffsets.size()];
    LittleEndian.write(rowPos, data, 0, 4);
    int pos = 4;
    for (int i = 0; i < cellOffsets.size(); i++) {
      LittleEndian.write(cellOffsets.get(i), data, pos, 2);
      pos += 2;
    }
    return data;
  }
}
