/*
 * A RangeRecord cell carrying a name and a list of index pairs. getValue returns the name and
 * getType reports 12, which is VARCHAR in java.sql.Types. After the common fields, the two-byte
 * name length is at offset 6 and the name at 8. A pair count and the pairs follow, two bytes each
 * in BIFF8 and one byte each otherwise. serialize writes the common fields through writeFields and
 * then the same layout.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharsetUtil;

class NamedRangeRecord extends RangeRecord
{
    private String name;
    private int[] firstIndices;
    private int[] secondIndices;

    public Object getValue()
    {
        return this.name;
    }

    public int getType() {
        return 12;
    }

    protected NamedRangeRecord(int recordType, ByteArrayBuilder builder, BiffContext context) {
        super(recordType, builder);
        // Offset 6 follows the fields that RangeRecord reads.
        int nameLength = builder.readInt(6, 2);
        if (context.isBiff8())
        {
            this.name = BiffStrings.readString(builder.getBuffer(), 8, nameLength);
            // Skips the name by its encoded byte length, not its character count.
            int offset = 8 + BiffStrings.getByteLength(builder.getBuffer(), 8, nameLength);
            int count = builder.readInt(offset, 2);
            offset += 2;

            // Parallel arrays: entry m of each forms one pair, and both always share the same
            // length.
            this.firstIndices = new int[count];
            this.secondIndices = new int[count];
            for (int m = 0; m < count; m++)
            {
                this.firstIndices[m] = builder.readInt(offset, 2);
                offset += 2;
                this.secondIndices[m] = builder.readInt(offset, 2);
                offset += 2;
            }
        }
        else
        {
            this.name = CharsetUtil.decode(builder.getBuffer(), 8, nameLength, context.getEncoding());

            int offset = 8 + BiffStrings.getByteLength(builder.getBuffer(), 8, nameLength);
            // The count and each index take one unsigned byte, so values range from 0 to 255.
            int count = builder.readUnsignedByte(offset);
            offset++;

            this.firstIndices = new int[count];
            this.secondIndices = new int[count];
            for (int n = 0; n < count; n++)
            {
                this.firstIndices[n] = builder.readUnsignedByte(offset);
                offset++;
                this.secondIndices[n] = builder.readUnsignedByte(offset);
                offset++;
            }
        }
    }

    protected byte[] serialize(BiffContext context) {
        ByteArrayBuilder builder = new ByteArrayBuilder(60);
        writeFields(builder);
        if (context.isBiff8())
        {
            // BIFF8 writes the character count, then the string.
            builder.writeShort(this.name.length());
            BiffStrings.writeString(builder, this.name);
            builder.writeShort(this.firstIndices.length);
            for (int j = 0; j < this.firstIndices.length; j++)
            {
                builder.writeShort(this.firstIndices[j]);
                builder.writeShort(this.secondIndices[j]);
            }
        } else {
            // Starting at 8 leaves bytes 6 and 7 to be back-filled with the encoded length: 5
            // encoded bytes end at 13, giving 5.
            builder.setPosition(8);
            builder.write(CharsetUtil.encode(this.name, context.getEncoding()));
            builder.putShort(6, builder.getPosition() - 8);

            // The casts keep one byte, so counts and indices above 255 do not fit.
            builder.writeByte((byte)this.firstIndices.length);
            for (int i = 0; i < this.firstIndices.length; i++)
            {
                builder.writeByte((byte)this.firstIndices[i]);
                builder.writeByte((byte)this.secondIndices[i]);
            }
        }
        return builder.toBytes();
    }
}
