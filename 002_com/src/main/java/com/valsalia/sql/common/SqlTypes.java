/*
 * Maps between JDBC type codes, including several custom codes above 1100, and Java values.
 * convert coerces a value to the Java form of a target code through TypeConverter. The stream,
 * reader, URL, Blob and Clob helpers return null for null, pass through an object that is already
 * of the wanted kind and wrap anything else, turning most conversion failures into ErrorFactory
 * errors. Other methods give names, Java class names, default precision and decimal digits per
 * code, and inferSqlType and getSqlType go the other way, from an object to a code. An
 * evaluation-period check compares the current time against a fixed window.
 */
package com.valsalia.sql.common;

import com.valsalia.collect.TypeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.SqlTyped;

import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;

/**
 * SQL type utilities.
 */
public final class SqlTypes {

    /**
     * Coerces a value to the Java form a type code maps to, passing the caller's log text to
     * TypeConverter. Any code not listed, including a code from inferSqlType that matches no case,
     * returns the value unchanged. The custom code 1112 converts like DOUBLE and FLOAT and 1116
     * like SMALLINT, and LONGVARCHAR yields a char array while CHAR and VARCHAR yield a String.
     */
    public static Object convert(Object value, int sqlType, String log) throws
        SQLException {
        switch (sqlType) {
        case Types.TIMESTAMP:
            return TypeConverter.toTimestamp(value, log, null);
        case Types.TIME:
            return TypeConverter.toTime(value, log, null);
        case Types.DATE:
            return TypeConverter.toSqlDate(value, log, null);
        case Types.DOUBLE:
        case 1112:
        case Types.FLOAT:
            return TypeConverter.toDoubleObject(value, log, null);
        case Types.REAL:
            return TypeConverter.toFloatObject(value, log);
        case Types.NUMERIC:
        case Types.DECIMAL:
            return TypeConverter.toBigDecimal(value, log);
        case Types.INTEGER:
            return TypeConverter.toIntegerObject(value, log);
        case Types.BIGINT:
            return TypeConverter.toLongObject(value, log);
        case Types.SMALLINT:
        case 1116:
            return new Short(TypeConverter.toShort(value, log));
        case Types.LONGVARCHAR:
            return TypeConverter.toCharArray(value, log);

        case Types.CHAR:
        case Types.VARCHAR:
            return TypeConverter.toStringValue(value, log);

        case Types.BINARY:
            return TypeConverter.toBytes(value, log);
        case Types.BLOB:
            return toBlob(value, log);
        case Types.CLOB:
            return toClob(value, log);
        case Types.BOOLEAN:
        case Types.BIT:
            // Returns the shared Boolean constants, so results also compare equal by reference.
            return TypeConverter.toBooleanValue(value) ? Boolean.TRUE :
                Boolean.FALSE;
        case Types.TINYINT:
            return new Byte(TypeConverter.toByte(value, log));
        default:
            return value;
        }
    }

    /**
     * Streams pass through as is and null stays null; anything else, byte arrays included, goes
     * through string conversion and is read via StringInputStream. A failed string conversion is
     * replaced by a conversion error, so the original SQLException does not reach the caller.
     */
    public static final InputStream toBinaryStream(Object value, String log) throws SQLException {
        InputStream inputStream = null;
        if (value == null) {
            return null;
        } else if (value instanceof InputStream) {
            inputStream = (InputStream) value;
        } else {
            try {
                String s = TypeConverter.toStringValue(value, log);
                inputStream = new StringInputStream(s);
            } catch (SQLException sqlex) {
                throw ErrorFactory.conversionError(value, "an input stream");
            }
        }
        return inputStream;
    }

    /**
     * Strings and StringBuffers are read through StringInputStream. Any other non-stream value
     * is converted to bytes and read in pairs through DoubleByteInputStream.
     */
    public static final InputStream toAsciiStream(Object value, String log) throws SQLException {
        InputStream inputStream = null;
        if (value == null) {
            return null;
        } else if (value instanceof InputStream) {
            inputStream = (InputStream) value;
        } else {
            try {
                if (value instanceof String || value instanceof StringBuffer) {
                    String s = TypeConverter.toStringValue(value, log);
                    inputStream = new StringInputStream(s);
                } else {
                    // Bytes are read in pairs, high byte first: bytes 1 and 2 come back from one
                    // read as 1 * 256 + 2 = 258, and a trailing odd byte ends the stream without
                    // being returned.
                    byte content[] = TypeConverter.toBytes(value, log);
                    inputStream = new DoubleByteInputStream(content);
                }
            } catch (SQLException sqlex) {
                throw ErrorFactory.conversionError(value, "an input stream");
            }
        }
        return inputStream;
    }

    /**
     * Readers pass through, char arrays are read through a CharArrayReader, and any other value is
     * turned into a String and read through a StringReader.
     */
    public static final Reader toCharacterStream(Object value, String log) throws SQLException {
        Reader reader = null;
        if (value == null) {
            return null;
        } else if (value instanceof Reader) {
            reader = (Reader) value;
        } else if (value instanceof char[]) {
            reader = new CharArrayReader((char[]) value);
        } else {
            try {
                String s = TypeConverter.toStringValue(value, log);
                reader = new StringReader(s);
            } catch (SQLException sqlex) {
                throw ErrorFactory.conversionError(value, "a characterStream");
            }
        }
        return reader;
    }

    /**
     * Only a malformed URL is turned into a conversion error here; a SQLException thrown while
     * converting the value to a String reaches the caller unchanged.
     */
    public static final URL toUrl(Object value, String log) throws SQLException {
        URL url = null;
        if (value == null) {
            return null;
        } else if (value instanceof URL) {
            url = (URL) value;
        } else {
            try {
                String s = TypeConverter.toStringValue(value, log);
                url = new URL(s);
            } catch (java.net.MalformedURLException madurlex) {
                throw ErrorFactory.conversionError(value, "a java.net.URL object");
            }
        }
        return url;
    }

    /**
     * An existing Blob is returned as is, and anything else is wrapped in a SerialBlob of its bytes. If that
     * construction fails, the failure is reported as a conversion error.
     */
    public static final Blob toBlob(Object value, String log) throws SQLException {
        Blob blob = null;
        if (value == null) {
            return null;
        } else if (value instanceof Blob) {
            blob = (Blob) value;
        } else {
            try {
                // The catch covers a SQLException from either toBytes or the SerialBlob
                // constructor.
                blob = new javax.sql.rowset.serial.SerialBlob(TypeConverter.toBytes(value, log));
            } catch (SQLException sqlex) {
                throw ErrorFactory.conversionError(value, "a java.sql.Blob object");
            }
        }
        return blob;
    }

    /**
     * Same pattern as toBlob, using a SerialClob of its text.
     */
    public static final Clob toClob(Object value, String log) throws SQLException {
        Clob clob = null;
        if (value == null) {
            return null;
        } else if (value instanceof Clob) {
            clob = (Clob) value;
        } else {
            try {
                // The text is copied into a char array for the SerialClob; a SQLException in
                // either step becomes a conversion error.
                clob = new javax.sql.rowset.serial.SerialClob(TypeConverter.toStringValue(value, log).toCharArray());
            } catch (SQLException sqlex) {
                throw ErrorFactory.conversionError(value, "a java.sql.Clob object");
            }
        }
        return clob;
    }

    // evaluation period bounds
    private static final long START_DATE_MILLIS = (new Date(117, 0, 15)).getTime();
    /**
     * Both bounds use the deprecated Date constructor, which takes the year minus 1900 and a
     * zero-based month at local midnight, so the window runs from month index 0 to month index 3
     * of one year and shifts with the default time zone.
     */
    private static final long END_DATE_MILLIS = (new Date(117, 3, 15)).getTime();
    /**
     * Both bounds are inclusive. Outside the window the notice goes to the DriverManager log
     * stream, or to standard output when none is set, on every call, and false is returned for the
     * caller to act on.
     */
    public static final boolean checkEvaluationPeriod() {
        long millis = DateTimeConverter.currentTimeMillis();
        if (millis >= START_DATE_MILLIS && millis <= END_DATE_MILLIS) {
            return true;
        } else {
            PrintStream jdbcOut = DriverManager.getLogStream(); //use the JDBC log stream
            if (jdbcOut == null) {//if DriverManager.getLogStream() output stream is not set,then use system's standard output stream
                jdbcOut = System.out;
            }
            jdbcOut.println("Evaluation period over, please consider ordering a commercial version of this production!");
            return false;
        }
    }

    /**
     * The custom code 1112 counts as numeric alongside the standard numeric codes; every other
     * code, including BIT and BOOLEAN, returns false.
     */
    public static final boolean isNumericType(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case 1112:
            return true;
        default:
            return false;
        }
    }

    /**
     * Metadata wins when positive: CHAR and VARCHAR read the display size and every other type
     * reads the precision. Otherwise fixed defaults apply; for example a VARCHAR column with
     * display size 40 gives 40, an INTEGER column with precision 0 gives 10, and DATE with no
     * column gives 0.
     */
    public static int getColumnPrecision(int sqlType, ColumnInfo column) {
        if (column != null) {
            int length;
            switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
                length = column.getDisplaySize();
                break;
            default:
                length = column.getPrecision();
                break;
            }
            if (length > 0) { // defined in meta data
                return length;
            }
        }
        switch (sqlType) {
        case Types.SMALLINT:
            return 5;
        case Types.INTEGER:
            return 10;
        case Types.BIGINT:
            return 19;
        case Types.FLOAT:
            return 16;
        case Types.DOUBLE:
            return 16;
        case Types.REAL:
            return 8;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return 16;
        case Types.CHAR:
        case Types.VARCHAR:
            return 16;
        case 1112:
            return 16;
        default:
            return 0;
        }
    }

    /**
     * Unlike precision, a scale of zero is kept because the test is non-negative: a DECIMAL column
     * with scale 0 gives 0, while scale -1 or a null column gives 10. FLOAT always returns 16 and
     * ignores the column, and types not listed, such as BIGINT, give 0.
     */
    public static int getDecimalDigits(int sqlType, ColumnInfo column) {
        switch (sqlType) {
        case Types.SMALLINT:
            return 0;
        case Types.INTEGER:
            return 0;
        case Types.FLOAT:
            return 16;
        case Types.DOUBLE:
            return column != null && column.getScale() >= 0 ?
                column.getScale() : 16;
        case Types.REAL:
            return column != null && column.getScale() >= 0 ?
                column.getScale() : 8;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return column != null && column.getScale() >= 0 ?
                column.getScale() : 10;
        case Types.CHAR:
        case Types.VARCHAR:
            return 0;
        case 1112:
            return column != null && column.getScale() >= 0 ?
                column.getScale() : 2;
        default:
            return 0;
        }
    }

    /**
     * For example INTEGER with autoIncrement set gives INTEGER AUTO_INCREMENT; an unknown code
     * throws before the suffix is added.
     */
    public static final String getSqlTypeName(int sqlType, boolean autoIncrement) throws
        SQLException {
        String typeName = typeNameOf(sqlType);
        if (autoIncrement) {
            typeName += " AUTO_INCREMENT";
        }
        return typeName;
    }

    /**
     * Several codes share a name, such as BIT and BOOLEAN, and any code without a case falls out
     * of the switch into a SQLException carrying a fixed numeric error code.
     */
    private static final String typeNameOf(int sqlType) throws SQLException {
        switch (sqlType) {
        case Types.CHAR:
            return "CHAR";
        case Types.VARCHAR:
            return "VARCHAR";
        case Types.INTEGER:
            return "INTEGER";
        case Types.NUMERIC:
            return "NUMERIC";
        case Types.DECIMAL:
            return "DECIMAL";
        case 1112:
            return "CURRENCY";
        case Types.REAL:
            return "REAL";
        case Types.BIGINT:
            return "BIGINT";
        case Types.FLOAT:
            return "FLOAT";
        case Types.DOUBLE:
            return "DOUBLE";
        case Types.BIT:
        case Types.BOOLEAN:
            return "BOOLEAN";
        case Types.TINYINT:
            return "TINYINT";
        case Types.SMALLINT:
        case 1116:
            return "SMALLINT";
        case Types.DATE:
            return "DATE";
        case Types.TIME:
            return "TIME";
        case Types.TIMESTAMP:
            return "TIMESTAMP";
        case Types.NULL:
            return "NULL";
        case Types.LONGVARCHAR:
            return "LONGVARCHAR";
        case Types.LONGVARBINARY:
            return "LONGVARBINARY";
        case Types.VARBINARY:
            return "VARBINARY";
        case Types.BINARY:
            return "BINARY";
        case 1113:
            return "GRAPHICS";
        case 1114:
            return "OLE";
        case 1117:
            return "GUID";
        case Types.CLOB:
            return "CLOB";
        case Types.BLOB:
            return "BLOB";
        case 1118:
        case Types.JAVA_OBJECT:
            return "JAVA_OBJECT";
        case Types.DISTINCT:
            return "DISTINCT";
        case Types.ARRAY:
            return "ARRAY";
        case Types.STRUCT:
            return "STRUCT";
        case Types.REF:
            return "REF";
        case Types.OTHER:
            return "OTHER";
        case 1115:
            return "CHARACTER";
        }
        throw ErrorFactory.create("unkownType" + sqlType, 139264);
    }


    /**
     * Only the plain scalar, date-time, binary and custom codes listed return false, so
     * LONGVARCHAR, LONGVARBINARY, BLOB, CLOB, JAVA_OBJECT, ARRAY and any unknown code return true.
     */
    public static final boolean isSpecialType(int sqlType) {
        switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.BIGINT:
        case Types.TINYINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.NULL:
        case Types.BINARY:
        case Types.VARBINARY:
        case 1115:
        case 1112:
        case 1116:
            return false;
        default:
            return true;
        }
    }

    /**
     * Gives three kinds of result: a class name for mapped codes, null for ARRAY, STRUCT,
     * DISTINCT, REF and OTHER, and an empty string for any code with no case. ColumnInfo caches
     * the result, and getColumnClassName replaces only the empty string with placeholder text.
     */
    public static final String javaClassNameOf(int sqlType) {
        String classType = "";
        switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
            classType = "java.lang.String";
            break;
        case Types.LONGVARCHAR:
            classType = "char[]";
            break;
        case Types.INTEGER:
            classType = "java.lang.Integer";
            break;
        case Types.SMALLINT:
        case 1116:
            classType = "java.lang.Short";
            break;
        case Types.BIGINT:
            classType = "java.lang.Long";
            break;
        case Types.TINYINT:
            classType = "java.lang.Byte";
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
        case 1112:
            classType = "java.math.BigDecimal";
            break;
        case Types.REAL:
            classType = "java.lang.Float";
            break;
        case Types.FLOAT:
            classType = "java.lang.Double";
            break;
        case Types.DOUBLE:
            classType = "java.lang.Double";
            break;

        case Types.BIT:
            classType = "java.lang.Boolean";
            break;
        case Types.DATE:
            classType = "java.sql.Date";
            break;
        case Types.TIME:
            classType = "java.sql.Time";
            break;
        case Types.TIMESTAMP:
            classType = "java.sql.Timestamp";
            break;
        case Types.NULL:
            classType = "null";
            break;

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case 1113:
        case 1114:
        case 1117:
            classType = "byte[]";
            break;
        case 1115:
            classType = "java.lang.Character";
            break;
        case Types.BLOB:
            classType = "byte[]";
            break;
        case Types.CLOB:
            classType = "java.lang.String";
            break;
        case Types.ARRAY:
            classType = null;
            break;
        case Types.STRUCT:
            classType = null;
            break;
        case Types.DISTINCT:
            classType = null;
            break;
        case Types.REF:
            classType = null;
            break;
        case Types.OTHER:
            classType = null;
            break;
        case 1118:
        case Types.JAVA_OBJECT:
            classType = "java.lang.Object";
            break;
        }
        return classType;
    }

    /**
     * For anything other than a ColumnInfo the code comes from getSqlType, so a plain value object
     * is typed by its Java class; a null result for the structured types is returned as null.
     */
    public static final String getColumnClassName(Object column) {
        if (column instanceof ColumnInfo) {
            return ( (ColumnInfo) column).getJavaClassName();
        } else {
            String columnClassName = SqlTypes.javaClassNameOf(SqlTypes.getSqlType(
                column));
            if (columnClassName != null && columnClassName.length() == 0) {
                columnClassName = "Unknown Column Class Name";
            }
            return columnClassName;
        }
    }

    /**
     * Objects that implement SqlTyped report their own code; everything else, null included, is
     * inferred from its class.
     */
    public static final int getSqlType(Object value) {
        if (value instanceof SqlTyped) {
            return ( (SqlTyped) value).getSqlType();
        } else {
            return inferSqlType(value);
        }
    }

    /**
     * Branch order decides overlaps: Byte is tested before the general Number branch, Money after
     * the standard wrappers, and java.sql.Date and Time before other Date values, so a Timestamp
     * or plain java.util.Date gets TIMESTAMP. A Number of another class, such as AtomicLong,
     * becomes DOUBLE. Anything unmatched gets -80298029, which no switch in this class lists, so
     * convert returns the value unchanged, typeNameOf throws, javaClassNameOf gives an empty
     * string and isSpecialType gives true.
     */
    public static final int inferSqlType(Object value) {
        int sqlType;
        if (value == null) {
            sqlType = Types.NULL;
        } else if (value instanceof String || value instanceof StringBuffer) {
            sqlType = Types.VARCHAR;
        } else if (value instanceof Character) {
            sqlType = 1115;
        } else if (value instanceof char[]) {
            sqlType = Types.LONGVARCHAR;
        } else if (value instanceof Byte) {
            sqlType = Types.TINYINT;
        } else if (value instanceof Number) {
            if (value instanceof Integer) {
                sqlType = Types.INTEGER;
            } else if (value instanceof Long) {
                sqlType = Types.BIGINT;
            } else if (value instanceof Short) {
                sqlType = Types.SMALLINT;
            } else if (value instanceof Double) {
                sqlType = Types.DOUBLE;
            } else if (value instanceof BigDecimal || value instanceof BigInteger) {
                sqlType = Types.NUMERIC;
            } else if (value instanceof Float) {
                sqlType = Types.REAL;
            } else if (value instanceof Money) {
               sqlType = 1112;
            } else {
                sqlType = Types.DOUBLE;
            }
        } else if (value instanceof Boolean) {
            sqlType = Types.BIT;
        } else if (value instanceof byte[]) {
            sqlType = Types.BINARY;
        } else if (value instanceof Date) {
            if (value instanceof java.sql.Date) {
                sqlType = Types.DATE;
            } else if (value instanceof Time) {
                sqlType = Types.TIME;
            } else {
                sqlType = Types.TIMESTAMP;
            }
        } else if (value instanceof Blob) {
            sqlType = Types.BLOB;
        } else if (value instanceof Clob) {
            sqlType = Types.CLOB;
        } else if (value instanceof Object[]) {
            sqlType = Types.ARRAY;
        } else {
            sqlType = -80298029;
        }
        return sqlType;
    }

}
