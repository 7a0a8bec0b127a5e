/*
 * Static helpers for XML text. They decode numeric character references, collapse whitespace and
 * resolve URIs against a base. They also serialize values into a CharWriter and flush it to a
 * WriteContext as encoded bytes. writeValue dispatches on the value's type and uses
 * writeEscapedText for strings; writeBuffer performs the flush.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;
import com.valsalia.global.ResultQueue;
import java.net.URISyntaxException;
import java.sql.SQLException;

class XmlUtils {
    /**
     * &#[0-9]+;
     * 
     * &#x[0-9|A-F|a-f]+;
     */
    protected static void appendCharRef(CharWriter text, char[] buffer, int begin,
            int length, int radix) throws XmlException {
        // The digits are accumulated in the given radix. Example for x1F600: the value 0x1F600
        // minus 0x10000 gives 0xF600, which yields the high unit 0xD83D and the low unit 0xDE00.
        int ch = 0;
        for (int i = 0; i < length; i++) {
            ch = ch * radix + Character.digit(buffer[begin + i], radix);
        }

        // Values above the Unicode range throw XQST0090 and quote the original reference.
        if (ch >= 0x110000)
            throw new XmlException(2,
                    "err:XQST0090", "Character reference to illegal XML character:"
                            + (radix == 10 ? "&#" : "&#x") + new String(buffer, begin, length) + ";");
        // supplementary character: encode as a surrogate pair
        else if (ch >= 0x010000) {
            ch -= 0x10000;
            text.appendChar((char) (0xD800 + (ch >> 10)));
            text.appendChar((char) (0xDC00 + (ch & 0x3FF)));
        } else if (((ch >= 0x000020 || ch == 0x9 || ch == 0xD || ch == 0xA) && // .
        !(ch >= 0xD800 && ch < 0xE000)) && (ch < 0xFFFE)) {
            text.appendChar((char) ch);
        } else
            throw new XmlException(2,
                    "err:XQST0090", "Character reference to illegal XML character:"
                            + (radix == 10 ? "&#" : "&#x") + new String(buffer, begin, length) + ";");
    }

    public final static String normalizeWhitespace(String s) {
        // A null or empty string is returned unchanged without copying.
        if (s == null || s.length() == 0)
            return s;// fast check

        char[] sourceChars = s.toCharArray();
        return normalizeWhitespaceChars(sourceChars, 0, sourceChars.length);
    }

    public final static String normalizeWhitespaceChars(char[] sourceChars, int offset,
            int count) {
        char[] targetChars = new char[count];
        // Normalize characters from source buffer
        int target = 0;
        // Starting with a space makes leading whitespace disappear.
        char lastch = ' ';
        char lastch2;
        while (offset < count) {
            switch (lastch2 = sourceChars[offset++]) {
            case 0x20:
            case 0x09:
            case 0x0D:
            case 0x0A:
                // Each run of space, tab, CR or LF collapses to one space. A trailing run leaves
                // one space, so the input made of two spaces, a, space, tab, space, b and a
                // newline gives "a b ".
                if (lastch == ' ')
                    continue;
                else
                    lastch2 = ' ';
            }
            targetChars[target++] = lastch = lastch2;
        }

        return new String(targetChars, 0, target);
    }

    public static boolean isAbsoluteUri(String uri) {
        try {
            return new java.net.URI(uri).isAbsolute();
        } catch (URISyntaxException e) {
            // Text that does not parse as a URI counts as relative.
            return false;
        }
    }

    public static String resolveUri(String baseUri, String uri) throws XmlException {
        // An absolute URI is returned as given, even when the base is unusable.
        if (isAbsoluteUri(uri))
            return uri;
        else
            try {
                // Relative references resolve against the base; for example, base /a/b with
                // reference c gives /a/c.
                return new java.net.URI(baseUri).resolve(uri).toString();
            } catch (URISyntaxException | IllegalArgumentException use) {
                // Both a malformed base and a malformed reference surface as code err:XPTY0004.
                throw new XmlException(3,
                        "err:XPTY0004", "Invalid URI " + uri);
            }
    }

    /**
     * Writes the buffered text in the given encoding to the destination and
     * clears the buffer.
     */
    protected static final void writeBuffer(WriteContext dest, CharWriter buffer,
            String encoding) throws SQLException {
        // An empty buffer writes nothing. Clearing after the write keeps the same text from being
        // sent twice.
        if (buffer.length() > 0) {
            byte[] stringBytes = buffer.getBytes(encoding);
            dest.write(stringBytes, 0, stringBytes.length);
            buffer.clear();
        }
    }

    /**
     * Writes a value, descending into result queues.
     */
    protected static void writeValue(WriteContext dest, CharWriter buffer, Object value,
            String encoding) throws SQLException {
        // QueryPrintable is tested first, so such a value writes itself. Queues recurse element by
        // element, strings are escaped, and numbers use toString. Null and any other type produce
        // no output.
        if (value instanceof QueryPrintable) {
            ((QueryPrintable) value).writeTo(dest, buffer, encoding);
        } else if (value instanceof ResultQueue) {
            ResultQueue list = (ResultQueue) value;
            for (int i = 0; i < list.size(); i++) {
                writeValue(dest, buffer, list.get(i), encoding);
            }
        } else if (value instanceof String)
            writeEscapedText(buffer, (String) value);
        else if (value instanceof Number)
            buffer.appendText(((Number) value).toString());
    }

    /**
     * Because the escaper turns a double quote into &quot;, the value cannot close the surrounding
     * quotes early.
     */
    protected static void writeAttributeValue(CharWriter buffer, String value) {
        buffer.appendChar('"');
        writeEscapedText(buffer, value);
        buffer.appendChar('"');
    }

    /**
     * Replaces the five markup characters <, >, ", ' and & with entity references and copies every
     * other character unchanged.
     */
    private static void writeEscapedText(CharWriter buffer, String text) {
        int len = text.length();
        char ch;

        for (int i = 0; i < len; ++i) {
            switch (ch = text.charAt(i)) {
            case '<':
                buffer.appendText("&lt;");
                break;
            case '>':
                buffer.appendText("&gt;");
                break;
            case '"':
                buffer.appendText("&quot;");
                break;
            case '\'':
                buffer.appendText("&apos;");
                break;
            case '&':
                buffer.appendText("&amp;");
                break;
            default:
                buffer.appendChar(ch);
                break;
            }
        }
    }

    /**
     * extId[0] is the public id and extId[1] the system id. Both are written as given, so any
     * quotes must already be part of the strings.
     */
    protected static void writeExternalId(CharWriter buffer, String[] extId) {
        buffer.appendChar(' ');
        // A null public id produces the SYSTEM form with the system id only.
        if (extId[0] == null)
            buffer.appendText("SYSTEM");
        else {
            buffer.appendText("PUBLIC");
            buffer.appendChar(' ');
            buffer.appendText(extId[0]);
        }
        buffer.appendChar(' ');
        buffer.appendText(extId[1]);
    }

    public static String resolveEntity(String pub_id, String sys_id)
            throws XmlException {
        return null;
    }
}
