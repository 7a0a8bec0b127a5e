/*
 * Static conversion and comparison helpers for the loosely typed values this layer passes around:
 * strings, byte and char arrays, numbers, booleans, java.sql dates, times and timestamps, LOBs,
 * streams and a few project types. Most conversion methods check the runtime type in a fixed order
 * and return values already of the target type directly. Other values are rendered as text through
 * toString2, which decodes bytes with the given charset, and that text is parsed; numeric parsing
 * first passes through toNumericString, which drops whitespace and '$'. Failures are raised as
 * SQLException from PlatformInfo.buildFailure or SqlErrors, and the WithFallbacks variants try a
 * list of formats in turn. Equality helpers, deep copy, Java serialization, order-preserving byte
 * encodings and a strict number splitter complete the class, which keeps no state.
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

/**
 * Holds only static methods and no fields, so every call is independent of any earlier call.
 */
public class ValueConverter
{
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ValueConverter()
    {
    }

    /**
     * Compares Object[] values element by element, recursing into nested Object[]; every other
     * value is compared with left.equals(right).
     */
    public static boolean deepEquals(Object left, Object right)
    {
        // Both null counts as equal, while exactly one null counts as unequal; the two checks
        // after this one cover those cases so that left is non-null from the array test on.
        if (left == null && right == null)
        {
            return true;
        }
        if (left == null && right != null)
        {
            return false;
        }
        if (left != null && right == null)
        {
            return false;
        }

        // Only Object[] is walked, so byte[], int[] and other primitive arrays reach equals and
        // are compared by reference.
        if (left instanceof Object[])
        {
            if (right instanceof Object[])
            {
                Object[] leftArray = (Object[]) left;
                Object[] rightArray = (Object[]) right;
                if (leftArray.length == rightArray.length)
                {
                    // Returns false at the first differing element, so {1,{2,3}} against {1,{2,4}}
                    // recurses once into the inner arrays and stops at 3 versus 4.
                    for (int i = 0; i < leftArray.length; i++)
                        if (!deepEquals(leftArray[i], rightArray[i]))
                        {
                            return false;
                        }
                    return true;
                } else
                {

                    return false;
                }
            } else
            {

                return false;
            }
        } else
        {
            // A non-array left against an Object[] right also ends here and yields whatever
            // left.equals returns.
            return left.equals(right);
        }
    }

    /**
     * Compares two arrays slot by slot with valuesEqual, so each element gets the same type-aware
     * rules, including case folding for strings when ignoreCase is set.
     */
    public static final boolean arraysEqual(Object left[], Object right[], boolean ignoreCase)
    {
        // The same reference, including both null, is equal without looking at elements.
        if (left == right)
        {
            return true;
        }
        // One null side or a different length ends the comparison as unequal before any element is
        // read.
        if (left == null || right == null || left.length != right.length)
        {
            return false;
        }
        for (int i = 0; i < left.length; i++)
        {
            if (!valuesEqual(left[i], right[i], ignoreCase))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Same walk as arraysEqual but through valuesEqualConverted, so an element may be converted to
     * match the other array's element type, which is why SQLException can be thrown.
     */
    public static final boolean arraysEqualConverted(Object left[], Object right[], boolean ignoreCase, String charset)
            throws SQLException
    {
        if (left == right)
        {
            return true;
        }
        if (left == null || right == null || left.length != right.length)
        {
            return false;
        }
        for (int i = 0; i < left.length; i++)
        {
            if (!valuesEqualConverted(left[i], right[i], ignoreCase, charset))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Null-aware string equality, with case folding only when ignoreCase is true.
     */
    public static final boolean stringsEqual(String left, String right, boolean ignoreCase)
    {
        // With a null left, the result is true only when right is also null; a null right with a
        // non-null left gives false from equals or equalsIgnoreCase.
        if (left == null)
        {
            return left == right;
        }
        if (ignoreCase)
        {
            return left.equalsIgnoreCase(right);
        } else
        {
            return left.equals(right);
        }
    }

    /**
     * Type-aware equality without conversion: strings honour ignoreCase, ValueMatcher on either
     * side decides the match, arrays of the same element type are compared by content, and
     * anything else uses left.equals(right).
     */
    public static final boolean valuesEqual(Object left, Object right, boolean ignoreCase)
    {
        // Identity first, which also makes two nulls equal and keeps the later null checks simple.
        if (left == right)
        {
            return true;
        }
        // Two strings are settled here, so ignoreCase only affects values that are both String at
        // this point or that are compared inside a ValueMatcher.
        if (left instanceof String && right instanceof String)
        {
            return stringsEqual((String) left, (String) right, ignoreCase);
        }
        // Right is non-null here because the identity test failed, so right.equals(null) decides
        // the result.
        if (left == null)
        {
            return right.equals(left);
        }
        // A left ValueMatcher takes priority over a right one, so with matchers on both sides only
        // the left matcher is asked.
        if (left instanceof ValueMatcher)
        {
            return ((ValueMatcher) left).matches(right, ignoreCase);
        }
        if (right instanceof ValueMatcher)
        {
            return ((ValueMatcher) right).matches(left, ignoreCase);
        }
        // Each array branch compares content only when both sides have the same array type; a
        // mismatched pair such as byte[] against char[] drops to equals at the end.
        if (left instanceof byte[])
        {
            if (right instanceof byte[])
            {
                return ArrayUtil.arrayEquals((byte[]) left, (byte[]) right);
            }
        } else
        if (left instanceof Object[])
        {
            if (right instanceof Object[])
            {
                return arraysEqual((Object[]) left, (Object[]) right, ignoreCase);
            }
        } else
        if (left instanceof char[])
        {
            if (right instanceof char[])
            {
                return ArrayUtil.compare((char[]) left, (char[]) right) == 0;
            }
        } else
        if (left instanceof int[])
        {
            if (right instanceof int[])
            {
                return ArrayUtil.compare((int[]) left, (int[]) right) == 0;
            }
        } else
        if (left instanceof short[])
        {
            if (right instanceof short[])
            {
                return ArrayUtil.compare((short[]) left, (short[]) right) == 0;
            }
        } else
        if ((left instanceof long[]) && (right instanceof long[]))
        {
            return ArrayUtil.compare((long[]) left, (long[]) right) == 0;
        }
        // Reached by non-array values and by mismatched array pairs; for arrays this is a
        // reference comparison.
        return left.equals(right);
    }

    /**
     * Like valuesEqual, but the right value is converted toward the left value's type before
     * comparing, so the argument order matters: 42 on the left and "42" on the right stays
     * unequal, while "42" on the left and 42 on the right becomes equal.
     */
    public static final boolean valuesEqualConverted(Object left, Object right, boolean ignoreCase, String charset)
            throws SQLException
    {
        if (left == right)
        {
            return true;
        }
        if (left == null)
        {
            return right.equals(left);
        }
        // Matchers here are always called with true as the ignore-case flag, whatever ignoreCase
        // holds.
        if (left instanceof ValueMatcher)
        {
            return ((ValueMatcher) left).matches(right, true);
        }
        if (right instanceof ValueMatcher)
        {
            return ((ValueMatcher) right).matches(left, true);
        }
        // Without ignoreCase two strings fall through to the String branch below and end in a
        // plain equals.
        if (ignoreCase && (left instanceof String) && (right instanceof String))
        {
            return ((String) left).equalsIgnoreCase((String) right);
        }
        // A byte[] left is compared as bytes: a non-byte right is turned into bytes with toBytes,
        // so a String right is encoded with the charset first.
        if (left instanceof byte[])
        {
            if (right instanceof byte[])
            {
                return ArrayUtil.arrayEquals((byte[]) left, (byte[]) right);
            } else
            {
                // toBytes returns null for a null right, but a null right never gets here because
                // a null left returned earlier and the identity test handles both null.
                return ArrayUtil.arrayEquals((byte[]) left, toBytes(right, charset));
            }
        }
        if (left instanceof Object[])
        {
            if (right instanceof Object[])
            {
                return arraysEqualConverted((Object[]) left, (Object[]) right, ignoreCase, charset);
            }
        } else
        if (left instanceof char[])
        {
            if (right instanceof char[])
            {
                return ArrayUtil.compare((char[]) left, (char[]) right) == 0;
            } else
            {
                // A non-char[] right is turned into chars with toCharArray, so bytes are decoded
                // with the charset and other values go through their string form.
                return ArrayUtil.compare((char[]) left, toCharArray(right, charset)) == 0;
            }
        }
        if (left instanceof int[])
        {
            if (right instanceof int[])
            {
                return ArrayUtil.compare((int[]) left, (int[]) right) == 0;
            }
        } else
        if (left instanceof short[])
        {
            if (right instanceof short[])
            {
                return ArrayUtil.compare((short[]) left, (short[]) right) == 0;
            }
        } else
        if (left instanceof String)
        {
            // A String left turns any other right into text, so "12" matches the Integer 12 and
            // "true" matches Boolean.TRUE.
            if (!(right instanceof String))
            {
                right = toString2(right, charset);
            }
        } else
        if ((left instanceof Boolean) && !(right instanceof Boolean))
        {
            // A Boolean left converts the right through toBoolean's rules, so "t", "1" and the
            // byte value 1 all match Boolean.TRUE; a right that toBoolean cannot read throws
            // instead of giving false.
            right = toBooleanObject(right, charset);
        }
        // Types without a conversion branch, such as numbers of different classes, rely on equals,
        // so Integer 1 and Long 1 stay unequal.
        return left.equals(right);
    }

    /**
     * Returns the value as a byte array: byte[] and null unchanged, streams read to the end, Blobs
     * copied whole, and anything else rendered as text and encoded with the charset.
     */
    public static final byte[] toBytes(Object value, String charset)
            throws SQLException
    {
        if (value instanceof byte[] || value == null)
        {
            return (byte[]) value;
        }
        // The stream is read in 1024-byte chunks into a growing buffer until read returns -1; it
        // is not closed here, so the caller keeps ownership of it.
        if (value instanceof InputStream)
        {
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                BufferedInputStream in = new BufferedInputStream((InputStream) value);
                byte buffer[] = new byte[1024];
                int count;
                while ((count = in.read(buffer, 0, 1024)) != -1)
                {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
            catch (IOException e)
            {
                // Any IOException during the read becomes a conversion failure naming the target
                // type, and bytes already read are discarded.
                throw PlatformInfo.buildFailure(value, "a byte[] object");
            }
        }
        if (value instanceof Blob)
        {
            Blob blob = (Blob) value;
            // Blob positions are 1-based, and the length is cast to int, so the whole Blob is read
            // in one call.
            return blob.getBytes(1L, (int) blob.length());
        } else
        {
            // The fallback is two steps, value to text with toString2 and text to bytes with the
            // same charset, so char[] and numbers become their encoded text.
            return StringUtil.getBytes(toString2(value, charset), charset);
        }
    }

    /**
     * Null stays null, so callers can tell a missing value from false; all other values follow
     * toBoolean and come back as the shared Boolean constants.
     */
    public static final Boolean toBooleanObject(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        } else
        {
            return toBoolean(value, charset) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Reads a boolean from Boolean, single-byte or longer byte arrays, char arrays, String,
     * StringBuffer and Number; null and empty inputs give false, and unreadable text or other
     * types throw.
     */
    public static final boolean toBoolean(Object value, String charset)
            throws SQLException
    {
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        if (value == null)
        {
            return false;
        }
        // A one-byte array is read directly as a code; any other single byte falls through and is
        // decoded as text with the charset.
        if (value instanceof byte[])
        {
            byte bytes[] = (byte[]) value;
            if (bytes.length == 1)
            {
                switch (bytes[0])
                {
                    case 49: // '1'
                    case 84: // 'T'
                    case 116: // 't'
                        return true;

                    case 0: // '\0'
                    case 48: // '0'
                    case 70: // 'F'
                    case 102: // 'f'
                        return false;

                    default:
                        break;
                }
            } else
            if (bytes.length == 0)
            {
                // An empty byte array is false; arrays longer than one byte are decoded as text
                // below.
                return false;
            }
            value = toString2(value, charset);
        } else
        if (value instanceof char[])
        {
            value = toString2(value, charset);
        }
        // The text is trimmed and matched without case for true or t, exactly 1, false or f,
        // exactly 0, or empty; "yes" or "2" matches neither list and reaches the failure below.
        if ((value instanceof String) || (value instanceof StringBuffer))
        {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text) || "1".equals(text) || "t".equalsIgnoreCase(text))
            {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text) || "f".equalsIgnoreCase(text) || text.length() == 0)
            {
                return false;
            }
        } else
        if (value instanceof Number)
        {
            // Any digit 1 to 9 in the number's decimal text makes it true, so 0, 0.0 and -0 are
            // false while 0.5 and 10 are true.
            String digits = value.toString();
            for (int i = 0; i < digits.length(); i++)
            {
                char c = digits.charAt(i);
                if (c >= '1' && c <= '9')
                {
                    return true;
                }
            }

            return false;
        }
        // Reached by text that matches neither list and by types with no branch here, such as a
        // Date.
        throw PlatformInfo.buildFailure(value, "a boolean value");
    }

    /**
     * Null stays null and a Character is returned as it is; everything else goes through toChar,
     * so the same failures apply.
     */
    public static final Character toCharacter(Object value)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof Character)
        {
            return (Character) value;
        } else
        {
            return new Character(toChar(value));
        }
    }

    /**
     * Reads a single character: null gives the zero char, text and char[] must have exactly one
     * character, and a Number is cast from its int value, so 65 gives 'A'.
     */
    public static final char toChar(Object value)
            throws SQLException
    {
        if (value == null)
        {
            return '\0';
        }
        if (value instanceof Character)
        {
            return ((Character) value).charValue();
        }
        // Text of any length other than one, including empty, falls through to the failure.
        if ((value instanceof String) || (value instanceof StringBuffer))
        {
            String text = value.toString();
            if (text.length() == 1)
            {
                return text.charAt(0);
            }
        } else
        if (value instanceof char[])
        {
            if (((char[]) value).length == 1)
            {
                return ((char[]) value)[0];
            }
        } else
        if (value instanceof Number)
        {
            // The int value is cast to char, so it is taken modulo 65536 and negative numbers
            // wrap.
            return (char) ((Number) value).intValue();
        }
        throw PlatformInfo.buildFailure(value, "a char value");
    }

    /**
     * Tries each format in order and returns the first successful conversion; if every format
     * fails the first SQLException is rethrown, since it comes from the format listed first.
     */
    public static final Date toDateWithFallbacks(Object value, String charset, Object formats[])
            throws SQLException
    {
        SQLException firstError = null;
        if (formats != null && formats.length > 0)
        {
            // Formats after the first success are never tried, so put the most specific format
            // first.
            for (int i = 0; i < formats.length; i++)
            {
                try
                {
                    return toDate(value, charset, formats[i]);
                }
                catch (SQLException e)
                {
                    if (firstError == null)
                    {
                        firstError = e;
                    }
                }
            }

            throw firstError;
        } else
        {
            // A null or empty format list converts once with no format.
            return toDate(value, charset, null);
        }
    }

    /**
     * Converts with no calendar and force set to false.
     */
    public static final Date toDate(Object value, String charset, Object format)
            throws SQLException
    {
        return toDateWithCalendar(value, null, charset, format, false);
    }

    /**
     * Thin wrapper so callers build dates from epoch milliseconds through NumberFactory.
     */
    public static final Date dateFromMillis(long millis)
    {
        return NumberFactory.dateOf(millis);
    }

    /**
     * Converts to java.sql.Date: a Date without a calendar is returned as is, a Time is joined to
     * a fixed day and parsed, other java.util.Date values go through DateUtils with the calendar,
     * numbers are split into a day range and a millisecond range, and everything else is parsed as
     * text.
     */
    public static final Date toDateWithCalendar(Object value, Calendar calendar, String charset, Object format, boolean force)
            throws SQLException
    {
        // With a calendar, even a java.sql.Date goes on to DateUtils.toSqlDate so the calendar is
        // applied.
        if (value == null || (value instanceof Date) && calendar == null)
        {
            return (Date) value;
        }
        // Time is tested before java.util.Date because it is a subclass; its text is prefixed with
        // a fixed day so the parser receives a full date-time.
        if (value instanceof Time)
        {
            return DateUtils.parseSqlDate((new StringBuffer()).append("1899-12-30 ").append(toString2(value, charset)).toString(), calendar, format);
        }
        if (value instanceof java.util.Date)
        {
            return DateUtils.toSqlDate((java.util.Date) value, calendar, force);
        }
        // Numbers from 1 to 365000 are passed to DateUtils.makeDate as a day count; zero,
        // negatives and larger values are taken as epoch milliseconds, so 45000 takes the first
        // path and 1700000000000 the second.
        if (value instanceof Number)
        {
            long number = ((Number) value).longValue();
            if (number >= 1L && number <= 365000L)
            {
                return DateUtils.makeDate(1900, 1, (int) number);
            } else
            {
                return NumberFactory.dateOf(number);
            }
        } else
        {
            // The text path uses toString2, so byte arrays are decoded with the charset before
            // DateUtils parses them with the format.
            return DateUtils.parseSqlDate(toString2(value, charset), calendar, format);
        }
    }

    /**
     * Same first-success, first-error-rethrown loop as the date variant, for Time values.
     */
    public static final Time toTimeWithFallbacks(Object value, String charset, Object formats[])
            throws SQLException
    {
        SQLException firstError = null;
        if (formats != null && formats.length > 0)
        {
            for (int i = 0; i < formats.length; i++)
            {
                try
                {
                    return toTime(value, charset, formats[i]);
                }
                catch (SQLException e)
                {
                    if (firstError == null)
                    {
                        firstError = e;
                    }
                }
            }

            throw firstError;
        } else
        {
            return toTime(value, charset, null);
        }
    }

    /**
     * Converts with no calendar and force set to false.
     */
    public static final Time toTime(Object value, String charset, Object format)
            throws SQLException
    {
        return toTimeWithCalendar(value, null, charset, format, false);
    }

    /**
     * Converts to java.sql.Time: a Time without a calendar is returned as is, other java.util.Date
     * values go through DateUtils, numbers are epoch milliseconds, and anything else is parsed as
     * text.
     */
    public static final Time toTimeWithCalendar(Object value, Calendar calendar, String charset, Object format, boolean force)
            throws SQLException
    {
        // Null is returned as null, and a Time without a calendar is returned as the same object.
        if (value == null || (value instanceof Time) && calendar == null)
        {
            return (Time) value;
        }
        if (value instanceof java.util.Date)
        {
            return DateUtils.toSqlTime((java.util.Date) value, calendar, force);
        }
        if (value instanceof Number)
        {
            // Unlike the date and timestamp conversions there is no day-count range here, so every
            // number is taken as milliseconds.
            return new Time(((Number) value).longValue());
        } else
        {
            return DateUtils.parseSqlTime(toString2(value, charset), calendar, format);
        }
    }

    /**
     * Builds a Timestamp from epoch milliseconds through NumberFactory; toUtilDate also uses it
     * for fractional day numbers.
     */
    public static Timestamp timestampFromMillis(long millis)
    {
        return NumberFactory.timestampOf(millis);
    }

    /**
     * Same first-success, first-error-rethrown loop as the date variant, for Timestamp values.
     */
    public static final Timestamp toTimestampWithFallbacks(Object value, String charset, Object formats[])
            throws SQLException
    {
        SQLException firstError = null;
        if (formats != null && formats.length > 0)
        {
            for (int i = 0; i < formats.length; i++)
            {
                try
                {
                    return toTimestamp(value, charset, formats[i]);
                }
                catch (SQLException e)
                {
                    if (firstError == null)
                    {
                        firstError = e;
                    }
                }
            }

            throw firstError;
        } else
        {
            return toTimestamp(value, charset, null);
        }
    }

    /**
     * Converts with no calendar and force set to false.
     */
    public static final Timestamp toTimestamp(Object value, String charset, Object format)
            throws SQLException
    {
        return toTimestampWithCalendar(value, null, charset, format, false);
    }

    /**
     * Converts to java.sql.Timestamp: Time and java.sql.Date are turned into text and reparsed,
     * other java.util.Date values go through DateUtils, numbers are split into a day range and a
     * millisecond range, and everything else is parsed as text.
     */
    public static final Timestamp toTimestampWithCalendar(Object value, Calendar calendar, String charset, Object format, boolean force)
            throws SQLException
    {
        // Timestamp is itself a java.util.Date, so this test must come first for an existing
        // Timestamp to be returned without a copy when no calendar is given.
        if (value == null || (value instanceof Timestamp) && calendar == null)
        {
            return (Timestamp) value;
        }
        // Time and java.sql.Date are tested before java.util.Date, which both extend, so they take
        // the text path that lets parseSqlTimestamp apply the format and calendar.
        if (value instanceof Time)
        {
            return DateUtils.parseSqlTimestamp((new StringBuffer()).append("1899-12-30 ").append(value.toString()).toString(), calendar, format);
        }
        if (value instanceof Date)
        {
            return DateUtils.parseSqlTimestamp(toString2(value, charset), calendar, format);
        }
        if (value instanceof java.util.Date)
        {
            return DateUtils.toSqlTimestamp((java.util.Date) value, calendar, force);
        }
        // As in toDateWithCalendar, 1 to 365000 is a day count turned into a Date and then a
        // Timestamp with the calendar, while other values are epoch milliseconds.
        if (value instanceof Number)
        {
            long number = ((Number) value).longValue();
            if (number >= 1L && number <= 365000L)
            {
                Date date = DateUtils.makeDate(1900, 1, (int) number);
                return DateUtils.toSqlTimestamp(date, calendar, force);
            } else
            {
                return NumberFactory.timestampOf(number);
            }
        } else
        {
            return DateUtils.parseSqlTimestamp(toString2(value, charset), calendar, format);
        }
    }

    /**
     * Converts to java.util.Date, keeping the precision a number carries: a number with a time
     * fraction becomes a Timestamp, a whole day number becomes a Date, and text is parsed by
     * DateUtils.parseDate.
     */
    public static final java.util.Date toUtilDate(Object value, String charset)
            throws SQLException
    {
        // All four Date types are returned unchanged, so a Timestamp keeps its nanoseconds and its
        // class.
        if (value == null || (value instanceof Date) || (value instanceof Time) || (value instanceof Timestamp) || (value instanceof java.util.Date))
        {
            return (java.util.Date) value;
        }
        if (value instanceof Number)
        {
            // The integer part decides the range, and the fraction is kept only for the Timestamp
            // path.
            double days = ((Number) value).doubleValue();
            long wholeDays = (long) days;
            if (wholeDays >= 1L && wholeDays <= 365000L)
            {
                // A fraction above 5E-07 of a day, about 43 ms, counts as a time of day; smaller
                // fractions are treated as float noise and the value is used as a whole day.
                if (days - (double) wholeDays > 5E-07D)
                {
                    // day number counted from 1899-12-30, with the time of day as fraction
                    long millis = (long) (days * 86400000D + 0.5D) - 2209161600000L;
                    // For example 2.5 gives 216,000,000 ms after rounding, and the fixed offset is
                    // then subtracted before building the Timestamp.
                    return timestampFromMillis(millis);
                } else
                {
                    // Whole day numbers go through the same makeDate call that toDateWithCalendar
                    // uses, so both methods map a day number to the same date.
                    return DateUtils.makeDate(1900, 1, (int) wholeDays);
                }
            } else
            {
                // Outside the day range the integer part is used as epoch milliseconds, and any
                // fraction is dropped.
                return NumberFactory.timestampOf(wholeDays);
            }
        } else
        {
            // Text, byte arrays and other values are rendered with toString2 and parsed by
            // DateUtils.parseDate, without a format argument.
            return DateUtils.parseDate(toString2(value, charset));
        }
    }

    /**
     * Null stays null, BigDecimal is returned as is, BigInteger gets scale 0, and every other
     * value is parsed from its cleaned numeric text.
     */
    public static final BigDecimal toBigDecimal(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof BigDecimal)
        {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) value);
        } else
        {
            // Booleans become 1 or 0 here and dates throw, because toNumericString handles those
            // types.
            return NumberFactory.bigDecimalOf(toNumericString(value, charset));
        }
    }

    /**
     * Produces the text that numeric parsers read: numbers use toString, Boolean gives "1" or "0",
     * dates are refused, and other values are rendered by toString2 with whitespace and '$'
     * removed.
     */
    private static final String toNumericString(Object value, String charset)
            throws SQLException
    {
        Object result;
        if (value instanceof Number)
        {
            // Number.toString can give exponent forms such as 1.0E10, which the numeric parsers
            // accept.
            result = value.toString();
        } else
        if (value instanceof Boolean)
        {
            result = ((Boolean) value).booleanValue() ? "1" : "0";
        } else
        if (value instanceof java.util.Date)
        {
            // Dates are refused so that a timestamp is never read as a plain number of
            // milliseconds through its text.
            throw PlatformInfo.buildFailure(value, "a number value");
        } else
        {
            // For example " $1 234\n" becomes "1234", while "1,234" keeps its comma and "-5" keeps
            // its sign.
            String text = toString2(value, charset);
            StringBuffer digits = new StringBuffer();
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9')
                {
                    digits.append(c);
                    continue;
                }
                // Backspace, tab, newline, form feed, carriage return, space and '$' are dropped;
                // every other character, digits included, is copied to the output.
                switch (c)
                {
                   case 8: // '\b'
                   case 9: // '\t'
                   case 10: // '\n'
                   case 12: // '\f'
                   case 13: // '\r'
                   case 32: // ' '
                   case 36: // '$'
                      break;

                   // These cases append like default, so signs, points, commas, letters and other
                   // control characters stay in the text for the parser to accept or reject.
                   case 11: // '\013'
                   case 14: // '\016'
                   case 15: // '\017'
                   case 16: // '\020'
                   case 17: // '\021'
                   case 18: // '\022'
                   case 19: // '\023'
                   case 20: // '\024'
                   case 21: // '\025'
                   case 22: // '\026'
                   case 23: // '\027'
                   case 24: // '\030'
                   case 25: // '\031'
                   case 26: // '\032'
                   case 27: // '\033'
                   case 28: // '\034'
                   case 29: // '\035'
                   case 30: // '\036'
                   case 31: // '\037'
                   case 33: // '!'
                   case 34: // '"'
                   case 35: // '#'
                   default:
                      digits.append(c);
                      break;
                }
            }

            // A value made only of dropped characters gives an empty string, which the callers
            // treat as zero or null.
            result = digits.toString();
        }
        return ((String) (result));
    }

    /**
     * Returns a BigDecimal at the given scale, rounding half-even, or null for a null input.
     */
    public static final BigDecimal toScaledBigDecimal(Object value, int scale, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        // For a BigInteger the scale is applied to the unscaled value without rounding, so 12345
        // with scale 2 gives 123.45, not 12345.00.
        if (value instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) value, scale);
        }
        // Non-BigDecimal values are converted from their cleaned numeric text, so Boolean true
        // gives 1 and " $2.5 " gives 2.5 before scaling.
        BigDecimal decimal = (value instanceof BigDecimal) ? (BigDecimal) value : NumberFactory.bigDecimalOf(toNumericString(value, charset));
        if (decimal == null)
        {
            return null;
        } else
        {
            // Rounding mode 6 is BigDecimal.ROUND_HALF_EVEN, so 2.345 at scale 2 gives 2.34 and
            // 2.355 gives 2.36.
            return decimal.setScale(scale, 6);
        }
    }

    /**
     * True when the text matches at least one symbol set's grouping rules and has no decimal
     * separator; "1,234" passes and "1,234.5" does not.
     */
    public static boolean isStrictNumber(String text, DecimalFormatSymbols symbols[])
    {
        return matchesAnyFormat(text, symbols, Boolean.FALSE);
    }

    /**
     * True when the text matches at least one symbol set's grouping rules and has a decimal
     * separator; "1,234.5" passes and "1234" does not.
     */
    public static boolean isNumber(String text, DecimalFormatSymbols symbols[])
    {
        return matchesAnyFormat(text, symbols, Boolean.TRUE);
    }

    /**
     * Tries each symbol set in order and succeeds at the first match; an empty array gives false
     * and a null array throws NullPointerException.
     */
    private static boolean matchesAnyFormat(String text, DecimalFormatSymbols symbols[], Boolean wantDecimal)
    {
        for (int i = 0; i < symbols.length; i++)
        {
            if (matchesFormat(text, symbols[i], wantDecimal))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the text once, tracking the length of the current digit run, whether a grouping
     * separator has been seen and how many decimal separators appeared; wantDecimal then requires
     * a decimal separator (TRUE), forbids one (FALSE) or accepts either (null).
     */
    private static boolean matchesFormat(String text, DecimalFormatSymbols symbols, Boolean wantDecimal)
    {
        // Null text is accepted as a match for any wantDecimal value, so isNumber and
        // isStrictNumber both return true for null.
        if (text == null)
        {
            return true;
        }
        boolean hasDecimal = false;
        int grouped = 0;
        int decimalCount = 0;
        int digitRun = 0;
        char previous = 0;
        // A null symbol set means '.' for decimals and ',' for grouping.
        char decimalSeparator = symbols == null ? '.' : symbols.getDecimalSeparator();
        char groupingSeparator = symbols == null ? ',' : symbols.getGroupingSeparator();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The first grouping separator must follow 1 to 3 digits and each later one exactly 3,
            // so "12,345,678" passes and "1234,567" or "12,34" fail.
            if (c == groupingSeparator)
            {
                if (grouped != 0)
                {
                    if (digitRun != 3)
                    {
                        return false;
                    }
                } else
                if (digitRun > 3 || digitRun <= 0)
                {
                    return false;
                }
                // The continue below skips updating previous, so a separator never counts as the
                // previous character in the leading-zero check.
                grouped = 1;
                digitRun = 0;
                continue;
            }
            if (c == decimalSeparator)
            {
                decimalCount++;
                // More than one decimal separator, or a separator with no digit just before it as
                // in ".5", fails.
                if (decimalCount > 1 || digitRun <= 0)
                {
                    return false;
                }
                // Once grouping has started, the group just before the decimal separator must hold
                // exactly 3 digits, so "1,234.5" passes and "1,23.5" fails.
                if (grouped != 0 && digitRun != 3)
                {
                    return false;
                }
                hasDecimal = true;
                digitRun = 0;
            } else
            if (Character.isDigit(c))
            {
                digitRun++;
                // A leading zero followed by another digit in the integer part, such as "05",
                // fails; "0.5" and "105" pass because the run or previous character differs.
                if (previous == '0' && digitRun == 2 && decimalCount == 0 && grouped == 0)
                {
                    return false;
                }
            } else
            {
                // Other characters such as a sign or a letter only end the digit run; they do not
                // make the text fail.
                digitRun = 0;
            }
            previous = c;
        }

        // The Boolean is compared by reference, so only the Boolean.TRUE and Boolean.FALSE
        // constants passed by the two public callers select the strict outcomes.
        if (wantDecimal == Boolean.TRUE)
        {
            return hasDecimal;
        }
        if (wantDecimal == Boolean.FALSE)
        {
            return !hasDecimal;
        } else
        {
            return true;
        }
    }

    /**
     * Boxes the result of trying each format in turn through NumberFactory.
     */
    public static final Double toDoubleObject(Object value, String charset, Object formats[])
            throws SQLException
    {
        return NumberFactory.doubleOf(toDoubleWithFallbacks(value, charset, formats));
    }

    /**
     * Boxes the result of a single-format conversion through NumberFactory.
     */
    public static final Double toDoubleObjectWithFormat(Object value, String charset, Object format)
            throws SQLException
    {
        return NumberFactory.doubleOf(toDouble(value, charset, format));
    }

    /**
     * Boxes a primitive double through NumberFactory.
     */
    public static final Double doubleObject(double value)
    {
        return NumberFactory.doubleOf(value);
    }

    /**
     * Converts to a double and returns its raw IEEE bits.
     */
    public static final long toDoubleBits(Object value, String charset, Object format)
            throws SQLException
    {
        return doubleToLongBits(toDouble(value, charset, format));
    }

    /**
     * Double.doubleToLongBits folds every NaN to one canonical bit pattern.
     */
    public static final long doubleToLongBits(double value)
    {
        return Double.doubleToLongBits(value);
    }

    /**
     * Builds a Double from raw bits through NumberFactory.
     */
    public static final Double longToDoubleObject(long bits)
    {
        return NumberFactory.doubleOfBits(bits);
    }

    /**
     * Same first-success, first-error-rethrown loop as the date variant; the integer conversions
     * call it with null formats, which means a single plain parse.
     */
    public static final double toDoubleWithFallbacks(Object value, String charset, Object formats[])
            throws SQLException
    {
        SQLException firstError = null;
        if (formats != null && formats.length > 0)
        {
            for (int i = 0; i < formats.length; i++)
            {
                try
                {
                    return toDouble(value, charset, formats[i]);
                }
                catch (SQLException e)
                {
                    if (firstError == null)
                    {
                        firstError = e;
                    }
                }
            }

            throw firstError;
        } else
        {
            return toDouble(value, charset, null);
        }
    }

    /**
     * Converts to a primitive double: non-Float numbers widen directly, null and empty text give
     * 0, text without a format uses Double.parseDouble, and a format must consume the whole text
     * or the conversion fails.
     */
    public static final double toDouble(Object value, String charset, Object format)
            throws SQLException
    {
        // Float is left out on purpose so it goes through its decimal text: 0.1f becomes 0.1
        // rather than the widened 0.10000000149011612.
        if ((value instanceof Number) && !(value instanceof Float))
        {
            return ((Number) value).doubleValue();
        }
        if (value == null)
        {
            return 0.0D;
        }
        // The cleaned text is what gets parsed, so " $3.5 " reads as 3.5 but "1,234" keeps its
        // comma and fails without a format.
        String text = toNumericString(value, charset);
        if (text.length() == 0)
        {
            return 0.0D;
        }
        if (format == null)
        {
            // A NumberFormatException is swallowed so the shared failure below reports the
            // original value.
            try
            {
                return Double.parseDouble(text);
            }
            catch (NumberFormatException e)
            {
            }
        } else
        {
            // A Locale becomes its NumberFormat, and a DecimalFormatSymbols becomes a fresh
            // DecimalFormat using those symbols; a DecimalFormat passed in is used directly and
            // any other format object fails.
            Object parser = format;
            if (parser instanceof Locale)
            {
                parser = NumberFormat.getInstance((Locale) parser);
            } else
            if (parser instanceof DecimalFormatSymbols)
            {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalFormatSymbols((DecimalFormatSymbols) parser);
                parser = decimalFormat;
            }
            if (parser instanceof DecimalFormat)
            {
                ParsePosition position = new ParsePosition(0);
                // The lock is needed because a DecimalFormat passed in may be shared, and
                // DecimalFormat is not safe for concurrent parsing.
                synchronized (parser)
                {
                    Number number = ((DecimalFormat) parser).parse(text, position);
                    // The whole text must be consumed, so "12abc" fails even though the parser
                    // read 12; the parse also returns null when nothing is read, and the index
                    // check prevents that null from being used.
                    if (position.getIndex() == text.length())
                    {
                        return number.doubleValue();
                    }
                }
            }
        }
        // Reached when plain parsing throws, when a formatted parse leaves characters over, or
        // when the format is of an unsupported type.
        throw PlatformInfo.buildFailure(value, "a double value");
    }

    /**
     * Same first-success, first-error-rethrown loop as the date variant, for Number values.
     */
    public static final Number toNumberWithFallbacks(Object value, String charset, Object formats[])
            throws SQLException
    {
        SQLException firstError = null;
        if (formats != null && formats.length > 0)
        {
            for (int i = 0; i < formats.length; i++)
            {
                try
                {
                    return toNumber(value, charset, formats[i]);
                }
                catch (SQLException e)
                {
                    if (firstError == null)
                    {
                        firstError = e;
                    }
                }
            }

            throw firstError;
        } else
        {
            return toNumber(value, charset, null);
        }
    }

    /**
     * Converts to a Number without losing precision: Numbers pass through, null and empty text
     * give null, a format parse must consume all text, and without a format the text becomes a
     * BigDecimal via parseBigDecimal.
     */
    public static final Number toNumber(Object value, String charset, Object format)
            throws SQLException
    {
        if (value instanceof Number)
        {
            return (Number) value;
        }
        if (value == null)
        {
            return null;
        }
        // The text is cleaned first, so "$1 000" reaches the parser as "1000".
        String text = toNumericString(value, charset);
        if (text.length() == 0)
        {
            return null;
        }
        if (format != null)
        {
            Object parser = format;
            if (parser instanceof Locale)
            {
                parser = NumberFormat.getInstance((Locale) parser);
            } else
            if (parser instanceof DecimalFormatSymbols)
            {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalFormatSymbols((DecimalFormatSymbols) parser);
                parser = decimalFormat;
            }
            if (parser instanceof DecimalFormat)
            {
                ParsePosition position = new ParsePosition(0);
                synchronized (parser)
                {
                    Number number = ((DecimalFormat) parser).parse(text, position);
                    if (position.getIndex() != text.length())
                    {
                        throw PlatformInfo.buildFailure(value, "a numeric value");
                    }
                    // Double results from DecimalFormat are wrapped in PlainDecimal while Long
                    // results are kept, so callers get a decimal for fractional input such as
                    // "2.5".
                    if (number instanceof Double)
                    {
                        number = new PlainDecimal(((Double) number).doubleValue());
                    }
                    return number;
                }
            } else
            {
                throw PlatformInfo.buildFailure(value, "a numeric value");
            }
        } else
        {
            // parseBigDecimal returns null rather than throwing for some markers, such as a
            // leading '*' or a trailing '-', so callers must accept null here.
            return parseBigDecimal(text);
        }
    }

    /**
     * Always allocates a new Float around the converted value, so null becomes 0.0 and not null.
     */
    public static final Float toFloatObject(Object value, String charset)
            throws SQLException
    {
        return new Float(toFloat(value, charset));
    }

    /**
     * Null and empty text give 0, any Number is narrowed with floatValue, and text goes through
     * Float.parseFloat with failures reported against the original value.
     */
    public static final float toFloat(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return 0.0F;
        }
        if (value instanceof Number)
        {
            return ((Number) value).floatValue();
        }
        String text = toNumericString(value, charset);
        if (text.length() == 0)
        {
            return 0.0F;
        }
        try
        {
            return Float.parseFloat(text);
        }
        catch (NumberFormatException e)
        {
            throw PlatformInfo.buildFailure(value, "a float value");
        }
    }

    /**
     * Chooses between integer parsing and double parsing: any '.', 'e' or 'E' sends the text to
     * the double path, so "1e3" becomes 1000 and "12.9" becomes 12.
     */
    private static final boolean looksFloating(String text)
    {
        return (text.indexOf(".") >= 0) || (text.indexOf("e") >= 0) || (text.indexOf("E") >= 0);
    }

    /**
     * Boxes a primitive int through NumberFactory.
     */
    public static final Integer integerObject(int value)
    {
        return NumberFactory.integerOf(value);
    }

    /**
     * Converts to Integer: null and empty text give null, Integer is returned as is, Long must fit
     * the int range, other numbers are narrowed with intValue, and text is parsed as an integer
     * or, if it looks floating, as a truncated double.
     */
    public static final Integer toIntegerObject(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof Integer)
        {
            return (Integer) value;
        }
        if (value instanceof Number)
        {
            // Only Long is range-checked; other Number types go straight through intValue, which
            // truncates fractions and wraps values out of range.
            if (!(value instanceof Long))
            {
                return NumberFactory.integerOf(((Number) value).intValue());
            }
            long longValue = ((Number) value).longValue();
            // The bounds are Integer.MIN_VALUE and Integer.MAX_VALUE written as longs; a Long
            // outside them reaches the failure.
            if (longValue >= 0xffffffff80000000L && longValue <= 0x7fffffffL)
            {
                return NumberFactory.integerOf((int) longValue);
            }
        } else
        {
            // This method does not accept a "0x" prefix; hexadecimal text is read only by toInt,
            // toLong and toLongObject.
            String text = toNumericString(value, charset);
            if (text.length() == 0)
            {
                return null;
            }
            if (!looksFloating(text))
            {
                try
                {
                    return NumberFactory.integerOf(Integer.parseInt(text));
                }
                catch (NumberFormatException e)
                {
                    // After a parse failure, a leading '+' and zeros are skipped: text left empty,
                    // as for "+", gives null, and when something was skipped the rest is parsed
                    // once more.
                    int start = skipLeadingZeros(text);
                    if (start == text.length())
                    {
                        return null;
                    }
                    if (start > 0)
                    {
                        try
                        {
                            return NumberFactory.integerOf(Integer.parseInt(text.substring(start)));
                        }
                        catch (NumberFormatException ignored) { }
                    }
                }
            } else
            {
                // Floating text is parsed as a double and truncated toward zero if it fits the int
                // range, so "-7.9" gives -7 and "3e10" fails.
                double number = toDoubleWithFallbacks(text, charset, null);
                if (number >= -2147483648D && number <= 2147483647D)
                {
                    return NumberFactory.integerOf((int) number);
                }
            }
        }
        throw PlatformInfo.buildFailure(value, "an int object");
    }

    /**
     * Same rules as toIntegerObject but returns a primitive, so null and empty text give 0, and
     * text starting with "0x" is read in base 16, e.g. "0x1F" gives 31.
     */
    public static final int toInt(Object value, String charset)
            throws SQLException
    {
        if (value instanceof Integer)
        {
            return ((Number) value).intValue();
        }
        if (value == null)
        {
            return 0;
        }
        // Only Long is range-checked; Short, Byte and other Number types are narrowed with
        // intValue.
        if (value instanceof Number)
        {
            if (!(value instanceof Long))
            {
                return ((Number) value).intValue();
            }
            long longValue = ((Number) value).longValue();
            if (longValue >= 0xffffffff80000000L && longValue <= 0x7fffffffL)
            {
                return (int) longValue;
            }
        } else
        {
            String text = toNumericString(value, charset);
            if (text.length() == 0)
            {
                return 0;
            }
            if (!looksFloating(text))
            {
                byte radix = 10;
                // Only the lowercase prefix is recognised, and the remainder is parsed in base 16;
                // "0x" alone leaves empty text, which fails and then returns 0 through the
                // zero-skip below.
                if (text.startsWith("0x"))
                {
                    radix = 16;
                    text = text.substring(2);
                }
                try
                {
                    return Integer.parseInt(text, radix);
                }
                catch (NumberFormatException e)
                {
                    // The retry parses in base 10 even when the text had a hex prefix, so it only
                    // helps decimal text with a leading '+' or zeros.
                    int start = skipLeadingZeros(text);
                    if (start == text.length())
                    {
                        return 0;
                    }
                    if (start > 0)
                    {
                        try
                        {
                            return Integer.parseInt(text.substring(start));
                        }
                        catch (NumberFormatException ignored) { }
                    }
                }
            } else
            {
                // Floating text goes through the same double parse as toIntegerObject and is
                // truncated toward zero after the range check.
                double number = toDoubleWithFallbacks(text, charset, null);
                if (number >= -2147483648D && number <= 2147483647D)
                {
                    return (int) number;
                }
            }
        }
        throw PlatformInfo.buildFailure(value, "an int value");
    }

    /**
     * Returns the index of the first character after an optional leading '+' and any run of '0'
     * characters, so "+0042" gives 3, "000" gives 3 and "42" gives 0.
     */
    private static final int skipLeadingZeros(String text)
    {
        int last = -1;
        // Only a '+' at index 0 is skipped; a '-' stops the scan, so "-007" gives 0.
        if (text.length() > last + 1 && text.charAt(last + 1) == '+')
        {
            last++;
        }
        // The loop has an empty body: last advances while the next character is '0', and the
        // returned last + 1 is the first index not consumed.
        for (; text.length() > last + 1 && text.charAt(last + 1) == '0'; last++) { }
        return last + 1;
    }

    /**
     * Always allocates a distinct Long instance, unlike longObject, which goes through
     * NumberFactory.
     */
    public static final Long newLong(long value)
    {
        return new Long(value);
    }

    /**
     * Always allocates a distinct Integer instance, unlike integerObject, which goes through
     * NumberFactory.
     */
    public static final Integer newInteger(int value)
    {
        return new Integer(value);
    }

    /**
     * Boxes a primitive long through NumberFactory.
     */
    public static final Long longObject(long value)
    {
        return NumberFactory.longOf(value);
    }

    /**
     * Converts to Long: null and empty text give null, Long is returned as is, any other Number
     * uses longValue without a range check, and text is parsed as decimal, hex with "0x", or a
     * truncated double.
     */
    public static final Long toLongObject(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof Long)
        {
            return (Long) value;
        }
        if (value instanceof Number)
        {
            return NumberFactory.longOf(((Number) value).longValue());
        }
        // Unlike toIntegerObject, this method accepts a "0x" prefix on the integer path.
        String text = toNumericString(value, charset);
        if (text.length() == 0)
        {
            return null;
        }
        // After a parse failure, the text left empty by the zero-skip gives null and a skipped
        // prefix gets one decimal retry, as in toIntegerObject.
        if (!looksFloating(text))
        {
            byte radix = 10;
            if (text.startsWith("0x"))
            {
                radix = 16;
                text = text.substring(2);
            }
            try
            {
                return NumberFactory.longOf(Long.parseLong(text, radix));
            }
            catch (NumberFormatException e)
            {
                int start = skipLeadingZeros(text);
                if (start == text.length())
                {
                    return null;
                }
                if (start > 0)
                {
                    try
                    {
                        return NumberFactory.longOf(Long.parseLong(text.substring(start)));
                    }
                    catch (NumberFormatException ignored) { }
                }
            }
        } else
        {
            double number = toDoubleWithFallbacks(text, charset, null);
            // The bounds are the long range written as doubles; inside them the cast truncates
            // toward zero, so "2.5e3" gives 2500.
            if (number >= -9.2233720368547758E+018D && number <= 9.2233720368547758E+018D)
            {
                return NumberFactory.longOf((long) number);
            }
        }
        throw PlatformInfo.buildFailure(value, "a long object");
    }

    /**
     * Primitive version of toLongObject: null and empty text give 0, every Number uses longValue
     * without a range check, and text follows the same decimal, hex and floating rules.
     */
    public static final long toLong(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return 0L;
        }
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        String text = toNumericString(value, charset);
        if (text.length() == 0)
        {
            return 0L;
        }
        if (!looksFloating(text))
        {
            byte radix = 10;
            if (text.startsWith("0x"))
            {
                radix = 16;
                text = text.substring(2);
            }
            try
            {
                return Long.parseLong(text, radix);
            }
            catch (NumberFormatException e)
            {
                int start = skipLeadingZeros(text);
                if (start == text.length())
                {
                    return 0L;
                }
                if (start > 0)
                {
                    try
                    {
                        return Long.parseLong(text.substring(start));
                    }
                    catch (NumberFormatException ignored) { }
                }
            }
        } else
        {
            double number = toDoubleWithFallbacks(text, charset, null);
            if (number >= -9.2233720368547758E+018D && number <= 9.2233720368547758E+018D)
            {
                return (long) number;
            }
        }
        throw PlatformInfo.buildFailure(value, "a long value");
    }

    /**
     * Converts to short: null and empty text give 0, numbers must fit -32768 to 32767 after
     * intValue, and text is parsed as a short or, if floating, as a truncated double in range.
     */
    public static final short toShort(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return 0;
        }
        if (value instanceof Number)
        {
            // The range check runs on intValue, so a Long is first narrowed to int and is accepted
            // whenever that narrowed value fits the short range.
            int intValue = ((Number) value).intValue();
            if (intValue >= -32768 && intValue <= 32767)
            {
                return (short) intValue;
            }
        } else
        {
            String text = toNumericString(value, charset);
            if (text.length() == 0)
            {
                return 0;
            }
            if (!looksFloating(text))
            {
                try
                {
                    // Short.parseShort handles decimal text only; there is no hex prefix handling
                    // in this method.
                    return Short.parseShort(text);
                }
                catch (NumberFormatException e)
                {
                    int start = skipLeadingZeros(text);
                    if (start == text.length())
                    {
                        return 0;
                    }
                    if (start > 0)
                    {
                        try
                        {
                            return Short.parseShort(text.substring(start));
                        }
                        catch (NumberFormatException ignored) { }
                    }
                }
            } else
            {
                double number = toDoubleWithFallbacks(text, charset, null);
                if (number >= -32768D && number <= 32767D)
                {
                    return (short) (int) number;
                }
            }
        }
        throw PlatformInfo.buildFailure(value, "a short value");
    }

    /**
     * Converts to byte: null and empty text give 0, Byte is returned as is, numbers must fit -128
     * to 127 after intValue, and text is parsed as a byte or, if floating, as a truncated double
     * in range.
     */
    public static final byte toByte(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return 0;
        }
        if (value instanceof Byte)
        {
            return ((Number) value).byteValue();
        }
        if (value instanceof Number)
        {
            int intValue = ((Number) value).intValue();
            if (intValue >= -128 && intValue <= 127)
            {
                return (byte) intValue;
            }
        } else
        {
            String text = toNumericString(value, charset);
            if (text.length() == 0)
            {
                return 0;
            }
            if (!looksFloating(text))
            {
                // Unlike the wider integer conversions there is no leading-zero retry, so any text
                // Byte.parseByte rejects goes to the failure.
                try
                {
                    return Byte.parseByte(text);
                }
                catch (NumberFormatException ignored) { }
            } else
            {
                double number = toDoubleWithFallbacks(text, charset, null);
                if (number >= -128D && number <= 127D)
                {
                    return (byte) (int) number;
                }
            }
        }
        throw PlatformInfo.buildFailure(value, "a byte value");
    }

    /**
     * Returns chars: null and char[] unchanged, byte[] decoded with the charset, and any other
     * value taken from its toString2 text.
     */
    public static final char[] toCharArray(Object value, String charset)
            throws SQLException
    {
        if (value == null || (value instanceof char[]))
        {
            return (char[]) value;
        } else
        if (value instanceof byte[])
        {
            return StringUtil.bytesToChars((byte[]) value, charset);
        } else
        {
            return toString2(value, charset).toCharArray();
        }
    }

    /**
     * Builds a String over the whole array through NumberFactory.
     */
    public static final String stringFromChars(char chars[])
    {
        return NumberFactory.stringOf(chars, 0, chars.length);
    }

    /**
     * Builds a String from length chars starting at start through NumberFactory.
     */
    public static final String stringFromCharRange(char chars[], int start, int length)
    {
        return NumberFactory.stringOf(chars, start, length);
    }

    /**
     * Renders a callback's output as text: the callback writes into a fresh CharBuilder, receiving
     * null as its first argument and the charset as its third, and the builder's contents are
     * returned.
     */
    public static String writeToString(SqlCallback callback, String charset)
            throws SQLException
    {
        CharBuilder builder = new CharBuilder();
        callback.invoke(null, builder, charset);
        return builder.toString();
    }

    /**
     * Central text rendering used by almost every conversion: it tests value types in a fixed
     * order, decodes bytes with the charset, reads LOBs whole, formats arrays as brace lists and
     * throws for any type without a branch.
     */
    public static final String toString2(Object value, String charset)
            throws SQLException
    {
        // Null stays null, so callers that need text must check for null before using the result.
        if (value == null || (value instanceof String))
        {
            return (String) value;
        }
        if (value instanceof byte[])
        {
            return StringUtil.newString((byte[]) value, charset);
        }
        // A CompositeSource is unwrapped through getValue2 and rendered again, so its inner
        // value's type decides the text.
        if (value instanceof CompositeSource)
        {
            return toString2(((CompositeSource) value).getValue2(), charset);
        }
        if (value instanceof SqlCallback)
        {
            return value.toString();
        }
        if (value instanceof char[])
        {
            return stringFromChars((char[]) value);
        }
        // CompositeSource in this list is never reached, because the earlier branch returns first.
        if ((value instanceof StringBuffer) || (value instanceof SpecialValue) || (value instanceof Boolean) || (value instanceof Number) || (value instanceof CompositeSource))
        {
            return value.toString();
        }
        // Timestamp.toString always writes fractional seconds, so a whole-second value such as
        // yyyy-mm-dd hh:mm:ss.0 (21 chars) loses its ".0"; Date and Time text is kept as it is.
        if (value instanceof java.util.Date)
        {
            String text = value.toString();
            if (!(value instanceof Date) && !(value instanceof Time) && text.length() == 21 && text.endsWith(".0"))
            {
                text = text.substring(0, text.length() - 2);
            }
            return text;
        }
        // A ByteBuilder's content is copied out and decoded through the byte[] branch with the
        // same charset.
        if (value instanceof ByteBuilder)
        {
            return toString2(((ByteBuilder) value).toByteArray(), charset);
        }
        if (value instanceof Clob)
        {
            Clob clob = (Clob) value;
            // Clob positions are 1-based, and the length is cast to int so the whole Clob is read
            // in one call.
            return clob.getSubString(1L, (int) clob.length());
        }
        if (value instanceof Blob)
        {
            Blob blob = (Blob) value;
            return StringUtil.newString(blob.getBytes(1L, (int) blob.length()), charset);
        }
        // Formats an Object[] as {a,b,...}; string-like elements (String, StringBuffer, byte[],
        // char[] and dates) are quoted and escaped, while others, including nested arrays, are
        // rendered unquoted by recursion.
        if (value instanceof Object[])
        {
            Object values[] = (Object[]) value;
            StringBuffer buffer = new StringBuffer();
            buffer.append('{');
            for (int i = 0; i < values.length; i++)
            {
                // For example {"a\"b", 7, {1,2}} is rendered as {"a\"b",7,{1,2}}.
                if ((values[i] instanceof String) || (values[i] instanceof StringBuffer) || (values[i] instanceof byte[]) || (values[i] instanceof char[]) || (values[i] instanceof java.util.Date))
                {
                    buffer.append('"');
                    String element = toString2(values[i], charset);
                    for (int j = 0; j < element.length(); j++)
                    {
                        char c = element.charAt(j);
                        // Backspace, tab, newline, form feed and carriage return become
                        // two-character escapes; quote, slash and backslash get a backslash
                        // prefix, and every other character is copied as is.
                        switch (c)
                        {
                           case 8: // '\b'
                              buffer.append('\\');
                              buffer.append('b');
                              break;

                           case 9: // '\t'
                              buffer.append('\\');
                              buffer.append('t');
                              break;

                           case 10: // '\n'
                              buffer.append('\\');
                              buffer.append('n');
                              break;

                           case 12: // '\f'
                              buffer.append('\\');
                              buffer.append('f');
                              break;

                           case 13: // '\r'
                              buffer.append('\\');
                              buffer.append('r');
                              break;

                           case 34: // '"'
                           case 47: // '/'
                           case 92: // '\\'
                              buffer.append('\\');
                              buffer.append(c);
                              break;

                           default:
                              buffer.append(c);
                              break;
                        }
                    }

                    buffer.append('"');
                } else
                {
                    buffer.append(toString2(values[i], charset));
                }
                // The comma goes after each element except the last, so an empty array gives {}.
                if (i != values.length - 1)
                {
                    buffer.append(',');
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
        if (value instanceof ValueList)
        {
            return value.toString();
        }
        // int[], long[] and double[] use the same brace-and-comma layout with no quoting, e.g.
        // {1,2,3}; other primitive array types reach the failure.
        if (value instanceof int[])
        {
            int ints[] = (int[]) value;
            StringBuffer buffer = new StringBuffer();
            buffer.append('{');
            for (int i = 0; i < ints.length; i++)
            {
                buffer.append(Integer.toString(ints[i]));
                if (i != ints.length - 1)
                {
                    buffer.append(',');
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
        if (value instanceof long[])
        {
            long longs[] = (long[]) value;
            StringBuffer buffer = new StringBuffer();
            buffer.append('{');
            for (int i = 0; i < longs.length; i++)
            {
                buffer.append(Long.toString(longs[i]));
                if (i != longs.length - 1)
                {
                    buffer.append(',');
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
        if (value instanceof double[])
        {
            double doubles[] = (double[]) value;
            StringBuffer buffer = new StringBuffer();
            buffer.append('{');
            for (int i = 0; i < doubles.length; i++)
            {
                buffer.append(Double.toString(doubles[i]));
                if (i != doubles.length - 1)
                {
                    buffer.append(',');
                }
            }

            buffer.append('}');
            return buffer.toString();
        } else
        {
            throw PlatformInfo.buildFailure(value, "a string value");
        }
    }

    /**
     * Serializes the value with Java object serialization into a byte array whose buffer starts at
     * initialSize.
     */
    public static final byte[] serialize(Serializable value, int initialSize)
            throws SQLException
    {
        ObjectOutputStream objectOut = null;
        ByteArrayOutputStream bytesOut = null;
        try
        {
            bytesOut = new ByteArrayOutputStream(initialSize);
            // The ObjectOutputStream constructor already writes the stream header into bytesOut.
            objectOut = new ObjectOutputStream(bytesOut);
            objectOut.writeObject(value);
            // ObjectOutputStream buffers its block data, so without this flush toByteArray would
            // return a truncated stream.
            objectOut.flush();
            bytesOut.flush();
            return bytesOut.toByteArray();
        }
        catch (IOException e)
        {
            // Serialization errors, including NotSerializableException from a non-serializable
            // field, surface as a conversion failure naming the value.
            throw PlatformInfo.buildFailure(value, "a byte[] object");
        }
        finally
        {
            // Both streams are closed in finally with close errors ignored, so a close failure
            // never hides the returned bytes or the original failure.
            try
            {
                if (objectOut != null)
                {
                    objectOut.close();
                }
            }
            catch (IOException ignored) { }
            try
            {
                if (bytesOut != null)
                {
                    bytesOut.close();
                }
            }
            catch (IOException ignored) { }
        }
    }

    /**
     * Reads a Java-serialized object from a byte[] or Blob; other values, null included, are
     * returned unchanged.
     */
    public static final Object deserialize(Object value)
            throws SQLException
    {
        if (value instanceof byte[] || value instanceof Blob)
        {
            ObjectInputStream objectIn = null;
            InputStream in = null;
            try
            {
                if (value instanceof Blob)
                {
                    Blob blob = (Blob) value;
                    in = blob.getBinaryStream();
                } else
                {
                    in = new ByteArrayInputStream((byte[]) value);
                }
                // readObject runs the class-resolution and read hooks of whatever classes the
                // bytes name.
                objectIn = new ObjectInputStream(in);
                return objectIn.readObject();
            }
            catch (ClassNotFoundException e)
            {
                // A class missing from the classpath becomes an SQLException whose message names
                // the class.
                throw SqlErrors.createSqlException((new StringBuffer()).append("Class not found: ").append(e.toString()).append(" while reading serialized object").toString(), 393216);
            }
            catch (IOException ignored) { }
            finally
            {
                try
                {
                    if (objectIn != null)
                    {
                        objectIn.close();
                    }
                }
                catch (IOException ignored) { }
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException ignored) { }
            }
        }
        // Also reached after an IOException, which is swallowed, so unreadable bytes come back as
        // the same byte[] or Blob that was passed in.
        return value;
    }

    /**
     * Returns a stream over the value: null gives null, an InputStream is returned as is, and
     * anything else is wrapped around its toBytes result.
     */
    public static final InputStream toInputStream(Object value, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof InputStream)
        {
            return (InputStream) value;
        }
        try
        {
            return new ByteArrayInputStream(toBytes(value, charset));
        }
        catch (SQLException e)
        {
            // Any failure from toBytes is replaced by one that names an input stream as the target
            // type.
            throw PlatformInfo.buildFailure(value, "an input stream");
        }
    }

    /**
     * Writes an int so that unsigned byte order matches signed numeric order.
     */
    public static final void encodeIntSortable(int value, byte buffer[], int offset, int width)
    {
        // flip the sign bit so the big-endian bytes sort in numeric order
        if (value >= 0)
        {
            // Setting or clearing the top bit flips it in two's complement, so -1 becomes
            // 0x7FFFFFFF, 0 becomes 0x80000000 and 1 becomes 0x80000001, which are in ascending
            // unsigned order.
            value |= 0x80000000;
        } else
        {
            value &= 0x7fffffff;
        }
        ByteCodec.writeIntBE(value, buffer, offset, width);
    }

    /**
     * Long version of encodeIntSortable: the sign bit is flipped so that -1 becomes
     * 0x7FFFFFFFFFFFFFFF and 0 becomes 0x8000000000000000, making unsigned byte order match
     * numeric order.
     */
    public static final void encodeLongSortable(long value, byte buffer[], int offset, int width)
    {
        if (value >= 0L)
        {
            value |= 0x8000000000000000L;
        } else
        {
            value &= 0x7fffffffffffffffL;
        }
        ByteCodec.writeLongBE(value, buffer, offset, width);
    }

    /**
     * Rebuilds the double from its bits and encodes it, so every NaN bit pattern is written in the
     * one canonical form that Double.doubleToLongBits gives.
     */
    public static final void encodeLongBits(long bits, byte buffer[], int offset, int width)
    {
        encodeDouble(Double.longBitsToDouble(bits), buffer, offset, width);
    }

    /**
     * Writes a double so that unsigned byte order matches numeric order: 1.0 begins 0xBF after the
     * sign bit is set, -1.0 begins 0x40 after inversion, so -1.0 sorts first.
     */
    public static final void encodeDouble(double value, byte buffer[], int offset, int width)
    {
        long bits = Double.doubleToLongBits(value);
        ByteCodec.writeLongBE(bits, buffer, offset, width);
        // positive values get the sign bit set, negative values are inverted
        if ((buffer[offset] & 0x80) == 0)
        {
            buffer[offset] |= 0x80;
        } else
        {
            // Inverting every byte of a negative value reverses the order among negatives, so -2.0
            // sorts below -1.0, and -0.0 lands just below +0.0.
            for (int i = 0; i < width; i++)
            {
                buffer[offset + i] ^= 0xff;
            }

        }
    }

    /**
     * Polynomial hash over length chars starting at offset: each step shifts the running hash left
     * by 5 (multiplies by 32) and adds the char, with int overflow wrapping, so "ab" gives 97 * 32
     * + 98 = 3202.
     */
    public static int hashChars(char chars[], int offset, int length)
    {
        int hash = 0;
        // Both loops compute the same value; the offset-zero branch only avoids adding offset on
        // each index.
        if (offset == 0)
        {
            for (int i = 0; i < length; i++)
            {
                hash = (hash << 5) + chars[i];
            }

        } else
        {
            for (int i = 0; i < length; i++)
            {
                hash = (hash << 5) + chars[offset + i];
            }
        }
        return hash;
    }

    /**
     * Parses cleaned numeric text into a PlainDecimal, returning null for empty text and for these
     * markers: a leading '*' or '!', a trailing NUL or '-', or a lone '.'.
     */
    public static final BigDecimal parseBigDecimal(String text)
            throws SQLException
    {
        // The checks read the first and last characters only after the empty test, which
        // short-circuits, so an empty string never reaches charAt.
        if (text.length() == 0 || text.charAt(0) == '*' || text.charAt(text.length() - 1) == '\0' || text.charAt(text.length() - 1) == '-' || text.charAt(0) == '!' || text.charAt(0) == '.' && text.length() == 1)
        {
            return null;
        }
        try
        {
            // Any exception from the constructor, such as NumberFormatException for "1,234", is
            // turned into an SQLException that quotes the text.
            return new PlainDecimal(text);
        } catch(Exception e) 
        {
            throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to get a number value from ").append(text).toString(), 139264);
        }
    }

    /**
     * Parses text through splitNumberParts and always builds a BigDecimal; text the splitter
     * rejects raises an SQLException that quotes it.
     */
    public static final BigDecimal parseBigDecimalStrict(String text)
            throws SQLException
    {
        byte parts[][] = splitNumberParts(text);
        if (parts == null)
        {

            throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to get a number value from ").append(text).toString(), 139264);
        } else
        {
            return (BigDecimal) buildNumber(parts, true);
        }
    }

    /**
     * Picks the box type by text length, sign included: under 10 chars gives Integer, under 19
     * gives Long and longer gives BigInteger, so "123456789" is an Integer and "1234567890" a
     * Long.
     */
    public static final Number parseIntegralNumber(String text)
    {
        int length = text.length();
        // Nine digits always fit an int and eighteen always fit a long, so the parse cannot
        // overflow in the chosen type.
        if (length < 10)
        {
            return new Integer(text);
        }
        if (length < 19)
        {
            return new Long(text);
        } else
        {
            return new BigInteger(text);
        }
    }

    /**
     * Builds a Number from splitNumberParts output: parts[0] is the mantissa text, parts[1] the
     * exponent text or null, and parts[2] non-null when no decimal point was counted.
     */
    public static Number buildNumber(byte parts[][], boolean forceDecimal)
    {
        // Without an exponent, integer text becomes Integer, Long or BigInteger unless
        // forceDecimal is set; text with a point or a forced decimal becomes a PlainDecimal.
        if (parts[1] == null)
        {
            if (!forceDecimal && parts[2] != null)
            {
                return parseIntegralNumber(new String(parts[0]));
            } else
            {
                return new PlainDecimal(new String(parts[0]));
            }
        }
        // With an exponent the mantissa is scaled by a power of ten built as text, so "1.5e3"
        // gives 1.5 times 1000, which is 1500.0.
        BigDecimal mantissa = new BigDecimal(new String(parts[0]));
        BigDecimal result = null;
        int exponent = Integer.parseInt(new String(parts[1]));
        boolean negativeExponent = exponent < 0;
        if (negativeExponent)
        {
            exponent = -exponent;
        }
        // The power text is a 1 followed by exponent zeros, so the array holds exponent + 1 digits
        // and its size grows with the exponent.
        byte powerDigits[] = new byte[exponent + 1];
        powerDigits[0] = 49;
        for (int i = 1; i < powerDigits.length; i++)
        {
            powerDigits[i] = 48;
        }

        if (negativeExponent)
        {
            // For a negative exponent the mantissa is first widened to that scale so that the
            // half-even division keeps the digits: "2e-2" gives 2.00 divided by 100, which is
            // 0.02.
            result = mantissa.setScale(exponent);
            return result.divide(new BigDecimal(new String(powerDigits)), 6);
        } else
        {
            result = mantissa.multiply(new BigDecimal(new String(powerDigits)));
            return result;
        }
    }

    /**
     * Checks number text and splits it into mantissa bytes, exponent bytes and a point marker,
     * returning null for anything outside an optional sign, digits, commas, one point and one
     * exponent marker with its own optional sign.
     */
    public static byte[][] splitNumberParts(String text)
    {
        if (text == null || text.length() == 0)
        {
            return null;
        }
        int pointCount = 0;
        int exponentStart = -1;
        int signCount = 0;
        // The builder receives the characters kept for parsing: '+' signs and commas are dropped,
        // while '-', points and the exponent marker are kept.
        ByteBuilder digits = new ByteBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Digits skip the switch and are written straight to the builder.
            if (c < '0' || c > '9')
            {
                switch (c)
                {
                   case 43: // '+'
                   case 45: // '-'
                      // A sign is allowed only before the first kept character or directly after
                      // the exponent marker, so "-5" and "5e-3" pass while "5-" and "--5" fail.
                      if (signCount == 1)
                      {
                          return null;
                      }
                      signCount++;
                      if (exponentStart < 0 && digits.size() > 0)
                      {
                          return null;
                      }
                      if (c == '+')
                      {
                          continue;
                      }
                      break;

                   // Commas are dropped wherever they appear, with no grouping rules, so "1,2,34"
                   // reads as 134.
                   case 44: // ','
                      continue;

                   case 46: // '.'
                      // A second point, or a point after the exponent marker, rejects the text.
                      if (pointCount == 1 || exponentStart >= 0)
                      {
                          return null;
                      }
                      pointCount++;
                      break;

                   case 69: // 'E'
                   case 101: // 'e'
                      // A second exponent marker, or one with nothing before it as in "e5",
                      // rejects the text.
                      if (exponentStart >= 0)
                      {
                          return (byte[][]) null;
                      }
                      exponentStart = digits.size();
                      if (exponentStart == 0)
                      {
                          return (byte[][]) null;
                      }
                      // The point and sign counters restart at the exponent so the exponent may
                      // carry its own sign; as a result a point seen only in the mantissa is no
                      // longer counted once an exponent has been read.
                      pointCount = 0;
                      signCount = 0;
                      break;

                   default:
                      return (byte[][]) null;
                }
            }
            digits.writeRawByte((byte) c);
        }

        // Text ending in the exponent marker, like "5e", or text with no kept characters, like
        // "+", is rejected.
        if (exponentStart == digits.size() - 1 || digits.size() == 0)
        {
            return (byte[][]) null;
        }
        // The exponent marker itself is left out of both parts: parts[0] ends just before it and
        // parts[1] holds what follows.
        if (exponentStart > 0)
        {
            return (new byte[][] {
                    digits.copyRange(0, exponentStart), digits.copyRange(exponentStart + 1, (digits.size() - exponentStart) - 1), pointCount > 0 ? null : SqlTypes.EMPTY_BYTES
            });
        } else
        {
            return (new byte[][] {
                    digits.toByteArray(), null, pointCount > 0 ? null : SqlTypes.EMPTY_BYTES
            });
        }
    }

    /**
     * True for values that read as empty or zero: null, Boolean false, a number whose text has no
     * digit 1 to 9, or a string, byte array or char array made only of spaces, tabs, CR, LF and
     * NUL; any other type gives false.
     */
    public static final boolean isZeroOrBlank(Object value, String charset)
            throws SQLException
    {
        boolean result = true;
        if (value == null)
        {
            return result;
        }
        if (value instanceof Boolean)
        {
            return !((Boolean) value).booleanValue();
        }
        // The check reads the number's decimal text, so 0, 0.00 and -0.0 count as zero while 0.001
        // does not.
        if (value instanceof Number)
        {
            String digits = value.toString();
            for (int i = 0; i < digits.length(); i++)
            {
                char c = digits.charAt(i);
                if (c > '0' && c <= '9')
                {
                    return false;
                }
            }

        } else
        if ((value instanceof String) || (value instanceof byte[]) || (value instanceof char[]))
        {
            // Byte arrays are decoded with the charset first, so the blank test is applied to
            // characters and not to raw bytes.
            char chars[] = toCharArray(value, charset);
            for (int i = 0; i < chars.length; i++)
            {
                char c = chars[i];
                if (c != ' ' && c != '\t' && c != '\r' && c != '\n' && c != '\0')
                {
                    return false;
                }
            }

        } else
        {
            // Dates, arrays other than byte[] and char[], and other objects are never treated as
            // zero or blank.
            result = false;
        }
        return result;
    }

    /**
     * True for null, empty text, or text where every character passes Character.isWhitespace, so
     * "\t \n" is blank.
     */
    public static boolean isBlank(String text)
    {
        if (text == null || text.length() == 0)
        {
            return true;
        }
        for (int i = 0; i < text.length(); i++)
        {
            if (!Character.isWhitespace(text.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps a Locale constant's name, matched without case, to that constant; null or an unknown
     * name gives null.
     */
    public static Locale toLocale(String name)
    {
        Locale locale = null;
        if (name != null)
        {
            if (name.equalsIgnoreCase("US"))
            {
                locale = Locale.US;
            } else
            if (name.equalsIgnoreCase("ENGLISH"))
            {
                locale = Locale.ENGLISH;
            } else
            if (name.equalsIgnoreCase("CANADA"))
            {
                locale = Locale.CANADA;
            } else
            if (name.equalsIgnoreCase("CANADA_FRENCH"))
            {
                locale = Locale.CANADA_FRENCH;
            } else
            if (name.equalsIgnoreCase("CHINA"))
            {
                locale = Locale.CHINA;
            } else
            if (name.equalsIgnoreCase("CHINESE"))
            {
                locale = Locale.CHINESE;
            } else
            if (name.equalsIgnoreCase("FRANCE"))
            {
                locale = Locale.FRANCE;
            } else
            if (name.equalsIgnoreCase("FRENCH"))
            {
                locale = Locale.FRENCH;
            } else
            if (name.equalsIgnoreCase("GERMAN"))
            {
                locale = Locale.GERMAN;
            } else
            if (name.equalsIgnoreCase("GERMANY"))
            {
                locale = Locale.GERMANY;
            } else
            if (name.equalsIgnoreCase("ITALIAN"))
            {
                locale = Locale.ITALIAN;
            } else
            if (name.equalsIgnoreCase("ITALY"))
            {
                locale = Locale.ITALY;
            } else
            if (name.equalsIgnoreCase("JAPAN"))
            {
                locale = Locale.JAPAN;
            } else
            if (name.equalsIgnoreCase("JAPANESE"))
            {
                locale = Locale.JAPANESE;
            } else
            if (name.equalsIgnoreCase("KOREA"))
            {
                locale = Locale.KOREA;
            } else
            if (name.equalsIgnoreCase("KOREAN"))
            {
                locale = Locale.KOREAN;
            } else
            if (name.equalsIgnoreCase("PRC"))
            {
                locale = Locale.PRC;
            } else
            if (name.equalsIgnoreCase("SIMPLIFIED_CHINESE"))
            {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else
            if (name.equalsIgnoreCase("TAIWAN"))
            {
                locale = Locale.TAIWAN;
            } else
            if (name.equalsIgnoreCase("TRADITIONAL_CHINESE"))
            {
                locale = Locale.TRADITIONAL_CHINESE;
            } else
            if (name.equalsIgnoreCase("UK"))
            {
                locale = Locale.UK;
            }
        }
        // Returns null rather than a default, so callers have to supply their own fallback locale.
        return locale;
    }

    /**
     * Reads a long that holds a value times 10000 as a BigDecimal with four decimals, so 12345
     * gives 1.2345; the long is converted through double first.
     */
    public static BigDecimal longToDecimal(long scaled)
    {
        // The divide uses scale 4 and rounding mode 6, which is BigDecimal.ROUND_HALF_EVEN.
        return (new BigDecimal((double) scaled)).divide(new BigDecimal(10000D), 4, 6);
    }

    /**
     * Converts a value to a long holding it times 10000: the value is rounded half-even to four
     * decimals first, so 1.23456 becomes 1.2346 and then 12346.
     */
    public static long toScaledLong(Object value, String charset)
            throws SQLException
    {
        BigDecimal decimal = toScaledBigDecimal(value, 4, charset);
        if (decimal != null)
        {
            return decimal.multiply(new BigDecimal(10000D)).longValue();
        } else
        {
            // A null conversion result is signalled by Long.MIN_VALUE, which longToDecimal would
            // otherwise read as an ordinary value.
            return 0x8000000000000000L;
        }
    }

    /**
     * Copies a value deeply enough that the copy shares no mutable arrays: CopyableObject is
     * cloned, Object[] is copied element by element with recursion, byte[], char[] and int[] are
     * copied, and everything else is returned as the same reference.
     */
    public static final Object deepCopy(Object value)
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof CopyableObject)
        {
            return ((CopyableObject) value).clone();
        }
        // A fresh outer array is allocated and each element is copied with the same rules, so
        // nested arrays are copied at every level.
        if (value instanceof Object[])
        {
            Object[] source = (Object[]) value;
            Object[] copy = new Object[source.length];
            for (int i = 0; i < source.length; i++)
            {
                copy[i] = deepCopy(source[i]);
            }

            return copy;
        }
        if (value instanceof byte[])
        {
            return ArrayUtil.copyOf((byte[]) value);
        }
        if (value instanceof char[])
        {
            return ArrayUtil.copyOf((char[]) value);
        }
        if (value instanceof int[])
        {
            return ArrayUtil.copyOf((int[]) value);
        } else
        {
            // Strings, numbers and immutable values are shared, and so are arrays of other
            // primitive types such as long[].
            return value;
        }
    }

    /**
     * Same as deepCopy, except that a ValueProvider is replaced by what getValue3 returns before
     * any other rule, and that result is not copied further.
     */
    public static final Object deepCopyCopyable(Object value)
    {
        if (value == null)
        {
            return null;
        }
        // This test comes before CopyableObject, so an object implementing both interfaces yields
        // getValue3 instead of a clone.
        if (value instanceof ValueProvider)
        {
            return ((ValueProvider) value).getValue3();
        }
        if (value instanceof CopyableObject)
        {
            return ((CopyableObject) value).clone();
        }
        if (value instanceof Object[])
        {
            Object[] source = (Object[]) value;
            Object[] copy = new Object[source.length];
            for (int i = 0; i < source.length; i++)
            {
                copy[i] = deepCopyCopyable(source[i]);
            }

            return copy;
        }
        if (value instanceof byte[])
        {
            return ArrayUtil.copyOf((byte[]) value);
        }
        if (value instanceof char[])
        {
            return ArrayUtil.copyOf((char[]) value);
        }
        if (value instanceof int[])
        {
            return ArrayUtil.copyOf((int[]) value);
        } else
        {
            return value;
        }
    }
}
