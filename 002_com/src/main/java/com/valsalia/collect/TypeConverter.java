package com.valsalia.collect;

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

public class TypeConverter {

    /**
     * Private so the helper cannot be instantiated.
     */
    private TypeConverter() {
    }

    /**
     * Compares element by element through valuesEqual, so nested arrays are compared by content.
     * The same reference, including two nulls, is equal; one null side or differing lengths is
     * unequal.
     */
    public final static boolean arraysEqual(Object[] obj1, Object[] obj2) {
        if (obj1==obj2)
            return true;
        if (obj1==null || obj2==null || obj1.length!=obj2.length)
            return false;
        for (int i=0;i<obj1.length;i++) {
            if (!valuesEqual(obj1[i], obj2[i]))
                return false;
        }
        return true;
    }

    /**
     * Same walk as arraysEqual, but each pair goes through valuesEqualConverted, so each element
     * of obj1 decides how the matching element of obj2 is converted; conversion errors propagate
     * as SQLException.
     */
    public final static boolean arraysEqualConverted(Object[] obj1, Object[] obj2,
            String tabCharset) throws SQLException {
        if (obj1==obj2)
            return true;
        if (obj1==null || obj2==null || obj1.length!=obj2.length)
            return false;
        for (int i=0;i<obj1.length;i++) {
            if (!valuesEqualConverted(obj1[i], obj2[i], tabCharset))
                return false;
        }
        return true;
    }

    /**
     * 比较两个对象的值是否相等
     * 
     * @param value
     * @param value1
     * @return 如果相等, 返回 true, 否则为false.
     */
    public final static boolean valuesEqual(Object value, Object value1) {
        if (value==value1)
            return true;
        // Reached only when value1 is non-null, so the result comes from value1.equals(null).
        if (value==null)
            return value1.equals(value);
        // Arrays inherit identity equals, so each supported array type is compared by content when
        // both sides have that same type; a mixed pair such as byte[] against char[] falls through
        // to equals, which for arrays compares references.
        if (value instanceof byte[]) {
            if (value1 instanceof byte[])
                return ArrayOps.equalsBytes((byte[])value, (byte[])value1);
        } else if (value instanceof Object[]) {
            if (value1 instanceof Object[])
                return arraysEqual((Object[])value, (Object[])value1);
        } else if (value instanceof char[]) {
            if (value1 instanceof char[])
                return ArrayOps.compareChars((char[])value, (char[])value1)==0;
        } else if (value instanceof int[]) {
            if (value1 instanceof int[])
                return ArrayOps.compareInts((int[])value, (int[])value1)==0;
        } else if (value instanceof short[]) {
            if (value1 instanceof short[])
                return ArrayOps.compareShorts((short[])value, (short[])value1)==0;
        }
        return value.equals(value1);
    }

    /**
     * 比较两个对像的值是否相等, 可能做适当的转换.
     * 
     * @param oldValue
     * @param newValue
     * @param tabCharset
     * @return 如果相等返回true, 否则返回false.
     * @throws SQLException
     */
    public final static boolean valuesEqualConverted(Object oldValue,
            Object newValue, String tabCharset) throws SQLException {
        if (oldValue==newValue)
            return true;
        // Reached only when newValue is non-null, so the result comes from newValue.equals(null).
        if (oldValue==null)
            return newValue.equals(oldValue);
        // oldValue's type decides the conversion, and newValue is turned into the same
        // representation; for example, an old byte[] against a new String compares with the
        // String's bytes in tabCharset.
        if (oldValue instanceof byte[]) {
            if (newValue instanceof byte[])
                return ArrayOps.equalsBytes((byte[])oldValue, (byte[])newValue);
            else {
                return ArrayOps.equalsBytes((byte[])oldValue, toBytes(newValue,
                        tabCharset));
            }
        } else if (oldValue instanceof Object[]) {
            // An Object[] old value against a non-array new value has no conversion and falls
            // through to equals.
            if (newValue instanceof Object[])
                return arraysEqualConverted((Object[])oldValue, (Object[])newValue,
                        tabCharset);
        } else if (oldValue instanceof char[]) {
            if (newValue instanceof char[])
                return ArrayOps.compareChars((char[])oldValue, (char[])newValue)==0;
            return ArrayOps.compareChars((char[])oldValue, toCharArray(newValue,
                    tabCharset))==0;
        } else if (oldValue instanceof int[]) {
            if (newValue instanceof int[])
                return ArrayOps.compareInts((int[])oldValue, (int[])newValue)==0;
        } else if (oldValue instanceof short[]) {
            if (newValue instanceof short[])
                return ArrayOps.compareShorts((short[])oldValue, (short[])newValue)==0;
        } else if (oldValue instanceof String) {
            if (!(newValue instanceof String)) {
                newValue=toStringValue(newValue, tabCharset);
            }
        } else if (oldValue instanceof Boolean) {
            if (!(newValue instanceof Boolean)) {
                // A new value of "t" or "1" becomes Boolean.TRUE; a null new value stays null,
                // because toBoolean returns null for it, so the comparison is false.
                newValue=toBoolean(newValue);
            }
        }
        return oldValue.equals(newValue);
    }

    /**
     * 转换一个对像为byte数组
     * 
     * @param value
     * @param tabCharset
     * @return 返回byte数组
     * @throws SQLException
     */
    public final static byte[] toBytes(Object value,String tabCharset) throws SQLException {
        byte[] byte0;
        // null passes through as null, and a byte[] is returned as the same array, not a copy.
        if (value instanceof byte[] || value==null) {
            byte0=(byte[])value;
        } else if (value instanceof InputStream) {
            try {
                ByteArrayOutputStream bytearrayoutputstream=new ByteArrayOutputStream(
                        1024);
                BufferedInputStream bufferedinputstream=new BufferedInputStream(
                        (InputStream)value);
                byte buffer[]=new byte[1024];
                int i;
                while ((i=bufferedinputstream.read(buffer, 0, 1024))!=-1) {
                    bytearrayoutputstream.write(buffer, 0, i);
                }
                byte0=bytearrayoutputstream.toByteArray();
            } catch (IOException e) {
                // A read failure is reported as a failed conversion of the input, not as the
                // IOException.
                throw ErrorFactory.create(value,"a byte[] object");
            }
        } else if (value instanceof Blob) {
            Blob blob=(Blob)value;
            // Blob positions start at 1; the whole Blob is read, with its length narrowed to int.
            byte0=blob.getBytes(1L, (int)blob.length());
        } else {
            // Every other type goes through its string form, so a Number or Date becomes the bytes
            // of its text in tabCharset, and a type that toStringValue rejects raises that
            // SQLException.
            byte0=CharsetUtil.stringToBytes(toStringValue(value,tabCharset), tabCharset);
        }
        return byte0;
    }

    /**
     * Keeps null distinct from false, unlike toBooleanValue, and returns the shared Boolean
     * constants.
     */
    public final static Boolean toBoolean(Object obj) throws SQLException {
        if (obj==null)
            return null;
        else
            return toBooleanValue(obj) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 转换一个对像为boolean类型
     * 
     * @param obj
     * @return boolean
     * @throws SQLException
     */

    public final static boolean toBooleanValue(Object obj) throws SQLException {
        if (obj instanceof Boolean)
            return ((Boolean)obj).booleanValue();
        else if (obj==null)
            return false;
        // A one-byte array is read as a single flag character: {'T'} is true and {0} is false. Any
        // unlisted single byte is decoded as text and checked by the string rules below.
        if (obj instanceof byte[]) {
            byte bytes[]=(byte[])obj;
            if (bytes.length==1) {
                switch (bytes[0]) {
                    case 49: // '1'
                    case 84: // 'T'
                    case 116: // 't'
                        return true;
                    case 0: //'\0'
                    case 48: // '0'
                    case 70: // 'F'
                    case 102: // 'f'
                        return false;
                }
            } else if (bytes.length==0) {
                return false;
            }
            // Longer arrays are decoded with a null charset and then parsed as text.
            obj=toStringValue(obj,null);
        } else if (obj instanceof char[]) {
            obj=toStringValue(obj,null);
        }
        // After trimming, and ignoring case for letters, true, t or 1 give true, and false, f, 0
        // or blank give false; anything else, such as "yes", reaches the error at the end.
        if (obj instanceof String||obj instanceof StringBuffer) {
            String s=obj.toString().trim();
            if ("true".equalsIgnoreCase(s)||"1".equals(s)||"t".equalsIgnoreCase(s))
                return true;
            if ("false".equalsIgnoreCase(s)||"0".equals(s)||"f".equalsIgnoreCase(s)||s.length()==0)
                return false;
        } else {
            // A number is true when its decimal text holds any digit from 1 to 9. So 0, 0.0 and
            // -0.0 are false, while 0.01 and -3 are true.
            if (obj instanceof Number) {
                String s1=obj.toString();
                for (int i=0;i<s1.length();i++) {
                    char ch=s1.charAt(i);
                    if (ch>='1'&&ch<='9')
                        return true;
                }

                return false;
            }
        }
        // Types with no rule, such as a Date, and unrecognised text throw here.
        throw ErrorFactory.create(obj,"a boolean value");
    }

    /**
     * 转换一个对像为Character类型
     * 
     * @param value
     * @return Character
     * @throws SQLException
     */
    
    public final static Character toCharacter(Object value)  throws SQLException {
        if (value==null)
            return null;
        // An existing Character is returned as is; everything else goes through toChar, so its
        // errors apply.
        if (value instanceof Character)
            return (Character)value;
        else
            return new Character(toChar(value));
    }

    /**
     * 转换一个对像为char基本类型
     * 
     * @param value
     * @return char
     * @throws SQLException
     */
    public final static char toChar(Object value) throws SQLException {
        // null maps to the NUL char rather than an error, like the zero defaults of the numeric
        // primitive converters.
        if (value==null) return '\0';
        if (value instanceof Character) return  ((Character)value).charValue();
        else if ((value instanceof String)||(value instanceof StringBuffer)) {
            String str=value.toString();
            if (str.length()==1) return str.charAt(0);
        }else if (value instanceof char[]) {
            if (((char[])value).length==1) return ((char[])value)[0];
        } else if (value instanceof Number) {
            // Numbers are narrowed through intValue with no range check, so 65 gives 'A'.
            return (char)((Number)value).intValue();
        } 
        throw ErrorFactory.create(value,"a char value");
    }


    /**
     * 转换一个对像为java.sql.Date
     * @param value
     * @param tabCharset
     * @param dateFormat
     * @return java.sql.Date
     */
    public final static Date toSqlDate(Object value, String tabCharset,
            Object dateFormat)  throws SQLException {
        // Uses no calendar and utc false, so an existing java.sql.Date is returned unchanged.
        return toSqlDateWithCalendar(value,null,tabCharset, dateFormat,false);
    }

    public final static Date dateFromLong(long l) {
        // The long goes straight to ValueFactory.sqlDate; the day-count handling of
        // toSqlDateWithCalendar does not apply.
        return ValueFactory.sqlDate(l);
    }
    
    /**
     * Chooses by type. null, or a java.sql.Date with no calendar, passes through. A Time is parsed
     * as text on a fixed base date. Other java.util.Date values, including a java.sql.Date when a
     * calendar is given, are converted by DateTimeConverter with cal and utc.
     */
    public final static Date toSqlDateWithCalendar(Object value,Calendar cal,String tabCharset,Object dateFormat,boolean utc) throws SQLException {
        if ((value==null)||((value instanceof Date)&&cal==null)) 
            return (Date)value;
        if (value instanceof Time) {
            // The Time's own text is appended to the fixed base date and parsed, so only its clock
            // part carries over.
            return DateTimeConverter.parseSqlDate("1899-12-30 "+toStringValue(value, tabCharset),cal,dateFormat);
        } 
        if (value instanceof java.util.Date) {
            return DateTimeConverter.toSqlDate((java.util.Date)value,cal,utc);
        }
        // Numbers from 1 to 365000 are read as day counts and given to
        // DateTimeConverter.date(1900,1,days); for example, 45 becomes date(1900,1,45). Any other
        // value, including 0 and negatives, goes to ValueFactory.sqlDate unchanged, and longValue
        // drops any fraction first.
        if (value instanceof Number) {
            long l=((Number)value).longValue();
            if (l>=1 && l<=365000)
                return DateTimeConverter.date(1900,1,(int)l);
            else
                return ValueFactory.sqlDate(l);
        }
        // Remaining types are rendered to text with tabCharset and parsed with dateFormat and the
        // calendar.
        return DateTimeConverter.parseSqlDate(toStringValue(value,tabCharset),cal,dateFormat);
    }

    /**
     * 转换一个对像为java.sql.Time
     * @param value
     * @param tabCharset
     * @param dateFormat
     * @return java.sql.Time
     * @throws SQLException 
     */
    public final static Time toTime(Object value,String tabCharset,Object dateFormat) throws SQLException {
        // Uses no calendar and utc false, so an existing Time is returned unchanged.
        return toTimeWithCalendar(value,null,tabCharset,dateFormat,false);
    }

    /**
     * A Time given with a calendar falls into the java.util.Date branch, since Time extends it.
     * Numbers become a Time from their long value, with none of the day-count handling of the date
     * and timestamp converters.
     */
    public final static Time toTimeWithCalendar(Object value,Calendar cal,String tabCharset,Object dateFormat,boolean utc) throws SQLException {
        if (value==null||(value instanceof Time && cal==null)) 
            return (Time)value;
        else if (value instanceof java.util.Date) {
            return DateTimeConverter.toTime((java.util.Date)value,cal,utc);
        }if (value instanceof Number)
            return new Time(((Number)value).longValue());
        else
            return DateTimeConverter.parseTime(toStringValue(value, tabCharset),cal,dateFormat);
    }

    public static Timestamp timestampFromLong(long l) {
        return ValueFactory.timestamp(l);
    }
    
    /**
     * 转换一个对像为java.sql.Timestamp
     * @param objValue
     * @param tabCharset
     * @param dateFormat
     * @return java.sql.Timestamp
     * @throws SQLException 
     */
    public final static Timestamp toTimestamp(Object objValue,String tabCharset,Object dateFormat) throws SQLException{
        // Uses no calendar and utc false, so an existing Timestamp is returned unchanged.
        return toTimestampWithCalendar(objValue,null,tabCharset,dateFormat,false);
    }

    /**
     * Time and java.sql.Date are tested before the general java.util.Date branch because both
     * extend it. A Time becomes a timestamp at its clock time on the fixed base date, and a
     * java.sql.Date is reparsed from its text. A Timestamp given with a calendar falls to
     * DateTimeConverter.toTimestamp.
     */
    public final static Timestamp toTimestampWithCalendar(Object objValue,Calendar cal,
            String tabCharset,Object dateFormat,boolean utc) throws SQLException {
        if ((objValue==null)||(objValue instanceof Timestamp && cal==null)) 
            return (Timestamp)objValue;
        if (objValue instanceof Time) {
            return DateTimeConverter.parseTimestamp("1899-12-30 "+objValue.toString(),cal,dateFormat);
        } else if (objValue instanceof java.sql.Date) {
            return DateTimeConverter.parseTimestamp(toStringValue(objValue,tabCharset),cal,dateFormat);
        } 
        if (objValue instanceof java.util.Date) {
            return DateTimeConverter.toTimestamp((java.util.Date)objValue,cal,utc);
        }
        // As in toSqlDateWithCalendar, 1 to 365000 is a day count: it is turned into a date first
        // and then into a timestamp with cal and utc. Other longs go to ValueFactory.timestamp.
        if (objValue instanceof Number) {
            long l=((Number)objValue).longValue();
            if (l>=1 && l<=365000) {
                java.sql.Date date1=DateTimeConverter.date(1900,1,(int)l);
                return DateTimeConverter.toTimestamp(date1,cal,utc);
            }
            else
                return ValueFactory.timestamp(l);
        }
        return DateTimeConverter.parseTimestamp(toStringValue(objValue,tabCharset),cal,dateFormat);
    }
    /**
     * Every java.util.Date subclass is returned as the same object, so a Time stays a Time; there
     * is no calendar or format argument here.
     */
    public final static java.util.Date toUtilDate(Object objValue,String tabCharset) throws SQLException {
        if (objValue==null||objValue instanceof java.sql.Date ||
                objValue instanceof java.sql.Time ||
                objValue instanceof java.sql.Timestamp || 
                objValue instanceof java.util.Date)
            return (java.util.Date)objValue;
        if(objValue instanceof Number) { 
            // a day count from 1899-12-30, optionally with a time fraction
            double db=((Number)objValue).doubleValue();
            long l=(long)db;
            // Only values whose whole part is 1 to 365000 are day counts. A fraction above
            // 0.0000005 keeps the time of day: the days are scaled to milliseconds, rounded by
            // adding 0.5 and shifted by a fixed offset. So 2.5 takes the Timestamp path, while 2.0
            // becomes date(1900,1,2).
            if (l>=1 && l<=365000) {
                if ((db-l)>0.0000005) {
                    java.sql.Timestamp t=timestampFromLong(
                        (long)((db*(24*60*60*1000.0D))+0.5D)-2209161600000L);
                    return t;
                } else {
                    java.sql.Date date1=DateTimeConverter.date(1900,1,(int)l);
                    return date1;
                }
            } else {
                // Out-of-range values drop the fraction and pass the truncated long to
                // ValueFactory.timestamp.
                return ValueFactory.timestamp(l);
            }
        } else {
            // Text is parsed with no format or calendar.
            return DateTimeConverter.parseDate(toStringValue(objValue,tabCharset));
        }
    }
    /**
     * 转换一个对像为java.math.BigDecimal
     * 
     * @param objValue
     * @return BigDecimal
     * @throws SQLException
     */
    public final static BigDecimal toBigDecimal(Object objValue,String tabCharset) throws SQLException {
        if (objValue==null) 
            return null;
        // A BigDecimal is returned as is and a BigInteger is wrapped exactly. Other values go
        // through toTrimmedString, so Boolean true becomes 1 and a Date is rejected.
        if (objValue instanceof BigDecimal)  
            return (BigDecimal)objValue;
        if (objValue instanceof BigInteger)  
            return new BigDecimal((BigInteger)objValue);
        return ValueFactory.bigDecimal(toTrimmedString(objValue,tabCharset));
    }

    /**
     * Produces the text that the numeric parsers read. Numbers use toString untrimmed and Booleans
     * map to "1" or "0". java.util.Date values are refused, so a time never turns into a number.
     * Everything else is rendered by toStringValue and trimmed. Every caller rules out null before
     * calling.
     */
    private final static String toTrimmedString(Object objValue, String tabCharset) throws SQLException {
        String s;
        if (objValue instanceof Number) {   
            s=objValue.toString();
        } else if (objValue instanceof Boolean) {
            s=((Boolean)objValue).booleanValue() ? "1" : "0";
        } else if (objValue instanceof java.util.Date) {
            throw ErrorFactory.create(objValue,"a number value");
        } else {
            String s1=toStringValue(objValue,tabCharset);
            s=s1.trim();
        }
        return s;
    }
    
    /**
     * Rounds to scale with half-even rounding: at scale 2, 2.345 gives 2.34 and 2.355 gives 2.36.
     * A negative scale rounds to tens, hundreds and so on. A null from ValueFactory.bigDecimal is
     * passed through.
     */
    public final static BigDecimal toScaledBigDecimal(
            Object value, int scale,String tabCharset)  throws SQLException {
        if (value==null)
            return null;
        if (value instanceof BigInteger)
            return new BigDecimal((BigInteger)value).setScale(scale,BigDecimal.ROUND_HALF_EVEN);
        BigDecimal big1;
        if (value instanceof BigDecimal)
            big1=(BigDecimal)value;
        else
            big1=ValueFactory.bigDecimal(toTrimmedString(value,tabCharset));
        if (big1==null)
            return big1;
        return big1.setScale(scale,BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Checks digit grouping, not full numeric syntax. Grouping separators must follow one to three
     * leading digits, and after that exactly three. The decimal separator may appear once, after
     * at least one digit. A leading zero may not be followed by a second integer digit, so "07"
     * fails. Other characters only reset the count, and null counts as valid.
     */
    public static boolean isValidNumberFormat(String str,DecimalFormatSymbols symbols) {
        if (str== null) 
            return true;
        // Without symbols the separators are '.' and ','.
        char decimal=symbols==null ? '.' : symbols.getDecimalSeparator();
        int decimalCount=0;
        char grouping=symbols==null ? ',' : symbols.getGroupingSeparator();
        boolean seenGrouping=false;
        int j=0;
        char prevChar=0;
        for(int i=0;i<str.length();i++) {
            char ch=str.charAt(i);
            // j counts the digits since the last separator. For "1,234.5", j is 1 at the comma,
            // which is allowed as the first group, and 3 at the point, so the text passes. "12,34"
            // passes the loop and is caught by the final check.
            if (ch==grouping) {
                if (seenGrouping) {
                    if (j!=3) return false;
                } else {
                    if (j>3 || j<=0) return false; 
                    seenGrouping=true;
                }
                j=0;
            } else if (ch==decimal) {
                if (++decimalCount>1) return false;            //there're two decimal separator
                if (j<=0) return false;             //there is no digit before decimal separator;
                
                if (seenGrouping && j!=3) return false;    //grouping is not 3 digits, before decimal separator.
                j=0;
            } else if (Character.isDigit(ch)) {
                j++;
                if (prevChar=='0' && j==2 && decimalCount==0 && !seenGrouping)    //number is like 0002
                    return false;
            } else {
                // Any other character, such as a sign or a letter, restarts the digit count
                // without failing.
                j=0;
            }
            
            prevChar=ch;
        }
        // Checks the trailing group when there is no decimal part: the j digits after the last
        // separator must number three. charAt(length-1-j) confirms that a grouping separator
        // precedes them, so "12,34" is rejected while "12,34x5" is not.
        if (seenGrouping && decimalCount==0 && j>0 && j!=3 && str.charAt(str.length()-1-j)==grouping)
            return false;                   //last group is not 3 digits
        return true;
    }
    
    /**
     * 转换一个对像为java.lang.Double
     * 
     * @param value
     * @return Double
     * @throws SQLException
     */
    public static final Double toDoubleObject(Object value,String tabCharset,Object format) throws SQLException {
        return ValueFactory.doubleObject(toDouble(value, tabCharset,format));
    }
    public static final Double doubleObjectOf(double d) {
        return ValueFactory.doubleObject(d);
    }
    public static final long toDoubleBits(Object value,String tabCharset,Object format) throws SQLException {
        return doubleBits(toDouble(value, tabCharset,format));
    }
    
    public static final long doubleBits(double d) {
        // Double.doubleToLongBits collapses every NaN to one canonical pattern.
        return Double.doubleToLongBits(d);
    }
    
    public final static Double doubleObjectFromLong(long l) {
        // Inverse of doubleBits through ValueFactory; bytesToObject uses it for every floating and
        // decimal code.
        return ValueFactory.doubleFromBits(l);
    }
    /**
     * @param value
     * @param tabCharset
     * @param numberFormat a {@link Locale}, {@link DecimalFormatSymbols} or {@link DecimalFormat}, or null.
     * @return
     * @throws SQLException
     */
    public final static double toDouble(Object value,String tabCharset,Object numberFormat) throws SQLException {
        double d1;
        // Float is kept off the fast path and its text is reparsed as a double, so 0.1f yields 0.1
        // instead of the widened 0.10000000149011612.
        if ((value instanceof Number) && !(value instanceof Float))
            return ((Number)value).doubleValue();
        // null and blank text give 0.0 rather than an error.
        if (value==null)
            return 0.0D;
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return 0.0D;
        // Without a format the text must suit Double.parseDouble; a failure falls to the error at
        // the end.
        if (numberFormat==null) {
            try {
                return Double.parseDouble(convertStr);
            } catch (NumberFormatException e) {
            }
        } else {
            Object format=numberFormat;
            // A Locale is resolved through NumberFormat.getInstance, and symbols are wrapped in a
            // new DecimalFormat. A ready DecimalFormat is used directly. A format that is not a
            // DecimalFormat is never used to parse and ends in the error.
            if (numberFormat instanceof Locale) {
                format=NumberFormat.getInstance((Locale)numberFormat);
            } else if (numberFormat instanceof DecimalFormatSymbols) {
                DecimalFormat decimal=new DecimalFormat();
                decimal.setDecimalFormatSymbols((DecimalFormatSymbols)numberFormat);
                format = decimal;
            }
            if (format instanceof java.text.DecimalFormat) {
                // The parse must consume the whole string: with a US format, "1,234.5" gives
                // 1234.5, while "12abc" stops at index 2 and is rejected.
                ParsePosition parseposition=new ParsePosition(0);
                // DecimalFormat is not thread-safe and a caller-supplied instance may be shared,
                // so the parse locks on it.
                synchronized (format) {
                    DecimalFormat decimal=(DecimalFormat)format;
                    Number n=decimal.parse(convertStr,parseposition);
                    if (parseposition.getIndex()==convertStr.length()) {
                        d1=n.doubleValue();
                        return d1;
                    }
                }
            }
        }
        throw ErrorFactory.create(value,"a double value");
    }

    /**
     * 转换一个对像为Float类型
     * 
     * @param value
     * @return float
     * @throws SQLException
     */
    public final static Float toFloatObject(Object value,String tabCharset) throws SQLException {
        // Boxes toFloat, so null and blank input give 0.0f rather than null.
        return new Float(toFloat(value, tabCharset));
    }

    /**
     * 转换一个对像为float类型
     * 
     * @param value
     * @return float
     * @throws SQLException
     */
    public final static float toFloat(Object value,String tabCharset) throws SQLException {
        if (value==null)
            return 0.0F;
        // Every Number, including Double and BigDecimal, narrows through floatValue with no range
        // check.
        if (value instanceof java.lang.Number)
            return ((java.lang.Number)value).floatValue();
        // Trimmed text must parse with Float.parseFloat; an empty result gives 0.0f.
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return 0.0F;
        try {
            return Float.parseFloat(convertStr);
        } catch (NumberFormatException obj) {
            throw ErrorFactory.create(value,"a float value");
        }
    }

    private final static boolean looksLikeFloatingPoint(String valueString) {
        return valueString.indexOf(".")>=0||valueString.indexOf("e")>=0||valueString.indexOf("E")>=0;
    }
    
    public static final Integer integerObjectOf(int i) {
        // Boxes through ValueFactory.integerObject, as bytesToObject does for the int codes.
        return ValueFactory.integerObject(i);
    }
    
    /**
     * 转换一个对像为java.lang.Integer
     * 
     * @param value
     * @return Integer
     * @throws SQLException
     */
    public final static Integer toIntegerObject(Object value,String tabCharset) throws SQLException {
        // Unlike toInt, null and blank text give null rather than 0.
        if (value==null)
            return null;
        if (value instanceof Integer)
            return (Integer)value;
        // Numbers other than Long narrow with intValue and no range check, so a Double of 3.9
        // gives 3; a Long outside the int range is rejected.
        if (value instanceof java.lang.Number) {
            if (!(value instanceof Long))
                return ValueFactory.integerObject(((Number)value).intValue());
            long aa=((Number)value).longValue();
            if (aa<-2147483648L||aa>2147483647L)
                throw ErrorFactory.create(value,"an int object");
            else
                return ValueFactory.integerObject((int)aa);
        }
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return null;
        // Plain integer text is parsed directly. If that fails, one leading '+' and any zeros are
        // skipped and the rest is parsed once more. Text that the skip consumes entirely, such as
        // "+", yields null.
        if (!looksLikeFloatingPoint(convertStr)) {
            try {
                return ValueFactory.integerObject(Integer.parseInt(convertStr));
            } catch (NumberFormatException obj) {
                int j=skipLeadingZerosIndex(convertStr);
                if (j==convertStr.length())
                    return null;
                if (j>0) {
                    try {
                        return ValueFactory.integerObject(Integer.parseInt(convertStr.substring(j)));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            double d=toDouble(convertStr,tabCharset,null);
            if (d<-2147483648D||d>2147483647D)
                throw ErrorFactory.create(value,"an int object");
            else
                return ValueFactory.integerObject((int)d);
        }
        throw ErrorFactory.create(value,"an int object");
    }

    /**
     * 转换一个对像为int类型
     * 
     * @param value
     * @return int
     * @throws SQLException
     */
    public final static int toInt(Object value,String tabCharset) throws SQLException {
        // Integer is tested first. The other rules match toIntegerObject, except that null, blank
        // text and text that the zero skip consumes give 0 instead of null.
        if (value instanceof Integer)
            return ((Number)value).intValue();
        if (value==null)
            return 0;
        if (value instanceof java.lang.Number) {
            if (!(value instanceof Long))
                return ((Number)value).intValue();
            long aa=((Number)value).longValue();
            if (aa<-2147483648L||aa>2147483647L)
                throw ErrorFactory.create(value,"an int value");
            else
                return (int)aa;
        }
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return 0;
        if (!looksLikeFloatingPoint(convertStr)) {
            try {
                return Integer.parseInt(convertStr);
            } catch (NumberFormatException obj) {
                int j=skipLeadingZerosIndex(convertStr);
                if (j==convertStr.length())
                    return 0;
                if (j>0) {
                    try {
                        return Integer.parseInt(convertStr.substring(j));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            double d=toDouble(convertStr,tabCharset,null);
            if (d<-2147483648D||d>2147483647D)
                throw ErrorFactory.create(value,"an int value");
            else
                return (int)d;
        }
        throw ErrorFactory.create(value,"an int value");
    }

    /**
     * Returns the index just past one optional leading '+' and any zeros that follow it: "+007"
     * gives 3, "abc" gives 0, and "000" gives 3, which callers read as nothing left to parse.
     */
    private final static int skipLeadingZerosIndex(String s) {
        int i=-1;
        if (s.length()>i+1&&s.charAt(i+1)=='+')
            i++;
        while (s.length()>i+1&&s.charAt(i+1)=='0') 
            i++;
        return i+1;
    }
    public static final Long longObjectOf(long l) {
        return ValueFactory.longObject(l);
    }
    /**
     * 转换一个对像为java.lang.Long
     * 
     * @param value
     * @return Long
     * @throws SQLException
     */
    public final static Long toLongObject(Object value,String tabCharset) throws SQLException {
        // null and blank text give null; any Number becomes a Long through longValue with no range
        // check.
        if (value==null)
            return null;
        if (value instanceof Long)
            return (Long)value;
        if (value instanceof java.lang.Number)
            return ValueFactory.longObject(((Number)value).longValue());
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return null;
        // Same two-step parse as toIntegerObject, using Long.parseLong.
        if (!looksLikeFloatingPoint(convertStr)) {
            try {
                return ValueFactory.longObject(Long.parseLong(convertStr));
            } catch (NumberFormatException obj) {
                int j=skipLeadingZerosIndex(convertStr);
                if (j==convertStr.length())
                    return null;
                if (j>0) {
                    try {
                        return ValueFactory.longObject(Long.parseLong(convertStr.substring(j)));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            double d=toDouble(convertStr,tabCharset,null);
            // The bounds equal 2^63 as a double; a value exactly at the upper bound passes and the
            // cast turns it into Long.MAX_VALUE.
            if (d<-9.2233720368547758E+018D||d>9.2233720368547758E+018D)
                throw ErrorFactory.create(value,"a long object");
            else
                return ValueFactory.longObject((long)d);
        }
        throw ErrorFactory.create(value,"a long object");
    }

    /**
     * 转换一个对像为long类型
     * 
     * @param value
     * @return long
     * @throws SQLException
     */
    public final static long toLong(Object value,String tabCharset) throws SQLException {
        // Primitive form of toLongObject, where null, blank text and the all-zero fallback give 0.
        if (value==null)
            return 0L;
        // Numbers narrow through longValue with no range check.
        if (value instanceof java.lang.Number)
            return ((Number)value).longValue();
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return 0L;
        if (!looksLikeFloatingPoint(convertStr)) {
            try {
                return Long.parseLong(convertStr);
            } catch (NumberFormatException obj) {
                int j=skipLeadingZerosIndex(convertStr);
                if (j==convertStr.length())
                    return 0L;
                if (j>0) {
                    try {
                        return Long.parseLong(convertStr.substring(j));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            double d=toDouble(convertStr,tabCharset,null);
            if (d<-9.2233720368547758E+018D||d>9.2233720368547758E+018D)
                throw ErrorFactory.create(value,"a long value");
            else
                return (long)d;
        }
        throw ErrorFactory.create(value,"a long value");
    }

    /**
     * 转换一个对像为short类型
     * 
     * @param value
     * @return short
     * @throws SQLException
     */
    public final static short toShort(Object value,String tabCharset) throws SQLException {
        // null and blank text give 0.
        if (value==null)
            return 0;
        // Numbers are first narrowed with intValue and only that int is range checked, so 40000 is
        // rejected and 12.9 gives 12.
        if (value instanceof java.lang.Number) {
            int i=((Number)value).intValue();
            if (i<-32768||i>32767)
                throw ErrorFactory.create(value,"a short value");
            else
                return (short)i;
        }
        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return 0;
        // Text follows the same direct parse, zero-skip retry and floating path as toInt, with
        // short bounds.
        if (!looksLikeFloatingPoint(convertStr)) {
            try {
                return Short.parseShort(convertStr);
            } catch (NumberFormatException obj) {
                int j=skipLeadingZerosIndex(convertStr);
                if (j==convertStr.length())
                    return 0;
                if (j>0) {
                    try {
                        return Short.parseShort(convertStr.substring(j));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            double d=toDouble(convertStr,tabCharset,null);
            if (d<-32768D||d>32767D)
                throw ErrorFactory.create(value,"a short value");
            else
                return (short)(int)d;
        }
        throw ErrorFactory.create(value,"a short value");
    }

    /**
     * 转换一个对像为byte类型
     * 
     * @param value
     * @return byte
     * @throws SQLException
     */
    public final static byte toByte(Object value,String tabCharset) throws SQLException {
        if (value==null)
            return (byte)0;
        // A Byte is returned directly; other numbers are range checked after intValue, so 200 is
        // rejected.
        if (value instanceof java.lang.Byte)
            return ((Byte)value).byteValue();
        if (value instanceof java.lang.Number) {
            int i=((Number)value).intValue();
            if (i<-128||i>127)
                throw ErrorFactory.create(value,"a byte value");
            else
                return (byte)i;
        }

        String convertStr=toTrimmedString(value,tabCharset);
        if (convertStr.length()==0)
            return 0;
        // Unlike the wider types there is no retry: text that Byte.parseByte refuses goes straight
        // to the error.
        if (!looksLikeFloatingPoint(convertStr)) {
            try {
                return Byte.parseByte(convertStr);
            } catch (NumberFormatException obj) {}
        } else {
            double d=toDouble(convertStr,tabCharset,null);
            if (d<-128D||d>127D)
                throw ErrorFactory.create(value,"a byte value");
            else
                return (byte)(int)d;
        }
        throw ErrorFactory.create(value,"a byte value");
        
    }

    /**
     * null and char[] pass through as the same reference, byte[] is decoded with tabCharset by
     * CharsetUtil, and anything else comes from toStringValue, so its errors apply.
     */
    public final static char[] toCharArray(Object objValue,String tabCharset) throws SQLException {
        char[] chr;
        if (objValue==null||objValue instanceof char[]) {
            chr=(char[])objValue;
        } else if (objValue instanceof byte[]) {
            chr=CharsetUtil.bytesToChars((byte[])objValue, tabCharset);
        } else  
            chr=toStringValue(objValue,tabCharset).toCharArray();
        return chr;
    }
    
    public final static String charsToString(char[] chr) {
        // chr must be non-null, since its length is read.
        return ValueFactory.string(chr,0,chr.length);
    }
    
    public final static String charsToStringRange(char[] chr,int offset,int length) {
        return ValueFactory.string(chr,offset,length);
    }
    
    /**
     * 转换一个对像为String类型
     * 
     * @param objValue
     * @return  String 
     * @throws SQLException
     */
    public final static String toStringValue(Object objValue,String tabCharset) throws SQLException {
        String s;
        // null passes through as null rather than becoming "null".
        if (objValue==null||objValue instanceof String) {
            s=(String)objValue;
        } else if (objValue instanceof byte[]) {
            s=CharsetUtil.bytesToString((byte[])objValue, tabCharset);
        } else if (objValue instanceof char[]) {
            s=charsToString((char[])objValue);
        } else if (objValue instanceof StringBuffer ||
                objValue instanceof RawText ||
                objValue instanceof Boolean ||
                objValue instanceof java.lang.Number || 
                objValue instanceof java.util.Date) {
            s=objValue.toString();
        } else if (objValue instanceof ByteBuilder) {
            // A ByteBuilder is copied to a byte array and decoded like a byte[].
            s=toStringValue(((ByteBuilder)objValue).toByteArray(),tabCharset);
        } else if (objValue instanceof Clob) {
            // Clob and Blob are read whole from position 1, with their lengths narrowed to int;
            // Blob bytes are decoded with tabCharset.
            Clob clob=(Clob)objValue;
            s=clob.getSubString(1L,(int)clob.length());
        } else if (objValue instanceof Blob) {
            Blob blob=(Blob)objValue;
            byte[] bytes=blob.getBytes(1L, (int)blob.length());
            s=CharsetUtil.bytesToString(bytes, tabCharset);
        } else if (objValue instanceof Object[]) {
            // Object arrays render as a bracketed, comma-separated list, recursing for each
            // element. Only StringBuffer, byte[], char[] and Date elements are quoted, with single
            // quotes doubled; Strings and numbers are appended bare. So "ab", the chars o and ',
            // and 3 render as [ab,'o''',3], and a null element appends null.
            Object[] obj2=(Object[])objValue;
            StringBuffer obj3=new StringBuffer();
            obj3.append('[');
            for (int i=0;i<obj2.length;i++) {
                Object obj4=obj2[i];
                if ((obj4 instanceof StringBuffer) ||
                        (obj4 instanceof byte[]) || 
                        (obj4 instanceof char[])||
                        (obj4 instanceof java.util.Date)) {
                    String obj5=toStringValue(obj4,tabCharset);
                    obj3.append('\'');
                    obj3.append(CharsetUtil.replace(obj5,"'","''"));
                    obj3.append('\'');
                } else {
                    obj3.append(toStringValue(obj4,tabCharset));
                }
                if (i!=obj2.length-1) {
                    obj3.append(',');
                }
            }
            obj3.append(']');
            s=obj3.toString();
        } else {
            // Any other type, such as a Character, is an error.
            throw ErrorFactory.create(objValue,"a string value");
        }
        return s;
    }

    /**
     * Writes one object with Java serialization. size is only the initial capacity of the buffer,
     * which grows as needed. The ObjectOutputStream buffers block data, so it is flushed before
     * toByteArray. Errors while closing, in finally, are ignored.
     */
    public final static byte[] serialize(Serializable obj,int size) throws SQLException {
        ByteArrayOutputStream bytearrayoutputstream=null;
        ObjectOutputStream objectoutputstream=null;
        try {
            bytearrayoutputstream=new ByteArrayOutputStream(size);
            objectoutputstream=new ObjectOutputStream(bytearrayoutputstream);
            objectoutputstream.writeObject(obj);
            objectoutputstream.flush();
            bytearrayoutputstream.flush();
            return bytearrayoutputstream.toByteArray();
        } catch (IOException ioexception) {
            throw ErrorFactory.create(obj,"a byte[] object");
        } finally {
            try {
                if (objectoutputstream!=null)
                    objectoutputstream.close();
            } catch (IOException e1) {
            }
            try {
                if (bytearrayoutputstream!=null)
                    bytearrayoutputstream.close();
            } catch (IOException e2) {
            }
        }
    }

    /**
     * 反序列化.
     * 
     * @param o
     * @return
     * @throws SQLException
     */
    public final static Object deserialize(Object o) throws SQLException {
        // Only byte[] and Blob are deserialized; any other value, including null, is returned as
        // given.
        if (o instanceof byte[] || o instanceof Blob) {
            InputStream inputstream=null;
            ObjectInputStream objectinputstream=null;
            try {
                // A Blob is read through its binary stream, which is closed in finally along with
                // the object stream.
                if (o instanceof Blob) {
                    Blob blob=(Blob)o;
                    inputstream=blob.getBinaryStream();
                } else {
                    inputstream=new ByteArrayInputStream((byte[])o);
                }
                objectinputstream=new ObjectInputStream(inputstream);
                return objectinputstream.readObject();
            } catch (ClassNotFoundException classnotfoundexception) {
                throw ErrorFactory.create("Class not found: "+classnotfoundexception.toString()+" while reading serialized object",
                        393216);
            } catch (IOException ioexception) {
            } finally {
                try {
                    if (objectinputstream!=null)
                        objectinputstream.close();
                } catch (IOException e1) {
                }
                try {
                    if (inputstream!=null)
                        inputstream.close();
                } catch (IOException e2) {
                }
            }
        }
        return o;
    }

    /**
     * null gives null and an InputStream is returned unchanged. Anything else is converted whole
     * by toBytes and wrapped, and a conversion failure is rethrown as an input-stream error.
     */
    public static final InputStream toInputStream(Object o,String tabCharset) throws SQLException {
        if(o==null)
            return null;
        if(o instanceof InputStream)
            return (InputStream)o;
        try {
            return new ByteArrayInputStream(toBytes(o, tabCharset));
        } catch (SQLException sqlexception) {
            throw ErrorFactory.create(o,"an input stream");
        }
    }

    /**
     * Decodes a key field that may have been stored complemented. With flip set, each of the
     * length bytes is replaced in place by 255 minus its value, which undoes a bitwise complement.
     * The field then goes through adjustSortKeyBytes and bytesToObject. The caller's array is
     * modified.
     */
    public static final Object decodeBytesWithFlip(int type, boolean flip, byte[] bs,
            int position, int length, String tabCharset) throws SQLException {
        if (flip) {
            for (int m = 0; m < length; m++) {
                bs[position + m] = (byte) (255 - bs[position + m]);
            }
        }
        return adjustSortKeyBytes(type, bs, position, length, tabCharset); 
    }
    
    // Undoes the sortable encoding (sign bit, inverted negative doubles) in place before decoding.
    private final static Object adjustSortKeyBytes(int type, byte[] bs, int position,
            int length, String tabCharset) throws SQLException {
        // For the floating codes, a set top bit marks a non-negative value whose bit was forced
        // on, so it is cleared; otherwise every byte was inverted and is inverted back. For the
        // integer and date codes the top bit is toggled back. Text, binary and boolean codes stay
        // as stored.
        switch (type) {
            case 2: // '\002'
            case 3: // '\003'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 1112:
                // For example, 1.0 stored as BF F0 00... has its top bit cleared back to 3F F0
                // 00..., while -1.0 stored as 40 0F FF... is fully inverted back to BF F0 00....
                if ((bs[position]&0x80)!=0) {
                    bs[position]&=0x7f;
                } else {
                    for(int m=0;m<length;m++)
                        bs[position+m]=(byte)(255^bs[position+m]);
                }
                break;
            case 4: // '\004'
            case 5: // '\005'
            case -5: // '\uFFFB' BIGINT
            case -6: // '\uFFFA'
            case 91: // '['
            case 92: // '\\'
            case 93: // ']'
            case 1116:                 
                if ((bs[position]&0x80)!=0) {
                    bs[position]&=0x7f;
                } else {
                    bs[position]|=0x80;
                }
                break;
        }        
        return bytesToObject(type, bs, position, length,tabCharset);
    }
    
    public final static Object bytesToObject(int type,byte[] bytes,int offset,int length,String tabCharset) throws SQLException {
        switch (type) {
            case -7: // '\uFFF9'
            case 16: // '\020'
                // A boolean field is one byte: 0 means null, '1' means true, and any other byte
                // means false.
                switch (bytes[offset]) {
                    case 0:
                        return null;
                    case 49: // '1'
                        return Boolean.TRUE;
                }
                return Boolean.FALSE;
            case -6: // '\uFFFA' TINYINT
            case 4: // '\004' : INTEGER
            case 5: // '\005' : SMALLINT
            case 1116:
                // TINYINT, INTEGER, SMALLINT and 1116 all decode to Integer.
                return integerObjectOf(ByteCodec.readInt(bytes,offset,length));
            case -5: // '\uFFFB' : BIGINT
            case 91: // '['
            case 92: // '\\'
            case 93: // ']'
                // Long.MIN_VALUE is the null marker for the date, time and timestamp codes,
                // matching what the writers store for null; BIGINT has no such marker.
                long l=ByteCodec.readLong(bytes,offset,length);
                switch (type) {
                    case -5: // '\uFFFB' BIGINT
                        return longObjectOf(l);
                    case 91: // '[' DATE
                        return l==Long.MIN_VALUE ? null : ValueFactory.sqlDate(l);
                    case 92: // '\\' TIME
                        return l==Long.MIN_VALUE ? null : new Time(l);
                }
                // Only code 93 reaches this point and becomes a Timestamp.
                return l==Long.MIN_VALUE ? null : ValueFactory.timestamp(l);
            case 2: // '\002' NUMERIC
            case 3: // '\003' DECIMAL
            case 6: // '\006' FLOAT
            case 7: // '\007' REAL
            case 8: // '\b' DOUBLE
            case 1112:
                // Every floating and decimal code, NUMERIC and DECIMAL included, decodes to a
                // Double from the stored bit pattern.
                long l1=ByteCodec.readLong(bytes,offset,length);
                return doubleObjectFromLong(l1);
            case -4: // '\uFFFC' LONGVARBINARY
            case -3: // '\uFFFD' VARBINARY
                return ArrayOps.readBinary(bytes, offset, length, (byte)0);
            case -2: // '\uFFFE' BINARY
            case 1113:
            case 1114:
            case 1117: // '\u045D'
            case 1118: // '\u045E'
                return ArrayOps.readBytesRange(bytes, offset, length); 
              
            case -1: // '\uFFFF' LONGVARCHAR
            case 1: // '\001' CHAR
            case 12: // '\f' VARCHAR
                // Trailing NUL bytes are padding and are dropped before decoding: 'a','b',0,0
                // gives "ab", and a field of only NULs gives null.
                int offset2=length-1;
                while (offset2>=0&&bytes[offset+offset2]==0) 
                    offset2--;
                
                if (offset2<0)
                    return null;
                else
                    return CharsetUtil.bytesToStringRange(bytes, offset, offset2+1, tabCharset);
        }
        throw ErrorFactory.create("Failed to transfer byte[] to object because data type is "+type+
                ".",139264);
    }
    
    /**
     * Stores an int so that comparing the bytes as unsigned matches signed order, with the sign in
     * the top bit of the first byte, where adjustSortKeyBytes reads it. So 5 becomes 0x80000005
     * and -1 becomes 0x7FFFFFFF, which sorts before it.
     */
    public final static void encodeSortableInt(int value, byte bytes[],
            int offset, int length) {
        if (value>=0) {
            value|=0x80000000;
        } else {
            value&=0x7fffffff;
        }
        ByteCodec.writeInt(value, bytes, offset, length);
    }

    /**
     * Long form of encodeSortableInt. Long.MIN_VALUE, the null marker for dates, becomes the
     * lowest encoding, so nulls sort first.
     */
    public final static void encodeSortableLong(long value, byte bytes[],int offset, int length) {
        if (value>=0L) {
            value|=0x8000000000000000L;
        } else {
            value&=0x7fffffffffffffffL;
        }
        ByteCodec.writeLong(value, bytes, offset, length);
    }

    /**
     * Takes a raw bit pattern, such as doubleBits returns, and encodes it through the double it
     * stands for.
     */
    public final static void encodeSortableDoubleBits(long l, byte[] bytes,
            int offset, int length) {
        double d=Double.longBitsToDouble(l);
        encodeSortableDouble(d, bytes, offset, length);
    }
    
    /**
     * Writes the IEEE bits, then makes byte order follow numeric order. Non-negative values get
     * the top bit set. Negative values have every byte inverted, so larger magnitudes sort lower.
     * So 1.0 becomes BF F0 00..., -1.0 becomes 40 0F FF... and -2.0 becomes 3F FF FF..., ordering
     * -2 < -1 < 1.
     */
    public final static void encodeSortableDouble(double d,byte[] bytes,int offset, int length) {
        long l=Double.doubleToLongBits(d);
        ByteCodec.writeLong(l, bytes, offset, length);
        if ((bytes[offset]&0x80)==0) {
            bytes[offset]|=0x80;
        } else {
            for(int i=0;i<length;i++)
                bytes[offset + i]=(byte)(255^bytes[offset + i]);
        }
    }

    /**
     * Writes obj into a field of length bytes at offset, in the sortable layout that
     * decodeBytesWithFlip reverses. Text, binary and the 2000, 2004 and 2005 codes are copied and
     * padded with fillChar. The default label sits mid-switch, but Java still matches the cases
     * after it, so only codes with no case reach the error.
     */
    public final static void writeObjectToBytes(int type,Object obj,byte[] bytes,int offset,int length,
            byte fillChar,String tabCharset) throws SQLException {
        switch (type) {
            case -7:
            case 16:
                // A null boolean is stored as byte 0 and reads back as null; for the integer, long
                // and double codes the converters turn null into 0.
                bytes[offset]=obj==null ? (byte)0 : (toBooleanValue(obj) ? (byte)49
                        : (byte)48);
                break;
            case -6: // TINYINT
            case 4: // '\004' INTEGER
            case 5: // '\005' SMALLINT
            case 1116:
                // TINYINT and SMALLINT values go through toInt, so only the int range is checked
                // here.
                int i=toInt(obj,tabCharset);
                encodeSortableInt(i, bytes, offset, length);
                break;
            case -5: // BIGINT
                long l=toLong(obj,tabCharset);
                encodeSortableLong(l, bytes, offset, length);
                break;
            default:
                throw ErrorFactory.create(
                        "Failed to transfer class "+obj.getClass().getName()+": "+obj+" to byte[] because data type is "+
                        type+".",139264);
            case -4:
            case -3:
            case -2:
            case -1:
            case 1: // '\001'
            case 12: // '\f'
            case 1113:
            case 1114:                
            case 1117: // '\u045D'              
            case 1118: // '\u045E'
            case 2000:
            case 2004:
            case 2005:              
                // Longer values are cut to length and shorter ones are padded; see copyPadded.
                byte[] bytes2=toBytes(obj,tabCharset);
                copyPadded(bytes2, bytes, offset, length, fillChar);
                break;
            case 2: // '\002' NUMERIC
            case 3: // '\003' DECIMAL
            case 6: // '\006' FLOAT
            case 7: // '\007' REAL
            case 8: // '\b' DOUBLE
            case 1112:
                double d=toDouble(obj,tabCharset,null);
                encodeSortableDouble(d, bytes, offset, length);
                break;
            case 91: // '[' DATE
            case 92: // '\\' TIME
            case 93: // ']' TIMESTAMP
                {
                    // A null date stores Long.MIN_VALUE, which bytesToObject maps back to null.
                    // DATE stores what DateTimeConverter.toDateMillis returns, TIME stores
                    // toTimeSeconds times 1000, and TIMESTAMP keeps getTime unchanged.
                    long millis;
                    if (obj==null) {
                        millis=Long.MIN_VALUE;
                    } else {
                        java.util.Date date=toUtilDate(obj,tabCharset);
                        switch (type) {
                            case 91:
                                millis=DateTimeConverter.toDateMillis(date);
                                break;
                            case 92:
                                millis=DateTimeConverter.toTimeSeconds(date)*1000;
                                break;
                            default:
                                millis=date.getTime();
                                break;
                        }
                    }
                    encodeSortableLong(millis, bytes, offset, length);
                }
                break;
        }
    }

    /**
     * Allocating form of writeObjectToBytes with the same layouts: one byte for boolean, four for
     * the int codes, and eight for the long, double and date codes. Text and binary codes return
     * toBytes as is, with no padding, so null stays null and a byte[] input is the same array.
     */
    public static byte[] objectToBytes(int type,Object objValue,
            String tabCharset) throws SQLException {
        switch (type) {
            case -7:
            case 16:
                byte[] bytes2=new byte[1];
                bytes2[0]=objValue==null ? (byte)0 : (toBooleanValue(objValue) ? (byte)49
                        : (byte)48);
                return bytes2;
            case -6: // TINYINT
            case 4: // '\004' INTEGER
            case 5: // '\005' SMALLINT
            case 1116:
                bytes2=new byte[4];
                int i=toInt(objValue,tabCharset);
                encodeSortableInt(i, bytes2, 0, 4);
                return bytes2;
            case -5: // BIGINT
                bytes2=new byte[8];
                long l=toLong(objValue,tabCharset);
                encodeSortableLong(l, bytes2, 0, 8);
                return bytes2;
            default: 
                throw ErrorFactory.create(
                        "Failed to transfer class "+objValue.getClass().getName()+": "+objValue+" to byte[] because data type is "+
                        type+".",139264);
            case -4:
            case -3:
            case -2:
            case -1:
            case 1: // '\001'
            case 12: // '\f'
            case 1113:
            case 1114:                
            case 1117: // '\u045D'              
            case 1118: // '\u045E'
            case 2000:
            case 2004:
            case 2005:              
                return toBytes(objValue,tabCharset);
            case 2: // '\002' NUMERIC
            case 3: // '\003' DECIMAL
            case 6: // '\006' FLOAT
            case 7: // '\007' REAL
            case 8: // '\b' DOUBLE
            case 1112:
                bytes2=new byte[8];
                double d=toDouble(objValue,tabCharset,null);
                encodeSortableDouble(d, bytes2, 0, 8);
                return bytes2;
            case 91: // '[' DATE
            case 92: // '\\' TIME
            case 93: // ']' TIMESTAMP
                {
                    long millis;
                    if (objValue==null) {
                        millis=Long.MIN_VALUE;
                    } else {
                        java.util.Date date=toUtilDate(objValue,tabCharset);
                        switch (type) {
                            case 91:
                                millis=DateTimeConverter.toDateMillis(date);
                                break;
                            case 92:
                                millis=DateTimeConverter.toTimeSeconds(date)*1000;
                                break;
                            default:
                                millis=date.getTime();
                                break;
                        }
                    }
                    bytes2=new byte[8];
                    encodeSortableLong(millis, bytes2, 0, 8);
                    return bytes2;
                }
        }
    }

    /**
     * Writes values in plain form, with no sign-bit or inversion step, so the bytes do not sort
     * numerically and bytesToObject reads them directly. Each type narrows through its own
     * converter: TINYINT through toByte, SMALLINT and 1116 through toShort, and INTEGER through
     * toInt, so out-of-range input raises an error. The 2000, 2004 and 2005 codes have no case and
     * hit the error.
     */
    public final static void writeObjectToBytesSimple(int type, Object value,
            byte[] bytes, int offset, int length, String tabCharset) throws SQLException {
        switch (type) {
            case -7:
            case 16: // '\020'
                bytes[offset]=value==null ? (byte)0 : (toBooleanValue(value) ? (byte)49
                        : (byte)48);
                break;
            case -6: // TINYINT
                int j=toByte(value, tabCharset);
                ByteCodec.writeInt(j, bytes, offset, length);
                break;
            case -5: // BIGINT
            case 91: // '['
            case 92: // '\\'
            case 93: // ']'
                long l=0;
                switch (type) {
                    case -5: // BIGINT
                        l=toLong(value,tabCharset);
                        break;
                    case 91: // '['
                    case 92: // '\\'
                    case 93: // ']'
                        // Dates keep the full getTime from toUtilDate, without the date-only or
                        // time-only steps of the sortable writers; null is the Long.MIN_VALUE bit
                        // pattern.
                        l=value==null ? 0x8000000000000000L : toUtilDate(
                                value, tabCharset).getTime();
                        break;
                }
                ByteCodec.writeLong(l, bytes, offset, length);
                break;            
            case -4: // longvarbinary
            case -3: // varbinary
            case -2: // binary
            case -1: // longvarchar
            case 1: // '\001'
            case 12: // '\f'
            case 1113:
            case 1114:
            case 1117: // '\u045D'              
            case 1118: // '\u045E'
                 byte[] bs=toBytes(value,tabCharset);
                 // Text and binary are padded with zero bytes, which bytesToObject strips again
                 // for the text codes.
                 copyPadded(bs, bytes, offset, length, (byte)0);
                break;
            case 2: // '\002' NUMERIC
            case 3: // '\003' DECIMAL
            case 6: // '\006' FLOAT
            case 7: // '\007' REAL
            case 8: // '\b' DOUBLE
            case 1112:
                double d=toDouble(value,tabCharset,null);
                long l1=doubleBits(d);
                ByteCodec.writeLong(l1, bytes, offset, length);
                break;
            case 4: // '\004' INTEGER
                int j1=toInt(value,tabCharset);
                ByteCodec.writeInt(j1, bytes, offset, length);
                break;
            case 5: // '\005' SMALLINT
            case 1116: 
                int j0=toShort(value,tabCharset);
                ByteCodec.writeInt(j0, bytes, offset, length);
                break;
                
            default:
                throw ErrorFactory.create(
                        "Failed to transfer class "+value.getClass().getName()+": "+value+" to byte[] because data type is "+
                        type+".",139264);
        }
    }

    

    /**
     * 把bytes1拷到bytes2的offset处. 如果bytes1长度不够或为null, 用fillChar补齐size个字节.
     * 
     * @param bytes1
     * @param bytes2
     * @param offset
     * @param size
     * @param fillChar
     */
    private final static void copyPadded(byte[] bytes1, byte[] bytes2, int offset, int size, byte fillChar) {
        int limit=0;
        if (bytes1!=null) {
            // Copies at most size bytes, so a longer source is cut off. A 3-byte source in a
            // 5-byte field copies 3 bytes and fills 2 with fillChar, and a null source fills all
            // 5.
            limit=bytes1.length>=size ? size : bytes1.length; 
            System.arraycopy(bytes1, 0, bytes2, offset, limit);
        }
        ArrayOps.fillBytes(bytes2, offset+limit, size-limit, fillChar);
    }   
    
    /**
     * Computes h = h*32 + c over the range, letting int overflow wrap; "ab" gives 97*32 + 98 =
     * 3202. Both loops yield the same value, and the offset-zero loop just avoids the addition.
     */
    public static int hashChars(char[] chars, int offset,int length) {
        int hashcode=0;
        if (offset==0) {
            for(int i=0;i<length;i++) {
                hashcode=(hashcode << 5) + chars[i];
            }
        } else {
            for(int i=0;i<length;i++) {
                hashcode=(hashcode << 5) + chars[offset+i];
            }
        }
        return hashcode;        
    }
    
    /**
     * 从字符串中读取一BigDecimal值.
     *
     * @param s 待转换的字符串
     * @return BigDecimal 转换的结果. 直接转换失败时, 去掉逗号后再尝试转换. 空串或某些无效格式返回null, 无法转换时抛出SQLException.
     */
    
    public final static BigDecimal parseBigDecimal(String s)
            throws SQLException {
        String s_Old=s;
        // One leading '+' is dropped, and a lone "+" or an empty string gives null; s must be
        // non-null.
        if (s.length()>0&&s.charAt(0)=='+') {
            if (s.length()<=1)
                return null;
            s=s.substring(1);
        }
        if (s.length()==0)
            return null;
        // Text that starts with '*' or '!', ends with NUL or '-', or is a single '.' counts as no
        // value and returns null rather than an error.
        if (s.charAt(0)=='*'||s.charAt(s.length()-1)=='\0'||
                s.charAt(s.length()-1)=='-'||
                s.charAt(0)=='!'||
                s.charAt(0)=='.'&&s.length()==1) {
            return null;
        } else {
            byte ab[] = null;
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException e) {
                // If BigDecimal rejects the text, normalizeNumberString strips commas and checks
                // the characters; a null from it is an error naming the original text.
                ab=normalizeNumberString(s);
                if (ab==null)
                    throw ErrorFactory.create(
                        "Failed to get a number value from "+s_Old,139264);
            }
            // Looks for an exponent marker from the second-to-last byte down to index 1, so a
            // marker in the first or last position is never split off. Without one the cleaned
            // digits are parsed as they are, so "1,234.5" becomes 1234.5.
            int i=ab.length-2;
            while (i>=1&&ab[i]!=101&&ab[i]!=69)
                i--;
            if (i<1) {
                return new BigDecimal(new String(ab));
            } else {
                // With a marker, the mantissa is scaled by a power of ten built as a digit string:
                // "1,2e3" normalizes to "12e3", and 12 times 1000 gives 12000. For a negative
                // exponent the mantissa is divided instead; divide's int argument is a rounding
                // mode, so the quotient keeps the mantissa's scale.
                BigDecimal bigdecimal=new BigDecimal(new String(ab,0,i));
                if (ab[i+1]==43)
                    i++;
                int k =Integer.parseInt(
                        new String(ab,i+1,ab.length-i-1));
                boolean flag=k<0;
                if (flag)
                    k=-k;
                ab=new byte[k+1];
                ab[0]='1';
                for(int m=1;m<ab.length;m++)
                    ab[m]='0';
                if (flag)
                    return bigdecimal.divide(new BigDecimal(new String(ab)),
                            6);
                else
                    return bigdecimal.multiply(new BigDecimal(new String(ab)));
            }
         
        }
    }

    /**
     * Returns the ASCII bytes of numStr with commas removed. It returns null for any character
     * other than digits, commas, '.', 'e', 'E' and a sign at index 0, or when '.' or an exponent
     * letter appears twice, or when nothing is left. So "1,234,567" gives 1234567, and "12-3"
     * gives null.
     */
    private static byte[] normalizeNumberString(String numStr) {
        if (numStr==null||numStr.length()==0) {
            return null;
        } else {
            int pntCount=0,eeCount=0;
            ByteBuilder byteTmpBuf=new ByteBuilder(numStr.length());
            for(int i=0;i<numStr.length();i++) {
                int ch=numStr.charAt(i);
                if (ch<'0'||ch>'9') {
                    switch (ch) { 
                    case '+':             //43
                    case '-':             //45           
                        if (i<=0)
                            break;
                        else 
                            return null;
                    case ',':             //44    
                        continue;
                    case '.':             //46
                        pntCount++;
                        break;
                    case 'e':             //101
                    case 'E': 
                        eeCount++;
                        break;
                    default:              //for other invalid char
                        return null;
                    }
                }
                byteTmpBuf.append((byte)ch);
           }     
            if (pntCount>=2||eeCount>=2||byteTmpBuf.length()<1)
                return null;
            
            return byteTmpBuf.toByteArray();
        } 
    }
    
    /**
     * A value is blank when it is null, Boolean false, a Number whose text has no digit from 1 to
     * 9 (0, 0.00, -0.0), or text, bytes or chars made only of spaces, tabs, CR, LF and NUL. Any
     * other type, such as a Date, is not blank.
     */
    public final static boolean isBlankValue(Object value,String tabCharset) throws SQLException {
        if (value==null) {
            return true;
        }
        if (value instanceof Boolean) {
            return !((Boolean)value).booleanValue();
        }
        if (value instanceof Number) {
            // 验证处理Number
            String str0=value.toString();
            for(int i=0;i<str0.length();i++) {
                char ch=str0.charAt(i);
                // Characters up to '0' and above '9' are skipped, so only the digits 1 to 9 make a
                // number non-blank.
                if (ch<=48 || ch>57) 
                    continue;
                return false;
            }
            return true;
        }
        if ((value instanceof String) || 
                (value instanceof byte[]) ||
                (value instanceof char[])
          ) {
            char[] str1=toCharArray(value,tabCharset);
            for(int i=0;i<str1.length;i++)
                if (str1[i]!=' ' &&str1[i]!='\t' && str1[i]!='\r' && str1[i]!='\n'&&str1[i]!='\0') 
                    return false;
            return true;
        }
        return false;
    }

    public static Locale localeFromName(String country) {
        Locale locale=null;
        if (country!=null) {
            if (country.equalsIgnoreCase("US"))
                locale=Locale.US;
            else if (country.equalsIgnoreCase("ENGLISH"))
                locale=Locale.ENGLISH;
            else if (country.equalsIgnoreCase("CANADA"))
                locale=Locale.CANADA;
            else if (country.equalsIgnoreCase("CANADA_FRENCH"))
                locale=Locale.CANADA_FRENCH;
            else if (country.equalsIgnoreCase("CHINA"))
                locale=Locale.CHINA;
            else if (country.equalsIgnoreCase("CHINESE"))
                locale=Locale.CHINESE;
            else if (country.equalsIgnoreCase("FRANCE"))
                locale=Locale.FRANCE;
            else if (country.equalsIgnoreCase("FRENCH"))
                locale=Locale.FRENCH;
            else if (country.equalsIgnoreCase("GERMAN"))
                locale=Locale.GERMAN;
            else if (country.equalsIgnoreCase("GERMANY"))
                locale=Locale.GERMANY;
            else if (country.equalsIgnoreCase("ITALIAN"))
                locale=Locale.ITALIAN;
            else if (country.equalsIgnoreCase("ITALY"))
                locale=Locale.ITALY;
            else if (country.equalsIgnoreCase("JAPAN"))
                locale=Locale.JAPAN;
            else if (country.equalsIgnoreCase("JAPANESE"))
                locale=Locale.JAPANESE;
            else if (country.equalsIgnoreCase("KOREA"))
                locale=Locale.KOREA;
            else if (country.equalsIgnoreCase("KOREAN"))
                locale=Locale.KOREAN;
            else if (country.equalsIgnoreCase("PRC"))
                locale=Locale.PRC;
            else if (country.equalsIgnoreCase("SIMPLIFIED_CHINESE"))
                locale=Locale.SIMPLIFIED_CHINESE;
            else if (country.equalsIgnoreCase("TAIWAN"))
                locale=Locale.TAIWAN;
            else if (country.equalsIgnoreCase("TRADITIONAL_CHINESE"))
                locale=Locale.TRADITIONAL_CHINESE;
            else if (country.equalsIgnoreCase("UK"))
                locale=Locale.UK;
        }
        return locale;
    }

    /**
     * Reads a long that holds a value times 10000 back as a BigDecimal with four decimals, so
     * 12345 gives 1.2345; the long passes through a double on the way.
     */
    public static BigDecimal scaledDecimalFromLong(long l) {
       return new BigDecimal((double)l)
       .divide(new BigDecimal(10000.0D),4,
               BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Inverse of scaledDecimalFromLong: it rounds to four decimals half-even, multiplies by 10000
     * and truncates to long, so "1.23456" gives 12346. A null result gives Long.MIN_VALUE.
     */
    public static long toScaledLong(Object object, String tabCharset) throws SQLException{
        BigDecimal bd=toScaledBigDecimal(object,4,tabCharset);
        if (bd!=null) {
            return bd.multiply(new BigDecimal(10000.0D)).longValue();
        } else {
            return Long.MIN_VALUE;
        }
    }

}
