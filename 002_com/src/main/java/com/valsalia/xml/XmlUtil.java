/*
 * Gathers static helpers for building XML text and for the serialized form of the component
 * classes. The text helpers decode character references, collapse whitespace, resolve URIs, escape
 * text and write external ids into a TextWriter, and flushText encodes that writer's contents into
 * a ChunkBuffer and empties it. writeValue dispatches on the value's type and recurses into lists.
 * writeNullableString and readNullableString share one format so that null and "" both survive a
 * round trip.
 */
package com.valsalia.xml;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

public class XmlUtil
{

    public XmlUtil()
    {
    }

    public static void appendCharRef(com.valsalia.collect.TextWriter writer, char characters[], int offset, int count, int radix)
        throws XmlException
    {
        int ref = 0;
        // Digits are accumulated in the given radix. For "1F600" in radix 16 the value is 0x1F600,
        // which passes the 0x110000 limit check.
        for(int i = 0; i < count; i++)
            ref = ref * radix + Character.digit(characters[offset + i], radix);

        if(ref >= 0x110000)
            throw new XmlException(2, "err:XQST0090", "Character reference to illegal XML character:" + (radix != 10 ? "&#x" : "&#") + new String(characters, offset, count) + ";");
        if(ref >= 65536)
        {
            // Supplementary character: write as a surrogate pair
            ref -= 65536;
            writer.append((char)(55296 + (ref >> 10)));
            writer.append((char)(56320 + (ref & 0x3ff)));
        } else
        {
            // Rejects control characters other than tab, carriage return and line feed, lone
            // surrogate values 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF.
            if(ref < 32 && ref != 9 && ref != 13 && ref != 10 || ref >= 55296 && ref < 57344 || ref >= 65534)
                throw new XmlException(2, "err:XQST0090", "Character reference to illegal XML character:" + (radix != 10 ? "&#x" : "&#") + new String(characters, offset, count) + ";");
            writer.append((char)ref);
        }
    }

    protected static void writeCharCodes(com.valsalia.collect.TextWriter writer, String chars, int radix)
    {
        for(int i = 0; i < chars.length(); i++)
        {
            int value = chars.charAt(i);
            if(radix == 16)
            {
                // Hex output is appended as it is produced, with no leading zeros.
                writer.append(Integer.toHexString(value));
            } else
            {
                // Digits are inserted at a fixed position, so they come out most significant first
                int v = writer.length();
                do
                {
                    int digit = value % 10;
                    writer.insert(v, (char)(48 + digit));
                    value /= 10;
                } while(value != 0);
            }
        }

    }

    public static final String normalizeWhitespace(String str)
    {
        if(str == null || str.length() == 0)
        {
            // Null and empty input are returned as they are.
            return str;
        } else
        {
            char chars[] = str.toCharArray();
            return collapseWhitespace(chars, 0, chars.length);
        }
    }

    // Turns each run of whitespace into one space and drops leading whitespace
    public static final String collapseWhitespace(char chars[], int offset, int count)
    {
        char copy[] = new char[count];
        int length = 0;
        // Starting as a space is what drops leading whitespace. Trailing whitespace still becomes
        // one space: "  a \t b " gives "a b ".
        char lastCh = ' ';
        int end = offset + count;
        while(offset < end) 
        {
            char ch = chars[offset++];
            switch(ch)
            {
            case 9: // '\t'
            case 10: // '\n'
            case 13: // '\r'
            case 32: // ' '
                if(lastCh == ' ')
                    continue;
                ch = ' ';
                break;
            }
            copy[length++] = ch;
            lastCh = ch;
        }
        return new String(copy, 0, length);
    }

    public static boolean isAbsoluteUri(String uri)
    {
        try
        {
            // A string that fails to parse as a URI counts as not absolute.
            return (new URI(uri)).isAbsolute();
        }
        catch(URISyntaxException e)
        {
            return false;
        }
    }

    public static String resolveUri(String base, String relative)
        throws XmlException
    {
        // An absolute reference is returned unchanged and the base is not consulted.
        if(isAbsoluteUri(relative))
            return relative;
        try
        {
            return (new URI(base)).resolve(relative).toString();
        }
        catch(URISyntaxException e)
        {
            // Raised when the base does not parse; the message names the relative part.
            throw new XmlException(3, "err:XPTY0004", "Invalid URI " + relative);
        }
    }

    protected static final void flushText(com.valsalia.concurrent.ChunkBuffer chunkBuffer, com.valsalia.collect.TextWriter writer, String charsetName)
        throws SQLException
    {
        // An empty writer sends nothing, and a flushed writer is cleared so the same text is not
        // sent twice.
        if(writer.length() > 0)
        {
            byte bytes[] = writer.getBytes(charsetName);
            chunkBuffer.writeRaw(bytes, 0, bytes.length);
            writer.clear();
        }
    }

    protected static void writeValue(com.valsalia.concurrent.ChunkBuffer chunkBuffer, com.valsalia.collect.TextWriter writer, Object obj, String charsetName)
        throws SQLException
    {
        // XmlWritable values write themselves and lists are written item by item; any other type,
        // null included, writes nothing.
        if(obj instanceof XmlWritable)
            ((XmlWritable)obj).writeSql(chunkBuffer, writer, charsetName);
        else
        if(obj instanceof com.valsalia.collect.AbstractObjectList)
        {
            com.valsalia.collect.AbstractObjectList col = (com.valsalia.collect.AbstractObjectList)obj;
            for(int i = 0; i < col.getCount(); i++)
                writeValue(chunkBuffer, writer, col.get(i), charsetName);

        } else
        if(obj instanceof String)
            writeEscaped(writer, (String)obj, false);
        else
        if(obj instanceof Number)
            writer.append(((Number)obj).toString());
        else
        if(obj instanceof Boolean)
            writer.append(((Boolean)obj).toString());
    }

    protected static void writeEscaped(com.valsalia.collect.TextWriter writer, String txt, boolean quote)
    {
        int length = txt.length();
        char c;
        for(int i = 0; i < length; i++)
            switch(c = txt.charAt(i))
            {
            // Tab, line feed and carriage return pass through unescaped.
            case 9: // '\t'
            case 10: // '\n'
            case 13: // '\r'
                writer.append(c);
                break;

            case 34: // '"'
                // Double quotes become &quot; only when quote is set, which suits attribute
                // values.
                if(quote)
                    writer.append("&quot;");
                else
                    writer.append(c);
                break;

            case 38: // '&'
                writer.append("&amp;");
                break;

            case 39: // '\''
                writer.append(c);
                break;

            case 60: // '<'
                writer.append("&lt;");
                break;

            case 62: // '>'
                writer.append("&gt;");
                break;

            default:
                // Characters outside the XML character range are dropped
                if(c >= ' ' && c <= '\ud7ff' || c >= '\ue000' && c <= '\ufffd' || c >= 0x10000 && c <= 0x10ffff)
                    writer.append(c);
                else
                if(Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(txt.charAt(i + 1)))
                {
                    writer.append(c);
                    writer.append(txt.charAt(++i));
                }
                break;
            }

    }

    protected static void writeExternalId(com.valsalia.collect.TextWriter writer, String sysPubId[])
    {
        writer.append(' ');
        if(sysPubId[0] == null)
            writer.append("SYSTEM");
        else
        {
            writer.append("PUBLIC");
            writer.append(' ');
            writer.append(sysPubId[0]);
        }
        writer.append(' ');
        writer.append(sysPubId[1]);
    }

    public static String resolveEntity(String sysId, String pubId)
        throws XmlException
    {
        return null;
    }

    public static String readNullableString(DataInput in)
        throws IOException
    {
        String str = in.readUTF();
        // The marker byte is read only after an empty string, exactly where writeNullableString
        // puts one.
        if(str.length() == 0 && in.readByte() == 1)
            str = null;
        return str;
    }

    // An empty string is followed by a marker byte: 1 for null, 0 for ""
    public static void writeNullableString(DataOutput out, String str)
        throws IOException
    {
        if(null == str)
        {
            out.writeUTF("");
            out.writeByte(1);
        } else
        if(str.length() == 0)
        {
            out.writeUTF("");
            out.writeByte(0);
        } else
        {
            out.writeUTF(str);
        }
    }
}
