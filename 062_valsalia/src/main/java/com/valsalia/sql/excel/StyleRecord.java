/*
 * Reads and writes a BIFF STYLE record. It starts with a 16-bit flag word whose top bit marks a
 * built-in style and whose low 12 bits hold the XF index. That word is followed either by a
 * built-in id byte and a level byte, or by a style name. The name is a counted Unicode string or a
 * byte-counted string in the workbook charset, depending on ctx.isUnicode.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

// BIFF STYLE record for a built-in or user-defined style.
class StyleRecord extends StringRecordBase
{
    private boolean builtin;

    protected StyleRecord(int recordType, SerialBuffer data, WriteContext ctx)
    {
        super(recordType);
        int flags = data.getUnsignedLittleEndian(0, 2);
        // Flags 0x8010, for example, give builtin true and styleIndex 0x10, which is 16.
        builtin = (flags & 0x8000) != 0;
        styleIndex = flags & 0xFFF;
        if (builtin)
        {
            builtinId = data.byteAt(2);
            builtinLevel = data.byteAt(3);
        }
        else
        {
            int pos = 2;
            if (ctx.isUnicode())
            {
                // In Unicode mode the name length is a 16-bit character count at offset 2;
                // otherwise it is a single unsigned byte.
                int numchars = data.getUnsignedLittleEndian(pos, 2);
                pos += 2;
                name = StringUtil.decodeStringBytes(data.getBuffer(), pos, numchars);
            }
            else
            {
                int numchars = data.byteAt(pos) & 0xFF;
                pos++;
                name = ByteEncoder.decode(data.getBuffer(), pos, numchars, ctx.getCharset());
            }

        }

    }

    protected StyleRecord(int xfIndex, byte builtinId)
    {
        // Styles built in code always use record type 659, count as built-in and get level -1.
        super(659);
        builtin = true;
        styleIndex = xfIndex;
        this.builtinId = builtinId;
        builtinLevel = -1;

    }

    protected byte[] serialize(WriteContext ctx)
    {
        SerialBuffer bytes = new SerialBuffer();
        int flags = 0;

        if (builtin)
        {
            flags |= 0x8000;
        }
        // Only 12 bits of the index are kept, so an index of 0x1005 is written as 5.
        flags |= styleIndex & 0xFFF;
        bytes.putShortLittleEndian(0, flags);

        if (builtin)
        {
            bytes.setPosition(2);
            bytes.writeRawByte(builtinId);
            bytes.writeRawByte(builtinLevel);
        }
        else
        {
            if (ctx.isUnicode())
            {
                bytes.setPosition(2 + 2);
                bytes.putShortLittleEndian(2, name.length());
                StringUtil.writeStringWithFlag(bytes, name);
            }
            else
            {
                bytes.setPosition(2 + 1);
                bytes.write(ByteEncoder.encode(name, ctx.getCharset()));
                // The byte at offset 2 is the encoded byte count, the buffer size minus the 3
                // header bytes.
                bytes.putByte(2, (byte) (bytes.size() - 3));
            }
        }
        return bytes.toByteArray();
    }

    protected int     styleIndex;
    private String    name;
    private byte      builtinId;
    private byte      builtinLevel;

    // Built-in style identifiers.
    protected static final byte normal = 0;
    protected static final byte rowLevel1 = 1;
    protected static final byte colLevel1 = 2;
    protected static final byte comma = 3;
    protected static final byte currency = 4;
    protected static final byte percent = 5;
    protected static final byte commaZero = 6;
    protected static final byte currencyZero = 7;
    protected static final byte hyperlink = 8;
    protected static final byte followedHyperlink = 9;
}
