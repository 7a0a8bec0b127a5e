/*
 * Sheet window record (0x23e) whose options word carries the selected bit 0x200. It also has row
 * and column offsets and zoom fields, whose layout depends on whether the context is BIFF8.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

class SheetWindowRecord extends StringRecordBase
{
  private int options;
  private int rowOffset;
  private int colOffset;
  private int zoomScale;
  private int reserved;
  private int pageZoom;

  protected boolean isSelected() {
    return (options & 0x200) != 0;
  }

  protected void setSelected(boolean selected) {
    if (selected)
      options |= 0x200;
    else
      options &= ~0x200;
  }

  protected SheetWindowRecord(WriteContext ctx) {
    super(0x23e);
    // The bits set below OR together to 0x4B6.
    options = 0;
    options |= 0x2;
    options |= 0x4;
    options |= 0x10;
    options |= 0x20;
    options |= 0x80;
    options |= 0x400;

    if (ctx.isBiff8()) {
      zoomScale = 64;
    } else {
      zoomScale = 0;
    }
  }

  protected SheetWindowRecord(int blockType,SerialBuffer buf, WriteContext ctx) {
    super(blockType);

    options = buf.getUnsignedLittleEndian(0, 2);
    rowOffset = buf.getUnsignedLittleEndian(2, 2);
    colOffset = buf.getUnsignedLittleEndian(4, 2);
    // BIFF8 reads a 2-byte zoom at offset 6 and 2-byte fields at offsets 10 and 12; other formats
    // read a 4-byte zoom at offset 6.
    if (ctx.isBiff8()) {
      zoomScale = buf.getUnsignedLittleEndian(6, 2);
      reserved = buf.getUnsignedLittleEndian(10, 2);
      pageZoom = buf.getUnsignedLittleEndian(12, 2);
      
    } else {
      zoomScale = buf.getUnsignedLittleEndian(6, 4);
    }
    
  }

  protected byte[] serialize(WriteContext ctx) {
    byte[] buf = null;
    // BIFF8 writes 18 bytes and leaves offsets 8-9 and 14-17 zero; other formats write 10 bytes.
    if(ctx.isBiff8()) {
      buf = new byte[18];
    } else {
      buf = new byte[10];
    }
    ByteCodec.copyTo(options, buf, 0, 2);
    ByteCodec.copyTo(rowOffset, buf, 2, 2);
    ByteCodec.copyTo(colOffset, buf, 4, 2);
    if(ctx.isBiff8()) {
      ByteCodec.copyTo(zoomScale, buf, 6, 2);
      ByteCodec.copyTo(reserved, buf, 10, 2);
      ByteCodec.copyTo(pageZoom, buf, 12, 2);
    } else {
      ByteCodec.copyTo(zoomScale, buf, 6, 4);
    }
    return buf;
  }

}
