/*
 * Holds either a table of three-column entries in BIFF8 contexts or a single sheet name in other
 * contexts, choosing the layout from BiffContext.isBiff8() both when parsing and when serializing.
 * Column 0 is read through getRefIndex, columns 1 and 2 through getFirstSheet and getLastSheet.
 * incrementIndices and removeIndex keep columns 1 and 2 in step when sheets are inserted or
 * removed.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharsetCodec;

class ExternSheetRecord extends ContinuableRecord
{

    /**
     * Every first or last sheet index at or above i moves up by one; e.g. with i = 2 an entry (x,
     * 1, 3) becomes (x, 1, 4).
     */
    protected void incrementIndices(int i)
    {
        for(int j = 0; j < triplets.length; j++)
        {
            if(triplets[j][1] >= i)
                triplets[j][1]++;
            if(triplets[j][2] >= i)
                triplets[j][2]++;
        }

    }

    /**
     * Indices equal to i are reset to 0 before the shift test, so they are not then decremented;
     * e.g. removing 2 turns (x, 2, 5) into (x, 0, 4).
     */
    protected void removeIndex(int i)
    {
        for(int j = 0; j < triplets.length; j++)
        {
            if(triplets[j][1] == i)
                triplets[j][1] = 0;
            if(triplets[j][2] == i)
                triplets[j][2] = 0;
            if(triplets[j][1] > i)
                triplets[j][1]--;
            if(triplets[j][2] > i)
                triplets[j][2]--;
        }

    }

    protected ExternSheetRecord(int recordTypeId, ByteArrayBuilder data, BiffContext context)
    {
        super(recordTypeId);
        if(context.isBiff8())
        {
            int count = data.readInt(0, 2);
            // When the body is shorter than the 2-byte count plus 6 bytes per entry, triplets
            // stays null and size() reports 0.
            if(data.size() >= 2 + count * 6)
            {
                triplets = new int[count][3];
                for(int pos = 2, i = 0; i < count; i++)
                {
                    triplets[i][0] = data.readInt(pos, 2);
                    pos += 2;
                    triplets[i][1] = data.readInt(pos, 2);
                    pos += 2;
                    triplets[i][2] = data.readInt(pos, 2);
                    pos += 2;
                }

            }
        } else
        {
            byte sz = data.getByte(0);
            unicodeFlag = data.getByte(1) == 3;
            int offset = 1;
            if(unicodeFlag)
                offset++;
            sheetName = CharsetCodec.decode(data.getBuffer(), offset, sz, context.getEncoding());
        }
    }

    protected int size()
    {
        return triplets == null ? 0 : triplets.length;
    }

    protected int getRefIndex(int i)
    {
        return triplets[i][0];
    }

    protected int getFirstSheet(int i)
    {
        return triplets[i][1];
    }

    protected int getLastSheet(int i)
    {
        return triplets[i][2];
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        ByteArrayBuilder bytearraybuilder = new ByteArrayBuilder(100);
        if(beffcontext.isBiff8())
        {
            int k = size();
            bytearraybuilder.writeShort(k);
            for(int l = 0; l < k; l++)
            {
                bytearraybuilder.writeShort(triplets[l][0]);
                bytearraybuilder.writeShort(triplets[l][1]);
                bytearraybuilder.writeShort(triplets[l][2]);
            }

        } else
        {
            bytearraybuilder.setSize(1);
            if(unicodeFlag)
                bytearraybuilder.writeByte((byte)3);
            bytearraybuilder.write(CharsetCodec.encode(sheetName, beffcontext.getEncoding()));
            // The length byte is patched after encoding and counts only the name bytes, excluding
            // the leading length byte and the optional flag byte.
            bytearraybuilder.setByte(0, (byte)(bytearraybuilder.size() - (unicodeFlag ? 2 : 1)));
        }
        return bytearraybuilder.toByteArray();
    }

    private boolean unicodeFlag;
    private String sheetName;
    private int triplets[][];
}
