/*
 * Converts loosely typed JDBC-style values into a requested Java type, and compares values with or
 * without first converting one side. The values include strings, byte and char arrays, numbers,
 * dates, LOBs, streams, UUIDs and object arrays. Most converters take the value plus a `source`
 * string, which is passed on to toStringValue and ByteFormatter whenever text must be decoded from
 * bytes. Unusable input is reported through the SQLException built by Platform.newFailure. Text
 * bound for a numeric converter first passes through toNumericString, which strips blanks and
 * currency signs and maps not-available marks to the empty string. The class has no fields; the
 * *WithFormats variants try a list of formats in order.
 */
package com.dorlafen.global;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class ValueConverter {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private ValueConverter() {
    }

    /**
     * Null-safe equality that descends into Object[] element by element. Two nulls are equal and
     * one null is not. Any pair whose left side is not an Object[] goes to a.equals(b).
     */
    public static boolean deepEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        }
        else if (a == null && b != null) {
            return false;
        }
        else if (a != null && b == null) {
            return false;
        }

        // Nested Object[] values recurse, so {1,{2}} equals another {1,{2}} even when the arrays
        // are different instances. An Object[] on the left against a non-array is unequal.
        if (a instanceof Object[]) {
            if (b instanceof Object[]) {
                Object[] sa = (Object[])a;
                Object[] sb = (Object[])b;
                if (sa.length != sb.length) {
                    return false;
                }
                for (int i = 0; i < sa.length; i++) {
                    if (deepEquals(sa[i], sb[i]) == false) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        return a.equals(b);
    }

    /**
     * Compares element by element with valueEquals, so string case, ValueFilter matching and
     * primitive-array contents all follow that method's rules.
     */
    public static final boolean arrayEquals(Object[] objs_A, Object[] objs_B,
                                            boolean ignoreCase) {

        // The same reference, including two nulls, is equal without looking further. After this
        // test, one null or differing lengths mean unequal.
        if (objs_A == objs_B) {
            return true;
        }

        if ((objs_A == null) || (objs_B == null) ||
            (objs_A.length != objs_B.length)) {
            return false;
        }

        for (int i = 0; i < objs_A.length; i++) {
            if (!valueEquals(objs_A[i], objs_B[i], ignoreCase)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as arrayEquals but through valueEqualsConverting, so each left element may convert
     * its partner before comparing. A conversion failure surfaces as SQLException.
     */
    public static final boolean arrayEqualsConverting(Object[] objs,
        Object[] objs0, boolean ignoreCase, String source)
        throws SQLException {
        if (objs == objs0) {
            return true;
        } else if ((objs == null) || (objs0 == null) ||
                   (objs.length != objs0.length)) {
            return false;
        }
        for (int i = 0; i < objs.length; i++) {
            if (!valueEqualsConverting(objs[i], objs0[i], ignoreCase, source)) {
                return false;
            }
        }
        return true;
    }

    public static final boolean stringEquals(String str0,String str1,boolean ignoreCase)
    {
        // A null first string matches only a null second string. A non-null first string against
        // null gives false through equals or equalsIgnoreCase.
        if ( str0 == null ) {return str0 == str1;}

        if ( ignoreCase ) return str0.equalsIgnoreCase(str1);

        return str0.equals(str1);
    }

    /**
     * Checks run in a fixed order: identity, a pair of Strings, a null left side, a ValueFilter on
     * either side, matching primitive or object arrays, then obj0.equals(obj1). Because the
     * ValueFilter check comes before the array checks, a filter decides its pair on its own terms.
     * A filter on the left is asked first.
     */
    public static final boolean valueEquals(Object obj0, Object obj1,
                                            boolean ignoreCase)
    {
        if (obj0 == obj1) {
            return true;
        }
        if ((obj0 instanceof String) && (obj1 instanceof String)) {
            return stringEquals((String) obj0, (String) obj1, ignoreCase);
        }
        // obj1 is non-null here because the identity test already failed, so this asks obj1
        // whether it equals null.
        if (obj0 == null) {
            return obj1.equals(obj0);
        }
        if (obj0 instanceof ValueFilter) {
            return ( (ValueFilter) obj0).accepts(obj1, ignoreCase);
        }
        if (obj1 instanceof ValueFilter) {
            return ( (ValueFilter) obj1).accepts(obj0, ignoreCase);
        }
        // Arrays are compared by content only when both sides are the same array kind. A byte[]
        // against a char[], for instance, drops to the final equals, which for arrays is reference
        // identity and was already ruled out above.
        if (obj0 instanceof byte[]) {
            if (obj1 instanceof byte[]) {
                return ArrayUtil.bytesEqual( (byte[]) obj0, (byte[]) obj1);
            }
        }
        else if (obj0 instanceof Object[]) {
            if (obj1 instanceof Object[]) {
                return arrayEquals( (Object[]) obj0, (Object[]) obj1,
                                   ignoreCase);
            }
        }
        else if (obj0 instanceof char[]) {
            if (obj1 instanceof char[]) {
                return ArrayUtil.compareChars( (char[]) obj0, (char[]) obj1)
                    == 0;
            }
        }
        else if (obj0 instanceof int[]) {
            if (obj1 instanceof int[]) {
                return ArrayUtil.compareInts( (int[]) obj0, (int[]) obj1) == 0;
            }
        }
        else if (obj0 instanceof short[]) {
            if (obj1 instanceof short[]) {
                return ArrayUtil.compareShorts( (short[]) obj0, (short[]) obj1) == 0;
            }
        }
        else if (obj0 instanceof long[]) {
            if (obj1 instanceof long[]) {
                return ArrayUtil.compareLongs( (long[]) obj0, (long[]) obj1) == 0;
            }
        }

        return obj0.equals(obj1);
    }

    /**
     * Unlike valueEquals, the left operand's type drives a conversion of the right one. A byte[]
     * or char[] left side converts objB to bytes or chars, a String converts it to text, and a
     * Boolean converts it to a Boolean. The conversion is one-way: "1" against Integer 1 is equal,
     * while Integer 1 against "1" goes straight to Integer.equals and is not.
     */
    public static final boolean valueEqualsConverting(Object objA,
        Object objB, boolean ignoreCase, String source)
        throws SQLException {

        if (objA == objB) {
            return true;
        } else if (objA == null) {
            // objB is non-null here because the identity test failed, so this asks objB whether it
            // equals null.
            return objB.equals(objA);
        }
        else if (objA instanceof ValueFilter) {
            return ((ValueFilter) objA).accepts(objB, true);
        } else if (objB instanceof ValueFilter) {
            return ((ValueFilter) objB).accepts(objA, true);
        }else if (ignoreCase && (
            objA instanceof String) &&
                   (objB instanceof String)) {
            // Case-insensitive matching applies only when both operands are already Strings. A
            // String against a non-String is converted further down and then compared with case.
            return ( (String) objA).equalsIgnoreCase( (String) objB);
        } else if (objA instanceof byte[]) {
            if (objB instanceof byte[]) {
                return ArrayUtil.bytesEqual( (byte[]) objA, (byte[]) objB);
            }
            // A byte[] on the left against any other type is compared with objB's byte form, for
            // example a String encoded through ByteFormatter with source.
            return ArrayUtil.bytesEqual((byte[]) objA, toBytes(objB, source));
        } else if (objA instanceof Object[]) {
            if (objB instanceof Object[]) {
                return arrayEqualsConverting((Object[]) objA,
                                             (Object[]) objB, ignoreCase, source);
            }
        } else if (objA instanceof char[]) {
            if (objB instanceof char[]) {
                return ArrayUtil.compareChars((char[]) objA,
                                               (char[]) objB) == 0;
            }
            return ArrayUtil.compareChars((char[]) objA,
                                           toCharArray(objB, source)) == 0;
        } else if (objA instanceof int[]) {
            if (objB instanceof int[]) {
                return ArrayUtil.compareInts( (int[]) objA, (int[]) objB) == 0;
            }
        } else if (objA instanceof short[]
                   && objB instanceof short[]) {

            // A short[] is matched only against another short[]. A short[] against anything else
            // skips the remaining type branches and reaches objA.equals.
            return ArrayUtil.compareShorts( (short[]) objA, (short[]) objB) ==
                0;
        }

        else if (objA instanceof String) {
            // Only the local objB is replaced; the caller's object is untouched. For example, objA
            // "12" and objB Integer 12 turn objB into "12", so the pair is equal.
            if (!(objB instanceof String)) {
                objB = toStringValue(objB, source);
            }
        }

        else if (objA instanceof Boolean) {
            // Boolean.TRUE against "t", "1" or the byte array {'1'} converts to TRUE and matches.
            // Text that toBoolean rejects throws SQLException instead of returning false.
            if (!(objB instanceof Boolean)) {
                objB = toBooleanObject(objB, source);
            }
        }

        return objA.equals(objB);
    }

    /**
     * Gives the raw bytes of a value. A byte[] comes back as is and null as null. A stream is read
     * to its end, a Blob gives its full content and a UUID gives 16 bytes. Anything else becomes
     * the encoded form of its string value.
     */
    public static final byte[] toBytes(Object obj, String source)
                        throws SQLException
    {
        if ( obj instanceof byte[] ) return (byte[]) obj;
        if ( obj  == null )                              return null;
        // The stream is read in 1024-byte chunks until read returns -1, and it is not closed here,
        // so closing it stays with the caller. Any IOException while reading becomes the byte[]
        // conversion failure.
        if ( obj instanceof InputStream )
        {
            try
            {
                ByteArrayOutputStream out;
                out  = new ByteArrayOutputStream(1024);
                BufferedInputStream in;
                in = new BufferedInputStream((InputStream) obj);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer, 0, buffer.length)) != -1)
                    out.write(buffer, 0, length);

                return out.toByteArray();
            }
            catch (IOException e)
            {
                throw Platform.newFailure(obj, "a byte[] object");
            }
        }
        if ( obj instanceof Blob )
        {
            Blob b = ((Blob) obj);
            // JDBC LOB positions start at 1, so this takes every byte. The length is cast to int,
            // so the whole Blob is read into a single array.
            return b.getBytes(1, (int) b.length());
        }
        else if ( obj instanceof java.util.UUID )
        {
            // The field widths 4, 2 and 2 from the high half and 2 and 6 from the low half add up
            // to 16. They follow the hyphen-separated groups of UUID.toString, with each field
            // taken from a right shift of the matching long.
            UUID     u            = (UUID) obj;
            byte[] array = new byte[16];
            long msb          = u.getMostSignificantBits();
            int  pos          = 0;

            ByteCodec.writeLong(msb>>32, array, pos, 4); pos += 4;
            ByteCodec.writeLong(msb>>16, array, pos, 2); pos += 2;
            ByteCodec.writeLong(msb,     array, pos, 2); pos += 2;

            long lsb = u.getLeastSignificantBits();
            ByteCodec.writeLong(lsb>>48, array, pos, 2); pos += 2;
            ByteCodec.writeLong(lsb,     array, pos, 6);

            return array;
        }
        // Any other type, such as a Number, Date or char[], is turned into text by toStringValue
        // and then encoded with source. A type that toStringValue cannot render makes it throw.
        return ByteFormatter.toBytes(toStringValue(obj, source), source);
    }

    /**
     * Keeps null distinct from false, which toBoolean cannot do because it maps null to false.
     */
    public static final Boolean toBooleanObject(Object obj, String source)
                                throws SQLException
    {
        if (obj == null)
        {
            return null;
        }
        return toBoolean(obj, source) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * The flag set for key in settings, a list of key=value pairs parted by ';' or '&' (as URL
     * options are); defaultValue when settings is null or names no such key.
     */
    public static boolean getBoolean(String settings, String key, boolean defaultValue) {
        if (settings != null && key != null) {
            // Pairs are split on either separator, so "a=1;b=true&c=0" yields three pairs. The
            // first pair whose trimmed key matches, ignoring case, decides the result.
            for (String pair : settings.split("[;&]")) {
                int eq = pair.indexOf('=');
                // The eq > 0 test skips pairs that have no '=' or an empty key.
                if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    // Boolean.parseBoolean accepts only "true" in any case, so "b=1" or "b=yes"
                    // gives false rather than defaultValue.
                    return Boolean.parseBoolean(pair.substring(eq + 1).trim());
                }
            }
        }
        return defaultValue;
    }

    /**
     * Maps a value to a boolean. Null gives false, and a value with no recognized boolean form
     * throws.
     */
    public static final boolean toBoolean(Object obj, String str)
            throws SQLException
    {
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).booleanValue();
        }
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof byte[])
        {
            byte[] a = (byte[]) obj;

            // A one-byte array is read as a character code. '0', 'F', 'f' and the byte 0 mean
            // false; 'T', 't' and '1' mean true. Any other single byte, or a longer array, is
            // decoded to text and judged by the string rules below.
            if (a.length == 1)
            {
                switch (a[0])
                {
                case '0':
                case 'F':
                case 'f':
                case 0:
                    return false;
                case 'T':
                case 't':
                case '1':
                    return true;
                }
            }
            else if (a.length == 0)
            {
                // An empty array counts as false, matching the empty-string rule below.
                return false;
            }
            obj = toStringValue(obj, str);
        }
        else if (obj instanceof char[])
        {
            obj = toStringValue(obj, str);
        }
        // After trimming, "true", "t" and "1" give true, and "false", "f", "0" and the empty
        // string give false, with the words matched ignoring case. Text such as "yes" leaves this
        // block unmatched and throws below.
        if ((obj instanceof String) || (obj instanceof StringBuffer))
        {
            str = obj.toString().trim();
            if ("true".equalsIgnoreCase(str) || "1".equals(str) ||
                    "t".equalsIgnoreCase(str))
            {
                return true;
            }
            if (("false".equalsIgnoreCase(str)) || "0".equals(str) ||
                "f".equalsIgnoreCase(str) || str.length() == 0)
            {
                return false;
            }
        }
        else
        {
            // A number is true when its decimal text contains any digit from 1 to 9. So 0, 0.0 and
            // -0 give false, while 0.5 or -3 give true.
            if (obj instanceof Number)
            {
                str = obj.toString();
                for (int i = 0; i < str.length(); i++)
                {
                    char c = str.charAt(i);
                    if ((c >= '1') && (c <= '9'))
                    {
                        return true;
                    }
                }
                return false;
            }
        }
        // Reached for unmatched text and for any other type, such as a Date.
        throw Platform.newFailure(obj, "a boolean value");
    }

    /**
     * Null stays null. Other values go through toChar, so its failures apply here too.
     */
    public static final Character toCharacter(Object obj)
                                 throws SQLException
    {
        if ( obj == null )
        {
            return null;
        }
        if ( obj instanceof Character )
        {
            return (Character) obj;
        }
        return new Character(toChar(obj));
    }

    /**
     * Null gives the char 0. A String, StringBuffer or char[] must hold exactly one character. A
     * Number is narrowed through intValue, so 65 gives 'A'. Anything else, including longer text,
     * throws.
     */
    public static final char toChar(Object obj)
                            throws SQLException
    {
        if ( obj == null )
        {
            return 0;
        }
        if ( obj instanceof Character )
        {
            return ((Character) obj).charValue();
        }
        else if ( obj instanceof String
                 || obj instanceof StringBuffer )
        {
            String str = obj.toString();
            if ( str.length() == 1 )
            {
                return str.charAt(0);
            }
        }
        else if ( obj instanceof char[] )
        {
            if ( ((char[]) obj).length == 1 )
            {
                return ((char[]) obj)[0];
            }
        }
        else if ( obj instanceof Number )
        {
            return (char) ((Number) obj).intValue();
        }
        throw Platform.newFailure(obj, "a char value");
    }

    /**
     * Tries each format in turn and returns the first date that parses. If every format fails it
     * rethrows the first failure, not the last. A null or empty formats array means a single
     * attempt with no format.
     */
    public static final Date toDateWithFormats( Object source,
                                               String encode, Object[] formats )
                           throws SQLException
    {
        SQLException ne = null;
        if ( formats != null && formats.length > 0 )
        {
            for ( int i = 0; i < formats.length; i++ )
            {
                try
                {
                    return toDate(source, encode, formats[i]);
                }
                catch ( SQLException e )
                {
                    // Only the first error is kept, so the thrown message refers to the first
                    // format tried.
                    if ( ne == null )
                    {
                        ne = e;
                    }
                }
            }
            throw ne;
        }
        return toDate(source, encode, null);
    }

    /**
     * Shorthand for toDateWithCalendar with no calendar and the time flag off.
     */
    public static final Date toDate( Object source,
                                    String encode, Object format )
                           throws SQLException
    {
        return toDateWithCalendar(source, null, encode, format, false);
    }

    /**
     * Boxes through ValueCache.boxDate; createDateOfType uses it for Types.DATE.
     */
    public static final Date newDate(long time)
    {
        return ValueCache.boxDate(time);
    }

    /**
     * Builds a new value at t of the same JDBC kind as d. A java.sql.Date stays a date and a Time
     * stays a time. Anything else, including a plain java.util.Date or null, becomes a Timestamp.
     */
    public static final java.util.Date createDateLike( java.util.Date d, long t )
    {
        int dataType;
        if ( d instanceof java.sql.Date )
        {
            dataType = java.sql.Types.DATE;
        }
        else if ( d instanceof java.sql.Time )
        {
            dataType = java.sql.Types.TIME;
        }
        else
        {
            dataType = java.sql.Types.TIMESTAMP;
        }
        return createDateOfType(dataType, t);
    }

    /**
     * Only Types.DATE and Types.TIME have their own branch; every other type code falls through to
     * a Timestamp.
     */
    public static final java.util.Date createDateOfType( int dataType, long t )
    {
        switch ( dataType )
        {
        case java.sql.Types.DATE: return newDate(t);
        case java.sql.Types.TIME: return new java.sql.Time(t);
        }
        return ValueCache.boxTimestamp(t);
    }

    /**
     * Null, or a java.sql.Date with no calendar, is returned as is; everything else is converted,
     * including a Date that comes with a calendar. The Time test must come before the
     * java.util.Date test because Time is a subclass. Otherwise a Time would go to toSqlDate
     * instead of being parsed.
     */
    public static final Date toDateWithCalendar(Object obj, Calendar calendar,
                    String source, Object str, boolean time)
            throws SQLException
    {

        if ( obj != null
                && ( !(obj instanceof Date) || calendar != null ) )
        {
            if ( obj instanceof Time )
            {
                // A time of day has no date part, so a fixed date prefix is put before its text.
                // The result is then parsed with the calendar and the format in str.
                return DateTimeUtil.parseSqlDate("1899-12-30" +
                        " " + toStringValue(obj, source),
                        calendar, str);
            }
            else if ( obj instanceof java.util.Date )
            {
                return DateTimeUtil.toSqlDate((java.util.Date) obj, calendar,
                        time);
            }
            else if ( obj instanceof Number )
            {
                // Numbers from 1 to 365000 are read as a day count and passed as the day argument
                // of DateTimeUtil.newDate(1900, 1, t); for example, 45 becomes newDate(1900, 1,
                // 45). Values outside that range, including 0 and negatives, go to
                // ValueCache.boxDate unchanged.
                long t =  ((Number) obj).longValue();

                if (( t >= 1 ) && ( t <= 365000 ))
                {
                    return DateTimeUtil.newDate(1900, 1, (int) t);
                }
                return ValueCache.boxDate(t);
            }
            // Anything else, such as a string or byte[], is rendered as text and parsed with the
            // calendar and the format in str.
            return DateTimeUtil.parseSqlDate(toStringValue(obj, source),
                                         calendar, str);
        }
        return (Date) obj;
    }

    /**
     * Same first-success, first-error scheme as toDateWithFormats.
     */
    public static final Time toTimeWithFormats( Object source,
                                               String encode, Object[] formats )
                           throws SQLException
    {
        SQLException ne = null;
        if ( formats != null && formats.length > 0 )
        {
            for ( int i = 0; i < formats.length; i++ )
            {
                try
                {
                    return toTime(source, encode, formats[i]);
                }
                catch ( SQLException e )
                {
                    if ( ne == null )
                    {
                        ne = e;
                    }
                }
            }
            throw ne;
        }
        return toTime(source, encode, null);
    }

    public static final Time toTime( Object source,
                                    String encode, Object format )
                           throws SQLException
    {
        return toTimeWithCalendar(source, null, encode, format, false);
    }

    /**
     * Null, and a Time with no calendar, come back unchanged. Other dates go to
     * DateTimeUtil.toSqlTime, numbers become a Time at that long value, and the rest is parsed as
     * text. Unlike the date and timestamp converters, numbers get no day-count reading here.
     */
    public static final Time toTimeWithCalendar( Object obj,
                                                Calendar calendar, String source,
                                                Object str, boolean timezone )
                            throws SQLException
    {
        if ( obj == null
                || ( ( obj instanceof Time ) && calendar == null ) )
        {
            return (Time) obj;
        }
        else if (obj instanceof java.util.Date)
        {
            return DateTimeUtil.toSqlTime((java.util.Date) obj, calendar, timezone);
        }
        else if (obj instanceof Number)
        {
            return new Time(((Number) obj).longValue());
        }
        return DateTimeUtil.parseTime(toStringValue(obj , source), calendar,
                                  str);
    }

    /**
     * Wraps a long as a Timestamp through ValueCache; toUtilDate uses it for numeric input.
     */
    public static Timestamp seek( long time )
    {
        return ValueCache.boxTimestamp(time);
    }

    public static final Timestamp toTimestampWithFormats( Object source,
                           String encode, Object[] formats )
    throws SQLException
    {
        SQLException ne = null;
        if ( formats != null && formats.length > 0 )
        {
            for ( int i = 0; i < formats.length; i++ )
            {
                try
                {
                    return toTimestamp(source, encode, formats[i]);
                }
                catch ( SQLException e )
                {
                    if ( ne == null )
                    {
                        ne = e;
                    }
                }
            }
            throw ne;
        }
        return toTimestamp(source, encode, null);
    }

    public static final Timestamp toTimestamp( Object source,
                                             String encode, Object format )
    throws SQLException
    {
        return toTimestampWithCalendar(source, null, encode, format, false);
    }

    /**
     * Branch order matters because Timestamp, Time and java.sql.Date all extend java.util.Date. A
     * Timestamp that comes with a calendar falls to the java.util.Date branch. Time and
     * java.sql.Date are re-parsed from text so that the calendar and format apply.
     */
    public static final Timestamp toTimestampWithCalendar( Object obj,
                                                          Calendar calendar,
                                                          String source, Object str,
                                                          boolean timezone )
    throws SQLException
    {
        if ( obj == null
                || ( ( obj instanceof java.sql.Timestamp ) && calendar == null ) )
        {
            return (Timestamp) obj;
        }
        else if ( obj instanceof Time )
        {
            // A Time gets the same fixed date prefix as in toDateWithCalendar, so the result
            // carries that date together with the time of day.
            return DateTimeUtil.parseTimestamp("1899-12-30 " + obj.toString(),
                    calendar, str);
        }
        else if ( obj instanceof java.sql.Date )
        {
            return DateTimeUtil.parseTimestamp(toStringValue(obj, source),
                    calendar, str);
        }
        else if (obj instanceof java.util.Date)
        {
            return DateTimeUtil.toTimestamp((java.util.Date) obj, calendar,
                    timezone);
        }
        else if (obj instanceof Number)
        {
            // As in toDateWithCalendar, a value from 1 to 365000 is a day count. It is turned into
            // a date and then into a Timestamp with the calendar; other values are boxed as is.
            long t =  ((Number) obj).longValue();
            if (( t >= 1 ) && ( t <= 365000 ))
            {
                return DateTimeUtil.toTimestamp(
                    DateTimeUtil.newDate(1900, 1, (int) t),
                    calendar, timezone);
            }
            return ValueCache.boxTimestamp(t);
        }
        return DateTimeUtil.parseTimestamp(toStringValue(obj, source),
            calendar, str);
    }

    /**
     * Any java.util.Date, including its subclasses, and null are returned unchanged; the final
     * instanceof test already covers the three java.sql tests. Numbers and text are converted
     * below.
     */
    public static final java.util.Date toUtilDate(Object obj, String source)
            throws SQLException
    {
        if ((obj == null) || (obj instanceof java.sql.Date) ||
            (obj instanceof java.sql.Time) ||
            (obj instanceof java.sql.Timestamp) ||
            (obj instanceof java.util.Date))
        {
            return (java.util.Date) obj;
        }
        if (obj instanceof Number)
        {
            // A number from 1 to 365000 whose fraction exceeds 5e-7 is multiplied by 86400000,
            // rounded by adding 0.5 before truncating, and shifted by a fixed offset. For example,
            // 2.5 gives 216000000 before the offset. A whole number in that range takes the
            // day-count path, and anything outside the range is boxed as is.
            double t = ((Number) obj).doubleValue();
            long   d = (long) t;
            if ((d >= 1) && (d <= 365000))
            {
                if (t - d > 5e-7)
                {
                    t *= 86400000;
                    return ValueConverter.seek( (long) ( (t + 0.5)) - 2209161600000l);
                }
                return DateTimeUtil.newDate(1900, 1, (int) d);
            }
            return seek(
                        d);
        }
        // Text is parsed by DateTimeUtil.parseDate with no calendar or format.
        return DateTimeUtil.parseDate(toStringValue(obj, source));
    }

    /**
     * A BigDecimal is returned as is and a BigInteger is widened exactly. Everything else,
     * including Booleans as 1 or 0, is cleaned by toNumericString and parsed through
     * ValueCache.internDecimal. A java.util.Date throws.
     */
    public static final BigDecimal toBigDecimal(Object obj, String source)
                                   throws SQLException
    {
        BigDecimal v;

        if ( obj == null )
        {
            return null;
        }
        else if ( obj instanceof BigDecimal )
        {
            v = (BigDecimal) obj;
        }
        else if ( obj instanceof BigInteger )
        {
            v = new BigDecimal( (BigInteger) obj);
        }
        else
        {
            v = ValueCache.internDecimal(toNumericString(obj, source));
        }
        return v;
    }

    /**
     * Returns the characters of a value that a number parser should see. Numbers use toString,
     * Booleans become "1" or "0", and dates are refused. Everything else is rendered as text and
     * filtered: whitespace, backspace, '$' and NUL are dropped, while digits and every other
     * character are kept. So " $1 234.50 " becomes "1234.50".
     */
    private static final String toNumericString(Object obj, String str)
                                   throws SQLException
    {
        if ( obj instanceof Number )
        {
            return obj.toString();
        }
        else if ( obj instanceof Boolean )
        {
            return  ((Boolean) obj).booleanValue() ? "1" : "0";
        }
        else if ( obj instanceof java.util.Date )
        {
            throw Platform.newFailure(obj, "a number value");
        }
        str = toStringValue(obj, str);
        StringBuffer buf = new StringBuffer();

        for ( int i = 0; i < str.length(); i++ )
        {
            char c = str.charAt(i);
            if ( ( c >= '0' ) && ( c <= '9' ) )
            {
                buf.append(c);
                continue;
            }

            switch ( c )
            {
                case '\t':
                case '\n':
                case '\b':
                case ' ':
                case '\r':
                case '\f':
                case '$':
                case 0:
                    break;
                // "n/a" as the whole untrimmed text, with either case of 'n' and 'a', means no
                // value and gives the empty string. Any other 'n' or 'N' falls through to the '-'
                // rule below and is kept unless it is the only character.
                case 'n':
                case 'N':
                    if ( i == 0
                            && str.length() == 3
                            && str.charAt(1) == '/'
                            && ( str.charAt(2) == 'A'
                                    || str.charAt(2) == 'a' ) )
                    {
                        return "";
                    }
                    // fall through
                case '-':
                    // A lone "-", or a lone "n" or "N" reaching this point by fall-through, also
                    // means no value. A '-' anywhere else is kept for the parser.
                    if ( i == 0 && str.length() == 1 ) return "";

                    // fall through

                default:
                    buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Converts like toBigDecimal, then sets the scale with round-half-even. At scale 2, 2.345
     * gives 2.34 and 2.355 gives 2.36.
     */
    public static final BigDecimal toScaledBigDecimal( Object obj, int scale,
                              String source )
                           throws SQLException
    {
        if ( obj == null )
        {
            return null;
        }
        if ( obj instanceof BigInteger )
        {
            return new BigDecimal((BigInteger) obj).setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        }
        BigDecimal dec;

        if ( obj instanceof BigDecimal )
        {
            dec = (BigDecimal) obj;
        }
        else
        {
            dec = ValueCache.internDecimal(toNumericString(obj, source));
        }
        // A null from the interning parse gives null here rather than reaching setScale.
        if ( dec == null )
        {
            return null;
        }
        return dec.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    }

    public static boolean isValidNumberStrict( String t,
                                             DecimalFormatSymbols[] symbols )
    {
        // Boolean.FALSE forbids a decimal separator. With the default set, "1,234" passes while
        // "1,234.5" fails for that set.
        return anyValidNumberFormat(t, symbols, Boolean.FALSE);
    }

    public static boolean isValidNumber( String t,
                                       DecimalFormatSymbols[] symbols )
    {
        // With a null requirement only the grouping rules apply, and a decimal part may be present
        // or absent.
        return anyValidNumberFormat(t, symbols, null);
    }

    /**
     * Returns true if <code>text</code> is a valid number for any one of the
     * given separator sets.
     * <p> Set <code>requireDecimal</code> to {@link Boolean#TRUE} to require
     * that the number has a decimal separator. Set <code>requireDecimal</code>
     * to {@link Boolean#FALSE} to require that the number does not have one.
     * Leave <code>requireDecimal</code> null to not care.
     * @param text            String to check out.
     * @param separatorSets   Array of different separator sets; a null entry
     *                        stands for ',' grouping and '.' decimal separator.
     * @param requireDecimal  If non-null, flag to require/prohibit a decimal
     *                        separator
     * @return                True if <code>text</code> matches any of the
     *                        specified sets.
     */
    private static boolean anyValidNumberFormat( String text,
            DecimalFormatSymbols[] separatorSets,
            Boolean requireDecimal )
    {
        // An empty separatorSets array gives false. The first set that accepts the text ends the
        // loop.
        for ( int s = 0; s < separatorSets.length; s++ )
        if ( isValidNumberFormat(text, separatorSets[s], requireDecimal) )
        {
            return true;
        }
        return false;
    }

    /**
     * Verifies that given text is a valid number using the digit separators
     * defined in <code>symbols</code>, according to the constraints in
     * {@link #anyValidNumberFormat}. A null text is accepted.
     * @param text           String to check out.
     * @param symbols        Separator set; null stands for ',' grouping and
     *                       '.' decimal separator.
     * @param requireDecimal If non-null, flag to require/prohibit a decimal
     *                       separator
     */
    private static boolean isValidNumberFormat(String text,
            DecimalFormatSymbols symbols, Boolean requireDecimal)
    {

        if (text != null)
        {
            boolean contains_frac = false;
            int dec = 0;
            boolean seen_grouping = false;
            int seen_decimal = 0;
            char group_sep = symbols == null ? ',' : symbols.getGroupingSeparator() ,
            dec_sep = symbols == null ? '.' : symbols.getDecimalSeparator();
            char last = 0;
            // dec counts the digits in the current run. Each separator checks the run it closes
            // against the group rules, then restarts the count. With the default symbols,
            // "12,345.6" closes "12" as a valid first group of two digits, then "345" as a full
            // group at the '.', and sets contains_frac.
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                if (c == group_sep)
                {
                    if (seen_grouping)
                    {
                        // Later groups need exactly three digits
                        if (dec != 3)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // The first group needs one to three digits
                        if (dec > 3 || dec <= 0)
                        {
                            return false;
                        }
                        seen_grouping = true;
                    }
                    dec = 0;
                }
                else if (c == dec_sep)
                {
                    seen_decimal++;
                    // More than one decimal separator, or no digits before it
                    if (seen_decimal > 1 || dec <= 0)
                    {
                        return false;
                    }
                    // After grouping, the last group needs three digits
                    if (seen_grouping && dec != 3)
                    {
                        return false;
                    }
                    dec = 0;
                    contains_frac = true;
                }
                else if (Character.isDigit(c))
                {
                    // Counts the digit in the current run. A '0' followed by a second digit at the
                    // start of the integer part is refused, while "0.5", "10" and "1,023" still
                    // pass.
                    dec++;
                    /* Error case of 0123 that parses as 123 else */
                    if (last == '0' && dec == 2 && seen_decimal == 0 &&
                        !seen_grouping)
                    {
                        return false;
                    }
                }
                else
                {
                    dec = 0;
                }
                last = c;
            }
            // With a requirement set, the grouping checks above must pass first; then the presence
            // of a decimal separator decides the result.
            if (requireDecimal == Boolean.TRUE) // require
            {
                return contains_frac;
            }
            else if (requireDecimal == Boolean.FALSE) // prohibit
            {
                return !contains_frac;
            }
        }
        // Null text, and text that passed the checks with no requirement, are accepted.
        return true;
    }

    public static final Double toDoubleObject(Object value, String format,
           Object[] parser) throws SQLException
    {
        return ValueCache.boxDouble(toDoubleWithFormats(value,
                                                        format,
                                                        parser));
    }

    public static final Double toDoubleObjectWithFormat(Object value,
            String format, Object parser)
            throws SQLException
    {
        return ValueCache.boxDouble(toDoublePrimitive(value, format, parser));
    }

    public static final Double boxDouble(double v)
    {
        return ValueCache.boxDouble(v);
    }

    /**
     * Gives the IEEE bit pattern of the converted double through Double.doubleToLongBits, which
     * folds every NaN to one canonical pattern.
     */
    public static final long toDoubleBits(Object value, String format, Object parser)
                        throws SQLException
    {
        return doubleToBits(toDoublePrimitive(value, format, parser));
    }

    public static final long doubleToBits(double v)
    {
        return Double.doubleToLongBits(v);
    }

    public static final Double longToDoubleObject(long v)
    {
        return ValueCache.boxDoubleBits(v);
    }

    /**
     * Picks the narrowest box. A value within 1e-14 of its truncation becomes an Integer when
     * strictly inside the int range, otherwise a Long; any other value stays a Double. So 3.0
     * gives Integer 3, 3e9 gives Long 3000000000, and 3.5 gives a Double. Integer.MAX_VALUE itself
     * fails the strict test and comes back as a Long.
     */
    public static final Number toSmallestNumber(double value)
    {
        long lVal = (long) value;
        if ( Math.abs(value - lVal ) < 1e-14 )
        {
            if ( ( lVal < Integer.MAX_VALUE ) && ( lVal > Integer.MIN_VALUE ) )
            {
                return boxInt((int) lVal);
            }
            return boxLongAsNumber(lVal);
        }
        return boxDouble(value);
    }

    public static final double toDoubleWithFormats( Object obj,
            String source, Object[] format )
    throws SQLException
    {
        SQLException ne = null;
        if ( format != null && format.length > 0 )
        {
            for ( int i = 0; i < format.length; i++ )
            {
                try
                {
                    return toDoublePrimitive(obj, source, format[i]);
                }
                catch ( SQLException e )
                {
                    if ( ne == null )
                    {
                        ne = e;
                    }
                }
            }
            throw ne;
        }
        return toDoublePrimitive(obj, source, null);
    }

    public static final double toDoublePrimitive(Object obj,
            String source, Object format)
    throws SQLException
    {

        // A Float skips this path and is re-read from its decimal text, so 0.1f gives 0.1 rather
        // than the widened 0.10000000149011612. Other Numbers widen directly.
        if ( obj instanceof Number && ! ( obj instanceof Float ) )
        {
            return ((Number) obj).doubleValue();
        }
        else if ( obj == null )
        {
            return 0.0;
        }
        // Text that cleans down to empty, such as "N/A" or "-", gives 0.0 just as null does,
        // rather than failing.
        String str = toNumericString(obj, source);
        if ( str.length() == 0 )
        {
            return 0.0;
        }
        // With no format, Double.parseDouble decides. A NumberFormatException falls through to the
        // failure at the end.
        if ( format == null )
        {
            try
            {
                return Double.parseDouble(str);
            }
            catch ( NumberFormatException e )
            {
            }
        }
        else
        {
            // A Locale becomes that locale's NumberFormat, and a DecimalFormatSymbols becomes a
            // DecimalFormat with those symbols. Only a DecimalFormat is used for parsing, so a
            // format of any other type, or a locale whose NumberFormat is not a DecimalFormat,
            // ends in failure.
            if ( format instanceof Locale )
            {
                format = NumberFormat.getInstance((Locale) format);
            }
            else if ( format instanceof DecimalFormatSymbols )
            {
                DecimalFormat df = new DecimalFormat();
                df.setDecimalFormatSymbols((DecimalFormatSymbols) format);
                format = df;
            }
            if ( format instanceof DecimalFormat )
            {
                ParsePosition pp = new ParsePosition(0);
                // A caller-supplied format can be shared, and DecimalFormat is not thread-safe, so
                // parsing holds its lock. The ParsePosition must reach the end of the text, so
                // "12abc" fails even though "12" parses. With Locale.GERMANY, "1.234,5" reads as
                // 1234.5.
                synchronized ( format )
                {
                    Number num =
                        ( (DecimalFormat) format ).parse(str, pp);
                    if ( pp.getIndex() == str.length() )
                    {
                        return num.doubleValue();
                    }
                }
            }
        }
        // Reached when parseDouble failed, when a format stopped short of the end of the text, or
        // when the format had an unusable type.
        throw Platform.newFailure(obj, "a double value");
    }

    /**
     * Same first-success, first-error scheme, with each entry passed to toNumber.
     */
    public static final Number toNumberWithFormats( Object obj,
            String source, Object[] format )
    throws SQLException
    {
        SQLException ne = null;
        if ( format != null && format.length > 0 )
        {
            for ( int i = 0; i < format.length; i++ )
            {
                try
                {
                    return toNumber(obj, source, format[i]);
                }
                catch ( SQLException e )
                {
                    if ( ne == null )
                    {
                        ne = e;
                    }
                }
            }
            throw ne;
        }
        return toNumber(obj, source, null);
    }

    /**
     * Numbers come back unchanged. Null, and text that cleans down to empty, give null. With no
     * format the text goes to parseBigDecimal, which can also return null for some shapes.
     */
    public static final Number toNumber(Object obj,
            String source, Object format)
    throws SQLException
    {
        Number ret = null;

        if ( obj instanceof Number )
        {
            return (Number) obj;
        }
        else if ( obj == null )
        {
            return null;
        }
        String str = toNumericString(obj, source);
        if ( str.length() == 0 )
        {
            return null;
        }

        if ( format != null )
        {
            if ( format instanceof Locale )
            {
                format = NumberFormat.getInstance((Locale) format);
            }
            else if ( format instanceof DecimalFormatSymbols )
            {
                DecimalFormat df = new DecimalFormat();
                df.setDecimalFormatSymbols((DecimalFormatSymbols) format);
                format = df;
            }
            if ( format instanceof DecimalFormat )
            {
                ParsePosition pp = new ParsePosition(0);
                synchronized ( format )
                {
                    ret = ( (DecimalFormat) format ).parse(str, pp);

                    if ( pp.getIndex() != str.length() )
                    {
                        throw Platform.newFailure(obj, "a numeric value");
                    }
                    // DecimalFormat.parse yields a Long for whole values and a Double otherwise.
                    // So "12" stays a Long, while "1.5" is rewrapped as a PlainBigDecimal built
                    // from the double.
                    if ( ret instanceof Double)
                    {
                        ret = new PlainBigDecimal( ( (Double) ret).
                                                   doubleValue());
                    }
                    return ret;
                }
            }
            // Reached when format, after the Locale and DecimalFormatSymbols mapping, is still not
            // a DecimalFormat.
            throw Platform.newFailure(obj, "a numeric value");
        }
        return parseBigDecimal(str);
    }

    /**
     * Boxes the result of toFloat, so null becomes 0.0f here rather than null.
     */
    public static final Float toFloatObject(Object obj, String source)
                           throws SQLException
    {
        return new Float(toFloat(obj, source));
    }

    /**
     * Numbers narrow through floatValue. Text is cleaned and parsed with Float.parseFloat; empty
     * text gives 0.0f and unparseable text a failure.
     */
    public static final float toFloat(Object obj, String source)
                         throws SQLException
    {
        if ( obj == null )
        {
            return 0.0f;
        }
        else if ( obj instanceof Number )
        {
            return ((Number) obj).floatValue();
        }
        String str = toNumericString(obj, source);
        if ( str.length() == 0 )
        {
            return 0.0f;
        }
        try
        {
            return Float.parseFloat(str);
        }
        catch ( NumberFormatException e )
        {
            throw Platform.newFailure(obj, "a float value");
        }
    }

    /**
     * The integral converters use this to choose between an integer parse and a double parse
     * followed by truncation. "3.7", "1e3" and "2E5" all take the double route.
     */
    private static final boolean hasDecimalOrExponent( String str )
    {
        return str.indexOf(".") >= 0 ||
            str.indexOf("e") >= 0 ||
            str.indexOf("E") >= 0;
    }

    public static final Integer boxInt( int val )
    {
        return Integer.valueOf(val);
    }

    /**
     * Null, and text that cleans down to empty, give null. An Integer passes through, and a Long
     * must fit the int range. Any other Number is narrowed by intValue, which truncates 3.9 to 3.
     * Text without '.', 'e' or 'E' is parsed as a decimal int. Other text is parsed as a double,
     * range-checked and truncated, so "3.7" gives 3 and "-3.7" gives -3.
     */
    public static final Integer toIntegerObject(Object obj, String source)
                           throws SQLException
    {
        if ( obj == null )
        {
            return null;
        }
        if ( obj instanceof Integer )
        {
            return (Integer) obj;
        }
        else if ( obj instanceof Number )
        {
            if (!(obj instanceof Long ))
            {
                return boxInt(((Number) obj).intValue());
            }
            long val = ( (Number) obj ).longValue();
            if ( val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE )
            {
                return boxInt((int) val);
            }
        }
        else
        {
            String str = toNumericString(obj, source);
            if ( str.length() == 0 )
            {
                return null;
            }
            if (!hasDecimalOrExponent(str))
            {
                try
                {
                    return boxInt(Integer.parseInt(str));
                }
                catch ( NumberFormatException e ) // retry to process string
                {
                    // On a parse failure, one leading '+' and any zeros after it are skipped, and
                    // the rest is parsed once more. So "++5" becomes "+5", which parses to 5. Text
                    // made only of such characters, like "+", gives null; if nothing was skipped,
                    // there is no second try.
                    int s = skipSignAndZeros(str);

                    if ( s == str.length() ) return null;
                    if ( s > 0 )
                    try
                    {
                        return boxInt(Integer.parseInt(str.substring(s)));
                    }
                    catch ( NumberFormatException ee )
                    {
                    }
                }
            }
            else
            {
                double val = toDoubleWithFormats(str, source, null);
                if ( val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE )
                {
                    return boxInt((int) val);
                }
            }
        }
        throw Platform.newFailure(obj, "an int object");
    }

    /**
     * Same rules as toIntegerObject, but returning a primitive, so null and empty text give 0.
     * Text starting with a lowercase "0x" is read as hexadecimal: "0x1F" gives 31.
     */
    public static final int toInt(Object obj, String source)
                     throws SQLException
    {
        if ( obj instanceof Integer )
        {
            return ((Number) obj).intValue(); // avoid check cast
        }
        else if ( obj == null )
        {
            return 0;
        }
        else if ( obj instanceof Number )
        {
            if (!(obj instanceof Long ))
            {
                return ((Number) obj).intValue();
            }
            long val = ( (Number) obj ).longValue();
            if ( val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE )
            {
                return (int) val;
            }
        }
        else
        {
            String str = toNumericString(obj, source);
            if ( str.length() == 0 )
            {
                return 0;
            }
            if (!hasDecimalOrExponent(str))
            {
                int base = 10;

                if ( str.startsWith("0x") ) // Support 0x hex format
                {
                    str = str.substring(2);
                    base = 16;
                }
                try
                {
                    return Integer.parseInt(str, base);
                }
                catch ( NumberFormatException e ) // retry to process string
                {
                    // As in toIntegerObject, one '+' and the leading zeros after it are skipped
                    // for a second try. Text with nothing else in it, such as "+", gives 0.
                    int s = skipSignAndZeros(str);

                    if ( s == str.length() ) return 0;
                    if ( s > 0 )
                        try
                        {
                            return Integer.parseInt(str.substring(s));
                        }
                    catch ( NumberFormatException ee )
                    {
                    }
                }
            }
            else
            {
                double val = toDoubleWithFormats(str, source, null);
                if ( val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE )
                {
                    return (int) val;
                }
            }
        }
        throw Platform.newFailure(obj, "an int value");
    }

    /**
     * Returns the index just past an optional leading '+' and any run of '0' after it. "+007"
     * gives 3 and "0" gives 1, while "-5" gives 0 because '-' is not skipped.
     */
    private static final int skipSignAndZeros( String str )
    {
        int s = -1;

        if ( str.length() > s + 1 && str.charAt(s + 1) == '+' ) s++;
        while ( str.length() > s + 1 && str.charAt(s + 1) == '0' )
        {
            s++;
        }
        return s + 1;
    }

    public static final Long boxLong( long val )
    {
        return Long.valueOf(val);
    }

    public static final Integer boxInteger( int val )
    {
        return Integer.valueOf(val);
    }

    public static final Long boxLongAsNumber( long val )
    {
        return Long.valueOf(val);
    }

    /**
     * A Long passes through, and any other Number is narrowed by longValue, so a Double 2.9 gives
     * 2. Text follows the toLong rules, except that empty text gives null.
     */
    public static final Long toLongObject(Object obj, String source)
                         throws SQLException
    {
        if ( obj == null )
        {
            return null;
        }
        if ( obj instanceof Long )
        {
            return (Long) obj;
        }
        else if ( obj instanceof Number )
        {
            return ValueCache.boxLong(((Number) obj).longValue());
        }
        String str = toNumericString(obj, source);
        if ( str.length() == 0 )
        {
            return null;
        }
        if (!hasDecimalOrExponent(str))
        {
            int base = 10;

            // A lowercase "0x" prefix switches to base 16, so "0xFF" gives 255.
            if ( str.startsWith("0x") ) // Support 0x hex format
            {
                str = str.substring(2);
                base = 16;
            }
            try
            {
                return ValueCache.boxLong(Long.parseLong(str, base));
            }
            catch ( NumberFormatException e )
            {
                int s = skipSignAndZeros(str);

                if ( s == str.length() ) return null;
                if ( s > 0 )
                try
                {
                    return ValueCache.boxLong(Long.parseLong(str.substring(s)));
                }
                catch ( NumberFormatException ee )
                {
                }
            }
        }
        else
        {
            // Text with a decimal point or exponent is parsed as a double and truncated: "1e3"
            // gives 1000 and "2.5" gives 2.
            double val = toDoubleWithFormats(str, source, null);
            if ( val >= Long.MIN_VALUE && val <= Long.MAX_VALUE )
            {
                return ValueCache.boxLong((long) val);
            }
        }
        throw Platform.newFailure(obj, "a long object");
    }

    /**
     * Primitive form of toLongObject: null and empty text give 0 rather than null.
     */
    public static final long toLong(Object obj, String source)
            throws SQLException
    {
        if ( obj == null )
        {
            return 0;
        }
        else if ( obj instanceof Number )
        {
            return ( (Number) obj ).longValue();
        }
        String str = toNumericString(obj, source);
        if ( str.length() == 0 )
        {
            return 0;
        }
        if (!hasDecimalOrExponent(str))
        {
            int base = 10;
            if ( str.startsWith("0x") ) // Support 0x hex format
            {
                str = str.substring(2);
                base = 16;
            }
            try
            {
                return Long.parseLong(str, base);
            }
            catch ( NumberFormatException e )
            {
                int s = skipSignAndZeros(str);

                if ( s == str.length() ) return 0;
                if ( s > 0 )
                try
                {
                    return Long.parseLong(str.substring(s));
                }
                catch ( NumberFormatException ee )
                {
                }

            }
        }
        else
        {
            double val = toDoubleWithFormats(str, source, null);
            if ( val >= Long.MIN_VALUE && val <= Long.MAX_VALUE )
            {
                return (long) val;
            }
        }
        throw Platform.newFailure(obj, "a long value");
    }

    /**
     * Numbers are narrowed through intValue and must then fit -32768 to 32767. So a Long 70000
     * throws, while a Double 12.9 gives 12.
     */
    public static final short toShort(Object obj, String source)
                         throws SQLException
    {
        if ( obj == null )
        {
            return 0;
        }
        else if ( obj instanceof Number )
        {
            int val = ( (Number) obj ).intValue();
            if ( val >= Short.MIN_VALUE && val <= Short.MAX_VALUE )
            {
                return (short) val;
            }
        }
        else
        {
            // Text follows the same integer-or-double split and the same '+' and zero retry as
            // toInt, but has no hex prefix.
            String str = toNumericString(obj, source);
            if ( str.length() == 0 )
            {
                return 0;
            }
            if (!hasDecimalOrExponent(str))
            {
                try
                {
                    return Short.parseShort(str);
                }
                catch ( NumberFormatException e )
                {
                    int s = skipSignAndZeros(str);

                    if ( s == str.length() ) return 0;
                    if ( s > 0 )
                    try
                    {
                        return Short.parseShort(str.substring(s));
                    }
                    catch ( NumberFormatException ee )
                    {
                    }
                }
            }
            else
            {
                double val = toDoubleWithFormats(str, source, null);
                if ( val >= Short.MIN_VALUE && val <= Short.MAX_VALUE )
                {
                    return (short) val;
                }
            }
        }
        throw Platform.newFailure(obj, "a short value");
    }

    /**
     * Values must fit -128 to 127 after intValue narrowing. Text gets no retry after a failed
     * parse, so "++5", which toInt accepts, throws here.
     */
    public static final byte toByte( Object obj, String source )
                            throws SQLException
    {
        if ( obj == null )
        {
            return 0;
        }
        if ( obj instanceof Byte )
        {
            return ((Byte) obj).byteValue();
        }
        else if ( obj instanceof Number )
        {
            int val = ( (Number) obj ).intValue();
            if ( val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE )
            {
                return (byte) val;
            }
        }
        else
        {
            String str = toNumericString(obj, source);
            if ( str.length() == 0 )
            {
                return 0;
            }
            if (!hasDecimalOrExponent(str))
            {
                try
                {
                    return Byte.parseByte(str);
                }
                catch ( NumberFormatException e )
                {
                    // fall to exception
                }
            }
            else
            {
                double val = toDoubleWithFormats(str, source, null);
                if ( val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE )
                {
                    return (byte) val;
                }
            }
        }
        throw Platform.newFailure(obj, "a byte value");
    }

    /**
     * Null and char[] come back as is. A byte[] is decoded with source by
     * ByteFormatter.decodeChars, and anything else yields the chars of toStringValue.
     */
    public static final char[] toCharArray( Object obj, String source )
    throws SQLException
    {
        if (( obj == null ) || ( obj instanceof char[] ))
        {
            return (char[]) obj;
        }
        if ( obj instanceof byte[] )
        {
            return ByteFormatter.decodeChars((byte[]) obj, source);
        }
        return toStringValue(obj, source).toCharArray();
    }

    /**
     * Builds the String through ValueCache.internChars over the whole array; charsToStringRange
     * does the same over a given range.
     */
    public static final String charsToString( char[] ca )
    {
        return ValueCache.internChars(ca, 0, ca.length);
    }

    public static final String charsToStringRange( char[] ca, int offset, int len )
    {
        return ValueCache.internChars(ca, offset, len);
    }

    /**
     * Runs the binder with a null first argument, collects what it writes into a
     * CharStringBuilder, and returns that text.
     */
    public static String writeToString(StatementBinder iter, String source)
                          throws SQLException
    {
        CharStringBuilder cw = new CharStringBuilder();
        iter.execute(null, cw, source);
        return cw.toString();
    }

    /**
     * Renders a value as text; checks run in order and the first match wins. Strings and null come
     * back as is, byte arrays are decoded with source, and CompositeType is unwrapped recursively.
     * StatementBinder, StringBuffer, Marker, Boolean and Number use toString. Dates, BinaryBuffer,
     * LOBs, arrays, lists and UUIDs follow; any other type throws.
     */
    public static final String toStringValue(Object obj, String source)
                           throws SQLException
    {
        if ( obj instanceof String || obj  == null ) return (String) obj;
        if ( obj instanceof byte[] ) 
                                     return ByteFormatter.decode((byte[]) obj, source);
        if ( obj instanceof CompositeType )
                                     return toStringValue(((CompositeType) obj).getContent(), source);
        if ( obj instanceof StatementBinder )
                                        return obj.toString();

        if ( obj instanceof char[] )
        {
            return charsToString((char[]) obj);
        }
        if ( obj instanceof StringBuffer ||
                obj instanceof Marker ||
                obj instanceof Boolean ||
                obj instanceof Number ||
                obj instanceof CompositeType)
        {
            return obj.toString();
        }
        // A Timestamp with no fraction prints with a trailing ".0", making 21 characters, and
        // those two characters are dropped. java.sql.Date and Time keep their text as printed.
        if (obj instanceof java.util.Date)
        {
            String str = obj.toString();
            if ( ! ( obj instanceof java.sql.Date ) &&
                    ! ( obj instanceof java.sql.Time ) )
            {
                if ( str.length() == 21 && str.endsWith(".0") )
                {
                    str = str.substring(0, str.length() - 2);
                }
            }
            return str;
        }
        if ( obj instanceof BinaryBuffer )
        {
            return toStringValue( ((BinaryBuffer) obj).toByteArray(), source);
        }
        // Both LOB kinds are read whole from position 1: the Clob as characters, and the Blob as
        // bytes decoded with source.
        if ( obj instanceof java.sql.Clob )
        {
            Clob c = ((java.sql.Clob) obj);
            return c.getSubString(1, (int) c.length());
        }
        if ( obj instanceof java.sql.Blob )
        {
            Blob b = ((java.sql.Blob) obj);
            return ByteFormatter.decode(b.getBytes(1, (int) b.length()), source);
        }
        // Renders an Object[] as a brace list, recursing for each element. Text-like elements
        // (strings, buffers, byte and char arrays, dates) are wrapped in '"'. Inside them '"', '/'
        // and '\\' get a backslash, and \b, \f, \n, \r and \t are written as two-character
        // escapes. So 7 and the text a"b give {7,"a\"b"}.
        if ( obj instanceof Object[] )
        {
            Object[] objs = (Object[]) obj;
            StringBuffer sb = new StringBuffer();
            sb.append('{');
            for ( int i = 0 ; i < objs.length; i++ )
            {
                if ( i > 0 ) sb.append(',');
                if ( objs[i] instanceof String
                        || objs[i] instanceof StringBuffer
                        || objs[i] instanceof byte[]
                        || objs[i] instanceof char[]
                        || objs[i] instanceof java.util.Date )
                {
                    sb.append('"');
                    String s = toStringValue(objs[i], source);
                    for ( int m = 0; m < s.length(); m++ )
                    {
                        char c = s.charAt(m);
                        switch ( c )
                        {
                            case ('"') :
                            case ('/') :
                            case ('\\') :
                            {
                                sb.append('\\').append(c);
                                break;
                            }
                            case ('\b') :
                            {
                                sb.append('\\').append('b');
                                break;
                            }

                            case ('\f') :
                            {
                                sb.append('\\').append('f');
                                break;
                            }
                            case ('\n') :
                            {
                                sb.append('\\').append('n');
                                break;
                            }
                            case ('\r') :
                            {
                                sb.append('\\').append('r');
                                break;
                            }
                            case ('\t') :
                            {
                                sb.append('\\').append('t');
                                break;
                            }
                            default :
                            {
                                sb.append(c);
                            }
                        }

                    }
                    sb.append('"');
                }
                else
                {
                    sb.append(toStringValue(objs[i], source));
                }
            }
            sb.append('}');
            return sb.toString();
        }
        // List types and UUIDs use their own toString. int, long, double and float arrays become
        // unquoted brace lists such as {1,2,3}.
        if (obj instanceof AbstractObjectList)
        {
            return obj.toString();
        }
        if ( obj instanceof java.util.UUID )
        {
            return obj.toString();
        }
        if ( obj instanceof int[] )
        {
            return intsToString((int[]) obj);
        }

        if ( obj instanceof long[] )
        {
            long[] v = (long[]) obj;
            StringBuffer sb = new StringBuffer();
            sb.append('{');
            for ( int i = 0; i < v.length; i++ )
            {
                if ( i > 0 ) sb.append(',');
                sb.append(Long.toString(v[i]));
            }
            sb.append('}');
            return sb.toString();
        }

        if ( obj instanceof double[] )
        {
            double[] v = (double[]) obj;
            StringBuffer sb = new StringBuffer();
            sb.append('{');
            for ( int i = 0; i < v.length; i++ )
            {
                if ( i > 0 ) sb.append(',');
                sb.append(Double.toString(v[i]));
            }
            sb.append('}');
            return sb.toString();

        }

        if ( obj instanceof float[] )
        {
            return floatsToString((float[]) obj);
        }

        throw Platform.newFailure(obj, "a string value");
    }

    public static String floatsToString( float[] v )
    {
        return floatsToStringRange(v, 0, v.length);
    }

    /**
     * Writes len elements starting at index s, with a comma before every element but the first of
     * the range. For {1f,2f,3f}, s = 1 and len = 2 give {2.0,3.0}; the caller keeps s + len within
     * the array.
     */
    public static String floatsToStringRange( float[] v, int s, int len )
    {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        int e = len+s;
        for ( int i = s; i < e; i++ )
        {
            if ( i > s )
            {
                sb.append(',');
            }
            sb.append(Float.toString(v[i]));
        }
        sb.append('}');
        return sb.toString();
    }

    public static String intsToString( int[] v )
    {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        for ( int i = 0; i < v.length; i++ )
        {
            if ( i > 0 ) sb.append(',');
            sb.append(Integer.toString(v[i]));
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes one object with Java serialization into a byte array whose initial capacity is
     * bufferSize. A write failure, such as an object that cannot be serialized, becomes the byte[]
     * conversion failure.
     */
    public static final byte[] serialize(Serializable serializable, int bufferSize) throws SQLException
    {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream out = null;
        try
        {
            bos = new ByteArrayOutputStream(bufferSize);
            out = new ObjectOutputStream(bos);
            out.writeObject(serializable);
            // The object stream buffers its output, so it is flushed before the bytes are read
            // out. Both streams are then closed in the finally block, with close failures ignored.
            out.flush();
            bos.flush();
            return bos.toByteArray();
        }
        catch (IOException e)
        {
            throw Platform.newFailure(serializable, "a byte[] object");
        }
        finally
        {
            try
            {
                if (out != null) out.close();
            }
            catch (IOException ex)
            {
                // ignore
            }
            try
            {
                if (bos != null) bos.close();
            }
            catch (IOException ex)
            {
                // ignore
            }
        }
    }

    /**
     * Reads one serialized object from a byte[] or from a Blob's binary stream; any other value,
     * including null, is returned unchanged. A missing class becomes an SQLException from
     * SqlErrors.create. An IOException, such as from bytes that are not a serialization stream,
     * makes the method return obj itself. Both streams are closed afterward, with close failures
     * ignored.
     */
    public static final Object deserialize(Object obj) throws SQLException
    {
        if (obj instanceof byte[] || obj instanceof Blob)
        {
            InputStream bis = null;
            ObjectInputStream in = null;
            try
            {
                if ( obj instanceof Blob )
                {
                    bis = ((Blob) obj).getBinaryStream();
                }
                else
                {
                    bis = new ByteArrayInputStream((byte[]) obj);
                }
                in = new ObjectInputStream(bis);
                return in.readObject();
            }
            catch (ClassNotFoundException ce)
            {
                throw SqlErrors.create("Class not found: " + ce.toString() + " while reading serialized object", 393216);
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    if (in != null) in.close();
                }
                catch (IOException ex)
                {
                    // ignore
                }
                try
                {
                    if (bis != null) bis.close();
                }
                catch (IOException ex)
                {
                    // ignore
                }
            }
        }
        return obj;
    }

    /**
     * An InputStream is returned as is, not copied. Anything else is turned into bytes by toBytes
     * and wrapped, and a toBytes failure is replaced by an input-stream failure.
     */
    public static final InputStream toInputStream(Object obj, String source) throws SQLException
    {
        if (obj == null)
        {
            return null;
        }
        if (obj instanceof InputStream)
        {
            return (InputStream) obj;
        }
        try
        {
            return new ByteArrayInputStream(ValueConverter.toBytes(obj, source));
        }
        catch (SQLException ex)
        {
            throw Platform.newFailure(obj, "an input stream");
        }
    }

    /**
     * Flips the sign bit so that the signed order becomes the unsigned order of the stored bits. 0
     * becomes 0x80000000, -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, and Integer.MIN_VALUE becomes 0.
     * offset and len go to ByteCodec.writeLong unchanged.
     */
    public static final void encodeIntKey( int value, byte[] buffer, int offset, int len )
    {
        if ( value >= 0 )
        {
            value |= 0x80000000;
        }
        else
        {
            value &= 0x7FFFFFFF;
        }
        ByteCodec.writeLong(value, buffer, offset, len);
    }

    /**
     * Same sign-bit flip on 64 bits: 0 becomes 0x8000000000000000 and -1 becomes
     * 0x7FFFFFFFFFFFFFFF.
     */
    public static final void encodeLongKey( long value, byte[] buffer, int offset, int len )
    {
        if ( value >= 0 )
        {
            value |= 0x8000000000000000L;
        }
        else
        {
            value &= 0x7FFFFFFFFFFFFFFFL;
        }
        ByteCodec.writeLong(value, buffer, offset, len);
    }

    /**
     * Reads the long as raw double bits and encodes that double, so the key orders by the double
     * value those bits represent.
     */
    public static final void encodeLongAsDoubleKey( long value, byte[] buffer, int offset, int len )
    {
        encodeDoubleKey(Double.longBitsToDouble(value), buffer, offset, len);
    }

    /**
     * Treats buffer[offset] as the byte that holds the sign bit. A non-negative double only gets
     * that bit set, while a negative one has every written byte inverted. The inversion reverses
     * the order among negatives, so under unsigned byte comparison -2.0 sorts below -1.0, and both
     * sort below 0.0.
     */
    public static final void encodeDoubleKey( double value, byte[] buffer, int offset, int len )
    {
        ByteCodec.writeLong(Double.doubleToLongBits(value), buffer, offset, len);
        if (( buffer[offset] & 0x80 ) == 0)
        {
            buffer[offset] |= 0x80;
        }
        else
        {
            for ( int i = 0; i < len; i++ )
            {
                buffer[offset+i] = (byte) (0xFF ^ buffer[offset+i]);
            }
        }
    }

    /**
     * Polynomial hash with multiplier 32 over a[s] to a[s+len-1], with overflow wrapping silently:
     * "ab" gives 97 * 32 + 98 = 3202. Both branches compute the same value; the first only avoids
     * adding s.
     */
    public static int hashChars(char[] a, int s, int len)
    {
        int hash = 0;
        if ( s == 0 ) 
        {
            for ( int i = 0; i < len; i++ )
            {
                hash = (hash<<5) + a[i];
            }
        }
        else
        {
            for ( int i = 0; i < len; i++ )
            {
                hash = (hash<<5) + a[s+i];
            }
        }
        return hash;
    }

    /**
     * Returns null for these shapes: empty, starting with '*' or '!', ending in NUL or '-', or a
     * lone ".". Everything else goes to ValueCache.internDecimal, and any exception there becomes
     * an SQLException naming the text.
     */
    public static final BigDecimal parseBigDecimal( String str )
                                   throws SQLException
    {
        if ( str.length() == 0 || str.charAt(0) == '*' ||
                str.charAt(str.length() - 1) == 0 ||
                str.charAt(str.length() - 1) == '-' ||
                str.charAt(0) == '!' ||
                ( str.charAt(0) == '.' && str.length() == 1 ) )
        {
            return null;
        }
        try
        {
            return ValueCache.internDecimal(str);
        }
        catch ( Exception e )
        {
            throw SqlErrors.create("Failed to get a number value from " + str, 139264);
        }
    }

    /**
     * Validates with splitNumericParts before building, so text with letters, two leading signs or
     * two dots fails with an SQLException. buildNumber is asked for the big form, and its result
     * is cast to BigDecimal.
     */
    public static final BigDecimal parseBigDecimalStrict( String str )
                              throws SQLException
    {
        byte[][] var = splitNumericParts(str);

        if ( var == null )
        {
            throw SqlErrors.create("Failed to get a number value from " + str,
                                           139264);
        }
        return (BigDecimal) buildNumber(var, true);
    }

    /**
     * Chooses the box by text length, sign included. Fewer than 10 characters always fits an int
     * and fewer than 19 a long; longer text becomes a BigInteger. So "123456789012", with 12
     * characters, gives a Long.
     */
    public static final Number parseIntegralNumber( String str )
    {
        int lg = str.length();
        if ( lg < 10 )
        {
            return new Integer(str);
        }
        else if ( lg < 19 )
        {
            return new Long(str);
        }
        else
        {
            return new BigInteger(str);
        }
    }

    /**
     * var holds the parts from splitNumericParts: the mantissa text, the exponent text or null,
     * and a marker that is null when a decimal point was seen. Without an exponent, big or a
     * decimal point gives a PlainBigDecimal; anything else gives an integral box sized by
     * parseIntegralNumber.
     */
    public static Number buildNumber( byte[][] var, boolean big )
    {
        if ( var[1] == null )
        {
            if ( big || var[2] == null )
            {
                return new PlainBigDecimal(new String(var[0]));
            }
            else
            {
                return parseIntegralNumber(new String(var[0]));
            }
        }
        else
        {
            // The power of ten is built as "1" followed by exp zeros. A positive exponent
            // multiplies: "1.5e3" gives 1.5 × 1000 = 1500.0. A negative one first widens the scale
            // by exp, then divides with round-half-even at that scale: "25e-2" becomes 25.00 / 100
            // = 0.25.
            BigDecimal bd = new BigDecimal(new String(var[0]));
            int exp = Integer.parseInt(new String(var[1]));
            boolean neg = exp < 0;
            if ( neg )
            {
                exp = -exp;
            }
            byte[] buf = new byte[exp+1];
            buf[0] = (byte) '1';
            for ( int i = 1; i < buf.length; i++ )
            {
                buf[i] = (byte) '0';
            }
            if ( !neg )
            {
                return bd.multiply(new BigDecimal(new String(buf)));
            }
            else
            {
                return bd.setScale(exp).divide(new BigDecimal(new String(buf)),
                                               BigDecimal.ROUND_HALF_EVEN);
            }
        }
    }

    /**
     * Scans once and copies only digits, '-', '.' and the exponent mark into a buffer, returning
     * null for any shape it refuses. Commas and '+' are dropped, and one dot is allowed, only
     * before the exponent. One sign may open the text and another may follow the mark, which can
     * be neither first nor last. So "-1,234.5" splits into -1234.5, no exponent and a null marker.
     */
    public static byte[][] splitNumericParts( String str )
    {
        if ( str == null || str.length() == 0 )
        {
            return null;
        }
        int sign_cnt = 0;
        int dot_cnt = 0;
        int e_pos = -1;
        BinaryBuffer bb = new BinaryBuffer(str.length());
        for ( int i = 0 ; i < str.length(); i++ )
        {
            char c = str.charAt(i);
            switch ( c )
            {
                case ( '-' ) :
                case ( '+' ) :
                {
                    if ( sign_cnt == 1 ) return null;
                    sign_cnt++;
                    if ( e_pos < 0 && bb.getLength() > 0 ) return null;
                    if ( c == '-' ) bb.putByte((byte) '-'); // only the minus sign is kept
                    break;
                }
                case ( ',' ) :
                {
                    // grouping separators are skipped
                    break;
                }
                case ( '.' ) :
                {
                    if ( dot_cnt == 1 || e_pos >= 0 ) return null;
                    dot_cnt++;
                    bb.putByte((byte) c);
                    break;
                }
                case ( 'e' ) :
                case ( 'E' ) :
                {
                    if ( e_pos >= 0 ) return null;
                    // e_pos records where the mark sits in the filtered buffer, not in str, so the
                    // parts are cut from the buffer. The sign and dot counts restart for the
                    // exponent.
                    e_pos = bb.getLength();
                    if ( e_pos == 0 ) return null;
                    dot_cnt = sign_cnt = 0;
                    bb.putByte((byte) c);
                    break;
                }
                default :
                {
                    if ( c >= '0' && c <= '9' )
                    {
                        bb.putByte((byte) c);
                    }
                    else
                    {
                        return null;
                    }
                }
            }
        }

        // Rejects text whose mark comes last, such as "1e", and text that filtered down to
        // nothing, such as "," or "+".
        if ( e_pos == bb.getLength() - 1 || bb.getLength() == 0 ) return null;
        if ( e_pos > 0 )
        {
            return new byte[][]
            {
                    bb.subArray(0, e_pos),
                    bb.subArray(e_pos + 1, bb.getLength() - e_pos - 1),
                    ( dot_cnt > 0 ? null : JdbcTypes.EMPTY_BYTES )};
        }
        else
        {
            return new byte[][]
            {
                    bb.toByteArray(),
                    null,
                    ( dot_cnt > 0 ? null : JdbcTypes.EMPTY_BYTES )};
        }
    }

    /**
     * Null, false, a number with no nonzero digit, and text made only of space, tab, CR, LF or NUL
     * count as blank. Any other type is not blank. So 0.00 and "  " are blank, while 0.01, "0" and
     * a Date are not.
     */
    public static final boolean isBlank(Object obj, String str) throws SQLException
    {
        if ( obj == null ) return true;
        
        boolean defval = true;
        
        if ( obj instanceof Boolean )
        {
            return !((Boolean) obj).booleanValue();
        }
        else if ( obj instanceof Number )
        {
            str = obj.toString();
            for ( int i = 0; i < str.length(); i++ )
            {
                char c = str.charAt(i);
                if ( c > '0' && c <= '9' )
                {
                    return false;
                }
            }
            return defval;
        }
        else if ( obj instanceof String 
                || obj instanceof byte[] 
                || obj instanceof char[] )
        {
            char[] chars = toCharArray(obj, str);
            for ( int i = 0; i < chars.length; i++ )
            {
                switch ( chars[i] )
                {
                    case ' ':
                    case '\t':
                    case '\r':
                    case '\n':
                    case '\0':
                        continue;
                }
                return false;
            }
            return defval;
        }
        return false;
    }
    
    /**
     * Uses Character.isWhitespace, so unlike isBlank it treats NUL as non-blank and counts other
     * whitespace, such as form feed, as blank. Null and "" are blank.
     */
    public static boolean isBlankString(String s)
    {
        if ( s == null  || s.length() == 0 ) return true;
        for ( int k = 0; k < s.length(); k++ )
        {
            if ( !Character.isWhitespace(s.charAt(k)) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the names of the Locale constants, ignoring case, to those constants; "uk" gives
     * Locale.UK. Null or an unlisted name gives null rather than a default.
     */
    public static Locale toLocale(String code)
    {
        Locale loc = null;
        if (code != null)
        {

            if (code.equalsIgnoreCase("US"))
            {
                loc = Locale.US;
            }
            else if (code.equalsIgnoreCase("ENGLISH"))
            {
                loc = Locale.ENGLISH;
            }
            else if (code.equalsIgnoreCase("CANADA"))
            {
                loc = Locale.CANADA;
            }
            else if (code.equalsIgnoreCase("CANADA_FRENCH"))
            {
                loc = Locale.CANADA_FRENCH;
            }
            else if (code.equalsIgnoreCase("CHINA"))
            {
                loc = Locale.CHINA;
            }
            else if (code.equalsIgnoreCase("CHINESE"))
            {
                loc = Locale.CHINESE;
            }
            else if (code.equalsIgnoreCase("FRANCE"))
            {
                loc = Locale.FRANCE;
            }
            else if (code.equalsIgnoreCase("FRENCH"))
            {
                loc = Locale.FRENCH;
            }
            else if (code.equalsIgnoreCase("GERMAN"))
            {
                loc = Locale.GERMAN;
            }
            else if (code.equalsIgnoreCase("GERMANY"))
            {
                loc = Locale.GERMANY;
            }
            else if (code.equalsIgnoreCase("ITALIAN"))
            {
                loc = Locale.ITALIAN;
            }
            else if (code.equalsIgnoreCase("ITALY"))
            {
                loc = Locale.ITALY;
            }
            else if (code.equalsIgnoreCase("JAPAN"))
            {
                loc = Locale.JAPAN;
            }
            else if (code.equalsIgnoreCase("JAPANESE"))
            {
                loc = Locale.JAPANESE;
            }
            else if (code.equalsIgnoreCase("KOREA"))
            {
                loc = Locale.KOREA;
            }
            else if (code.equalsIgnoreCase("KOREAN"))
            {
                loc = Locale.KOREAN;
            }
            else if (code.equalsIgnoreCase("PRC"))
            {
                loc = Locale.PRC;
            }
            else if (code.equalsIgnoreCase("SIMPLIFIED_CHINESE"))
            {
                loc = Locale.SIMPLIFIED_CHINESE;
            }
            else if (code.equalsIgnoreCase("TAIWAN"))
            {
                loc = Locale.TAIWAN;
            }
            else if (code.equalsIgnoreCase("TRADITIONAL_CHINESE"))
            {
                loc = Locale.TRADITIONAL_CHINESE;
            }
            else if (code.equalsIgnoreCase("UK"))
            {
                loc = Locale.UK;
            }
        }
        return loc;
    }

    /**
     * Reads the long as a value with four implied decimal places: 12345 gives 1.2345.
     */
    public static BigDecimal scaledLongToBigDecimal( long l )
    {
        return new BigDecimal(l).divide(new BigDecimal(10000), 4, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Inverse of scaledLongToBigDecimal: rounds to four places with round-half-even and multiplies
     * by 10000, so 1.23456 gives 12346. A null result comes back as Long.MIN_VALUE rather than 0.
     */
    public static long toScaledLong( Object obj, String source ) throws SQLException
    {
        BigDecimal bd = toScaledBigDecimal(obj, 4, source);
        
        if ( bd != null )
        {
            return bd.multiply(new BigDecimal(10000)).longValue();
        }
        return Long.MIN_VALUE;
    }
    
    /**
     * The operands of a chain of one operator, left to right: a 1042 (AND) chain over a, b and c
     * gives a, b, c. Any other value is a list of itself; null gives null.
     */
    public static final ObjectArrayList toList( Object value, int operator )
    {
        if ( value == null ) return null;
        ObjectArrayList list = new ObjectArrayList( 5 );
        addOperands( list, value, operator );
        return list;
    }

    /**
     * Recurses into left before right, so operands keep their left-to-right order. Only nodes with
     * the same operator are flattened: (a op b) op (c other d) gives a, b, and the (c other d)
     * node as a single item.
     */
    private static void addOperands( ObjectArrayList list, Object value, int operator )
    {
        if ( value instanceof com.valsalia.expression.Filter && ( (com.valsalia.expression.Filter) value ).operator == operator )
        {
            addOperands( list, ( (com.valsalia.expression.Filter) value ).left, operator );
            addOperands( list, ( (com.valsalia.expression.Filter) value ).right, operator );
        }
        else
            list.append( value );
    }

    /**
     * Copies Object[] all the way down and clones DataSource values through their clone. byte,
     * char and int arrays are copied through ArrayUtil. Every other object is returned as the same
     * reference, so strings, numbers, dates and other primitive arrays are shared with the
     * original.
     */
    public static final Object deepCopy( Object o )
    {
        if ( o == null ) return null;
        if ( o instanceof DataSource )
        {
            return ((DataSource) o).clone();
        }
        if ( o instanceof Object[] )
        {
            Object[] source = (Object[]) o;
            Object[] target = new Object[source.length];
            for ( int i = 0; i < source.length; i++ )
            {
                target[i] = deepCopy(source[i]);
            }
            return target;
        }
        if ( o instanceof byte[] )
        {
            return ArrayUtil.copyBytes((byte[]) o);
        }
        if ( o instanceof char[] )
        {
            return ArrayUtil.copyChars((char[]) o);
        }
        if ( o instanceof int[] )
        {
            return ArrayUtil.copyInts((int[]) o);
        }
        return o;
    }

    /**
     * Same as deepCopy, except that a Cursor, whether at the top or inside an array, is replaced
     * by the result of its tryNext rather than copied.
     */
    public static final Object deepCopyObject( Object o )
    {
        if ( o == null )
        {
            return null;
        }
        if ( o instanceof Cursor )
        {
            return ((Cursor) o).tryNext();
        }
        if ( o instanceof DataSource )
        {
            return ((DataSource) o).clone();
        }
        if ( o instanceof Object[] )
        {
            Object[] source = (Object[]) o;
            Object[] target = new Object[source.length];
            for ( int i = 0; i < source.length; i++ )
            {
                target[i] = deepCopyObject(source[i]);
            }
            return target;
        }
        if ( o instanceof byte[] )
        {
            return ArrayUtil.copyBytes((byte[]) o);
        }
        if ( o instanceof char[] )
        {
            return ArrayUtil.copyChars((char[]) o);
        }
        if ( o instanceof int[] )
        {
            return ArrayUtil.copyInts((int[]) o);
        }
        return o;
    }
    
}
