/*
 * Stores a run of consecutive entries, each a 2-byte format index plus a 4-byte integer, placed
 * between a 4-byte header and a trailing 2-byte last index. The record is either parsed from a
 * buffer or built through a SheetWriter from a list of cell/number pairs, and serialize writes the
 * same layout. size, getXfIndex and getValue read the entries by position.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.RecordList;

class MultiCellRecord extends ContinuableRecord {
    protected int xfIndex;
    protected int firstIndex;
    private int lastIndex;
    private int[] xfIndexes;
    private int[] values;

    protected MultiCellRecord(int recordType, ByteArrayBuilder buf) {
        super(recordType);
        this.xfIndex = buf.getInt(0, 2);
        this.firstIndex = buf.getInt(2, 2);
        this.lastIndex = buf.getInt(buf.length() - 2, 2);
        // The count comes from the indexes, not the buffer length. Example: first 3 and last 5
        // give 3 entries at offsets 4, 10 and 16, with the last index at 22. A last index below
        // the first yields no entries.
        int count = this.lastIndex - this.firstIndex + 1;
        if (count < 0) {
            count = 0;
        }
        this.xfIndexes = new int[count];
        this.values = new int[count];
        int offset = 4;
        for (int idx = 0; idx < count; ++idx) {
            this.xfIndexes[idx] = buf.getInt(offset, 2);
            this.values[idx] = buf.getInt(offset + 2, 4);
            offset += 6;
        }
    }

    protected MultiCellRecord(RecordList records, SheetWriter writer) {
        super(189);
        // Each list item is an Object[] holding a CellInfo and then a Number, and the list must
        // not be empty. The first cell's column goes into xfIndex and its row into firstIndex.
        CellInfo firstCell = (CellInfo) ((Object[]) records.get(0))[0];
        this.xfIndex = firstCell.getColumn();
        this.firstIndex = firstCell.getRow();
        this.lastIndex = this.firstIndex + records.size() - 1;
        this.xfIndexes = new int[records.size()];
        this.values = new int[records.size()];
        for (int i = 0; i < records.size(); ++i) {
            Object[] entry = (Object[]) records.get(i);
            this.xfIndexes[i] = writer.getCellFormat((CellInfo) entry[0]);
            // intValue drops any fractional part of the number.
            this.values[i] = ((Number) entry[1]).intValue();
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        // The size is 4 header bytes, plus 6 bytes per entry, plus 2 bytes for the last index.
        byte[] data = new byte[6 + this.values.length * 6];
        com.valsalia.global.ByteUtil.putInt(this.xfIndex, data, 0, 2);
        com.valsalia.global.ByteUtil.putInt(this.firstIndex, data, 2, 2);
        int pos = 4;
        for (int idx = 0; idx < this.xfIndexes.length; ++idx) {
            com.valsalia.global.ByteUtil.putInt(this.xfIndexes[idx], data, pos, 2);
            com.valsalia.global.ByteUtil.putInt(this.values[idx], data, pos + 2, 4);
            pos += 6;
        }
        // The last index is recomputed from firstIndex and the entry count rather than taken from
        // lastIndex.
        com.valsalia.global.ByteUtil.putInt(this.firstIndex + this.xfIndexes.length - 1, data, pos, 2);
        return data;
    }

    protected int size() {
        return this.xfIndexes.length;
    }

    protected int getXfIndex(int i) {
        return this.xfIndexes[i];
    }

    protected int getValue(int i) {
        return this.values[i];
    }
}
