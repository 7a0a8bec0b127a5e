package com.valsalia.expression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Takes a value as a table stores or keys it: the contents of a Blob, Clob, stream or reader are
 * read into bytes or text; any other value is kept as it is.
 */
public class KeyConverter {

    private KeyConverter() {
    }

    public static Object toKey(Object value, int mode, String charset) throws SQLException {
        try {
            if (value instanceof Clob)
                return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
            if (value instanceof Blob)
                return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
            if (value instanceof InputStream) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ((InputStream) value).transferTo(bytes);
                return bytes.toByteArray();
            }
            if (value instanceof Reader) {
                StringWriter text = new StringWriter();
                ((Reader) value).transferTo(text);
                return text.toString();
            }
            return value;
        } catch (IOException e) {
            throw new SQLException("Failed to read a value: " + e.getMessage(), e);
        }
    }
}
