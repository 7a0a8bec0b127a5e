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

public class ValueConverter
{
    private ValueConverter()
    {
    }

    public static boolean deepEquals(Object left, Object right)
    {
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

        if (left instanceof Object[])
        {
            if (right instanceof Object[])
            {
                Object[] leftArray = (Object[]) left;
                Object[] rightArray = (Object[]) right;
                if (leftArray.length == rightArray.length)
                {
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
            return left.equals(right);
        }
    }

    public static final boolean arraysEqual(Object left[], Object right[], boolean ignoreCase)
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
            if (!valuesEqual(left[i], right[i], ignoreCase))
            {
                return false;
            }
        }

        return true;
    }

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

    public static final boolean stringsEqual(String left, String right, boolean ignoreCase)
    {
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

    public static final boolean valuesEqual(Object left, Object right, boolean ignoreCase)
    {
        if (left == right)
        {
            return true;
        }
        if (left instanceof String && right instanceof String)
        {
            return stringsEqual((String) left, (String) right, ignoreCase);
        }
        if (left == null)
        {
            return right.equals(left);
        }
        if (left instanceof ValueMatcher)
        {
            return ((ValueMatcher) left).matches(right, ignoreCase);
        }
        if (right instanceof ValueMatcher)
        {
            return ((ValueMatcher) right).matches(left, ignoreCase);
        }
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
        return left.equals(right);
    }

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
        if (left instanceof ValueMatcher)
        {
            return ((ValueMatcher) left).matches(right, true);
        }
        if (right instanceof ValueMatcher)
        {
            return ((ValueMatcher) right).matches(left, true);
        }
        if (ignoreCase && (left instanceof String) && (right instanceof String))
        {
            return ((String) left).equalsIgnoreCase((String) right);
        }
        if (left instanceof byte[])
        {
            if (right instanceof byte[])
            {
                return ArrayUtil.arrayEquals((byte[]) left, (byte[]) right);
            } else
            {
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
                return ArrayUtil.compare((char[]) left, toCharArray2(right, charset)) == 0;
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
            if (!(right instanceof String))
            {
                right = toString2(right, charset);
            }
        } else
        if ((left instanceof Boolean) && !(right instanceof Boolean))
        {
            right = toBooleanObject(right, charset);
        }
        return left.equals(right);
    }

    public static final byte[] toBytes(Object value, String charset)
            throws SQLException
    {
        if (value instanceof byte[] || value == null)
        {
            return (byte[]) value;
        }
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
                throw PlatformInfo.buildFailure(value, "a byte[] object");
            }
        }
        if (value instanceof Blob)
        {
            Blob blob = (Blob) value;
            return blob.getBytes(1L, (int) blob.length());
        } else
        {
            return StringUtil.getBytes(toString2(value, charset), charset);
        }
    }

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
                return false;
            }
            value = toString2(value, charset);
        } else
        if (value instanceof char[])
        {
            value = toString2(value, charset);
        }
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
        throw PlatformInfo.buildFailure(value, "a boolean value");
    }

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
            return (char) ((Number) value).intValue();
        }
        throw PlatformInfo.buildFailure(value, "a char value");
    }

    public static final Date toDateWithFallbacks(Object value, String charset, Object formats[])
            throws SQLException
    {
        SQLException firstError = null;
        if (formats != null && formats.length > 0)
        {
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
            return toDate(value, charset, (Object) null);
        }
    }

    public static final Date toDate(Object value, String charset, Object format)
            throws SQLException
    {
        return toDateWithCalendar(value, null, charset, format, false);
    }

    public static final Date dateFromMillis(long millis)
    {
        return NumberFactory.dateOf(millis);
    }

    public static final Date toDateWithCalendar(Object value, Calendar calendar, String charset, Object format, boolean force)
            throws SQLException
    {
        if (value == null || (value instanceof Date) && calendar == null)
        {
            return (Date) value;
        }
        if (value instanceof Time)
        {
            return DateUtils.parseSqlDate((new StringBuffer()).append("1899-12-30 ").append(toString2(value, charset)).toString(), calendar, format);
        }
        if (value instanceof java.util.Date)
        {
            return DateUtils.toSqlDate((java.util.Date) value, calendar, force);
        }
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
            return DateUtils.parseSqlDate(toString2(value, charset), calendar, format);
        }
    }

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
            return toTime(value, charset, (Object) null);
        }
    }

    public static final Time toTime(Object value, String charset, Object format)
            throws SQLException
    {
        return toTimeWithCalendar(value, null, charset, format, false);
    }

    public static final Time toTimeWithCalendar(Object value, Calendar calendar, String charset, Object format, boolean force)
            throws SQLException
    {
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
            return new Time(((Number) value).longValue());
        } else
        {
            return DateUtils.parseSqlTime(toString2(value, charset), calendar, format);
        }
    }

    public static Timestamp timestampFromMillis(long millis)
    {
        return NumberFactory.timestampOf(millis);
    }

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
            return toTimestamp(value, charset, (Object) null);
        }
    }

    public static final Timestamp toTimestamp(Object value, String charset, Object format)
            throws SQLException
    {
        return toTimestampWithCalendar(value, null, charset, format, false);
    }

    public static final Timestamp toTimestampWithCalendar(Object value, Calendar calendar, String charset, Object format, boolean force)
            throws SQLException
    {
        if (value == null || (value instanceof Timestamp) && calendar == null)
        {
            return (Timestamp) value;
        }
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

    public static final java.util.Date toUtilDate(Object value, String charset)
            throws SQLException
    {
        if (value == null || (value instanceof Date) || (value instanceof Time) || (value instanceof Timestamp) || (value instanceof java.util.Date))
        {
            return (java.util.Date) value;
        }
        if (value instanceof Number)
        {
            double days = ((Number) value).doubleValue();
            long wholeDays = (long) days;
            if (wholeDays >= 1L && wholeDays <= 365000L)
            {
                if (days - (double) wholeDays > 5E-07D)
                {
                    // day number counted from 1899-12-30, with the time of day as fraction
                    long millis = (long) (days * 86400000D + 0.5D) - 2209161600000L;
                    return timestampFromMillis(millis);
                } else
                {
                    return DateUtils.makeDate(1900, 1, (int) wholeDays);
                }
            } else
            {
                return NumberFactory.timestampOf(wholeDays);
            }
        } else
        {
            return DateUtils.parseDate(toString2(value, charset));
        }
    }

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
            return NumberFactory.bigDecimalOf(toNumericString(value, charset));
        }
    }

    private static final String toNumericString(Object value, String charset)
            throws SQLException
    {
        Object result;
        if (value instanceof Number)
        {
            result = value.toString();
        } else
        if (value instanceof Boolean)
        {
            result = ((Boolean) value).booleanValue() ? "1" : "0";
        } else
        if (value instanceof java.util.Date)
        {
            throw PlatformInfo.buildFailure(value, "a number value");
        } else
        {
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

            result = digits.toString();
        }
        return ((String) (result));
    }

    public static final BigDecimal toScaledBigDecimal(Object value, int scale, String charset)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) value, scale);
        }
        BigDecimal decimal = (value instanceof BigDecimal) ? (BigDecimal) value : NumberFactory.bigDecimalOf(toNumericString(value, charset));
        if (decimal == null)
        {
            return null;
        } else
        {
            return decimal.setScale(scale, 6);
        }
    }

    public static boolean isStrictNumber(String text, DecimalFormatSymbols symbols[])
    {
        return matchesAnyFormat(text, symbols, Boolean.FALSE);
    }

    public static boolean isNumber(String text, DecimalFormatSymbols symbols[])
    {
        return matchesAnyFormat(text, symbols, Boolean.TRUE);
    }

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

    private static boolean matchesFormat(String text, DecimalFormatSymbols symbols, Boolean wantDecimal)
    {
        if (text == null)
        {
            return true;
        }
        boolean hasDecimal = false;
        int grouped = 0;
        int decimalCount = 0;
        int digitRun = 0;
        char previous = 0;
        char decimalSeparator = symbols == null ? '.' : symbols.getDecimalSeparator();
        char groupingSeparator = symbols == null ? ',' : symbols.getGroupingSeparator();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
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
                grouped = 1;
                digitRun = 0;
                continue;
            }
            if (c == decimalSeparator)
            {
                decimalCount++;
                if (decimalCount > 1 || digitRun <= 0)
                {
                    return false;
                }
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
                if (previous == '0' && digitRun == 2 && decimalCount == 0 && grouped == 0)
                {
                    return false;
                }
            } else
            {
                digitRun = 0;
            }
            previous = c;
        }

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

    public static final Double toDoubleObject(Object value, String charset, Object formats[])
            throws SQLException
    {
        return NumberFactory.doubleOf(toDoubleWithFallbacks(value, charset, formats));
    }

    public static final Double toDoubleObjectWithFormat(Object value, String charset, Object format)
            throws SQLException
    {
        return NumberFactory.doubleOf(toDouble(value, charset, format));
    }

    public static final Double doubleObject(double value)
    {
        return NumberFactory.doubleOf(value);
    }

    public static final long toDoubleBits(Object value, String charset, Object format)
            throws SQLException
    {
        return doubleToLongBits(toDouble(value, charset, format));
    }

    public static final long doubleToLongBits(double value)
    {
        return Double.doubleToLongBits(value);
    }

    public static final Double longToDoubleObject(long bits)
    {
        return NumberFactory.doubleOfBits(bits);
    }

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
            return toDouble(value, charset, (Object) null);
        }
    }

    public static final double toDouble(Object value, String charset, Object format)
            throws SQLException
    {
        if ((value instanceof Number) && !(value instanceof Float))
        {
            return ((Number) value).doubleValue();
        }
        if (value == null)
        {
            return 0.0D;
        }
        String text = toNumericString(value, charset);
        if (text.length() == 0)
        {
            return 0.0D;
        }
        if (format == null)
        {
            try
            {
                return Double.parseDouble(text);
            }
            catch (NumberFormatException e)
            {
            }
        } else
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
                    if (position.getIndex() == text.length())
                    {
                        return number.doubleValue();
                    }
                }
            }
        }
        throw PlatformInfo.buildFailure(value, "a double value");
    }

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
            return toNumber(value, charset, (Object) null);
        }
    }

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
            return parseBigDecimal(text);
        }
    }

    public static final Float toFloatObject(Object value, String charset)
            throws SQLException
    {
        return new Float(toFloat(value, charset));
    }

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

    private static final boolean looksFloating(String text)
    {
        return (text.indexOf(".") >= 0) || (text.indexOf("e") >= 0) || (text.indexOf("E") >= 0);
    }

    public static final Integer integerObject(int value)
    {
        return NumberFactory.integerOf(value);
    }

    public static final Integer toIntegerObject(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null)
        {
            return null;
        }
        if (var0 instanceof Integer)
        {
            return (Integer) var0;
        }
        if (var0 instanceof Number)
        {
            if (!(var0 instanceof Long))
            {
                return NumberFactory.integerOf(((Number) var0).intValue());
            }
            long var2 = ((Number) var0).longValue();
            if (var2 >= 0xffffffff80000000L && var2 <= 0x7fffffffL)
            {
                return NumberFactory.integerOf((int) var2);
            }
        } else
        {
            String var4 = toNumericString(var0, var1);
            if (var4.length() == 0)
            {
                return null;
            }
            if (!looksFloating(var4))
            {
                try
                {
                    return NumberFactory.integerOf(Integer.parseInt(var4));
                }
                catch (NumberFormatException var6)
                {
                    int var3 = skipLeadingZeros(var4);
                    if (var3 == var4.length())
                    {
                        return null;
                    }
                    if (var3 > 0)
                    {
                        try
                        {
                            return NumberFactory.integerOf(Integer.parseInt(var4.substring(var3)));
                        }
                        catch (NumberFormatException var7) { }
                    }
                }
            } else
            {
                double var5 = toDoubleWithFallbacks(var4, var1, null);
                if (var5 >= -2147483648D && var5 <= 2147483647D)
                {
                    return NumberFactory.integerOf((int) var5);
                }
            }
        }
        throw PlatformInfo.buildFailure(var0, "an int object");
    }

    public static final int toInt(Object var0, String var1)
            throws SQLException
    {
        if (var0 instanceof Integer)
        {
            return ((Number) var0).intValue();
        }
        if (var0 == null)
        {
            return 0;
        }
        if (var0 instanceof Number)
        {
            if (!(var0 instanceof Long))
            {
                return ((Number) var0).intValue();
            }
            long var2 = ((Number) var0).longValue();
            if (var2 >= 0xffffffff80000000L && var2 <= 0x7fffffffL)
            {
                return (int) var2;
            }
        } else
        {
            String var4 = toNumericString(var0, var1);
            if (var4.length() == 0)
            {
                return 0;
            }
            if (!looksFloating(var4))
            {
                byte var6 = 10;
                if (var4.startsWith("0x"))
                {
                    var6 = 16;
                    var4 = var4.substring(2);
                }
                try
                {
                    return Integer.parseInt(var4, var6);
                }
                catch (NumberFormatException var7)
                {
                    int var5 = skipLeadingZeros(var4);
                    if (var5 == var4.length())
                    {
                        return 0;
                    }
                    if (var5 > 0)
                    {
                        try
                        {
                            return Integer.parseInt(var4.substring(var5));
                        }
                        catch (NumberFormatException var8) { }
                    }
                }
            } else
            {
                double var9 = toDoubleWithFallbacks(var4, var1, null);
                if (var9 >= -2147483648D && var9 <= 2147483647D)
                {
                    return (int) var9;
                }
            }
        }
        throw PlatformInfo.buildFailure(var0, "an int value");
    }

    private static final int skipLeadingZeros(String var0)
    {
        int var1 = -1;
        if (var0.length() > var1 + 1 && var0.charAt(var1 + 1) == '+')
        {
            var1++;
        }
        for (; var0.length() > var1 + 1 && var0.charAt(var1 + 1) == '0'; var1++) { }
        return var1 + 1;
    }

    public static final Long newLong(long var0)
    {
        return new Long(var0);
    }

    public static final Integer newInteger(int var0)
    {
        return new Integer(var0);
    }

    public static final Long longObject(long var0)
    {
        return NumberFactory.longOf(var0);
    }

    public static final Long toLongObject(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null)
        {
            return null;
        }
        if (var0 instanceof Long)
        {
            return (Long) var0;
        }
        if (var0 instanceof Number)
        {
            return NumberFactory.longOf(((Number) var0).longValue());
        }
        String var2 = toNumericString(var0, var1);
        if (var2.length() == 0)
        {
            return null;
        }
        if (!looksFloating(var2))
        {
            byte var3 = 10;
            if (var2.startsWith("0x"))
            {
                var3 = 16;
                var2 = var2.substring(2);
            }
            try
            {
                return NumberFactory.longOf(Long.parseLong(var2, var3));
            }
            catch (NumberFormatException var6)
            {
                int var4 = skipLeadingZeros(var2);
                if (var4 == var2.length())
                {
                    return null;
                }
                if (var4 > 0)
                {
                    try
                    {
                        return NumberFactory.longOf(Long.parseLong(var2.substring(var4)));
                    }
                    catch (NumberFormatException var7) { }
                }
            }
        } else
        {
            double var8 = toDoubleWithFallbacks(var2, var1, null);
            if (var8 >= -9.2233720368547758E+018D && var8 <= 9.2233720368547758E+018D)
            {
                return NumberFactory.longOf((long) var8);
            }
        }
        throw PlatformInfo.buildFailure(var0, "a long object");
    }

    public static final long toLong(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null)
        {
            return 0L;
        }
        if (var0 instanceof Number)
        {
            return ((Number) var0).longValue();
        }
        String var2 = toNumericString(var0, var1);
        if (var2.length() == 0)
        {
            return 0L;
        }
        if (!looksFloating(var2))
        {
            byte var3 = 10;
            if (var2.startsWith("0x"))
            {
                var3 = 16;
                var2 = var2.substring(2);
            }
            try
            {
                return Long.parseLong(var2, var3);
            }
            catch (NumberFormatException var6)
            {
                int var4 = skipLeadingZeros(var2);
                if (var4 == var2.length())
                {
                    return 0L;
                }
                if (var4 > 0)
                {
                    try
                    {
                        return Long.parseLong(var2.substring(var4));
                    }
                    catch (NumberFormatException var7) { }
                }
            }
        } else
        {
            double var8 = toDoubleWithFallbacks(var2, var1, null);
            if (var8 >= -9.2233720368547758E+018D && var8 <= 9.2233720368547758E+018D)
            {
                return (long) var8;
            }
        }
        throw PlatformInfo.buildFailure(var0, "a long value");
    }

    public static final short toShort(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null)
        {
            return 0;
        }
        if (var0 instanceof Number)
        {
            int var2 = ((Number) var0).intValue();
            if (var2 >= -32768 && var2 <= 32767)
            {
                return (short) var2;
            }
        } else
        {
            String var5 = toNumericString(var0, var1);
            if (var5.length() == 0)
            {
                return 0;
            }
            if (!looksFloating(var5))
            {
                try
                {
                    return Short.parseShort(var5);
                }
                catch (NumberFormatException var6)
                {
                    int var3 = skipLeadingZeros(var5);
                    if (var3 == var5.length())
                    {
                        return 0;
                    }
                    if (var3 > 0)
                    {
                        try
                        {
                            return Short.parseShort(var5.substring(var3));
                        }
                        catch (NumberFormatException var7) { }
                    }
                }
            } else
            {
                double var4 = toDoubleWithFallbacks(var5, var1, null);
                if (var4 >= -32768D && var4 <= 32767D)
                {
                    return (short) (int) var4;
                }
            }
        }
        throw PlatformInfo.buildFailure(var0, "a short value");
    }

    public static final byte toByte(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null)
        {
            return 0;
        }
        if (var0 instanceof Byte)
        {
            return ((Number) var0).byteValue();
        }
        if (var0 instanceof Number)
        {
            int var2 = ((Number) var0).intValue();
            if (var2 >= -128 && var2 <= 127)
            {
                return (byte) var2;
            }
        } else
        {
            String var5 = toNumericString(var0, var1);
            if (var5.length() == 0)
            {
                return 0;
            }
            if (!looksFloating(var5))
            {
                try
                {
                    return Byte.parseByte(var5);
                }
                catch (NumberFormatException var6) { }
            } else
            {
                double var3 = toDoubleWithFallbacks(var5, var1, null);
                if (var3 >= -128D && var3 <= 127D)
                {
                    return (byte) (int) var3;
                }
            }
        }
        throw PlatformInfo.buildFailure(var0, "a byte value");
    }

    public static final char[] toCharArray2(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null || (var0 instanceof char[]))
        {
            return (char[]) var0;
        } else
        if (var0 instanceof byte[])
        {
            return StringUtil.bytesToChars((byte[]) var0, var1);
        } else
        {
            return toString2(var0, var1).toCharArray();
        }
    }

    public static final String stringFromChars(char var0[])
    {
        return NumberFactory.stringOf(var0, 0, var0.length);
    }

    public static final String stringFromCharRange(char var0[], int var1, int var2)
    {
        return NumberFactory.stringOf(var0, var1, var2);
    }

    public static String writeToString(SqlCallback var0, String var1)
            throws SQLException
    {
        CharBuilder var2 = new CharBuilder();
        var0.invoke(null, var2, var1);
        return var2.toString();
    }

    public static final String toString2(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null || (var0 instanceof String))
        {
            return (String) var0;
        }
        if (var0 instanceof byte[])
        {
            return StringUtil.newString((byte[]) var0, var1);
        }
        if (var0 instanceof CompositeSource)
        {
            return toString2(((CompositeSource) var0).getValue2(), var1);
        }
        if (var0 instanceof SqlCallback)
        {
            return var0.toString();
        }
        if (var0 instanceof char[])
        {
            return stringFromChars((char[]) var0);
        }
        if ((var0 instanceof StringBuffer) || (var0 instanceof SpecialValue) || (var0 instanceof Boolean) || (var0 instanceof Number) || (var0 instanceof CompositeSource))
        {
            return var0.toString();
        }
        if (var0 instanceof java.util.Date)
        {
            String var2 = var0.toString();
            if (!(var0 instanceof Date) && !(var0 instanceof Time) && var2.length() == 21 && var2.endsWith(".0"))
            {
                var2 = var2.substring(0, var2.length() - 2);
            }
            return var2;
        }
        if (var0 instanceof ByteBuilder)
        {
            return toString2(((ByteBuilder) var0).toByteArray(), var1);
        }
        if (var0 instanceof Clob)
        {
            Clob var6 = (Clob) var0;
            return var6.getSubString(1L, (int) var6.length());
        }
        if (var0 instanceof Blob)
        {
            Blob var7 = (Blob) var0;
            return StringUtil.newString(var7.getBytes(1L, (int) var7.length()), var1);
        }
        if (var0 instanceof Object[])
        {
            Object var8[] = (Object[]) var0;
            StringBuffer var3 = new StringBuffer();
            var3.append('{');
            for (int var4 = 0; var4 < var8.length; var4++)
            {
                if ((var8[var4] instanceof String) || (var8[var4] instanceof StringBuffer) || (var8[var4] instanceof byte[]) || (var8[var4] instanceof char[]) || (var8[var4] instanceof java.util.Date))
                {
                    var3.append('"');
                    String var5 = toString2(var8[var4], var1);
                    for (int var9 = 0; var9 < var5.length(); var9++)
                    {
                        char var10 = var5.charAt(var9);
                        switch (var10)
                        {
                           case 8: // '\b'
                              var3.append('\\');
                              var3.append('b');
                              break;

                           case 9: // '\t'
                              var3.append('\\');
                              var3.append('t');
                              break;

                           case 10: // '\n'
                              var3.append('\\');
                              var3.append('n');
                              break;

                           case 12: // '\f'
                              var3.append('\\');
                              var3.append('f');
                              break;

                           case 13: // '\r'
                              var3.append('\\');
                              var3.append('r');
                              break;

                           case 34: // '"'
                           case 47: // '/'
                           case 92: // '\\'
                              var3.append('\\');
                              var3.append(var10);
                              break;

                           default:
                              var3.append(var10);
                              break;
                        }
                    }

                    var3.append('"');
                } else
                {
                    var3.append(toString2(var8[var4], var1));
                }
                if (var4 != var8.length - 1)
                {
                    var3.append(',');
                }
            }

            var3.append('}');
            return var3.toString();
        }
        if (var0 instanceof ValueList)
        {
            return var0.toString();
        }
        if (var0 instanceof int[])
        {
            int var11[] = (int[]) var0;
            StringBuffer var3 = new StringBuffer();
            var3.append('{');
            for (int var4 = 0; var4 < var11.length; var4++)
            {
                var3.append(Integer.toString(var11[var4]));
                if (var4 != var11.length - 1)
                {
                    var3.append(',');
                }
            }

            var3.append('}');
            return var3.toString();
        }
        if (var0 instanceof long[])
        {
            long var12[] = (long[]) var0;
            StringBuffer var3 = new StringBuffer();
            var3.append('{');
            for (int var4 = 0; var4 < var12.length; var4++)
            {
                var3.append(Long.toString(var12[var4]));
                if (var4 != var12.length - 1)
                {
                    var3.append(',');
                }
            }

            var3.append('}');
            return var3.toString();
        }
        if (var0 instanceof double[])
        {
            double var13[] = (double[]) var0;
            StringBuffer var3 = new StringBuffer();
            var3.append('{');
            for (int var4 = 0; var4 < var13.length; var4++)
            {
                var3.append(Double.toString(var13[var4]));
                if (var4 != var13.length - 1)
                {
                    var3.append(',');
                }
            }

            var3.append('}');
            return var3.toString();
        } else
        {
            throw PlatformInfo.buildFailure(var0, "a string value");
        }
    }

    public static final byte[] serialize(Serializable var0, int var1)
            throws SQLException
    {
        ObjectOutputStream var3 = null;
        ByteArrayOutputStream var4 = null;
        try
        {
            var4 = new ByteArrayOutputStream(var1);
            var3 = new ObjectOutputStream(var4);
            var3.writeObject(var0);
            var3.flush();
            var4.flush();
            return var4.toByteArray();
        }
        catch (IOException var8)
        {
            throw PlatformInfo.buildFailure(var0, "a byte[] object");
        }
        finally
        {
            try
            {
                if (var3 != null)
                {
                    var3.close();
                }
            }
            catch (IOException var7) { }
            try
            {
                if (var4 != null)
                {
                    var4.close();
                }
            }
            catch (IOException var5) { }
        }
    }

    public static final Object deserialize(Object var0)
            throws SQLException
    {
        if (var0 instanceof byte[] || var0 instanceof Blob)
        {
            ObjectInputStream var1 = null;
            InputStream var2 = null;
            try
            {
                if (var0 instanceof Blob)
                {
                    Blob var3 = (Blob) var0;
                    var2 = var3.getBinaryStream();
                } else
                {
                    var2 = new ByteArrayInputStream((byte[]) var0);
                }
                var1 = new ObjectInputStream(var2);
                return var1.readObject();
            }
            catch (ClassNotFoundException var9)
            {
                throw SqlErrors.createSqlException((new StringBuffer()).append("Class not found: ").append(var9.toString()).append(" while reading serialized object").toString(), 393216);
            }
            catch (IOException var10) { }
            finally
            {
                try
                {
                    if (var1 != null)
                    {
                        var1.close();
                    }
                }
                catch (IOException var8) { }
                try
                {
                    if (var2 != null)
                    {
                        var2.close();
                    }
                }
                catch (IOException var6) { }
            }
        }
        return var0;
    }

    public static final InputStream toInputStream(Object var0, String var1)
            throws SQLException
    {
        if (var0 == null)
        {
            return null;
        }
        if (var0 instanceof InputStream)
        {
            return (InputStream) var0;
        }
        try
        {
            return new ByteArrayInputStream(toBytes(var0, var1));
        }
        catch (SQLException var2)
        {
            throw PlatformInfo.buildFailure(var0, "an input stream");
        }
    }

    public static final void encodeIntSortable(int var0, byte var1[], int var2, int var3)
    {
        // flip the sign bit so the big-endian bytes sort in numeric order
        if (var0 >= 0)
        {
            var0 |= 0x80000000;
        } else
        {
            var0 &= 0x7fffffff;
        }
        ByteCodec.writeIntBE(var0, var1, var2, var3);
    }

    public static final void encodeLongSortable(long var0, byte var2[], int var3, int var4)
    {
        if (var0 >= 0L)
        {
            var0 |= 0x8000000000000000L;
        } else
        {
            var0 &= 0x7fffffffffffffffL;
        }
        ByteCodec.writeLongBE(var0, var2, var3, var4);
    }

    public static final void encodeLongBits(long var0, byte var2[], int var3, int var4)
    {
        encodeDouble(Double.longBitsToDouble(var0), var2, var3, var4);
    }

    public static final void encodeDouble(double var0, byte var2[], int var3, int var4)
    {
        long var5 = Double.doubleToLongBits(var0);
        ByteCodec.writeLongBE(var5, var2, var3, var4);
        // positive values get the sign bit set, negative values are inverted
        if ((var2[var3] & 0x80) == 0)
        {
            var2[var3] |= 0x80;
        } else
        {
            for (int var7 = 0; var7 < var4; var7++)
            {
                var2[var3 + var7] ^= 0xff;
            }

        }
    }

    public static int hashChars(char var0[], int var1, int var2)
    {
        int var3 = 0;
        if (var1 == 0)
        {
            for (int var4 = 0; var4 < var2; var4++)
            {
                var3 = (var3 << 5) + var0[var4];
            }

        } else
        {
            for (int var4 = 0; var4 < var2; var4++)
            {
                var3 = (var3 << 5) + var0[var1 + var4];
            }
        }
        return var3;
    }

    public static final BigDecimal parseBigDecimal(String var0)
            throws SQLException
    {
        if (var0.length() == 0 || var0.charAt(0) == '*' || var0.charAt(var0.length() - 1) == '\0' || var0.charAt(var0.length() - 1) == '-' || var0.charAt(0) == '!' || var0.charAt(0) == '.' && var0.length() == 1)
        {
            return null;
        }
        try
        {
            return new PlainDecimal(var0);
        } catch(Exception e) 
        {
            throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to get a number value from ").append(var0).toString(), 139264);
        }
    }

    public static final BigDecimal parseBigDecimalStrict(String var0)
            throws SQLException
    {
        byte var1[][] = splitNumberParts(var0);
        if (var1 == null)
        {

            throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to get a number value from ").append(var0).toString(), 139264);
        } else
        {
            return (BigDecimal) buildNumber(var1, true);
        }
    }

    public static final Number parseIntegralNumber(String var0)
    {
        int var1 = var0.length();
        if (var1 < 10)
        {
            return new Integer(var0);
        }
        if (var1 < 19)
        {
            return new Long(var0);
        } else
        {
            return new BigInteger(var0);
        }
    }

    public static Number buildNumber(byte var0[][], boolean var1)
    {
        if (var0[1] == null)
        {
            if (!var1 && var0[2] != null)
            {
                return parseIntegralNumber(new String(var0[0]));
            } else
            {
                return new PlainDecimal(new String(var0[0]));
            }
        }
        BigDecimal var2 = new BigDecimal(new String(var0[0]));
        BigDecimal var3 = null;
        int var4 = Integer.parseInt(new String(var0[1]));
        boolean var5 = var4 < 0;
        if (var5)
        {
            var4 = -var4;
        }
        byte var6[] = new byte[var4 + 1];
        var6[0] = 49;
        for (int var7 = 1; var7 < var6.length; var7++)
        {
            var6[var7] = 48;
        }

        if (var5)
        {
            var3 = var2.setScale(var4);
            return var3.divide(new BigDecimal(new String(var6)), 6);
        } else
        {
            var3 = var2.multiply(new BigDecimal(new String(var6)));
            return var3;
        }
    }

    public static byte[][] splitNumberParts(String var0)
    {
        if (var0 == null || var0.length() == 0)
        {
            return null;
        }
        int var2 = 0;
        int var3 = -1;
        int var5 = 0;
        ByteBuilder var7 = new ByteBuilder(var0.length());
        for (int var4 = 0; var4 < var0.length(); var4++)
        {
            char var1 = var0.charAt(var4);
            if (var1 < '0' || var1 > '9')
            {
                switch (var1)
                {
                   case 43: // '+'
                   case 45: // '-'
                      if (var5 == 1)
                      {
                          return null;
                      }
                      var5++;
                      if (var3 < 0 && var7.size() > 0)
                      {
                          return null;
                      }
                      if (var1 == '+')
                      {
                          continue;
                      }
                      break;

                   case 44: // ','
                      continue;

                   case 46: // '.'
                      if (var2 == 1 || var3 >= 0)
                      {
                          return null;
                      }
                      var2++;
                      break;

                   case 69: // 'E'
                   case 101: // 'e'
                      if (var3 >= 0)
                      {
                          return (byte[][]) null;
                      }
                      var3 = var7.size();
                      if (var3 == 0)
                      {
                          return (byte[][]) null;
                      }
                      var2 = 0;
                      var5 = 0;
                      break;

                   default:
                      return (byte[][]) null;
                }
            }
            var7.writeRawByte((byte) var1);
        }

        if (var3 == var7.size() - 1 || var7.size() == 0)
        {
            return (byte[][]) null;
        }
        if (var3 > 0)
        {
            return (new byte[][] {
                    var7.copyRange(0, var3), var7.copyRange(var3 + 1, (var7.size() - var3) - 1), var2 > 0 ? null : SqlTypes.EMPTY_BYTES
            });
        } else
        {
            return (new byte[][] {
                    var7.toByteArray(), null, var2 > 0 ? null : SqlTypes.EMPTY_BYTES
            });
        }
    }

    public static final boolean isZeroOrBlank(Object var0, String var1)
            throws SQLException
    {
        boolean var2 = true;
        if (var0 == null)
        {
            return var2;
        }
        if (var0 instanceof Boolean)
        {
            return !((Boolean) var0).booleanValue();
        }
        if (var0 instanceof Number)
        {
            String var4 = var0.toString();
            for (int var3 = 0; var3 < var4.length(); var3++)
            {
                char var5 = var4.charAt(var3);
                if (var5 > '0' && var5 <= '9')
                {
                    return false;
                }
            }

        } else
        if ((var0 instanceof String) || (var0 instanceof byte[]) || (var0 instanceof char[]))
        {
            char var6[] = toCharArray2(var0, var1);
            for (int var3 = 0; var3 < var6.length; var3++)
            {
                char var5 = var6[var3];
                if (var5 != ' ' && var5 != '\t' && var5 != '\r' && var5 != '\n' && var5 != '\0')
                {
                    return false;
                }
            }

        } else
        {
            var2 = false;
        }
        return var2;
    }

    public static boolean isBlank(String var0)
    {
        if (var0 == null || var0.length() == 0)
        {
            return true;
        }
        for (int var1 = 0; var1 < var0.length(); var1++)
        {
            if (!Character.isWhitespace(var0.charAt(var1)))
            {
                return false;
            }
        }

        return true;
    }

    public static Locale toLocale(String var0)
    {
        Locale var1 = null;
        if (var0 != null)
        {
            if (var0.equalsIgnoreCase("US"))
            {
                var1 = Locale.US;
            } else
            if (var0.equalsIgnoreCase("ENGLISH"))
            {
                var1 = Locale.ENGLISH;
            } else
            if (var0.equalsIgnoreCase("CANADA"))
            {
                var1 = Locale.CANADA;
            } else
            if (var0.equalsIgnoreCase("CANADA_FRENCH"))
            {
                var1 = Locale.CANADA_FRENCH;
            } else
            if (var0.equalsIgnoreCase("CHINA"))
            {
                var1 = Locale.CHINA;
            } else
            if (var0.equalsIgnoreCase("CHINESE"))
            {
                var1 = Locale.CHINESE;
            } else
            if (var0.equalsIgnoreCase("FRANCE"))
            {
                var1 = Locale.FRANCE;
            } else
            if (var0.equalsIgnoreCase("FRENCH"))
            {
                var1 = Locale.FRENCH;
            } else
            if (var0.equalsIgnoreCase("GERMAN"))
            {
                var1 = Locale.GERMAN;
            } else
            if (var0.equalsIgnoreCase("GERMANY"))
            {
                var1 = Locale.GERMANY;
            } else
            if (var0.equalsIgnoreCase("ITALIAN"))
            {
                var1 = Locale.ITALIAN;
            } else
            if (var0.equalsIgnoreCase("ITALY"))
            {
                var1 = Locale.ITALY;
            } else
            if (var0.equalsIgnoreCase("JAPAN"))
            {
                var1 = Locale.JAPAN;
            } else
            if (var0.equalsIgnoreCase("JAPANESE"))
            {
                var1 = Locale.JAPANESE;
            } else
            if (var0.equalsIgnoreCase("KOREA"))
            {
                var1 = Locale.KOREA;
            } else
            if (var0.equalsIgnoreCase("KOREAN"))
            {
                var1 = Locale.KOREAN;
            } else
            if (var0.equalsIgnoreCase("PRC"))
            {
                var1 = Locale.PRC;
            } else
            if (var0.equalsIgnoreCase("SIMPLIFIED_CHINESE"))
            {
                var1 = Locale.SIMPLIFIED_CHINESE;
            } else
            if (var0.equalsIgnoreCase("TAIWAN"))
            {
                var1 = Locale.TAIWAN;
            } else
            if (var0.equalsIgnoreCase("TRADITIONAL_CHINESE"))
            {
                var1 = Locale.TRADITIONAL_CHINESE;
            } else
            if (var0.equalsIgnoreCase("UK"))
            {
                var1 = Locale.UK;
            }
        }
        return var1;
    }

    public static BigDecimal longToDecimal(long var0)
    {
        return (new BigDecimal((double) var0)).divide(new BigDecimal(10000D), 4, 6);
    }

    public static long toScaledLong(Object var0, String var1)
            throws SQLException
    {
        BigDecimal var2 = toScaledBigDecimal(var0, 4, var1);
        if (var2 != null)
        {
            return var2.multiply(new BigDecimal(10000D)).longValue();
        } else
        {
            return 0x8000000000000000L;
        }
    }

    public static final Object deepCopy(Object var0)
    {
        if (var0 == null)
        {
            return null;
        }
        if (var0 instanceof CopyableObject)
        {
            return ((CopyableObject) var0).clone();
        }
        if (var0 instanceof Object[])
        {
            Object[] var1 = (Object[]) var0;
            Object[] var2 = new Object[var1.length];
            for (int var3 = 0; var3 < var1.length; var3++)
            {
                var2[var3] = deepCopy(var1[var3]);
            }

            return var2;
        }
        if (var0 instanceof byte[])
        {
            return ArrayUtil.copyOf((byte[]) var0);
        }
        if (var0 instanceof char[])
        {
            return ArrayUtil.copyOf((char[]) var0);
        }
        if (var0 instanceof int[])
        {
            return ArrayUtil.copyOf((int[]) var0);
        } else
        {
            return var0;
        }
    }

    public static final Object deepCopyCopyable(Object var0)
    {
        if (var0 == null)
        {
            return null;
        }
        if (var0 instanceof ValueProvider)
        {
            return ((ValueProvider) var0).getValue3();
        }
        if (var0 instanceof CopyableObject)
        {
            return ((CopyableObject) var0).clone();
        }
        if (var0 instanceof Object[])
        {
            Object[] var1 = (Object[]) var0;
            Object[] var2 = new Object[var1.length];
            for (int var3 = 0; var3 < var1.length; var3++)
            {
                var2[var3] = deepCopyCopyable(var1[var3]);
            }

            return var2;
        }
        if (var0 instanceof byte[])
        {
            return ArrayUtil.copyOf((byte[]) var0);
        }
        if (var0 instanceof char[])
        {
            return ArrayUtil.copyOf((char[]) var0);
        }
        if (var0 instanceof int[])
        {
            return ArrayUtil.copyOf((int[]) var0);
        } else
        {
            return var0;
        }
    }
}
