/*
 * Holds a cell's text, read from a length at offset 6 and text starting at offset 8. The common
 * cell fields come from CountedRecord.
 */
package com.valsalia.sql.excel;

class LabelRecord2
    extends CountedRecord {
  private String text;

  public Object getValue() {
    return text;
  }

  public int getType() {
    return 12;
  }

  protected LabelRecord2(int type, com.valsalia.global.ByteArrayBuffer buf,
                         BiffWorkbook cnxt) {
    super(type, buf);
    int size = buf.getInt(6, 2);
    if (cnxt.isBiff8()) {
      text = ExcelStrings.bytesToStringRange(buf.buffer(), 8, size);
    }
    else {
      text = com.valsalia.global.CharsetCodec.decode(buf.buffer(), 8, size, cnxt.getCharset());
    }
  }

  protected LabelRecord2(IndexedValue iv, int i, String text) {
    // Uses opcode 516 and passes iv's getSize and getCapacity, together with i, on to
    // CountedRecord.
    super(516, iv.getSize(), iv.getCapacity(), i);
    this.text = text;
  }

  protected byte[] serialize(BiffWorkbook context) {
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer(60);
    writeFields(wb);
    if (context.isBiff8()) {
      wb.writeShort(text.length());
      ExcelStrings.writeString(wb, text);
    }
    else {
      // Setting the length to 8 places the encoded bytes after the count slot, which is then
      // patched at offset 6 with the encoded byte count.
      wb.setLength(8);
      wb.write(com.valsalia.global.CharsetCodec.encode(text, context.getCharset()));
      wb.putShort(6, wb.length() - 8);
    }
    return wb.toBytes();
  }
}
