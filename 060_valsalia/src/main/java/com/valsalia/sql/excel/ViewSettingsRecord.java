/*
 * Holds four 16-bit fields and, for the MODE_2 kind, two 32-bit size fields.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class ViewSettingsRecord extends ContinuableRecord
{
    
    protected ViewSettingsRecord(int recordType, ByteArrayBuilder data)
    {
        super(recordType);
        kind = data.readInt(0, 2);
        scope = data.readInt(2, 2);
        magicA = data.readInt(4, 2);
        magicB = data.readInt(6, 2);
        // The trailing ints are read only when kind is MODE_2; for other kinds sizeA and sizeB
        // stay 0.
        if( kind == MODE_2 )
        {
            sizeA = data.readInt(8, 4);
            sizeB = data.readInt(12, 4);
        }
    }

    /**
     * Fills the remaining fields with fixed defaults; the size pair differs between MODE_2 and
     * other kinds.
     */
    protected ViewSettingsRecord(int i, int j)
    {
        super(2057);
        kind = i;
        scope = j;
        magicA = 6423;
        magicB = 1997;
        if( kind == MODE_2 )
        {
            sizeA = 16585;
            sizeB = 262;
        } else
        {
            sizeA = 225;
            sizeB = 0x2000c;
        }
    }

    protected byte[] serialize(BiffContext context)
    {
        ByteArrayBuilder bytearraybuilder = new ByteArrayBuilder(16);
        bytearraybuilder.writeShort(kind);
        bytearraybuilder.writeShort(scope);
        bytearraybuilder.writeShort(magicA);
        bytearraybuilder.writeShort(magicB);
        // Whether the trailing ints are written depends on the context, not on kind, so a parsed
        // non-MODE_2 record written in a BIFF8 context gains two zero ints.
        if(context.isBiff8())
        {
            bytearraybuilder.writeInt(sizeA);
            bytearraybuilder.writeInt(sizeB);
        }
        return bytearraybuilder.toByteArray();
    }

    protected int kind;
    protected int scope;
    private int magicA;
    private int magicB;
    private int sizeA;
    private int sizeB;
    protected static final int False = 1280;
    protected static final int MODE_2 = 1536;
    protected static final int MODE_3 = 5;
    protected static final int MODE_4 = 6;
    protected static final int MODE_5 = 16;
    protected static final int MODE_6 = 32;
    protected static final int MODE_7 = 64;
    protected static final int MODE_8 = 256;
}
