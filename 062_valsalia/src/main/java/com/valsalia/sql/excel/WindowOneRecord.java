package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

class WindowOneRecord extends StringRecordBase
{
	private int windowX;       // - Horizontal position of the window, in 1/20 of point
	private int windowY;       // - Vertical position of the window, in 1/20 of point
	private int windowWidth;   // - Width of the window, in 1/20 of point.
	private int windowHeight;  // - Height of the window, in 1/20 of point.

	private int optionFlags;   /* - Bit Mask Contents 
	                            * - 0 - 0001h Window is hidden
	                            * - 1 - 0002h Window is iconized
	                            * - 3 - 0008h Horizontal scroll bar is visible
	                            * - 4 - 0010h Vertical scroll bar is visible
	                            * - 5 - 0020h Worksheet tab bar is visible
	                            */

	private int activeTab;     // index of the active worksheet

	private int firstVisibleTab; // - Index of first visible tab in the worksheet tab bar

	private int selectedTabCount;// - Number of selected worksheet tabs (and grouped worksheets)

	private int tabRatio;        // - Width of the tabs relative to the horizontal scroll bar

	/**
	 * Reads nine 2-byte little-endian fields from offset 0; serialize writes them back at the same
	 * offsets.
	 */
	protected WindowOneRecord(int rt, SerialBuffer buf)
	{
		super(rt);
		windowX = buf.getUnsignedLittleEndian(0, 2);
		windowY = buf.getUnsignedLittleEndian(2, 2);
		windowWidth = buf.getUnsignedLittleEndian(4, 2);
		windowHeight = buf.getUnsignedLittleEndian(6, 2);
		optionFlags = buf.getUnsignedLittleEndian(8, 2);
		activeTab = buf.getUnsignedLittleEndian(10, 2);
		firstVisibleTab = buf.getUnsignedLittleEndian(12, 2);
		selectedTabCount = buf.getUnsignedLittleEndian(14, 2);
		tabRatio = buf.getUnsignedLittleEndian(16, 2);
	}

	/**
	 * Defaults for a new workbook. Options 0x38 sets bits 3-5, so both scroll bars and the tab bar
	 * are visible and the window is neither hidden nor iconized. One tab is selected, and
	 * activeTab stays 0.
	 */
	protected WindowOneRecord() {
		super(61);
		windowX = 0x1e0;
		windowY = 0x78;
		windowWidth = 8505;
		windowHeight = 4530;
		optionFlags = 0x38;
		selectedTabCount = 1;
		tabRatio = 0x258;
	}

	/**
	 * Always 18 bytes, with no variation by file version.
	 */
	protected byte[] serialize(WriteContext ctx) {
		byte[] buf = null;
		buf = new byte[18];
		ByteCodec.copyTo(windowX, buf, 0, 2);
		ByteCodec.copyTo(windowY, buf, 2, 2);
		ByteCodec.copyTo(windowWidth, buf, 4, 2);
		ByteCodec.copyTo(windowHeight, buf, 6, 2);
		ByteCodec.copyTo(optionFlags, buf, 8, 2);
		ByteCodec.copyTo(activeTab, buf, 10, 2);
		ByteCodec.copyTo(firstVisibleTab, buf, 12, 2);
		ByteCodec.copyTo(selectedTabCount, buf, 14, 2);
		ByteCodec.copyTo(tabRatio, buf, 16, 2);
		return buf;
	}
}
