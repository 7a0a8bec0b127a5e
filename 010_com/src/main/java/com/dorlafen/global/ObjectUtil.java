package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Value conversions of the drivers. A String argument after the value is the charset that a
 * byte[] value is decoded with; a name that is no charset (a column name in a message, say)
 * falls back to the platform charset.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    // ---------------------------------------------------------------- charsets and text

    static Charset charset(String name) {
        if (name != null && name.length() > 0) {
            try {
                return Charset.forName(name);
            } catch (RuntimeException e) {
                // not a charset name
            }
        }
        return Charset.defaultCharset();
    }

    public static boolean isSameCharset(String a, String b, boolean nullMatches) {
        if (a == null || b == null) {
            return nullMatches || a == b;
        }
        return a.equalsIgnoreCase(b) || charset(a).equals(charset(b));
    }

    /** The text of a value; byte[] is decoded with ENCODING. */
    public static String toStringValue(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, charset(encoding));
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return new String(blob.getBytes(1, (int) blob.length()), charset(encoding));
        }
        if (value instanceof Reader) {
            return readAll((Reader) value);
        }
        if (value instanceof InputStream) {
            return new String(readAll((InputStream) value), charset(encoding));
        }
        if (value instanceof Timestamp || value instanceof Time || value instanceof java.sql.Date) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime()).toString();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return value.toString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder("{");
            Object[] a = (Object[]) value;
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(toStringValue(a[i], encoding));
            }
            return sb.append('}').toString();
        }
        return value.toString();
    }

    public static String toStringValue(byte[] value, String encoding) {
        return value == null ? null : new String(value, charset(encoding));
    }

    public static String toStr(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    public static String toStr(byte[] value, String encoding) {
        return toStringValue(value, encoding);
    }

    public static Object toStringObject(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    public static String toText(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    public static String toText(byte[] value) {
        return toStringValue(value, null);
    }

    public static String valueToString(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    public static String toAttributeText(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    public static String describeKey(Object key, String encoding) {
        if (key instanceof byte[]) {
            return new String((byte[]) key, charset(encoding));
        }
        return String.valueOf(key);
    }

    public static String bytesToString(byte[] bytes, String encoding) {
        return toStringValue(bytes, encoding);
    }

    public static String bytesToString(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    /** One char for each byte, 0 to 255. */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] c = new char[bytes.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(c);
    }

    public static String decodeBytes(byte[] bytes, String encoding) {
        return toStringValue(bytes, encoding);
    }

    public static String charsToString(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    public static String newString(char[] chars) {
        return charsToString(chars);
    }

    /** The low byte of each char. */
    public static byte[] charsToBytes(char[] chars) {
        return ByteUtil.charsToBytes(chars);
    }

    public static char[] toChars(Object value, String encoding) throws SQLException {
        String s = toStringValue(value, encoding);
        return s == null ? null : s.toCharArray();
    }

    public static byte[] encode(String text, String encoding) {
        return text == null ? null : text.getBytes(charset(encoding));
    }

    public static byte[] encode(Object value, String encoding) throws SQLException {
        return toBytes(value, encoding);
    }

    /** INT in LENGTH bytes, high byte first. */
    public static void encode(int value, byte[] dest, int offset, int length) {
        ByteUtil.putInt(value, dest, offset, length);
    }

    /** The bits of a double in LENGTH bytes, high byte first. */
    public static void encode(double value, byte[] dest, int offset, int length) {
        ByteUtil.putLong(Double.doubleToLongBits(value), dest, offset, length);
    }

    public static void encodeLong(long value, byte[] dest, int offset, int length) {
        ByteUtil.putLong(value, dest, offset, length);
    }

    /** The bytes of the line terminator TERMINATOR in CHARSET; null gives the platform's. */
    public static byte[] getTerminatorBytes(String terminator, String encoding) {
        return encode(terminator == null ? System.getProperty("line.separator") : terminator, encoding);
    }

    /** Resolves the escapes \r, \n, \t, \\ and \xHH of a setting's text. */
    public static String unescapeString(String s, String encoding) {
        if (s == null || s.indexOf('\\') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
            case 'r':
                sb.append('\r');
                break;
            case 'n':
                sb.append('\n');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'f':
                sb.append('\f');
                break;
            case 'b':
                sb.append('\b');
                break;
            case '0':
                sb.append('\0');
                break;
            case 'x':
                if (i + 2 < s.length()) {
                    try {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                        i += 2;
                        break;
                    } catch (NumberFormatException e) {
                        // not an escape
                    }
                }
                sb.append('\\').append(n);
                break;
            default:
                sb.append(n);
            }
        }
        return sb.toString();
    }

    public static Locale toLocale(String s) {
        if (s == null || s.length() == 0) {
            return Locale.getDefault();
        }
        String[] p = s.split("[_-]");
        return p.length == 1 ? new Locale(p[0]) : p.length == 2 ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
    }

    static String readAll(Reader r) throws SQLException {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    static byte[] readAll(InputStream in) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    // ---------------------------------------------------------------- boxing

    public static Integer valueOf(int v) {
        return Integer.valueOf(v);
    }

    public static Long valueOf(long v) {
        return Long.valueOf(v);
    }

    public static Integer boxInt(int v) {
        return Integer.valueOf(v);
    }

    public static Integer toInteger(int v) {
        return Integer.valueOf(v);
    }

    public static Integer intToObject(int v) {
        return Integer.valueOf(v);
    }

    public static Long box(long v) {
        return Long.valueOf(v);
    }

    public static Long boxLong(long v) {
        return Long.valueOf(v);
    }

    public static Long boxValue(long v) {
        return Long.valueOf(v);
    }

    public static Long wrapLong(long v) {
        return Long.valueOf(v);
    }

    public static Long longToValue(long v) {
        return Long.valueOf(v);
    }

    public static Long longToObject(long v) {
        return Long.valueOf(v);
    }

    public static Long toLong(long v) {
        return Long.valueOf(v);
    }

    public static Long toLongObject(long v) {
        return Long.valueOf(v);
    }

    public static Double boxDouble(double v) {
        return Double.valueOf(v);
    }

    public static Double toDouble(double v) {
        return Double.valueOf(v);
    }

    public static Double bitsToDouble(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    public static long doubleBits(double d) {
        return Double.doubleToLongBits(d);
    }

    public static long toLongBits(double d) {
        return Double.doubleToLongBits(d);
    }

    public static java.sql.Date newDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static Timestamp newTimestamp(long millis) {
        return new Timestamp(millis);
    }

    public static BigDecimal parseDecimal(String s) {
        return s == null ? null : new BigDecimal(s.trim());
    }

    // ---------------------------------------------------------------- numbers

    /** The number a value stands for, text parsed with the symbols or format FORMAT. */
    static Number toNumberValue(Object value, String encoding, Object format) throws SQLException {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof Character) {
            return (int) ((Character) value).charValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String s = toStringValue(value, encoding);
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.length() == 0) {
            return null;
        }
        if (format instanceof NumberFormat || format instanceof DecimalFormatSymbols) {
            NumberFormat nf = format instanceof NumberFormat ? (NumberFormat) format
                    : new DecimalFormat("#,##0.###", (DecimalFormatSymbols) format);
            ParsePosition pos = new ParsePosition(0);
            Number n = nf.parse(s, pos);
            if (n != null && pos.getIndex() == s.length()) {
                return n;
            }
        }
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                String t = s.startsWith("+") ? s.substring(1) : s;
                BigInteger bi = new BigInteger(t);
                if (bi.bitLength() < 64) {
                    return bi.longValue();
                }
                return new BigDecimal(bi);
            }
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            String l = s.toLowerCase();
            if (l.equals("true") || l.equals("t") || l.equals("yes") || l.equals("y")) {
                return 1;
            }
            if (l.equals("false") || l.equals("f") || l.equals("no") || l.equals("n")) {
                return 0;
            }
            throw ErrorFactory.create("Can't convert '" + s + "' to a number", 0x22018);
        }
    }

    public static boolean isNumeric(String s, DecimalFormatSymbols symbols) {
        try {
            return toNumberValue(s, null, symbols) != null;
        } catch (SQLException e) {
            return false;
        }
    }

    public static int toInt(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? 0 : n.intValue();
    }

    public static Integer toInteger(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? null : n instanceof Integer ? (Integer) n : Integer.valueOf(n.intValue());
    }

    public static Integer toInteger(String value, String encoding) throws SQLException {
        return toInteger((Object) value, encoding);
    }

    public static Integer toIntegerObject(Object value, String encoding) throws SQLException {
        return toInteger(value, encoding);
    }

    public static long toLong(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? 0L : n.longValue();
    }

    public static long toLong(String value, String encoding) throws SQLException {
        return toLong((Object) value, encoding);
    }

    public static Long toLongObject(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? null : Long.valueOf(n.longValue());
    }

    public static Long toLongValue(Object value, String encoding) throws SQLException {
        return toLongObject(value, encoding);
    }

    public static short toShort(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? 0 : n.shortValue();
    }

    public static short toShortValue(Object value, String encoding) throws SQLException {
        return toShort(value, encoding);
    }

    public static byte toByte(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? 0 : n.byteValue();
    }

    public static float toFloat(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? 0f : n.floatValue();
    }

    public static Float toFloatObject(Object value, String encoding) throws SQLException {
        Number n = toNumberValue(value, encoding, null);
        return n == null ? null : Float.valueOf(n.floatValue());
    }

    public static double toDouble(Object value, String encoding, Object format) throws SQLException {
        Number n = toNumberValue(value, encoding, format);
        return n == null ? 0d : n.doubleValue();
    }

    public static Double toDoubleObject(Object value, String encoding, Object format) throws SQLException {
        Number n = toNumberValue(value, encoding, format);
        return n == null ? null : Double.valueOf(n.doubleValue());
    }

    public static Object formatDouble(Object value, String encoding, Object format) throws SQLException {
        return toDoubleObject(value, encoding, format);
    }

    public static Number toNumber(String value, String encoding) throws SQLException {
        return toNumberValue(value, encoding, null);
    }

    public static BigDecimal toBigDecimal(Object value, String encoding) throws SQLException {
        return toBigDecimal(value, encoding, null);
    }

    public static BigDecimal toBigDecimal(Object value, String encoding, Object format) throws SQLException {
        Number n = toNumberValue(value, encoding, format);
        if (n == null || n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return BigDecimal.valueOf(n.longValue());
    }

    /** The decimal rounded to SCALE places (a negative scale keeps the value's own). */
    public static BigDecimal toBigDecimal(Object value, int scale, String encoding) throws SQLException {
        BigDecimal d = toBigDecimal(value, encoding);
        return d == null || scale < 0 ? d : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal toDecimal(Object value, String encoding) throws SQLException {
        return toBigDecimal(value, encoding);
    }

    public static BigDecimal toDecimal(Object value, String encoding, Object format) throws SQLException {
        return toBigDecimal(value, encoding, format);
    }

    public static BigDecimal toDecimal(Object value, int scale, String encoding) throws SQLException {
        return toBigDecimal(value, scale, encoding);
    }

    public static BigDecimal toScaledDecimal(Object value, int scale, String encoding) throws SQLException {
        return toBigDecimal(value, scale, encoding);
    }

    // ---------------------------------------------------------------- booleans

    public static boolean toBoolean(Object value, String encoding) throws SQLException {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = toStringValue(value, encoding).trim().toLowerCase();
        if (s.equals("true") || s.equals("t") || s.equals("yes") || s.equals("y") || s.equals("on")) {
            return true;
        }
        if (s.equals("false") || s.equals("f") || s.equals("no") || s.equals("n") || s.equals("off") || s.length() == 0) {
            return false;
        }
        Number n = toNumberValue(s, encoding, null);
        return n != null && n.doubleValue() != 0;
    }

    public static boolean toBoolean(String value, String encoding) throws SQLException {
        return toBoolean((Object) value, encoding);
    }

    public static Boolean toBooleanObject(Object value, String encoding) throws SQLException {
        return value == null ? null : Boolean.valueOf(toBoolean(value, encoding));
    }

    public static boolean isTrue(Object value, String encoding) throws SQLException {
        return value != null && toBoolean(value, encoding);
    }

    /** NOT of a boolean value; null stays null (unknown). */
    public static Object negate(Object value, String encoding) throws SQLException {
        return value == null ? null : Boolean.valueOf(!toBoolean(value, encoding));
    }

    public static Character toCharacter(Object value) throws SQLException {
        if (value == null || value instanceof Character) {
            return (Character) value;
        }
        String s = toStringValue(value, null);
        return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
    }

    // ---------------------------------------------------------------- bytes

    public static byte[] toBytes(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof InputStream) {
            return readAll((InputStream) value);
        }
        return toStringValue(value, encoding).getBytes(charset(encoding));
    }

    public static byte[] toBytes(String value, String encoding) {
        return encode(value, encoding);
    }

    public static byte[] toBytes(TextBuffer value, String encoding) {
        return encode(value.toString(), encoding);
    }

    public static byte[] toByteArray(Object value, String encoding) throws SQLException {
        return toBytes(value, encoding);
    }

    public static InputStream toByteStream(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof InputStream) {
            return (InputStream) value;
        }
        return new ByteArrayInputStream(toBytes(value, encoding));
    }

    public static boolean equalBytes(byte[] a, byte[] b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i] && !(ignoreCase && Character.toLowerCase((char) (a[i] & 0xFF)) == Character.toLowerCase((char) (b[i] & 0xFF)))) {
                return false;
            }
        }
        return true;
    }

    public static byte[] serialize(Serializable value, int initialSize) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(value);
            os.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    /** The object Java serialization wrote to BYTES; bytes that hold none are returned as they are. */
    public static Object deserializeBinary(byte[] bytes) {
        if (bytes == null || bytes.length < 4 || (bytes[0] & 0xFF) != 0xAC || (bytes[1] & 0xFF) != 0xED) {
            return bytes;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            return bytes;
        }
    }

    // ---------------------------------------------------------------- dates

    static long millisOf(Object value, String encoding, Object format) throws SQLException {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = toStringValue(value, encoding).trim();
        if (format instanceof java.text.DateFormat) {
            ParsePosition pos = new ParsePosition(0);
            Date d = ((java.text.DateFormat) format).parse(s, pos);
            if (d != null) {
                return d.getTime();
            }
        }
        try {
            if (s.length() <= 10 && s.indexOf(':') < 0) {
                return java.sql.Date.valueOf(s).getTime();
            }
            if (s.length() <= 8 && s.indexOf('-') < 0) {
                return Time.valueOf(s).getTime();
            }
            return Timestamp.valueOf(s.replace('T', ' ')).getTime();
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Can't convert '" + s + "' to a date/time value", 0x22007);
        }
    }

    /** MILLIS read in the zone of CAL instead of the default zone. */
    static long inCalendar(long millis, Calendar cal) {
        if (cal == null) {
            return millis;
        }
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        Calendar target = (Calendar) cal.clone();
        target.clear();
        target.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return target.getTimeInMillis();
    }

    public static java.sql.Date toDate(Object value, String encoding) throws SQLException {
        return toDate(value, encoding, null);
    }

    public static java.sql.Date toDate(Object value, String encoding, Object format) throws SQLException {
        if (value == null || value instanceof java.sql.Date) {
            return (java.sql.Date) value;
        }
        return new java.sql.Date(millisOf(value, encoding, format));
    }

    public static java.sql.Date toDate(String value, String encoding, SimpleDateFormat format) throws SQLException {
        return toDate((Object) value, encoding, (Object) format);
    }

    public static java.sql.Date toDate(Object value, Calendar cal, String encoding, Object format, boolean adjust)
            throws SQLException {
        java.sql.Date d = toDate(value, encoding, format);
        return d == null || !adjust ? d : new java.sql.Date(inCalendar(d.getTime(), cal));
    }

    public static Time toTime(Object value, String encoding, Object format) throws SQLException {
        if (value == null || value instanceof Time) {
            return (Time) value;
        }
        return new Time(millisOf(value, encoding, format));
    }

    public static Time toTime(String value, String encoding, SimpleDateFormat format) throws SQLException {
        return toTime((Object) value, encoding, (Object) format);
    }

    public static Time toTime(Object value, Calendar cal, String encoding, Object format, boolean adjust)
            throws SQLException {
        Time t = toTime(value, encoding, format);
        return t == null || !adjust ? t : new Time(inCalendar(t.getTime(), cal));
    }

    public static Timestamp toTimestamp(Object value, String encoding, Object format) throws SQLException {
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        return new Timestamp(millisOf(value, encoding, format));
    }

    public static Timestamp toTimestamp(String value, String encoding, SimpleDateFormat format) throws SQLException {
        return toTimestamp((Object) value, encoding, (Object) format);
    }

    public static Timestamp toTimestamp(Object value, Calendar cal, String encoding, Object format, boolean adjust)
            throws SQLException {
        Timestamp t = toTimestamp(value, encoding, format);
        if (t == null || !adjust) {
            return t;
        }
        Timestamp r = new Timestamp(inCalendar(t.getTime(), cal));
        r.setNanos(t.getNanos());
        return r;
    }

    /** The date of a parameter read in the zone of CAL. */
    public static java.sql.Date toDateValue(Date value, Calendar cal, String encoding, Object format, boolean adjust)
            throws SQLException {
        return toDate(value, cal, encoding, format, true);
    }

    public static Time toTimeValue(Time value, Calendar cal, String encoding, Object format, boolean adjust)
            throws SQLException {
        return toTime(value, cal, encoding, format, true);
    }

    public static Timestamp toTimestampValue(Timestamp value, Calendar cal, String encoding, Object format,
            boolean adjust) throws SQLException {
        return toTimestamp(value, cal, encoding, format, true);
    }

    // ---------------------------------------------------------------- objects

    /** The plain Java value of a driver value: text held in a buffer becomes a String. */
    public static Object unwrapObject(Object value) {
        if (value instanceof TextBuffer || value instanceof char[]) {
            return value instanceof char[] ? new String((char[]) value) : value.toString();
        }
        return value;
    }

    public static Object toJavaObject(Object value) {
        return unwrapObject(value);
    }

    /** The key a value is indexed under: text of its bytes, others as they are. */
    public static Object toKeyValue(Object value) {
        value = unwrapObject(value);
        if (value instanceof byte[]) {
            return ArrayUtil.toKeyObject((byte[]) value);
        }
        return value;
    }

    /** A copy of arrays and lists; other values are returned as they are. */
    public static Object copy(Object value) {
        if (value instanceof Object[]) {
            return copy((Object[]) value);
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof long[]) {
            return ((long[]) value).clone();
        }
        if (value instanceof char[]) {
            return ((char[]) value).clone();
        }
        if (value instanceof Copyable) {
            return ((Copyable) value).clone();
        }
        return value;
    }

    /** Each element copied with copy(Object). */
    public static Object[] copy(Object[] values) {
        if (values == null) {
            return null;
        }
        Object[] r = (Object[]) Array.newInstance(values.getClass().getComponentType(), values.length);
        for (int i = 0; i < values.length; i++) {
            r[i] = copy(values[i]);
        }
        return r;
    }

    public static Object copyOf(Object value) {
        return copy(value);
    }

    /** A copy of lists, maps and JSON values whose contents are copies too. */
    public static Object deepCopy(Object value) {
        if (value instanceof ObjectCollection) {
            return ((ObjectCollection) value).deepCopy();
        }
        if (value instanceof EncodingMap) {
            return ((EncodingMap) value).deepCopy();
        }
        if (value instanceof JsonElement) {
            return ((JsonElement) value).deepCopy();
        }
        return copy(value);
    }

    public static ObjectArrayList deepCopy(ObjectArrayList list) {
        return list == null ? null : (ObjectArrayList) list.deepCopy();
    }

    public static Object shallowCopy(Object value) {
        if (value instanceof ObjectArrayList) {
            return shallowCopy((ObjectArrayList) value);
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        }
        return value;
    }

    public static ObjectArrayList shallowCopy(ObjectArrayList list) {
        if (list == null) {
            return null;
        }
        ObjectArrayList r = new ObjectArrayList(list.getSize());
        for (int i = 0; i < list.getSize(); i++) {
            r.add(list.getElement(i));
        }
        return r;
    }

    // ---------------------------------------------------------------- equality

    /** Equality of two values; with IGNORECASE two names (strings or column references) by their text in any case. */
    public static boolean equal(Object a, Object b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (ignoreCase && (a instanceof String || a instanceof ColumnRef) && (b instanceof String || b instanceof ColumnRef)) {
            return a.toString().equalsIgnoreCase(b.toString());
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            return arraysEqual((Object[]) a, (Object[]) b, false);
        }
        if (a instanceof int[] && b instanceof int[]) {
            return java.util.Arrays.equals((int[]) a, (int[]) b);
        }
        if (a instanceof long[] && b instanceof long[]) {
            return java.util.Arrays.equals((long[]) a, (long[]) b);
        }
        if (a instanceof char[] && b instanceof char[]) {
            return java.util.Arrays.equals((char[]) a, (char[]) b);
        }
        return a.equals(b);
    }

    /** Like equal; with IGNORECASE, strings are compared without case. */
    public static boolean areEqual(Object a, Object b, boolean ignoreCase) {
        if (ignoreCase && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return equal(a, b, false);
    }

    public static boolean stringEquals(String a, String b, boolean ignoreCase) {
        return areEqual(a, b, ignoreCase);
    }

    public static boolean equalsValue(Object a, Object b, boolean identity) {
        return equal(a, b, identity);
    }

    public static boolean valueEquals(Object a, Object b, boolean identity) {
        return equal(a, b, identity);
    }

    public static boolean valuesEqual(Object a, Object b, boolean identity) {
        return equal(a, b, identity);
    }

    public static boolean sameObject(Object a, Object b, boolean identity) {
        return equal(a, b, identity);
    }

    public static boolean arraysEqual(Object[] a, Object[] b, boolean identity) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!equal(a[i], b[i], identity)) {
                return false;
            }
        }
        return true;
    }

    public static boolean valuesEqual(Object[] a, Object[] b, boolean identity) {
        return arraysEqual(a, b, identity);
    }

    // ---------------------------------------------------------------- misc

    public static int parseInt(String s, String encoding) throws SQLException {
        return toInt(s, encoding);
    }

    /** Whether PORT is OWNPORT, the port a host serves on itself; NULLRESULT when it has none. */
    public static boolean isSameMachine(String ownPort, String port, boolean nullResult) {
        if (ownPort == null || ownPort.length() == 0) {
            return nullResult;
        }
        return ownPort.equals(port);
    }
}
