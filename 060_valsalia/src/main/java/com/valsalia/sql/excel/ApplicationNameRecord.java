/*
 * Reads an application name from a record body and writes it back padded with spaces to a fixed
 * size. BIFF8 uses a two-byte character count and BiffStrings. Other formats use a one-byte length
 * and the context's charset. Any exception while reading falls back to the default "Sheet Writer".
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharsetUtil;

class ApplicationNameRecord extends ContinuableRecord
{
    protected String applicationName;

    protected ApplicationNameRecord(int recordType, ByteArrayBuilder builder, BiffContext context)
    {
        super(recordType);
        try
        {
            // In BIFF8 the character count sits in the first two bytes and the text starts at
            // offset 2.
            if (context.isBiff8())
            {
                int length = builder.readInt(0, 2);

                this.applicationName = BiffStrings.readString(builder.getBuffer(), 2, length);
            }
            else
            {
                // Otherwise byte 0 holds the encoded length and the text, decoded with the context
                // encoding, starts at offset 1.
                byte length = builder.readByte(0);

                this.applicationName = CharsetUtil.decode(builder.getBuffer(), 1, length, context.getEncoding());
            }
        }
        catch (Exception e)
        {
            // A short or malformed buffer leaves the default name instead of failing the parse.
            this.applicationName = "Sheet Writer";
        }
    }

    protected ApplicationNameRecord()
    {
        // New records use type 92 and start with the default name.
        super(92); if (this.applicationName == null)
            this.applicationName = "Sheet Writer";
    }

    protected byte[] serialize(BiffContext context)
    {
        ByteArrayBuilder builder = new ByteArrayBuilder(112);
        // Target size, 112 bytes in BIFF8 and 54 otherwise; a longer name gets no padding, since
        // the pad loop then starts at zero or below.
        int k;
        if (context.isBiff8())
        {
            builder.setPosition(2);
            builder.putShort(0, this.applicationName.length());
            BiffStrings.writeString(builder, this.applicationName);
            k = 112;
        }
        else
        {
            builder.setPosition(1);
            builder.write(CharsetUtil.encode(this.applicationName, context.getEncoding()));
            // Back-fills byte 0 with the encoded byte count: 12 encoded bytes end at position 13,
            // giving a length of 12.
            builder.putByte(0, (byte)(builder.getPosition() - 1));
            k = 54;
        }
        // pad the record with spaces up to its fixed size
        for (int j = k - builder.getPosition(); j > 0; j--)
            builder.writeByte((byte)32);
        return builder.toBytes();
    }
}
