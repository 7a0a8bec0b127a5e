/*
 * Holds print settings parsed from, or written to, a fixed 34-byte body of 2-byte integers and two
 * 8-byte doubles. Orientation is derived from bit 0x2 of the options word on read and folded back
 * in on write. The context-taking constructor picks different defaults depending on the BIFF8
 * flag.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class PageSetupRecord
    extends WritableRecord {
  private int paperSize;
  private int scale;
  private int orientation;
  private int firstPageNumber;
  private int fitWidth;
  private int fitHeight;
  private int options;
  private int horizontalResolution;
  private int verticalResolution;
  private double headerMargin;
  private double footerMargin;
  private int copies;

  protected PageSetupRecord(int type, com.valsalia.global.ByteArrayBuffer buf,
                            BiffWorkbook context) {
    super(type);
    paperSize = buf.getInt(0, 2);
    scale = buf.getInt(2, 2);

    firstPageNumber = buf.getInt(4, 2);
    fitWidth = buf.getInt(6, 2);
    fitHeight = buf.getInt(8, 2);
    options = buf.getInt(10, 2);
    // Only bit 0x2 is examined; it maps to orientation 2, and its absence maps to 0.
    if ( (options & 0x2) != 0) {
      orientation = 2;
    }
    else {
      orientation = 0;
    }
    horizontalResolution = buf.getInt(12, 2);
    verticalResolution = buf.getInt(14, 2);
    headerMargin = Double.longBitsToDouble(buf.getLong(16, 8));
    footerMargin = Double.longBitsToDouble(buf.getLong(24, 8));
    copies = buf.getInt(32, 2);
  }

  protected PageSetupRecord(BiffWorkbook context) {
    super(161);
    // BIFF8 gets orientation 0, resolution 0, scale 285 and copies 0; otherwise these are 2, 32,
    // 86 and 936.
    if (context.isBiff8()) {
      orientation = 0;
    }
    else {
      orientation = 2;
    }
    headerMargin = 0.5;

    footerMargin = 0.5;

    paperSize = 0;
    if (context.isBiff8()) {
      horizontalResolution = 0;
    }
    else {
      horizontalResolution = 32;
    }
    verticalResolution = 0;
    fitWidth = 1;

    fitHeight = 1;

    firstPageNumber = 1;

    if (context.isBiff8()) {
      scale = 285;
    }
    else {
      scale = 86;
    }
    if (context.isBiff8()) {
      copies = 0;
    }
    else {
      copies = 936;
    }
  }

  protected byte[] serialize(BiffWorkbook context) {
    byte[] bs = new byte[34];
    LittleEndian.write(paperSize, bs, 0, 2);
    LittleEndian.write(scale, bs, 2, 2);
    LittleEndian.write(firstPageNumber, bs, 4, 2);
    LittleEndian.write(fitWidth, bs, 6, 2);
    LittleEndian.write(fitHeight, bs, 8, 2);
    // Bits are ORed into the field itself, so they persist across calls and are never cleared
    // here; the BIFF8 defaults give 0x44 and the others 0x06.
    if (orientation == 2) {
      options |= 0x2;
    }
    if (paperSize == 0) {
      options |= 0x4;
    }
    if (context.isBiff8() && paperSize == 0) {
      options |= 0x40;
    }
    if (firstPageNumber > 1) {
      options |= 0x80;
    }
    LittleEndian.write(options, bs, 10, 2);
    LittleEndian.write(horizontalResolution, bs, 12, 2);
    LittleEndian.write(verticalResolution, bs, 14, 2);
    LittleEndian.write(Double.doubleToLongBits(headerMargin), bs, 16, 8);
    LittleEndian.write(Double.doubleToLongBits(footerMargin), bs, 24, 8);
    LittleEndian.write(copies, bs, 32, 2);
    return bs;
  }
}
