/*
 * Holds either a built-in style, identified by an id byte and a level byte, or a user style with a
 * name. Both sit behind a flags word that carries the built-in bit and a 12-bit index. Parsing and
 * serialize mirror each other: the name is stored as a character count plus string in BIFF8, and
 * as a byte count plus encoded bytes otherwise.
 */
package com.valsalia.sql.excel;

class StyleRecord
    extends WritableRecord {
  private boolean builtIn;
  protected int styleIndex;
  private String name;
  private byte builtInId;
  private byte level;

  protected static final byte STYLE_NORMAL = 0x0;
  protected static final byte STYLE_ROW_LEVEL_1 = 0x1;
  protected static final byte STYLE_COL_LEVEL_1 = 0x2;
  protected static final byte STYLE_COMMA = 0x3;
  protected static final byte STYLE_COMMA_NO_DECIMAL = 0x4;
  protected static final byte STYLE_CURRENCY = 0x5;
  protected static final byte STYLE_CURRENCY_NO_DECIMAL = 0x6;
  protected static final byte STYLE_PERCENT = 0x7;
  protected static final byte STYLE_COMMA_2DP = 0x8;
  protected static final byte STYLE_PERCENT_2DP = 0x9;

  protected StyleRecord(int type, com.valsalia.global.ByteArrayBuffer buf, BiffWorkbook cnxt) {
    super(type);

    int flags = buf.getInt(0, 2);
    builtIn = (flags & 0x8000) != 0;
    // The low 12 bits give the index and bit 0x8000 the built-in flag, so 0x800F is built-in style
    // 15.
    styleIndex = flags & 0xFFF;

    if (builtIn) {
      builtInId = buf.getByte(2);
      level = buf.getByte(3);
    }
    else {
      if (cnxt.isBiff8()) {
        int size = buf.getInt(2, 2);
        name = ExcelStrings.bytesToStringRange(buf.buffer(), 4, size);
      }
      else {
        // Outside BIFF8 the count is one unsigned byte, capping the encoded name at 255 bytes.
        int numBytes = buf.getByte(2) & 0xFF;
        name = com.valsalia.global.CharsetCodec.decode(buf.buffer(), 3, numBytes, cnxt.getCharset());
      }
    }
  }

  protected StyleRecord(int ind, byte styleType) {
    super(0x293);
    builtIn = true;
    styleIndex = ind;
    builtInId = styleType;
    // Styles built here always get level 0xFF.
    level = (byte) 0xFF;
  }

  protected byte[] serialize(BiffWorkbook context) {
    com.valsalia.global.ByteArrayBuffer wb = new com.valsalia.global.ByteArrayBuffer();

    int flags = 0;
    if (builtIn) {
      flags |= 0x8000;
    }
    flags |= styleIndex & 0xFFF;
    // Flags go in first, and each branch then sets the length that later writes append after.
    wb.putShort(0, flags);

    if (builtIn) {
      wb.setLength(2);
      wb.writeByte(builtInId);
      wb.writeByte(level);
    }
    else {
      if (context.isBiff8()) {
        wb.setLength(4);
        wb.putShort(2, name.length());
        ExcelStrings.writeString(wb, name);
      }
      else {
        wb.setLength(3);
        wb.write(com.valsalia.global.CharsetCodec.encode(name, context.getCharset()));
        // The byte count is patched in after encoding, once the encoded length is known.
        wb.putByte(2, (byte) (wb.length() - 3));
      }
    }
    return wb.toBytes();
  }
}
