package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

import java.util.Calendar;
import java.util.Date;

/**
 * Strings as BIFF8 records store them, the SpreadsheetML cell types, and Excel's date numbers.
 * A BIFF8 string body is an option byte (bit 0 set: two bytes a char, little-endian; clear: one
 * byte a char, the low byte) followed by its characters; its character count is kept apart.
 */
class StringUtil {

    /**
     * What a cell is set to when only its format changes and its value stays.
     */
    static final Object PLACEHOLDER = new Object();

    /**
     * The t attribute of a SpreadsheetML cell: number, shared string, inline string, boolean,
     * formula text (kept as it is), error.
     */
    static final String[] CELL_TYPES = {"n", "s", "inlineStr", "b", "str", "e"};

    private StringUtil() {
    }

    /**
     * The index of a t attribute in CELL_TYPES; no attribute is a number, and a type not listed
     * is kept as text like str.
     */
    static byte toCellType(String t) {
        if (t == null)
            return 0;
        for (int i = 0; i < CELL_TYPES.length; i++)
            if (CELL_TYPES[i].equals(t))
                return (byte) i;
        return 4;
    }

    static String decodeStringBytes(byte[] buf, int pos, int numchars) {
        if ((buf[pos] & 1) != 0)
            return decodeUnicodeString(buf, pos + 1, numchars * 2, false);
        char[] c = new char[numchars];
        for (int i = 0; i < numchars; i++)
            c[i] = (char) (buf[pos + 1 + i] & 0xFF);
        return new String(c);
    }

    /**
     * A count held in one byte is unsigned.
     */
    static String decodeStringBytes(byte[] buf, int pos, byte numchars) {
        return decodeStringBytes(buf, pos, numchars & 0xFF);
    }

    static String readString(byte[] buf, int pos, byte numchars) {
        return decodeStringBytes(buf, pos, numchars & 0xFF);
    }

    static int computeStringByteLength(byte[] buf, int pos, int numchars) {
        return 1 + ((buf[pos] & 1) != 0 ? numchars * 2 : numchars);
    }

    static int computeStringByteLength(byte[] buf, int pos, byte numchars) {
        return computeStringByteLength(buf, pos, numchars & 0xFF);
    }

    /**
     * UTF-16LE text of byteLength bytes; with dropTerminator a trailing NUL char is left off.
     */
    static String decodeUnicodeString(byte[] buf, int pos, int byteLength, boolean dropTerminator) {
        int n = byteLength / 2;
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) ((buf[pos + 2 * i] & 0xFF) | ((buf[pos + 2 * i + 1] & 0xFF) << 8));
        if (dropTerminator && n > 0 && c[n - 1] == 0)
            n--;
        return new String(c, 0, n);
    }

    private static boolean fitsOneByte(String s) {
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) > 0xFF)
                return false;
        return true;
    }

    /**
     * The option byte and the characters, one byte each when every char fits in one.
     */
    static void writeStringWithFlag(SerialBuffer out, String s) {
        if (fitsOneByte(s)) {
            out.writeRawByte((byte) 0);
            for (int i = 0; i < s.length(); i++)
                out.writeRawByte((byte) s.charAt(i));
        } else {
            out.writeRawByte((byte) 1);
            writeUnicodeChars(out, s);
        }
    }

    static void writeString(SerialBuffer out, String s) {
        writeStringWithFlag(out, s);
    }

    /**
     * The characters as UTF-16LE, with no option byte.
     */
    static void writeUnicodeChars(SerialBuffer out, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            out.writeRawByte((byte) c);
            out.writeRawByte((byte) (c >> 8));
        }
    }

    /**
     * A whole BIFF8 string: its two-byte character count, then the option byte and characters.
     */
    static void writeUnicodeString(SerialBuffer out, String s) {
        out.appendShortLittleEndian(s.length());
        writeStringWithFlag(out, s);
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Local midnight of the day that date number 0 stands for: 1899-12-30 in the 1900 system
     * (whose numbers skip the 29 February 1900 that Excel counts), 1904-01-01 in the 1904 system.
     */
    private static Calendar base(int dateSystem) {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (dateSystem == 1)
            c.set(1904, Calendar.JANUARY, 1);
        else
            c.set(1899, Calendar.DECEMBER, 30);
        return c;
    }

    /**
     * The date that an Excel date number stands for, in local time; dateSystem 1 is the 1904
     * system, any other the 1900 system.
     */
    static Date toDate(double d, int dateSystem) {
        if (dateSystem != 1 && d < 61)
            d += 1;
        Calendar c = base(dateSystem);
        long days = (long) Math.floor(d);
        long millis = Math.round((d - days) * DAY);
        c.add(Calendar.DATE, (int) days);
        c.add(Calendar.MILLISECOND, (int) millis);
        return c.getTime();
    }

    /**
     * A cell's number as its cell format (xfIndex) shows it: a Date when the format is a date or
     * time format, else the number.
     */
    static Object resolveContextNumber(Double value, int xfIndex, WriteContext ctx) {
        return ctx.isDateFormat(xfIndex) ? (Object) ctx.toDate(value.doubleValue()) : value;
    }

    static double toNumber(Date date, int dateSystem) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar b = base(dateSystem);
        long days = Math.round((day.getTimeInMillis() + day.get(Calendar.DST_OFFSET) - b.getTimeInMillis()
                - b.get(Calendar.DST_OFFSET)) / (double) DAY);
        double d = days + (c.getTimeInMillis() - day.getTimeInMillis()) / (double) DAY;
        if (dateSystem != 1 && d < 61)
            d -= 1;
        return d;
    }
}
