package com.dorlafen.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Text helpers of the drivers: replacing and splitting, charsets and byte order marks, the
 * backslash escapes of connection properties (\t, \n, \r, \\, \xHH, \\uHHHH), line breaks.
 */
public final class StringUtil {
    private StringUtil() {
    }

    // ---- texts ----

    /** The text with every occurrence of what replaced by with. */
    public static String replace(String text, String what, String with) {
        if (text == null || what == null || what.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length());
        int from = 0, i;
        while ((i = text.indexOf(what, from)) >= 0) {
            sb.append(text, from, i).append(with);
            from = i + what.length();
        }
        return sb.append(text.substring(from)).toString();
    }

    /** The parts between the separators; an empty part is kept. */
    public static String[] split(String text, String separator) {
        ExprList parts = new ExprList();
        int from = 0, i;
        while ((i = text.indexOf(separator, from)) >= 0) {
            parts.add(text.substring(from, i));
            from = i + separator.length();
        }
        parts.add(text.substring(from));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    public static String[] split(String text, char separator) {
        return split(text, String.valueOf(separator));
    }

    public static String fromChars(char[] c) {
        return c == null ? null : new String(c);
    }

    public static String trimTrailing(String text, char c) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(0, end);
    }

    /** Index of the pattern in the text from index from on, or -1. */
    public static int indexOf(char[] text, int from, char[] pattern) {
        outer: for (int i = from; i <= text.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (text[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static boolean isSame(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static boolean sameText(String a, String b, boolean ignoreCase) {
        return isSame(a, b, ignoreCase);
    }

    public static boolean equalStrings(String a, String b, boolean ignoreCase) {
        return isSame(a, b, ignoreCase);
    }

    public static boolean equalStringArrays(String[] a, String[] b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!isSame(a[i], b[i], ignoreCase)) {
                return false;
            }
        }
        return true;
    }

    public static Integer toInteger(int i) {
        return Integer.valueOf(i);
    }

    public static Long toNumber(long l) {
        return Long.valueOf(l);
    }

    public static String lineSeparator() {
        return System.getProperty("line.separator");
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    // ---- charsets ----

    public static byte[] getBytes(String text, String charset) throws SQLException {
        if (text == null) {
            return null;
        }
        try {
            return charset == null ? text.getBytes() : text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw ExceptionFactory.create("Unsupported charset: " + charset, 139264);
        }
    }

    public static byte[] toBytes(String text, String charset) throws SQLException {
        return getBytes(text, charset);
    }

    public static byte[] encode(String text, String charset) throws SQLException {
        return getBytes(text, charset);
    }

    public static byte[] encodeString(String text, String charset) throws SQLException {
        return getBytes(text, charset);
    }

    public static String decode(byte[] b, int offset, int length, String charset) throws SQLException {
        if (b == null) {
            return null;
        }
        try {
            return charset == null ? new String(b, offset, length) : new String(b, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw ExceptionFactory.create("Unsupported charset: " + charset, 139264);
        }
    }

    /** Bytes in a charset this platform lacks are read in its default charset. */
    public static String decode(byte[] b, String charset) {
        if (b == null) {
            return null;
        }
        try {
            return charset == null ? new String(b) : new String(b, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    public static String decodeString(byte[] b, int offset, int length, String charset) throws SQLException {
        return decode(b, offset, length, charset);
    }

    /** The text as the charset holds it: characters it cannot hold become its replacement. */
    public static String convert(String text, String charset) throws SQLException {
        return charset == null ? text : decode(getBytes(text, charset), charset);
    }

    /** Byte order marks: UTF-8, UTF-16BE, UTF-16LE. */
    private static final byte[][] BOMS = { { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, { (byte) 0xFE, (byte) 0xFF },
            { (byte) 0xFF, (byte) 0xFE } };
    private static final String[] BOM_CHARSETS = { "UTF-8", "UTF-16BE", "UTF-16LE" };

    /** The kind of byte order mark the bytes start with, or -1. */
    public static int detectBom(byte[] b) {
        for (int k = 0; k < BOMS.length; k++) {
            if (b.length >= BOMS[k].length) {
                boolean match = true;
                for (int i = 0; i < BOMS[k].length; i++) {
                    if (b[i] != BOMS[k][i]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return k;
                }
            }
        }
        return -1;
    }

    public static int detect(byte[] b) {
        return detectBom(b);
    }

    public static byte[] bomBytes(int kind) {
        return kind < 0 || kind >= BOMS.length ? null : BOMS[kind];
    }

    public static byte[] getBytes(int kind) {
        return bomBytes(kind);
    }

    public static String bomCharset(int kind) {
        return kind < 0 || kind >= BOMS.length ? null : BOM_CHARSETS[kind];
    }

    public static String getCharset(int kind) {
        return bomCharset(kind);
    }

    // ---- escapes ----

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** The characters with their backslash escapes resolved. */
    public static char[] unescape(char[] c) {
        StringBuffer sb = new StringBuffer(c.length);
        for (int i = 0; i < c.length; i++) {
            if (c[i] != '\\' || i + 1 == c.length) {
                sb.append(c[i]);
                continue;
            }
            char n = c[++i];
            switch (n) {
            case 't':
                sb.append('\t');
                break;
            case 'n':
                sb.append('\n');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 'b':
                sb.append('\b');
                break;
            case 'f':
                sb.append('\f');
                break;
            case '0':
                sb.append('\0');
                break;
            case 'u':
                if (i + 4 < c.length && hex(c[i + 1]) >= 0 && hex(c[i + 2]) >= 0 && hex(c[i + 3]) >= 0 && hex(c[i + 4]) >= 0) {
                    sb.append((char) Integer.parseInt(new String(c, i + 1, 4), 16));
                    i += 4;
                } else {
                    sb.append(n);
                }
                break;
            case 'x':
                if (i + 2 < c.length && hex(c[i + 1]) >= 0 && hex(c[i + 2]) >= 0) {
                    sb.append((char) Integer.parseInt(new String(c, i + 1, 2), 16));
                    i += 2;
                } else {
                    sb.append(n);
                }
                break;
            default:
                sb.append(n);
            }
        }
        char[] r = new char[sb.length()];
        sb.getChars(0, r.length, r, 0);
        return r;
    }

    public static char[] normalize(char[] c) {
        return unescape(c);
    }

    /** The bytes with their backslash escapes resolved (\xHH gives one byte). */
    public static byte[] unescapeBytes(byte[] b) {
        ByteBuilder out = new ByteBuilder(b.length);
        for (int i = 0; i < b.length; i++) {
            if (b[i] != '\\' || i + 1 == b.length) {
                out.append(b[i]);
                continue;
            }
            byte n = b[++i];
            switch (n) {
            case 't':
                out.append((byte) '\t');
                break;
            case 'n':
                out.append((byte) '\n');
                break;
            case 'r':
                out.append((byte) '\r');
                break;
            case '0':
                out.append((byte) 0);
                break;
            case 'x':
                if (i + 2 < b.length && hex((char) b[i + 1]) >= 0 && hex((char) b[i + 2]) >= 0) {
                    out.append((byte) Integer.parseInt(new String(b, i + 1, 2), 16));
                    i += 2;
                } else {
                    out.append(n);
                }
                break;
            default:
                out.append(n);
            }
        }
        return out.toByteArray();
    }

    // ---- line breaks ----

    public static boolean isLineBreak(byte b) {
        return b == '\n' || b == '\r';
    }

    public static boolean isLineBreak(String s) {
        return s != null && s.length() > 0 && (s.equals("\n") || s.equals("\r") || s.equals("\r\n"));
    }

    /** Whether the line separator setting means any break ends a line: none given, or one break character. */
    public static boolean isUniversal(String separator) {
        return separator == null || separator.length() == 0 || separator.equals("\n") || separator.equals("\r")
                || separator.equals("\r\n");
    }

    public static boolean isAuto(String separator) {
        return isUniversal(separator);
    }

    /** The bytes of left without its trailing blanks, followed by right (the string "-" operator). */
    public static byte[] joinTrimmed(byte[] left, byte[] right) {
        int end = left.length;
        while (end > 0 && left[end - 1] == ' ') {
            end--;
        }
        byte[] joined = new byte[end + right.length];
        System.arraycopy(left, 0, joined, 0, end);
        System.arraycopy(right, 0, joined, end, right.length);
        return joined;
    }
}
