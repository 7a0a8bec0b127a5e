/*
 * Reads and writes header or footer text, with a length byte at offset 6 and the text from offset
 * 7.
 */
package com.valsalia.sql.excel;

class HeaderFooterRecord
    extends WritableRecord {
  protected String text;
  protected boolean present;

  protected HeaderFooterRecord(int type, com.valsalia.global.ByteArrayBuffer buf,
                               BiffWorkbook cnxt) {
    super(type);
    // Text is read only when the first two bytes are zero; otherwise present stays false and
    // serialize yields an empty body.
    if (buf.getInt(0, 2) == 0) {
      present = true;
      int numBytes = buf.getByte(6) & 0xFF;
      if (cnxt.isBiff8()) {
        text = ExcelStrings.bytesToStringRange(buf.buffer(), 7, numBytes);
      }
      else {
        text = com.valsalia.global.CharsetCodec.decode(buf.buffer(), 7, numBytes, cnxt.getCharset());
      }
    }
  }

  protected byte[] serialize(BiffWorkbook context) {
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer(100);
    if (present) {
      wb.setLength(7);
      if (context.isBiff8()) {
        // In BIFF8 the length byte holds the character count rather than the number of bytes
        // writeString appends.
        wb.putByte(6, (byte) text.length());
        ExcelStrings.writeString(wb, text);
      }
      else {
        wb.write(com.valsalia.global.CharsetCodec.encode(text, context.getCharset()));
        wb.putByte(6, (byte) (wb.length() - 7));
      }
      // These four fixed bytes follow the text whenever present is true.
      wb.writeByte( (byte) 2);
      wb.writeByte( (byte) 2);
      wb.writeByte( (byte) 0x1C);
      wb.writeByte( (byte) 0x17);
    }
    return wb.toBytes();
  }
}
