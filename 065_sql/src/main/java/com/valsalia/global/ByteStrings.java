package com.valsalia.global;

import com.valsalia.file.TablePath;

import java.sql.SQLException;

/**
 * Field values of a record read as text or numbers.
 */
public final class ByteStrings {
    private ByteStrings() {
    }

    /**
     * The text without its trailing blanks; null for null.
     */
    public static String toText(byte[] bytes, String encoding) {
        if (bytes == null)
            return null;
        byte[] value = toTextValue(bytes, encoding);
        return TextCodec.decode(value, 0, value.length, encoding);
    }

    /**
     * The bytes without trailing blanks and zeros.
     */
    public static byte[] toTextValue(byte[] bytes, String encoding) {
        if (bytes == null)
            return null;
        int end = bytes.length;
        while (end > 0 && (bytes[end - 1] == ' ' || bytes[end - 1] == 0))
            end--;
        return java.util.Arrays.copyOf(bytes, end);
    }

    /**
     * A number stored as digits, or as a 4-byte little-endian integer field; 0 when empty.
     */
    public static int toInt(byte[] bytes, String encoding) throws SQLException {
        if (bytes != null && bytes.length == 4 && bytes[3] == 0)
            return com.valsalia.d.LittleEndian.readInt(bytes, 0, 4);
        String text = toText(bytes, encoding);
        if (text == null || text.trim().length() == 0)
            return 0;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            if (bytes.length == 4)
                return com.valsalia.d.LittleEndian.readInt(bytes, 0, 4);
            throw SQLState.SQLException("Failed to read " + text + " as an integer", 139264);
        }
    }

    public static boolean sameFolder(TablePath a, TablePath b) {
        return a == null ? b == null : a.equals(b);
    }
}
