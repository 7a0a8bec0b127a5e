/*
 * Reads and writes nine 16-bit little-endian fields at even offsets 0 to 16, an 18-byte body.
 * serialize uses the same offsets as the parsing constructor, so the field order must stay in step
 * between the two.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LittleEndian;

class Window1Record extends ContinuableRecord
{

    protected Window1Record(int typeId, ByteArrayBuilder data)
    {
        super(typeId);
        xWindow = data.readInt(0, 2);
        yWindow = data.readInt(2, 2);
        windowWidth = data.readInt(4, 2);
        windowHeight = data.readInt(6, 2);
        optionFlags = data.readInt(8, 2);
        activeTab = data.readInt(10, 2);
        firstVisibleTab = data.readInt(12, 2);
        selectedTabCount = data.readInt(14, 2);
        tabRatio = data.readInt(16, 2);
    }

    /**
     * Default values; activeTab and firstVisibleTab stay 0 and one tab counts as selected.
     */
    protected Window1Record()
    {
        super(61);
        xWindow = 480;
        yWindow = 120;
        windowWidth = 0x2139;
        windowHeight = 4530;
        optionFlags = 56;
        selectedTabCount = 1;
        tabRatio = 600;
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        // Each field occupies two bytes, so the buffer is 9 × 2 = 18 bytes.
        byte[] buffer = new byte[18];
        LittleEndian.putInt(xWindow, buffer, 0, 2);
        LittleEndian.putInt(yWindow, buffer, 2, 2);
        LittleEndian.putInt(windowWidth, buffer, 4, 2);
        LittleEndian.putInt(windowHeight, buffer, 6, 2);
        LittleEndian.putInt(optionFlags, buffer, 8, 2);
        LittleEndian.putInt(activeTab, buffer, 10, 2);
        LittleEndian.putInt(firstVisibleTab, buffer, 12, 2);
        LittleEndian.putInt(selectedTabCount, buffer, 14, 2);
        LittleEndian.putInt(tabRatio, buffer, 16, 2);
        return buffer;
    }

    private int xWindow;
    private int yWindow;
    private int windowWidth;
    private int windowHeight;
    private int optionFlags;
    private int activeTab;
    private int firstVisibleTab;
    private int selectedTabCount;
    private int tabRatio;
}
