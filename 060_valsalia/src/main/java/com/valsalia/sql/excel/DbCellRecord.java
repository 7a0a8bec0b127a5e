/*
 * Reads and writes a record made of a 4-byte row offset followed by 2-byte cell offsets, one per
 * entry, up to the end of the body. The second constructor turns absolute cell positions into gaps
 * between neighbours, and serialize writes the stored values back in the same layout.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.IntSet;

class DbCellRecord extends ContinuableRecord {
    private int rowOffset;
    private IntSet cellOffsets;

    protected DbCellRecord(int op, ByteArrayBuilder buf) {
        super(op);
        this.rowOffset = buf.readUnsigned(0, 4);
        int offset = 4;
        this.cellOffsets = new IntSet();
        // Each 2-byte entry after the first 4 bytes becomes one offset, so a 10-byte body yields 3
        // entries.
        while (offset < buf.size()) {
            cellOffsets.add(buf.readUnsigned(offset, 2));
            offset += 2;
        }
    }

    /**
     * Each stored offset is the distance from the previous position, starting from
     * firstCellRowOffset: with firstCellRowOffset 100 and positions 120 and 150 the stored values
     * are 20 and 30.
     */
    protected DbCellRecord(int row, int firstRow, int firstCellRowOffset, IntSet cellOffsets) {
        super(0xd7);
        this.rowOffset = row - firstRow;
        this.cellOffsets = new IntSet(cellOffsets.size());
        int previous = firstCellRowOffset;
        for (int i = 0; i < cellOffsets.size(); ++i) {
            int pos = cellOffsets.get(i);
            this.cellOffsets.add(pos - previous);
            previous = pos;
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        // Sized as the 4-byte row offset plus 2 bytes per entry, matching the layout the parsing
        // constructor reads.
        byte[] data = new byte[4 + 2 * cellOffsets.size()];
        ByteConverter.putInt(rowOffset, data, 0, 4);
        int offset = 4;
        for (int i = 0; i < cellOffsets.size(); ++i) {
            ByteConverter.putInt(cellOffsets.get(i), data, offset, 2);
            offset += 2;
        }
        return data;
    }
}
