/*
 * Holds a pane's selection: the active cell, the index of the active range and a list of cell
 * ranges. It is parsed from and serialized to a body of a 1-byte pane, three 2-byte fields, a
 * 2-byte range count and 6 bytes per range.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.RecordList;

class SelectionRecord extends ContinuableRecord {
    private byte pane;
    private int row;
    private int column;
    private int activeIndex;
    private RecordList ranges;

    /**
     * A new selection covers exactly the active cell as one range, with activeIndex left at 0.
     */
    protected SelectionRecord(byte pane, int row, int column) {
        super(0x1d);
        this.pane = pane;
        this.row = row;
        this.column = column;
        this.ranges = new RecordList(1);
        this.ranges.add(new CellRange(row, column, row, column));
    }

    protected SelectionRecord(int op, ByteArrayBuilder buf) {
        super(op);

        this.pane = buf.readByte(0);
        this.row = buf.readUnsigned(1, 2);
        this.column = buf.readUnsigned(3, 2);
        this.activeIndex = buf.readUnsigned(5, 2);

        // Ranges start at offset 9, and each takes 6 bytes: two 2-byte columns, then two 1-byte
        // rows. For example, two ranges span bytes 9 to 20.
        int count = buf.readUnsigned(7, 2);
        this.ranges = new RecordList(count);
        for (int offset = 9, i = 0; i < count; ++i, offset += 6) {
            int c1 = buf.readUnsigned(offset, 2);
            int c2 = buf.readUnsigned(offset + 2, 2);
            int r1 = buf.readUnsignedByte(offset + 4);
            int r2 = buf.readUnsignedByte(offset + 5);
            ranges.add(new CellRange(c1, r1, c2, r2));
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder();
        buf.writeByte(pane);
        buf.writeShort(row);
        buf.writeShort(column);
        buf.writeShort(activeIndex);
        buf.writeShort(ranges.size());
        for (int i = 0; i < ranges.size(); ++i) {
            CellRange range = (CellRange) ranges.get(i);
            buf.writeShort(range.firstColumn);
            buf.writeShort(range.lastColumn);
            // Rows are written as single bytes, matching the 1-byte rows the parser reads, so a
            // row above 255 keeps only its low 8 bits.
            buf.writeByte((byte) range.firstRow);
            buf.writeByte((byte) range.lastRow);
        }

        return buf.toByteArray();
    }
}
