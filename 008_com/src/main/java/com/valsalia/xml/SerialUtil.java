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
}
