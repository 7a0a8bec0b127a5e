package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The helpers the XML nodes share: their strings as they write them into and read them back from
 * a serial stream (null kept), and a character's code written in a radix.
 */
public final class SerialUtil {
    private SerialUtil() {
    }

    /** Writes the length (-1 for null) and the characters; readString reads them back. */
    public static void writeString(ObjectOutputStream out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(value.length());
            out.writeChars(value);
        }
    }

    public static String readString(ObjectInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = in.readChar();
        }
        return new String(chars);
    }

    /** Appends the code of the text's character in the given radix, as a character reference holds it. */
    public static void appendValue(CharStringBuilder builder, String text, int radix) {
        if (text.length() > 0) {
            builder.appendString(Integer.toString(text.codePointAt(0), radix));
        }
    }

    /** Appends each string after a space, as a document type's external identifier is written. */
    public static void appendStrings(CharStringBuilder builder, String[] strings) {
        for (String s : strings) {
            builder.appendChar(' ');
            builder.appendString(s);
        }
    }

    /**
     * Collapses each run of spaces, tabs, carriage returns and line feeds into one space, as a
     * declared base URI is kept; text without such runs is returned as it is.
     */
    public static String normalizeUri(StringBuffer buffer, String text) {
        if (text != null && text.length() > 0) {
            buffer.setLength(0);
            char last = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                    if (last == ' ')
                        continue;
                    c = ' ';
                }
                buffer.append(c);
                last = c;
            }
            if (!text.contentEquals(buffer))
                text = buffer.toString().intern();
        }
        return text;
    }

    /** Whether the text parses as an absolute URI; text that does not parse is not absolute. */
    public static boolean isAbsoluteUri(String uri) {
        try {
            return new java.net.URI(uri).isAbsolute();
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    /**
     * Resolves an imported module's location against the base URI and gives the module's absolute
     * location; a location that is no URI fails.
     */
    public static String loadModule(String baseUri, String location) throws XmlException2 {
        if (isAbsoluteUri(location) || baseUri == null)
            return location;
        try {
            return new java.net.URI(baseUri).resolve(location).toString();
        } catch (RuntimeException | java.net.URISyntaxException e) {
            throw new XmlException2(XmlException2.CODE_SQL, "err:XPTY0004", "Invalid URI " + location);
        }
    }

    /**
     * Reads an XML file (or the stream given) into a document through the XML parser of a reader pool on the
     * settings: the source it read, whose root is the document (a Word document's part, DocxNode).
     */
    public static com.valsalia.xml.parse.LobSource parse(com.dorlafen.io.ArchiveNode file,
            com.dorlafen.io.AbstractLobStream stream, boolean lazy, com.dorlafen.io.ConnectionSettings settings)
            throws java.sql.SQLException {
        com.valsalia.sql.XmlReaderPool pool = new com.valsalia.sql.XmlReaderPool(null, settings);
        return ((com.valsalia.xml.parse.DocumentParser) pool.borrowParser(true)).openNode(file, stream, lazy);
    }
}
