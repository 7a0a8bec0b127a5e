/*
 * Holds a page-break record of type 26: a 2-byte entry count followed by the entries. Entries are
 * read and written in the wide or narrow layout depending on context.isBiff8(). The three lists
 * are matched by position, so entry i is ruleIndexes, values and flags at index i.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntSet;

/**
 * A list of 2-byte ruleIndexes; in wide format each index is followed by a value and a flags word, 6
 * bytes per entry.
 */
class VerticalPageBreaksRecord extends ContinuableRecord
{

    protected VerticalPageBreaksRecord(BiffContext context)
    {
        super(26);
        ruleIndexes = new IntSet();
        if(context.isBiff8())
        {
            // values and flags exist only in wide format, and wide serialization reads them by the
            // same position as ruleIndexes.
            values = new IntSet();
            flags = new IntSet();
        }
    }

    protected VerticalPageBreaksRecord(int type, ByteArrayBuilder data, BiffContext context)
    {
        super(type);
        // Narrow input reads 2 + count * 2 bytes, and wide input reads 2 + count * 6, for example
        // 14 bytes for 2 entries.
        int count = data.getInt(0, 2);
        ruleIndexes = new IntSet(count);
        int pos = 2;
        if(context.isBiff8())
        {
            values = new IntSet(count);
            flags = new IntSet(count);
            for(int i = 0; i < count; i++)
            {
                ruleIndexes.add(data.getInt(pos, 2));
                values.add(data.getInt(pos + 2, 2));
                flags.add(data.getInt(pos + 4, 2));
                pos += 6;
            }

        } else
        {
            for(int i = 0; i < count; i++)
            {
                ruleIndexes.add(data.getInt(pos, 2));
                pos += 2;
            }

        }
    }

    protected byte[] serialize(BiffContext context)
    {
        byte data[];
        if(context.isBiff8())
        {
            // Each entry takes 6 bytes in the wide form, so values and flags must hold at least as
            // many entries as ruleIndexes.
            data = new byte[2 + ruleIndexes.size() * 6];
            ByteUtil.putInt(ruleIndexes.size(), data, 0, 2);
            int pos = 2;
            for(int i = 0; i < ruleIndexes.size(); i++)
            {
                ByteUtil.putInt(ruleIndexes.get(i), data, pos, 2);
                // values is null when the record was built in a narrow context but is written in a
                // wide one. In that case the value slot stays 0 and the flags word is 255.
                if(values != null)
                {
                    ByteUtil.putInt(values.get(i), data, pos + 2, 2);
                    ByteUtil.putInt(flags.get(i), data, pos + 4, 2);
                } else
                {
                    ByteUtil.putInt(255, data, pos + 4, 2);
                }
                pos += 6;
            }

        } else
        {
            // The narrow form writes only the indexes, dropping any values and flags that are
            // held.
            data = new byte[2 + ruleIndexes.size() * 2];
            ByteUtil.putInt(ruleIndexes.size(), data, 0, 2);
            int pos = 2;
            for(int i = 0; i < ruleIndexes.size(); i++)
            {
                ByteUtil.putInt(ruleIndexes.get(i), data, pos, 2);
                pos += 2;
            }

        }
        return data;
    }

    protected IntSet ruleIndexes;
    private IntSet values;
    private IntSet flags;
}
