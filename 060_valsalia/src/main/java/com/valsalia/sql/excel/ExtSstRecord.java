/*
 * Keeps parallel lists of positions and sizes and writes them as a 2-byte step followed by 8-byte
 * entries. A parsed record keeps its stored step and writes every entry; a built record picks its
 * own sampling step.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.IntSet;

class ExtSstRecord extends ContinuableRecord
{

    protected ExtSstRecord(int recordTypeId, ByteArrayBuilder data)
    {
        super(recordTypeId);
        positions = new IntSet();
        sizes = new IntSet();
        fixedStep = data.readInt(0, 2);
        // each entry: 4-byte position, 2-byte size, 2 reserved bytes
        for(int currentPos = 2; currentPos < data.size(); currentPos += 4)
        {
            positions.add(data.readInt(currentPos, 4));
            currentPos += 4;
            sizes.add(data.readInt(currentPos, 2));
        }

    }

    
    protected ExtSstRecord()
    {
        super(255);
        positions = new IntSet();
        sizes = new IntSet();
    }

    /**
     * Appends when position lies past the current end; otherwise inserts at position into both
     * lists so they stay aligned index for index.
     */
    protected void addEntry(int position, int startPos, int size)
    {
        if(position > positions.size())
        {
            positions.add(startPos);
            sizes.add(size);
        } else
        {
            positions.insert(position, startPos);
            sizes.insert(position, size);
        }
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        int interval;
        // Example: with 2000 entries and no stored step, 2000/8 through 2000/15 all exceed 128, so
        // interval stops at 16 and every 16th entry is written, 125 in all.
        if(fixedStep > 0)
            interval = 1;
        else
        for(interval = 8; positions.size() / interval > 128; interval++);
        ByteArrayBuilder bytearraybuilder = new ByteArrayBuilder(256);
        bytearraybuilder.writeShort(fixedStep > 0 ? fixedStep : interval);
        for(int i = 0; i < positions.size(); i += interval)
        {
            bytearraybuilder.writeInt(positions.get(i));
            bytearraybuilder.writeShort(sizes.get(i));
            bytearraybuilder.writeShort(0);
        }

        return bytearraybuilder.toByteArray();
    }

    private int fixedStep;
    private IntSet positions;
    private IntSet sizes;
}
