/*
 * Decodes and encodes the length-counted strings of the binary records. In these strings a leading
 * flag byte of 1 marks two bytes per character and 0 marks one byte per character. decodeString
 * and readString turn a flagged buffer into text, getByteLength gives how many bytes such a string
 * takes, and writeString produces the flagged form. decodeUtf16String and writeUtf16Chars handle
 * raw two-byte characters with no flag byte, and every decoded result passes through
 * StringUtil.normalize before it is returned.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.StringUtil;

class BiffStrings
{

    BiffStrings()
    {
    }

    /**
     * Treats the whole array as one string and turns its byte length into a character count for
     * readString: {1, 'A', 0, 'B', 0} has 5 bytes, giving (5 - 1) / 2 = 2 characters, and {0, 'A',
     * 'B'} gives 3 - 1 = 2. Null yields null, and with any other first byte the length is passed
     * on unchanged.
     */
    protected static String decodeString(byte data[])
    {
        if(data == null)
            return null;
        int len = data.length;
        if(len > 0 && data[0] == 1)
            len = (len - 1) / 2;
        else
        if(len > 0 && data[0] == 0)
            len--;
        return readString(data, 0, len);
    }

    protected static String readString(byte data[], int pos, int length)
    {
        // Zero or negative lengths return an empty string without reading the array, so an empty
        // array does not fail here.
        if(length <= 0)
            return "";
        StringBuffer sb = new StringBuffer(Math.min(length, Math.max(0, data.length - pos)));
        if(length > 0)
        {
            if(data[pos] == 1)
            {
                // Wide form: the flag is skipped and character i is read from the two bytes at pos
                // + 2i.
                pos++;
                int i = 0;
                try
                {
                    for(; i < length; i++)
                        sb.append((char)ByteUtil.getInt(data, pos + (i << 1), 2));

                }
                catch(ArrayIndexOutOfBoundsException ex)
                {
                    // When a two-byte read runs past the end of the array, the byte at the start
                    // of that pair is kept as a last character and decoding stops.
                    sb.append((char)ByteUtil.toUnsigned(data[pos + (i << 1)]));
                }
                return StringUtil.normalize(sb.toString());
            }
            // Without a recognised flag byte the characters start at pos itself, one unsigned byte
            // each.
            if(data[pos] == 0)
                pos++;
            int i = 0;
            for(; i < length; i++)
                sb.append((char)(data[pos + i] & 0xff));
        }

        return StringUtil.normalize(sb.toString());
    }

    /**
     * Converts a character count into the bytes a flagged string occupies, including its flag: 3
     * wide characters take 1 + 3 * 2 = 7 bytes, 3 narrow ones take 4, and with no flag byte the
     * count is returned unchanged. Negative counts become 0, and a count of 0 does not read
     * data[pos].
     */
    protected static int getByteLength(byte data[], int pos, int len)
    {
        if(len > 0)
        {
            if(data[pos] == 1)
                len = 1 + len * 2;
            else
            if(data[pos] == 0)
                len++;
        } else
        if(len < 0)
            len = 0;
        return len;
    }

    /**
     * Here len is a byte count, so an odd trailing byte is dropped: len 7 gives 3 characters. The
     * buffer capacity is capped by the bytes left after pos.
     */
    protected static String decodeUtf16String(byte data[], int pos, int len)
    {
        if(len <= 0)
            return "";
        int wide = len / 2;
        StringBuffer sb = new StringBuffer(Math.min(wide, Math.max(0, data.length - pos) / 2 + 1));
        int i = 0;
        try
        {
            for(; i < wide; i++)
                sb.append((char)ByteUtil.getInt(data, pos + (i << 1), 2));

        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            sb.append((char)ByteUtil.toUnsigned(data[pos + (i << 1)]));
        }
        return StringUtil.normalize(sb.toString());
    }

    protected static void writeString(ByteArrayBuilder data, String str)
    {
        // Null or empty input writes nothing, not even a flag byte.
        if(str != null && str.length() > 0)
        {
            int i;
            for(i = 0; i < str.length(); i++)
            {
                char ch = str.charAt(i);
                // One byte per character is used only if every character lies in 2..255. A
                // character with a high byte, or whose low byte is 0 or 1, switches the whole
                // string to the wide form. For "Ab" the output is 0, 'A', 'b'.
                if((ch & 0xff00) != 0 || (ch & 0xff) <= 1)
                    break;
            }

            if(i == str.length())
            {
                data.writeByte((byte)0);
                for(int j = 0; j < str.length(); j++)
                    data.writeByte((byte)(str.charAt(j) & 0xff));

            } else
            {
                // The wide form writes flag 1, then each character low byte first.
                data.writeByte((byte)1);
                for(int j = 0; j < str.length(); j++)
                {
                    char ch = str.charAt(j);
                    data.writeByte((byte)(ch & 0xff));
                    data.writeByte((byte)(ch >>> 8));
                }

            }
        }
    }

    /**
     * Writes characters low byte first with no flag byte and no terminator; the callers here
     * append the two zero bytes themselves.
     */
    protected static void writeUtf16Chars(ByteArrayBuilder data, String str)
    {
        for(int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            data.writeByte((byte)(ch & 0xff));
            data.writeByte((byte)(ch >>> 8));
        }

    }

    protected static final short NO_OPTION = 0;
    protected static final short OPTION_WIDE = 1;
    protected static final short OPTION_INVALID = -1;
    protected static final short STATE_CLEAR = 0;
    protected static final short STATE_SET = 1;
    protected static final double LOAD_FACTOR = 0.75D;
    protected static final double MAX_FACTOR = 1D;
    protected static final int BUFFER_SIZE_HINT = 300;
    protected static final int DEFAULT_PRECISION = 9;
    protected static final double HALF_FACTOR = 0.5D;
    protected static final double GROWTH_HALF = 0.5D;
    protected static final int ZERO_INT = 0;
    protected static final int BYTES_PER_CHAR = 2;
    protected static final short BIT_WIDTH = 8;
    protected static final int MAX_ITEMS = 100;
    protected static final int BYTE_RANGE = 256;
    protected static final int SHORT_RANGE = 65536;
    protected static final int UNSIGNED_SHORT_LIMIT = 65536;
    protected static final boolean ENABLED_DEFAULT = false;
    protected static final byte BYTE_ZERO = 0;
    protected static final byte BYTE_ONE = 1;
}
