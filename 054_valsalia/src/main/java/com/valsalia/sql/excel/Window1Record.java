/*
 * Holds window settings as nine 2-byte fields in an 18-byte body, read and written in the same
 * order at the same offsets.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class Window1Record
    extends WritableRecord {
  private int xWindow;
  private int yWindow;
  private int windowWidth;
  private int windowHeight;
  private int flags;
  private int activeTab;
  private int firstVisibleTab;
  private int selectedTabCount;
  private int tabRatio;

  protected Window1Record(int type, com.valsalia.global.ByteArrayBuffer buf) {
    super(type);
    xWindow = buf.getInt(0, 2);
    yWindow = buf.getInt(2, 2);
    windowWidth = buf.getInt(4, 2);
    windowHeight = buf.getInt(6, 2);
    flags = buf.getInt(8, 2);
    activeTab = buf.getInt(10, 2);
    firstVisibleTab = buf.getInt(12, 2);
    selectedTabCount = buf.getInt(14, 2);
    tabRatio = buf.getInt(16, 2);
  }

  /**
   * Fixed defaults apply; activeTab and firstVisibleTab stay zero, and one tab counts as selected.
   */
  protected Window1Record() {
    super(0x3D);
    xWindow = 0x1E0;
    yWindow = 0x78;
    windowWidth = 0x2139;
    windowHeight = 0x11B2;
    flags = 0x38;
    selectedTabCount = 1;
    tabRatio = 0x258;
  }

  protected byte[] serialize(BiffWorkbook context) {
    // Offsets run from 0 to 16 in steps of 2, matching the read constructor.
    byte[] b = new byte[18];
    LittleEndian.write(xWindow, b, 0, 2);
    LittleEndian.write(yWindow, b, 2, 2);
    LittleEndian.write(windowWidth, b, 4, 2);
    LittleEndian.write(windowHeight, b, 6, 2);
    LittleEndian.write(flags, b, 8, 2);
    LittleEndian.write(activeTab, b, 10, 2);
    LittleEndian.write(firstVisibleTab, b, 12, 2);
    LittleEndian.write(selectedTabCount, b, 14, 2);
    LittleEndian.write(tabRatio, b, 16, 2);
    return b;
  }
}
