/*
 * Parses and writes a cell body whose first short carries a flag in bit 15 and a style index in
 * its low 12 bits. With the flag set the body continues with two bytes, kind and subKind;
 * otherwise it holds text, as a 2-byte length and a BiffStrings string in BIFF8 contexts or as a
 * 1-byte length and charset-encoded bytes elsewhere.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharsetCodec;

class TextCell extends ContinuableRecord
{
    
    protected TextCell(int i, ByteArrayBuilder data, BiffContext beffcontext)
    {
        super(i);
        int columnMeta = data.readInt(0, 2);
        wide = (columnMeta & 0x8000) != 0;
        styleIndex = columnMeta & 0xfff;
        if(wide)
        {
            kind = data.getByte(2);
            subKind = data.getByte(3);
        } else
        if(beffcontext.isBiff8())
        {
            int byteCount = data.readInt(2, 2);
            text = BiffStrings.readString(data.getBuffer(), 4, byteCount);
        } else
        {
            int i1 = data.getByte(2) & 0xff;
            text = CharsetCodec.decode(data.getBuffer(), 3,  i1, beffcontext.getEncoding());
        }
    }

    /**
     * Builds the flagged form, so text stays null; subKind is set to -1.
     */
    protected TextCell(int i, byte byte0)
    {
        super(659);
        wide = true;
        styleIndex = i;
        kind = byte0;
        subKind = -1;
    }

    protected byte[] serialize(BiffContext beffcontext)
    {
        ByteArrayBuilder bytearraybuilder = new ByteArrayBuilder();
        int i = 0;
        if(wide)
            i |= 0x8000;
        // & binds tighter than |, so only the style index is masked; an index of 4097 is written
        // as 1.
        bytearraybuilder.setShort(0, i | styleIndex & 0xfff);
        if(wide)
        {
            bytearraybuilder.setSize(2);
            bytearraybuilder.writeByte(kind);
            bytearraybuilder.writeByte(subKind);
        } else
        if(beffcontext.isBiff8())
        {
            // setSize(4) reserves the leading short and the length slot before the string is
            // appended; the stored length is the character count.
            bytearraybuilder.setSize(4);
            bytearraybuilder.setShort(2, text.length());
            BiffStrings.writeString(bytearraybuilder, text);
        } else
        {
            bytearraybuilder.setSize(3);
            bytearraybuilder.write(CharsetCodec.encode(text, beffcontext.getEncoding()));
            // The length byte is back-patched with the encoded byte count; five encoded bytes give
            // a builder size of 8 and a stored 5.
            bytearraybuilder.setByte(2, (byte)(bytearraybuilder.size() - 3));
        }
        return bytearraybuilder.toByteArray();
    }

    private boolean wide;
    protected int styleIndex;
    private String text;
    private byte kind;
    private byte subKind;
    protected static final byte False = 0;
    protected static final byte MODE_1 = 1;
    protected static final byte MODE_2 = 2;
    protected static final byte MODE_3 = 3;
    protected static final byte MODE_4 = 4;
    protected static final byte MODE_5 = 5;
    protected static final byte MODE_6 = 6;
    protected static final byte MODE_7 = 7;
    protected static final byte MODE_8 = 8;
    protected static final byte MODE_9 = 9;
}
