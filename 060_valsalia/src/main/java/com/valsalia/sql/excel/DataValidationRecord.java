/*
 * Parses a record made of a four-byte options word, four optional length-prefixed strings, two
 * length-prefixed byte blobs and a list of cell ranges, and serializes the same layout back in the
 * same order. Parsing walks a single running offset through the buffer, so each field's position
 * depends on the sizes of those before it. A zero length leaves a string or blob null. serialize
 * writes a zero length for null, so absent fields round-trip.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class DataValidationRecord extends ContinuableRecord
{
    private int options;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private byte[] firstBlob;
    private byte[] secondBlob;
    /**
     * Ranges in the order read; each takes eight bytes in the record.
     */
    private CellRange[] regions;

    protected CellRange[] getRegions()
    {
        return this.regions;
    }

    protected DataValidationRecord(int recordType, ByteArrayBuilder builder, BiffContext context)
    {
        super(recordType);
        this.options = builder.readInt(0, 4);

        int offset = 4;
        int textLength;
        // The two-byte count is in characters. The offset advances by the encoded byte length from
        // getByteLength, which can differ from the count.
        if ((textLength = builder.readInt(offset, 2)) > 0)
        {
            this.firstText = BiffStrings.readString(builder.getBuffer(), offset + 2, textLength);

            offset += BiffStrings.getByteLength(builder.getBuffer(), offset + 2, textLength);
        }
        // Steps over the two-byte length field whether or not a string followed it, so an absent
        // first string moves the offset from 4 to 6.
        offset += 2;
        if ((textLength = builder.readInt(offset, 2)) > 0)
        {
            this.secondText = BiffStrings.readString(builder.getBuffer(), offset + 2, textLength);

            offset += BiffStrings.getByteLength(builder.getBuffer(), offset + 2, textLength);
        }
        offset += 2;
        if ((textLength = builder.readInt(offset, 2)) > 0)
        {
            this.thirdText = BiffStrings.readString(builder.getBuffer(), offset + 2, textLength);

            offset += BiffStrings.getByteLength(builder.getBuffer(), offset + 2, textLength);
        }
        offset += 2;
        if ((textLength = builder.readInt(offset, 2)) > 0)
        {
            this.fourthText = BiffStrings.readString(builder.getBuffer(), offset + 2, textLength);

            offset += BiffStrings.getByteLength(builder.getBuffer(), offset + 2, textLength);
        }
        offset += 2;
        // Each blob has a two-byte length, then a reserved two-byte field, then its bytes.
        int firstBlobLength = builder.readInt(offset, 2);
        offset += 2;

        // skip the reserved field that follows the length
        offset += 2;
        // A zero length leaves firstBlob null and reads nothing.
        if (firstBlobLength != 0)
        {
            this.firstBlob = new byte[firstBlobLength];
            System.arraycopy(builder.getBuffer(), offset, this.firstBlob, 0, firstBlobLength);
            offset += firstBlobLength;
        }
        int secondBlobLength = builder.readInt(offset, 2);
        offset += 2;

        // Steps over the reserved field after the second blob's length.
        offset += 2;
        if (secondBlobLength != 0)
        {
            this.secondBlob = new byte[secondBlobLength];
            System.arraycopy(builder.getBuffer(), offset, this.secondBlob, 0, secondBlobLength);
            offset += secondBlobLength;
        }
        // Each range is stored as first column, last column, first row, last row, two bytes each.
        int regionCount = builder.readInt(offset, 2);
        offset += 2;

        this.regions = new CellRange[regionCount];
        for (int i = 0; i < regionCount; i++)
        {
            int firstColumn = builder.readInt(offset, 2);
            int lastColumn = builder.readInt(offset + 2, 2);
            int firstRow = builder.readInt(offset + 4, 2);
            int lastRow = builder.readInt(offset + 6, 2);
            offset += 8;
            // CellRange takes column, row, column, row, which differs from the stored order.
            this.regions[i] = new CellRange(firstColumn, firstRow, lastColumn, lastRow);
        }
    }

    protected byte[] serialize(BiffContext context)
    {
        ByteArrayBuilder builder = new ByteArrayBuilder(512);
        builder.writeInt(this.options);
        // A null string writes a zero count and no text, which parsing reads back as null.
        if (this.firstText == null)
        {
            builder.writeShort(0);
        }
        else
        {
            // The count is the Java char count, the same unit the parser passes to readString.
            builder.writeShort(this.firstText.length());
            BiffStrings.writeString(builder, this.firstText);
        }
        if (this.secondText == null)
        {
            builder.writeShort(0);
        }
        else
        {
            builder.writeShort(this.secondText.length());
            BiffStrings.writeString(builder, this.secondText);
        }
        if (this.thirdText == null)
        {
            builder.writeShort(0);
        }
        else
        {
            builder.writeShort(this.thirdText.length());
            BiffStrings.writeString(builder, this.thirdText);
        }
        if (this.fourthText == null)
        {
            builder.writeShort(0);
        }
        else
        {
            builder.writeShort(this.fourthText.length());
            BiffStrings.writeString(builder, this.fourthText);
        }
        if (this.firstBlob == null)
        {
            // An absent blob writes a zero length and a zero reserved field.
            builder.writeShort(0);
            builder.writeShort(0);
        }
        else
        {
            builder.writeShort(this.firstBlob.length);
            builder.writeShort(0);
            builder.write(this.firstBlob);
        }
        if (this.secondBlob == null)
        {
            builder.writeShort(0);
            builder.writeShort(0);
        }
        else
        {
            builder.writeShort(this.secondBlob.length);
            builder.writeShort(0);
            builder.write(this.secondBlob);
        }
        // regions is expected to be an array; the parsing constructor always sets one, possibly
        // empty.
        builder.writeShort(this.regions.length);
        for (int i = 0; i < this.regions.length; i++)
        {
            // Written in the same column, column, row, row order the parser reads.
            builder.writeShort(this.regions[i].firstColumn);
            builder.writeShort(this.regions[i].lastColumn);
            builder.writeShort(this.regions[i].firstRow);
            builder.writeShort(this.regions[i].lastRow);
        }
        return builder.toBytes();
    }
}
