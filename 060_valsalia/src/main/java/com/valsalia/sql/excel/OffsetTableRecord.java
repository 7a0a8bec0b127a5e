/*
 * Reads and writes a record holding a first and last offset, a flags word and one 4-byte entry per
 * started block of 32 between the two offsets. One constructor parses an existing body; the other
 * builds an empty 0x20b table whose zero entries are filled through setEntry. serialize writes the
 * same layout, with 4-byte offsets under BIFF8 and 2-byte ones otherwise.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.IntSet;
import com.valsalia.global.ByteArrayBuilder;

class OffsetTableRecord extends ContinuableRecord {
    protected int reserved;
    private int firstOffset;
    private int lastOffset;
    protected int flags;
    private IntSet offsets;
    /**
     * Stores position as entry i of the table serialize writes; i must be below the entry count
     * built by the constructor.
     */
    protected void setEntry(int i, int position) {
        offsets.set(i, position);
    }
    protected OffsetTableRecord(int t, ByteArrayBuilder data, BiffContext context) {
        super(t);
        // The first four bytes are skipped, matching the four that serialize leaves before the
        // offsets.
        int pos = 4;
        if (context.isBiff8()) {
            firstOffset = data.getInt(pos, 4);
            pos += 4;
            lastOffset = data.getInt(pos, 4);
            pos += 4;
        } else {
            firstOffset = data.getInt(pos, 2);
            pos += 2;
            lastOffset = data.getInt(pos, 2);
            pos += 2;
        }
        flags = data.getInt(pos, 4);
        pos += 4;
        // Rounds the span up to whole blocks: offsets 0 and 70 give 70/32 = 2 with remainder 6, so
        // 3 entries.
        int entriesCount=(lastOffset-firstOffset)/32;
        if((lastOffset-firstOffset)%32!=0)
            entriesCount++;
        // Caps the count at the whole 4-byte ints left after pos, so with 8 bytes left only 2
        // entries are read; a negative span gives 0.
        int available=Math.max(0, (data.toByteArray().length-pos)/4);
        entriesCount=Math.max(0, Math.min(entriesCount, available));
        offsets=new IntSet(entriesCount);
        for (int i=0; i<entriesCount; i++) {
            offsets.add(data.getInt(pos, 4));
            pos += 4;
        }

    }
    /**
     * firstOffset keeps its default 0 here, so the entry count is endRowPosition/32 rounded up,
     * each entry starting at 0.
     */
    protected OffsetTableRecord(int endRowPosition) {
        super(0x20b);
        lastOffset = endRowPosition;
        int entriesCount=(lastOffset-firstOffset)/32;
        if((lastOffset-firstOffset)%32!=0)
            entriesCount++;
        offsets=new IntSet(entriesCount);
        for(int i=0; i<entriesCount;i++){
            offsets.add(0);
        }
    }
    protected byte[] serialize(BiffContext context) {
        ByteArrayBuilder result = new ByteArrayBuilder(256);
        // Leaves four bytes ahead of the offsets so the layout lines up with what the reading
        // constructor expects.
        result.advance(4);
        if (context.isBiff8()) {
            result.appendInt(firstOffset);
            result.appendInt(lastOffset);
        } else {
            result.appendShort(firstOffset);
            result.appendShort(lastOffset);
        }
        result.appendInt(flags);
        for(int i=0; i<offsets.size();i++){
            result.appendInt(offsets.get(i));
        }
        return result.toByteArray();
    }
}
