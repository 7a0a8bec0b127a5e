/*
 * Static helpers that map between Java objects and JDBC type codes, meaning the java.sql.Types
 * integers plus codes such as 1112 that java.sql.Types does not define. convertObject picks an
 * ObjectUtil conversion by target code. The to... methods wrap a value as a stream, reader, URL or
 * LOB, pass through objects already of the wanted type, and turn conversion failures into mismatch
 * errors. inferTypeCode and getTypeCode go the other way, from a value to a code, and
 * getColumnClassName maps that code to a class name. The other switches give per-type metadata,
 * and isEvaluationPeriod checks the clock against two bounds fixed at class load.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.JsonElement;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.Clock;
import com.dorlafen.value.TypedValue;
import com.valsalia.xml.Document;
import com.valsalia.xml.Fragment;
import com.valsalia.xml.XmlComment;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlText;
import com.valsalia.xml.DocumentRef;

import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

public final class ValueConverter {

    /**
     * Millisecond bounds, set once in the static initializer and read only by isEvaluationPeriod.
     */
    private static final long evalStart;

    private static final long evalEnd;

    public static Object convertObject(Object val, int jdbcType, String encoding) throws SQLException {
        Object result = null;
        switch (jdbcType) {
            case -7: 
            case 16: 
                result = ObjectUtil.toBoolean(val, encoding) ? Boolean.TRUE : Boolean.FALSE;
                break;

            case -5: 
                result = ObjectUtil.toLong(val, encoding);
                break;

            case 3: 
            case 2: 
                result = (ObjectUtil.toBigDecimal(val, encoding));
                break;

            case 1: 
                result = (ObjectUtil.toStringValue(val, encoding));
                break;

            case 93: 
                result = (ObjectUtil.toTimestamp(val, encoding, null));
                break;

            case 91: 
                result = (ObjectUtil.toDate(val, encoding, null));
                break;

            case 92: 
                result = (ObjectUtil.toTime(val, encoding, null));
                break;

            case -2: 
                result = (ObjectUtil.toBytes(val, encoding));
                break;

            case 8: // '\b'
            case 6: // '\006'
            case 1112: 
                result = (ObjectUtil.toDouble(val, encoding, null));
                break;

            // LONGVARCHAR yields a char array rather than a String, matching the "char[]" name
            // getClassNameForType gives it.
            case -1: 
                result = (ObjectUtil.toChars(val, encoding));
                break;

            case -6: 
                result = (new Byte(ObjectUtil.toByte(val, encoding)));
                break;

            case 5: // '\005'
            case 1116: 
                result = (new Short(ObjectUtil.toShort(val, encoding)));
                break;

            case 4: // '\004'
                result = (ObjectUtil.toInteger(val, encoding));
                break;

            case 7: // '\007'
                result = (ObjectUtil.toFloat(val, encoding));
                break;

            case 12: 
                result = (ObjectUtil.toStringValue(val, encoding));
                break;

            // BLOB and CLOB go through toBlob and toClob, so a null val stays null and an existing
            // LOB comes back as the same object.
            case 2004: 
                result = (toBlob(val, encoding));
                break;

            case 2005: 
                result = (toClob(val, encoding));
                break;

            default:
                result = val;
        }
        return result;
    }

    /**
     * Any non-stream value is first turned into a string and wrapped in StringInputStream. A
     * conversion failure is rethrown as a mismatch error naming the target, and the caught
     * exception is not passed on.
     */
    public static final InputStream toInputStream(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof InputStream)
            return (InputStream) val;
        try {
            return new StringInputStream(ObjectUtil.toStringValue(val, encoding));
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "an input stream");
        }
    }

    /**
     * Strings and StringBuffers go to CharStringInputStream, two bytes per char with the high byte
     * first, so "A" reads 0 then 65. Any other value is converted to bytes and read through
     * TwoByteInputStream, which joins each byte pair, so bytes {1, 2} read as (1 << 8) + 2 = 258.
     */
    public static final InputStream toBinaryStream(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof InputStream)
            return (InputStream) val;
        try {
            if (val instanceof String || val instanceof StringBuffer)
                return new CharStringInputStream(ObjectUtil.toStringValue(val, encoding));
            else
                return new TwoByteInputStream(ObjectUtil.toBytes(val, encoding));
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "an input stream");
        }
    }

    /**
     * Reader and char[] are tested before string conversion, so a char array is read directly by
     * CharArrayReader.
     */
    public static final Reader toCharacterStream(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof Reader)
            return (Reader) val;
        if (val instanceof char[])
            return new CharArrayReader((char[]) val);
        try {
            return new StringReader(ObjectUtil.toStringValue(val, encoding));
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "a characterStream");
        }
    }

    /**
     * Only MalformedURLException is mapped to a mismatch; an SQLException from the string
     * conversion propagates unchanged.
     */
    public static final URL toUrl(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof URL)
            return (URL) val;
        try {
            return new URL(ObjectUtil.toStringValue(val, encoding));
        }
        catch (MalformedURLException ex) {
            throw ErrorFactory.mismatch(val, "a java.net.URL object");
        }
    }

    /**
     * An existing Blob is returned as the same object; anything else is wrapped in a new
     * ByteArrayBlob, whose constructor converts it with the given encoding.
     */
    public static final Blob toBlob(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof Blob)
            return (Blob) val;
        try {
            return new ByteArrayBlob(val, encoding);
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "a java.sql.Blob object");
        }
    }

    public static final Clob toClob(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof Clob)
            return (Clob) val;
        try {
            return new StringClob(val, encoding);
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "a java.sql.Clob object");
        }
    }

    /**
     * Pass-through needs an NClob, so a Clob that is not an NClob is converted into a new
     * StringClob instead.
     */
    public static final NClob toNClob(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof NClob)
            return (NClob) val;
        try {
            return new StringClob(val, encoding);
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "a java.sql.Clob object");
        }
    }

    /**
     * Same as toCharacterStream, except that char arrays get no special case and go through
     * toStringValue.
     */
    public static final Reader toReader(Object val, String encoding) throws SQLException {
        if (val == null)
            return null;
        if (val instanceof Reader)
            return (Reader) val;
        try {
            return new StringReader(ObjectUtil.toStringValue(val, encoding));
        }
        catch (SQLException ex) {
            throw ErrorFactory.mismatch(val, "an input stream");
        }
    }

    /**
     * Returns true while the time from Clock lies between the two bounds, with both ends included.
     * Outside them it prints a notice to the DriverManager log stream, or to System.out when none
     * is set, and returns false; each such call prints again.
     */
    public static final boolean isEvaluationPeriod() {
        long curDate = Clock.currentTimeMillis();
        if (curDate < evalStart || curDate > evalEnd) {
            PrintStream out = DriverManager.getLogStream();
            if (out == null)
                out = System.out;
            out.println("Evaluation period over, please consider ordering a commercial version of this production!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the ten codes listed first are numeric. BIT, BOOLEAN and every other code, including
     * unknown ones, give false.
     */
    public static final boolean isNumericType(int jdbcType) {
        switch (jdbcType) {
            case -6: 
            case -5: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 1112: 
                return true;

            case -4: 
            case -3: 
            case -2: 
            case -1: 
            case 0: // '\0'
            case 1: // '\001'
            case 12: 
            case 91: 
            case 92: 
            case 93: 
            case 1111: 
            case 1113: 
            case 1114: 
            case 1115: 
            case 1117: 
            case 2004: 
            default:
                return false;
        }
    }

    /**
     * Column metadata wins when it gives a positive value: getAuxValue() for CHAR and VARCHAR,
     * getPrecision() for every other type. Otherwise a per-type default applies: INTEGER gives 10,
     * BIGINT 19, and a VARCHAR column reporting 0 gives 16. NUMERIC and DECIMAL with column info
     * read getPrecision() again, so their non-positive column precision is returned unchanged.
     */
    public static int getPrecision(int jdbcType, ColumnInfo columnInfo) {
        int precision = 0;
        if (columnInfo != null) {
            switch (jdbcType) {
                case 1: // '\001'
                case 12: 
                    precision = columnInfo.getAuxValue();
                    break;

                default:
                    precision = columnInfo.getPrecision();
                    break;
            }
            if (precision > 0)
                return precision;
        }
        switch (jdbcType) {
            case -5: 
                precision = 19;
                break;

            case 2: // '\002'
            case 3: 
                if (columnInfo == null)
                    precision = 16;
                else
                    precision = columnInfo.getPrecision();
                break;

            case 4: // '\004'
                precision = 10;
                break;

            case 5: // '\005'
                precision = 5;
                break;

            case 6: // '\006'
                precision = 16;
                break;

            case 7: // '\007'
                precision = 8;
                break;

            case 8: // '\b'
                precision = 16;
                break;

            case 1112: 
                precision = 16;
                break;

            case 1: // '\001'
            case 12: 
                precision = 16;
                break;

            case -7: 
            case -6: 
            case -4: 
            case -3: 
            case -2: 
            case -1: 
            case 0: // '\0'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 91: 
            case 92: 
            case 93: 
            case 1111: 
            case 1113: 
            case 1114: 
            case 1115: 
            case 1117: 
            case 2000: 
            case 2001: 
            case 2002: 
            case 2003: 
            case 2004: 
            case 2005: 
            case 2006: 
            case 16: // '\020'
            default:
                precision = 0;
                break;
        }
        return precision;
    }

    /**
     * Reads getScale(), not precision. NUMERIC, DECIMAL, REAL, DOUBLE and 1112 use a non-negative
     * column scale, and a missing column or negative scale gives 10, 8, 16 or 2. FLOAT always
     * gives 16 and every other code 0. A DECIMAL column with scale 0 therefore gives 0, not 10.
     */
    public static int getLengthLimit(int jdbcType, ColumnInfo columnInfo) {
        int lengthLimit = 0;
        switch (jdbcType) {
            case 1: // '\001'
            case 12: 
                lengthLimit = 0;
                break;
            case 2: // '\002'
            case 3: 
            	if(columnInfo==null||columnInfo.getScale()<0) {
            		lengthLimit = 10;
            	}else {
            		lengthLimit =columnInfo.getScale();
            	}
                break;
            case 4: // '\004'
                lengthLimit = 0;
                break;
            case 5: // '\005'
                lengthLimit = 0;
                break;
            case 6: // '\006'
                lengthLimit = 16;
                break;
            case 7: // '\007'
            	if(columnInfo==null||columnInfo.getScale()<0) {
            		lengthLimit = 8;
            	}else {
            		lengthLimit =columnInfo.getScale();
            	}
                break;
            case 8: // '\b'
            	if(columnInfo==null||columnInfo.getScale()<0) {
            		lengthLimit = 16;
            	}else {
            		lengthLimit =columnInfo.getScale();
            	}
                break;
            case 1112: 
            	if(columnInfo==null||columnInfo.getScale()<0) {
            		lengthLimit = 2;
            	}else {
            		lengthLimit =columnInfo.getScale();
            	}
                break;
            case -7: 
            case -6: 
            case -5: 
            case -4: 
            case -3: 
            case -2: 
            case -1: 
            case 0: // '\0'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 91: 
            case 92: 
            case 93: 
            case 1111: 
            case 1113: 
            case 1114: 
            case 1115: 
            case 1117: 
            case 2000: 
            case 2001: 
            case 2002: 
            case 2003: 
            case 2004: 
            case 2005: 
            case 2006: 
            case 16: // '\020'
            default:
                lengthLimit = 0;
                break;
        }
        return lengthLimit;
    }

    /**
     * Listed codes return false, meaning supported. Everything else returns true, including
     * LONGVARCHAR (-1), LONGVARBINARY (-4), BLOB, CLOB and any unknown code.
     */
    public static final boolean isUnsupportedType(int jdbcType) {
        switch (jdbcType) {
            case -7: 
            case -6: 
            case -5: 
            case -3: 
            case -2: 
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 12: 
            case 16: // '\020'
            case 91: 
            case 92: 
            case 93: 
            case 1112: 
            case 1115: 
            case 1116: 
                return false;

            case -4: 
            case -1: 
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 1111: 
            case 1113: 
            case 1114: 
            case 1117: 
            case 2000: 
            case 2001: 
            case 2002: 
            case 2003: 
            case 2004: 
            case 2005: 
            case 2006: 
            default:
                return true;
        }
    }

    /**
     * Besides class names there are three other results: null for ARRAY, DISTINCT, STRUCT, REF and
     * OTHER, the text "null" for code 0, and "" for unknown codes. getColumnClassName treats both
     * null and "" as unknown.
     */
    public static final String getClassNameForType(int jdbcType) {
        String ret = "";
        switch (jdbcType) {
            case -7: 
            case 16: 
                ret = "java.lang.Boolean";
                break;

            case -6: 
                ret = "java.lang.Byte";
                break;

            case -5: 
                ret = "java.lang.Long";
                break;

            case 6: // '\006'
            case 8: // '\b'
                ret = "java.lang.Double";
                break;

            case -4: // '\uFFFC'
            case -3: 
                ret = "byte[]";
                break;

            case -2: 
                ret = "byte[]";
                break;

            case -1: 
                ret = "char[]";
                break;

            case 7: // '\007'
                ret = "java.lang.Float";
                break;

            case 4: // '\004'
                ret = "java.lang.Integer";
                break;

            case 5: // '\005'
            case 1116: 
                ret = "java.lang.Short";
                break;

            case 1: // '\001'
            case 12: 
                ret = "java.lang.String";
                break;

            case 2: // '\002'
            case 3: // '\003'
            case 1112: 
                ret = "java.math.BigDecimal";
                break;

            case 0: // '\0'
                ret = "null";
                break;

            case 1113: 
            case 1114: 
            case 1117: 
            case 2004: 
                ret = "byte[]";
                break;

            case 2005: 
                ret = "java.lang.String";
                break;

            case 2003: 
                ret = null;
                break;

            case 2001: 
                ret = null;
                break;

            case 2002: 
                ret = null;
                break;

            case 91: 
                ret = "java.sql.Date";
                break;

            case 93: 
                ret = "java.sql.Timestamp";
                break;

            case 92: 
                ret = "java.sql.Time";
                break;

            case 2006: 
                ret = null;
                break;

            case 1115: 
                ret = "java.lang.Character";
                break;

            case 1118: 
                ret = "java.lang.Object";
                break;

            case 2000: 
                ret = "java.lang.Object";
                break;

            case 1111: 
                ret = null;
                break;

            default:
                ret = "";
                break;
        }
        return ret;
    }

    /**
     * A ColumnInfo answers for itself. Any other value is typed with getTypeCode and named by
     * getClassNameForType, and a null or empty name is replaced by a fixed placeholder. A Clob
     * value is typed 2005 and so named java.lang.String.
     */
    public static final String getColumnClassName(Object val) {
        if (val instanceof ColumnInfo) {
            return ((ColumnInfo) val).getClassName();
        } else {
            String cn;
            return ((cn = getClassNameForType(getTypeCode(val))) != null && cn.length() != 0 ? cn : "Unknown Column Class Name");
        }
    }

    /**
     * A TypedValue carries its own code; other values are inferred from their runtime class.
     */
    public static final int getTypeCode(Object val) {
        return val instanceof TypedValue ? ((TypedValue) val).getType() : inferTypeCode(val);
    }

    /**
     * Tests run in order. Inside the Date branch, java.sql.Date and Time are checked first, and
     * any other Date, such as java.sql.Timestamp, gives TIMESTAMP (93). A Number that no listed
     * class matches gives 1112 for Money and 8 otherwise. Null gives 0, and an unrecognized value
     * gives a fixed negative code that no other branch returns.
     */
    public static final int inferTypeCode(Object val) {
        if (val == null)
            return 0;
        if (val instanceof String)
            return 12;
        if (val instanceof StringBuffer)
            return 12;
        if (val instanceof char[])
            return -1;
        if (val instanceof Boolean)
            return -7;
        if (val instanceof Date)
            if (val instanceof java.sql.Date)
                return 91;
            else
                return !(val instanceof Time) ? 93 : 92;
        if (val instanceof Number) {
            if (val instanceof Integer)
                return 4;
            if (val instanceof Long)
                return -5;
            if (val instanceof Double)
                return 8;
            if (val instanceof Short)
                return 5;
            if (val instanceof Byte)
                return -6;
            // BigInteger is reported as NUMERIC, and Float as REAL (7).
            if ((val instanceof BigDecimal) || (val instanceof BigInteger))
                return 2;
            if (val instanceof Float)
                return 7;
            return !(val instanceof Money) ? 8 : 1112;
        }
        if (val instanceof byte[])
            return -2;
        // JSON values of type 32 (JSONB objects) map to 1133, and all others to 1132.
        if (val instanceof JsonElement)
            return (((JsonElement) val).getTypeCode() != 32) ? 1132 : 1133;
        if (val instanceof Character)
            return 1115;
        if (val instanceof Blob)
            return 2004;
        if (val instanceof Clob)
            return 2005;
        if (val instanceof Object[])
            return 2003;
        // All six XML node classes share code 2009, which java.sql.Types names SQLXML.
        if ((val instanceof XmlElement) || (val instanceof Fragment) || (val instanceof Document) || (val instanceof DocumentRef) || (val instanceof XmlComment) || (val instanceof XmlText))
            return 2009;
        return -80298029;
    }

    static {
        // The deprecated Date(int, int, int) constructor reads its arguments in the JVM's default
        // time zone, so the millisecond bounds depend on that zone and are fixed when the class
        // loads.
        evalStart = new Date(119, 10, 14).getTime();
        evalEnd = new Date(120, 1, 15).getTime();
    }
}
