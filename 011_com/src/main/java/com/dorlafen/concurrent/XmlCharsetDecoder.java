/*
 * Decodes the bytes of a CharSegment into its char array with a named charset, allowing at most
 * two bytes per output char. decodeChars also records where the decoded run sits and, when
 * checkXml is set, rejects characters that XML forbids. decodeChunk decodes the same way but sets
 * only the two lengths.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ErrorUtil;

public final class XmlCharsetDecoder implements CharsetCodec
{
    private boolean checkXml;
    private String charsetName;
    
    public XmlCharsetDecoder(boolean checkXml, String charsetName)
    {
        this.checkXml = checkXml;
        this.charsetName = charsetName;
    }

    public int getMinBytesPerChar()
    {
        return 1;
    }

    public int getMaxBytesPerChar()
    {
        return 2;
    }

    public void decodeChars(CharSegment source, int sourceStart,
			    int sourceLength, int targetStart,
			    int maxTargetLength) throws SQLException
    {
        // Caps the input at two bytes per allowed char. With maxTargetLength 100 and sourceLength
        // 250, 125 exceeds 100, so sourceLength becomes 200.
        if (sourceLength >> 1 > maxTargetLength)
        {
            sourceLength = maxTargetLength << 1;
        }
        String result = ValueConverter.decodeBytes(source.bytes,
                sourceStart, sourceLength, charsetName);
        int len = result.length();
        // drop a trailing '?' produced by a multi-byte sequence cut off at the end
        if (len > 1 && result.charAt(len - 1) == '?'
                && result.charAt(len - 2) != '?'
                && (source.bytes[sourceStart + sourceLength - 1] & 0x80) != 0)
        {
            // Giving back the last byte keeps byteLength in step with the chars kept. The len > 1
            // test and the check on the previous char leave a lone '?' or a run of them in place.
            sourceLength--;
            len--;
        }
        result.getChars(0, len, source.chars, targetStart);
        // These four fields tell the caller which byte range and which char range this call
        // covered.
        source.byteOffset = sourceStart;
        source.charOffset = targetStart;
        source.byteLength = sourceLength;
        source.charLength = len;
        for (int i = 0; i < len; i++)
        {
            char c = source.chars[targetStart + i];
            if (c < 32)
            {
                switch (c)
                {
                // Tab, line feed and carriage return are the only control chars let through; any
                // other char below 32 throws, but only when checkXml is set.
                case 9:
                case 10:
                case 13:
                    break;
                default:
                    if (checkXml)
                    {
                        throw ErrorUtil.create(
                                new StringBuffer()
                                        .append("err:XQST0090 Illegal XML character: 0x")
                                        .append(Integer.toHexString(c))
                                        .toString(), 787202);
                    }
                }
            }
            else if(checkXml
                    && c>0xFFFD&&(c<0x10000||c>0x10FFFF))
            {
                    // c is a char, so the 0x10000 test always holds. This branch rejects 0xFFFE and
                    // 0xFFFF; surrogate chars pass, as a pair is a character above 0xFFFF.
                    throw ErrorUtil.create(
                            new StringBuffer()
                                    .append("err:XQST0090 Illegal XML character: 0x")
                                    .append(Integer.toHexString(c))
                                    .toString(), 787202);
            }
        }
    }

    public void decodeChunk(CharSegment source, int sourceStart,
			    int sourceLength, int targetStart,
			    int maxTargetLength)
    {
        // Same cap and trailing trim as decodeChars, without the XML check; byteOffset and
        // charOffset are left as they were.
        if (sourceLength >> 1 > maxTargetLength)
        {
            sourceLength = maxTargetLength << 1;
        }
        String result = ValueConverter.decodeBytes(source.bytes,
                sourceStart, sourceLength, charsetName);
        int len = result.length();
        if (len > 1 && result.charAt(len - 1) == '?'
                && result.charAt(len - 2) != '?'
                && (source.bytes[sourceStart + sourceLength - 1] & 0x80) != 0)
        {
            sourceLength--;
            len--;
        }
        result.getChars(0, len, source.chars, targetStart);
        source.byteLength = sourceLength;
        source.charLength = len;
    }
}
