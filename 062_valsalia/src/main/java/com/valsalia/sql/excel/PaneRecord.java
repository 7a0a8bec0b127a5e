package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * The PANE record (0x41) of a sheet whose window is split or frozen: horizontalSplit columns
 * stand left of the split and verticalSplit rows above it; the right and lower panes start at
 * the first column and row after them.
 */
class PaneRecord extends StringRecordBase {
    protected int horizontalSplit;
    protected int verticalSplit;
    private int topRow;
    private int leftColumn;

    protected PaneRecord(int sid, SerialBuffer buffer) {
        super(sid);
        horizontalSplit = buffer.getUnsignedLittleEndian(0, 2);
        verticalSplit = buffer.getUnsignedLittleEndian(2, 2);
        topRow = buffer.getUnsignedLittleEndian(4, 2);
        leftColumn = buffer.getUnsignedLittleEndian(6, 2);
    }

    /** The active pane is the lower right one of the panes the splits make (0 to 3). */
    protected byte[] serialize(WriteContext context) {
        byte[] bytes = new byte[10];
        ByteCodec.putLittleEndian(horizontalSplit, bytes, 0, 2);
        ByteCodec.putLittleEndian(verticalSplit, bytes, 2, 2);
        ByteCodec.putLittleEndian(topRow, bytes, 4, 2);
        ByteCodec.putLittleEndian(leftColumn, bytes, 6, 2);
        bytes[8] = (byte) (verticalSplit != 0 ? (horizontalSplit != 0 ? 0 : 2) : (horizontalSplit != 0 ? 1 : 3));
        return bytes;
    }
}
