package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

// BIFF FORMAT record and its parsed format pattern.
class FormatRecord extends StringRecordBase
{
    /**
     * Layout: a 2-byte format index, then a character count, then the pattern. The count is 2
     * bytes in Unicode workbooks and 1 byte otherwise.
     */
    protected FormatRecord(int recordType, SerialBuffer data, WriteContext workbook)
    {
        super(recordType);
        formatIndex = data.getUnsignedLittleEndian(0, 2);
        if (workbook.isUnicode())
        {
            int pos = 2;
            int numchars = data.getUnsignedLittleEndian(pos, 2);
            pos += 2;
            formatText = new FormatPattern(StringUtil.decodeStringBytes(data.getBuffer(), pos, numchars));
        }
        else
        {
            int numchars = data.byteAt(2) & 0xFF;
            int pos = 3;
            formatText = new FormatPattern(ByteEncoder.decode(data.getBuffer(), pos, numchars, workbook.getCharset()));
        }
    }

    /**
     * Builds a type 1054 record for writing. The pattern is parsed at once, so the date and number
     * flags are ready.
     */
    protected FormatRecord(int index, String formatText)
    {
        super(1054);
        formatIndex = index;
        this.formatText = new FormatPattern(formatText);

    }

    // BIFF format identifier.
    protected int         formatIndex;
    // Parsed format pattern used for value formatting.
    protected FormatPattern formatText;

    // Rebuilds the BIFF body for a format pattern and ANSI or UTF-16 text encoding.
    protected byte[]      serialize(WriteContext workbook)
    {
        // Capacity is 5 header bytes plus two per character, for example 21 bytes for an
        // 8-character pattern.
        SerialBuffer bytes = new SerialBuffer(5 + formatText.pattern.length() * 2);
        bytes.putShortLittleEndian(0, formatIndex);

        if (workbook.isUnicode())
        {
            // Unicode patterns store an explicit width followed by the encoded string.
            bytes.setPosition(2 + 2);
            // In Unicode mode the count is in characters, not encoded bytes.
            bytes.putShortLittleEndian(2, formatText.pattern.length());
            StringUtil.writeStringWithFlag(bytes, formatText.pattern);
        }
        else
        {
            // In ANSI mode the count byte at offset 2 is filled in after encoding, because only
            // then is the byte length known. For example, a size of 13 gives 10.
            bytes.setPosition(2 + 1);
            bytes.write(ByteEncoder.encode(formatText.pattern, workbook.getCharset()));
            // Byte width follows the format index in the BIFF header.
            bytes.putByte(2, (byte) (bytes.size() - 3));
        }
        return bytes.toByteArray();
    }

    // Hash derived from the format text.
    public int hashCode()
    {
        return formatText.hashCode();
    }

    /**
     * The format index is not compared, so two records with the same pattern and classification
     * are equal even if their ids differ.
     */
    public boolean equals(Object other)
    {
        if (other == this)
            return true;

        if (!(other instanceof FormatRecord))
            return false;

        FormatRecord obj = (FormatRecord) other;

        if (formatText.isDate != obj.formatText.isDate || formatText.isNumber != obj.formatText.isNumber)
            return false;

        return formatText.equals(obj.formatText);
    }

}
