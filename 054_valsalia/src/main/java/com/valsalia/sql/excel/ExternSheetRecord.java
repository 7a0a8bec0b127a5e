/*
 * Holds sheet references in one of two layouts, and the workbook's BIFF8 flag chooses which one.
 * For BIFF8 it is a list of triples of book index, first sheet and last sheet; otherwise it is a
 * single encoded name. Sheet insertion and removal renumber the triples so they keep pointing at
 * the same sheets, and serialize writes whichever layout the flag selects.
 */
package com.valsalia.sql.excel;

class ExternSheetRecord
    extends WritableRecord {
  private boolean unicode;
  private String name;
  /**
   * Each row is book index, first sheet, last sheet; it stays null when parsing stops early or in
   * the non-BIFF8 layout.
   */
  private int[][] entries;

  protected void onSheetInserted(int index) {
    // Sheets at or after the inserted position move up one, so an entry spanning 2 to 4 becomes 3
    // to 5 when a sheet goes in at 1.
    for (int i = 0; i < entries.length; i++) {
      if (entries[i][1] >= index) {
        entries[i][1]++;
      }
      if (entries[i][2] >= index) {
        entries[i][2]++;
      }
    }
  }

  // references to the removed sheet are reset to zero
  protected void onSheetRemoved(int index) {
    for (int i = 0; i < entries.length; i++) {
      if (entries[i][1] == index) {
        entries[i][1] = 0;
      }
      if (entries[i][2] == index) {
        entries[i][2] = 0;
      }
      // Indexes above the removed sheet shift down one, so 5 becomes 4 when sheet 3 is removed.
      if (entries[i][1] > index) {
        entries[i][1]--;
      }
      if (entries[i][2] > index) {
        entries[i][2]--;
      }
    }
  }

  protected ExternSheetRecord(int i, com.valsalia.global.ByteArrayBuffer wb,
                              BiffWorkbook context) {
    super(i);
    if (context.isBiff8()) {
      int numRefs = wb.getInt(0, 2);
      // if not enough data then stop
      if (wb.length() < 2 + numRefs * 6) {
        return;
      }

      entries = new int[numRefs][3];
      int pos = 2;
      for (int j = 0; j < numRefs; j++) {
        entries[j][0] = wb.getInt(pos, 2);
        pos += 2;
        entries[j][1] = wb.getInt(pos, 2);
        pos += 2;
        entries[j][2] = wb.getInt(pos, 2);
        pos += 2;
      }
    }
    else {
      // Byte 0 is the name's byte count; a byte 1 equal to 3 sets unicode and is skipped, and
      // otherwise the name starts at byte 1.
      byte numBytes = wb.getByte(0);
      unicode = wb.getByte(1) == 3;
      int offset = 1;
      if (unicode) {
        offset++;
      }
      byte[] bs = wb.buffer();
      name = com.valsalia.global.CharsetCodec.decode(bs, offset, numBytes, context.getCharset());
    }
  }

  protected int getEntryCount() {
    return entries != null ? entries.length : 0;
  }

  protected int getSupBookIndex(int entryIndex) {
    return entries[entryIndex][0];
  }

  protected int getFirstSheet(int entryIndex) {
    return entries[entryIndex][1];
  }

  protected int getLastSheet(int entryIndex) {
    return entries[entryIndex][2];
  }

  protected byte[] serialize(BiffWorkbook context) {
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer(100);
    if (context.isBiff8()) {
      int num = getEntryCount();
      wb.writeShort(num);
      for (int i = 0; i < num; i++) {
        wb.writeShort(entries[i][0]);
        wb.writeShort(entries[i][1]);
        wb.writeShort(entries[i][2]);
      }
    }
    else {
      int pos = 1;
      // Byte 0 is reserved here and patched once the name's length is known.
      wb.setLength(pos);
      if (unicode) {
        wb.writeByte( (byte) 3);
      }
      wb.write(com.valsalia.global.CharsetCodec.encode(name, context.getCharset()));
      // The count excludes the header byte and the marker, so a 5-byte name with the marker gives
      // length 7 and count 5.
      wb.putByte(0, (byte) (wb.length() - (unicode ? 2 : 1)));
    }
    return wb.toBytes();
  }
}
