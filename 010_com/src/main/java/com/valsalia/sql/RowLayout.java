/*
 * Computes the fixed layout of one record from the values chosen by writeIndexes. For each written
 * column it finds a type code, a byte length and an offset, then sums the record size and
 * allocates a buffer large enough for one record plus extra and table info bytes. Written
 * positions are also grouped by row ID.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class RowLayout{
    protected Object[] values=null;
    protected boolean[] nullFlags=null;         // null value mark
    protected int[] columnIndexes=null;            // indexes of the columns laid out in the record
    protected int[][] groupIndexes=null;           // layout positions grouped by row id
    protected int[] types=null;                        // type codes of the columns
    protected boolean[] overflowFlags=null;        // columns too long to be stored inline
    protected int[] offsets=null;                         // offset of columns in record
    protected int[] lengths=null;                         // length of columns in record
    protected byte[] buffer=null;                          // buffer for one record
    protected int recordSize;             // one row size in file
    protected int extraSize;                        // length of other info for fill
    protected com.valsalia.aggregate.RecordLayout tableInfo;

    protected RowLayout(int[] rowIDs, Object[] values, boolean[] nullFlags, int[] sortByFieldIndex, int[] writeIndexes, int extraSize, com.valsalia.aggregate.RecordLayout tableInfo, Boolean writeNullFlag, boolean isDBFile, int def) throws SQLException {
        this.values          = values;
        this.nullFlags       = nullFlags;
        this.extraSize       = extraSize;
        this.tableInfo       = tableInfo;
        this.columnIndexes   = writeIndexes;

        // groupIndexes[j] lists the positions i in writeIndexes whose sort field equals rowIDs[j];
        // each position joins the first matching row ID only, and a position that matches none is
        // in no group.
        com.dorlafen.global.IntList[] columns = com.dorlafen.global.IntList.create(rowIDs.length, writeIndexes.length);
        for (int i=0; i<writeIndexes.length; ++i) {
            for (int j=0; j<rowIDs.length; ++j) {
                if (sortByFieldIndex[writeIndexes[i]] == rowIDs[j]) {
                    columns[j].add(i); break;
                }
            }
        }
        groupIndexes = com.dorlafen.global.IntList.toArray(columns);

        types         = new int[writeIndexes.length];
        overflowFlags = new boolean[types.length];
        offsets       = new int[writeIndexes.length];
        lengths       = new int[writeIndexes.length];

        recordSize = 0;
        if (isDBFile)
            ++recordSize;  // leading record flag byte

        for (int i=0; i<writeIndexes.length; ++i) {
            types[i] = com.valsalia.sql.common.ValueConverter.getTypeCode(values[writeIndexes[i]]);
            lengths[i] = com.valsalia.aggregate.Operators.computeLength(types[i], values[writeIndexes[i]], def);
            // Lengths above 64 are stored as a 20-byte overflow slot unless the type code is 2003;
            // negative lengths get the same slot.
            if (lengths[i] > 64) {
                if (types[i] != 2003) {
                    overflowFlags[i] = true;
                    lengths[i] = 20;
                }
            }
            else if (lengths[i] < 0) {
                overflowFlags[i] = true;
                lengths[i] = 20;
            }

            // Offsets are cumulative: with the flag byte and lengths 10 and 100 (not type 2003),
            // the offsets are 1 and 11 and recordSize reaches 31.
            offsets[i] = recordSize;
            recordSize += lengths[i];
        }

        // Any non-null writeNullFlag adds a bitmap of one bit per value, rounded up: 12 values
        // take (12+7)/8 = 2 bytes.
        if (writeNullFlag != null)
            recordSize += (values.length + 7) / 8;

        // tableInfo adds its totalLength bytes to the buffer only when present.
        buffer = new byte[this.recordSize + this.extraSize + (tableInfo == null ? 0 : tableInfo.totalLength)];
    }

    @Override
    protected void finalize() {
        this.reset();
    }

    protected void reset() {
        this.values = null;
        this.nullFlags = null;
        this.columnIndexes = null;
        this.groupIndexes = null;
        this.types = null;
        this.offsets = null;
        this.lengths = null;
        this.buffer = null;
    }
}
