/*
 * Evaluates, converts, compares and folds the values that SQL expression trees work on. Type codes
 * come from each value's class: java.sql.Types codes, plus 1112 for Money and -19720829 for any
 * other object. binaryOperation and unaryOperation use those codes to pick a typed helper. They
 * return either a computed value or a new Predicate or UnaryPredicate node when an operand cannot
 * be computed yet. simplify flattens chains of one operator, merges OR comparisons into IN
 * predicates and hands each chain to simplifyOperation, which folds constant operands through
 * binaryOperation. Function names resolve first to aggregates, then to FunctionCall built-ins,
 * then to executors held in the shared extensions array.
 */
package com.valsalia.expr;

import com.valsalia.global.DriverConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractQuery;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.Money;
import com.valsalia.sql.QueryExecutor;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.CharArrays;
import com.valsalia.util.DateConverter;
import com.valsalia.util.ObjectHashtable;
import com.valsalia.util.ObjectList;
import com.valsalia.util.ValueConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Every member is static; the only shared state is the extensions registry.
 */
public class ValueOps {

    /**
     * Returned by indexOfValue and findMatchingRow when nothing matches.
     */
    public final static int NOT_FOUND = -1;

    /**
     * Returns a new array of the same length holding each element converted by convertValue;
     * nothing is written into values.
     */
    public final static Object[] convertArray(Object values[], int resultType, String encoding) throws SQLException {

        Object results[] = new Object[values.length];

        convertArrayInto(values, results, resultType, encoding);

        return results;
    }

    /**
     * Fills results position by position, so results must be at least as long as values. An
     * exception on element i leaves the elements before i already written.
     */
    public final static void convertArrayInto(Object values[], Object results[],
                                              int resultType, String encoding) throws SQLException {

        for (int i = 0; i < values.length; ++i) {

            results[i] = convertValue(values[i], resultType, encoding);

        }

    }

    /**
     * A RecordSource is evaluated to the requested type, and an Object[] is converted element by
     * element into a fresh array. The call recurses, so nested arrays are converted too. Any other
     * value, null included, is returned as it is. Example: {expr, 5} becomes
     * {expr.eval(resultType, encoding), 5}.
     */
    public final static Object convertValue(Object value, int resultType, String encoding) throws SQLException {

        if (value instanceof RecordSource) {

            return ((RecordSource) value).eval(resultType, encoding);

        } else if (value instanceof Object[]) {

            Object values[] = (Object[]) value;

            Object results[] = new Object[values.length];

            for (int i = 0; i < values.length; ++i) {

                results[i] = convertValue(values[i], resultType, encoding);

            }

            return results;

        } else {

            return value;

        }

    }

    /**
     * Null after conversion counts as false and any non-Boolean result throws. The error reports
     * the value as passed in, not its converted form.
     */
    public final static boolean asBoolean(Object value, int resultType, String encoding) throws SQLException {

        Object result = convertValue(value, resultType, encoding);

        if (result == null)
            return false;

        if (result instanceof Boolean)
            return ((Boolean) result).booleanValue();

        throw SQLState.transferValueException(value, "a boolean value");

    }

    /**
     * Gives the zero-like value for a java.sql.Types code: a wrapper holding 0, false, an empty
     * array or an empty string. CHAR and any unlisted code give null.
     */
    public final static Object defaultValue(int type) throws SQLException {

        switch (type) {

            case java.sql.Types.BIT:

                return Boolean.FALSE;

            case java.sql.Types.TINYINT:

                return new Byte((byte) 0);

            case java.sql.Types.BIGINT:

                return new Long(0);

            case java.sql.Types.LONGVARBINARY:

            case java.sql.Types.VARBINARY:

            case java.sql.Types.BINARY:

                return DriverConstants.EMPTY_BYTE_ARRAY;

            case java.sql.Types.LONGVARCHAR:

                return DriverConstants.EMPTY_CHAR_ARRAY;

            case java.sql.Types.CHAR:

                return null;

            case java.sql.Types.NUMERIC:

            case java.sql.Types.DECIMAL:

                return new BigDecimal("0");

            case java.sql.Types.INTEGER:

                return DriverConstants.ZERO_INTEGER;

            case java.sql.Types.SMALLINT:
            // Money (code 1112) defaults to a Short zero, the same as SMALLINT.
            case 1112:// for Money

                return new Short((short) 0);

            case java.sql.Types.FLOAT:

            case java.sql.Types.DOUBLE:

                return new Double(0);

            case java.sql.Types.REAL:

                return new Float(0);

            case java.sql.Types.VARCHAR:

                return "";

            case java.sql.Types.DATE:

                // The deprecated java.sql.Date constructor counts years from 1900, so -1900 gives
                // January 1 of year 0.
                return new Date(-1900, 0, 1);

            case java.sql.Types.TIME:

                return new Time(0, 0, 0);

            case java.sql.Types.TIMESTAMP:

                // The same year-0 start of day as DATE, with zero nanoseconds.
                return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);

        }

        return null;

    }

    /**
     * Returns the shared Boolean constants instead of creating new Boolean objects.
     */
    public final static Boolean boxBoolean(boolean b) {

        return b ? Boolean.TRUE : Boolean.FALSE;

    }

    /**
     * Casts one value to resultType. A RecordSource is first evaluated with streamType, not
     * resultType, and a null result passes through. A value that already has the target wrapper
     * class is returned untouched; the rest go through ValueConverter. Type codes with no case,
     * and cases that break without converting, return the evaluated value unchanged.
     */
    final public static Object castValue(int resultType, Object oldValue, int streamType, String encoding) throws SQLException {

        Object newValue = oldValue;

        if (newValue instanceof RecordSource) {
            newValue = ((RecordSource) newValue).eval(streamType, encoding);
        }

        // Null stays null for every target type, so no converter below receives null from this
        // method.
        if (newValue == null) {
            return newValue;
        }

        switch (resultType) {
            case java.sql.Types.BIT:

                if (newValue instanceof Boolean) {

                    return newValue;

                }

                return boxBoolean(ValueConverter.getBoolean(newValue));


            case java.sql.Types.TINYINT:

                if (newValue instanceof Byte) {

                    return newValue;

                }

                return new Byte(ValueConverter.getByte(newValue, encoding));

            case java.sql.Types.BIGINT:

                if (newValue instanceof Long) {

                    return newValue;

                }

                return new Long(ValueConverter.getLong(newValue, encoding));


            // Binary targets keep a byte[] as it is and turn the listed plain types into bytes
            // using the encoding. Other Serializable objects are serialized. Anything else leaves
            // the switch and is returned unchanged.
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.BINARY:

                if (newValue instanceof byte[]) {

                    return newValue;

                } else if (newValue instanceof String || newValue instanceof char[]
                        || newValue instanceof Boolean || newValue instanceof Number
                        || newValue instanceof java.util.Date) {

                    return ValueConverter.getBytes(newValue, encoding);

                } else if (newValue instanceof Serializable) {

                    return ValueConverter.serialize((Serializable) newValue, 32);

                }
                break;

            case java.sql.Types.LONGVARCHAR:
                return ValueConverter.getCharArray(newValue, encoding);

            // Only a one-character char[] or String becomes a Character. Longer or empty text is
            // returned as given, so a CHAR cast never truncates.
            case java.sql.Types.CHAR:

                if (newValue instanceof Character) {

                    return newValue;

                } else if (newValue instanceof char[] && ((char[]) newValue).length == 1) {

                    newValue = new Character(((char[]) newValue)[0]);

                } else if (newValue instanceof String && ((String) newValue).length() == 1) {

                    newValue = new Character(((String) newValue).charAt(0));

                }

                break;

            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:

                return ValueConverter.getBigDecimal(newValue, encoding);


            case java.sql.Types.INTEGER:

                if (newValue instanceof Integer) {

                    return newValue;

                }

                return new Integer(ValueConverter.getInt(newValue, encoding));

            case java.sql.Types.SMALLINT:

                if (newValue instanceof Short) {

                    return newValue;

                }

                return new Short(ValueConverter.getShort(newValue, encoding));

            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            // Money values are cast to a Double, not to a Money object.
            case 1112:// for Money

                if (newValue instanceof Double) {

                    return newValue;

                }

                return new Double(ValueConverter.getDouble(newValue, encoding));

            case java.sql.Types.REAL:

                if (newValue instanceof Float) {

                    return newValue;

                }

                return new Float(ValueConverter.getFloat(newValue, encoding));

            case java.sql.Types.VARCHAR:

                return ValueConverter.getString(newValue, encoding);

            case java.sql.Types.DATE:

                newValue = ValueConverter.getDate(newValue);

                break;

            case java.sql.Types.TIME:

                newValue = ValueConverter.getTime(newValue);

                break;

            case java.sql.Types.TIMESTAMP:

                newValue = ValueConverter.getTimestamp(newValue);

                break;
            case 311:// java.util.Date
                newValue = ValueConverter.getUtilDate(newValue, encoding);

                break;
        }

        return newValue;

    }

    /**
     * A fixed-size type reports its size from fixedLength; any other type (fixedLength -1)
     * measures the value itself. Example: INTEGER gives 4 whatever the value, while VARCHAR "abc"
     * gives 3.
     */
    final public static int getLength(int resultType, Object value, int streamType) throws SQLException {

        int length = fixedLength(resultType);

        return length > 0 ? length : valueLength(value, streamType);

    }

    /**
     * Works like getLength for a set of values, and a fixed size is returned once, not multiplied
     * by the count. Without a fixed size, char and binary types add up the length of every
     * element, while other types use only the first element. Example: VARCHAR {"ab", "cde"} gives
     * 2 + 3 = 5. tableName only feeds the error message.
     */
    final public static int getTotalLength(int resultType, Object values[], int streamType,

                                           Object tableName) throws SQLException {

        int length = fixedLength(resultType);

        if (length <= 0) {

            if (values != null && values.length > 0) {

                length = valueLength(values[0], streamType);

                if (isCharOrBinaryType(resultType)) {

                    for (int i = 1; i < values.length; i++) {

                        length += valueLength(values[i], streamType);

                    }

                }

            } else {

                // A variable-size type with no values to measure cannot be sized, so this throws
                // instead of returning 0.
                throw SQLState.SQLException("Failed to calculate " + tableName + "'s length.", 139264);

            }

        }

        return length;

    }

    /**
     * Byte sizes per type code. TINYINT and SMALLINT count as 4 like INTEGER, and Money counts as
     * 8. Character, binary, CHAR and unlisted codes give -1, which tells callers to measure the
     * value instead.
     */
    final public static int fixedLength(int resultType) throws SQLException {

        switch (resultType) {

            case java.sql.Types.BIT:
                return 1;

            case java.sql.Types.TINYINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
                return 4;

            case java.sql.Types.BIGINT:
            case 1112:// for Money
                return 8;

            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.REAL:
            case java.sql.Types.DOUBLE:
                return 8;

            case java.sql.Types.FLOAT:
                return 4;

            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
                return 8;

            default:
                return -1;

        }

    }

    /**
     * Measures a value's byte size by its class. Null is 0 and a RecordSource answers for itself.
     * A String counts its bytes in the platform default charset, a char[] counts 2 bytes per char,
     * and a byte[] counts its length. Numbers and dates use fixed sizes, with any other Number
     * taken as 8. Other classes, Character included, throw.
     */
    final public static int valueLength(Object value, int streamType) throws SQLException {

        int length = 0;

        if (value == null) {

            length = 0;

        } else if (value instanceof RecordSource) {
            
            length = ((RecordSource) value).getValueLength(streamType);

        } else if (value instanceof String) {

            length = ((String) value).getBytes().length;

        } else if (value instanceof Boolean) {

            length = 1;

        } else if (value instanceof Date) {

            length = 8;

        } else if (value instanceof Time) {

            length = 8;

        } else if (value instanceof Timestamp) {

            length = 8;

        } else if (value instanceof Float) {

            length = 4;

        } else if (value instanceof Long || value instanceof BigInteger) {

            length = 8;

        } else if (value instanceof Integer || value instanceof Byte || value instanceof Short) {

            length = 4;

        } else if (value instanceof byte[]) {

            length = ((byte[]) value).length;

        } else if (value instanceof char[]) {

            length = ((char[]) value).length * 2;

        } else if (value instanceof Number) {

            length = 8;

        } else {

            throw SQLState.SQLException("Failed to calculate " + value.toString() + "'s length.",
                    139264);

        }

        return length;

    }

    /**
     * A RecordSource supplies its code through its size() method. Other values get typeOfValue's
     * code, with TINYINT and SMALLINT widened to INTEGER.
     */
    final public static int getSqlType(Object object) {

        if (object instanceof RecordSource) {

            return ((RecordSource) object).size();

        } else {

            return normalizedType(object);

        }

    }

    /**
     * Widens TINYINT and SMALLINT codes to INTEGER; binaryOperation and unaryOperation dispatch on
     * this widened code.
     */
    final private static int normalizedType(Object object) {

        int type = typeOfValue(object);

        switch (type) {

            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:

                return java.sql.Types.INTEGER;

            default:

                return type;

        }

    }

    /**
     * Works like getSqlType but without widening, so Byte and Short keep TINYINT and SMALLINT.
     */
    final public static int resolveType(Object object) {

        return object instanceof RecordSource ? ((RecordSource) object).size() : typeOfValue(object);

    }

    /**
     * Maps a value's class to a type code, with the checks run top to bottom. A BigInteger is
     * therefore reported as BIGINT by the Long test before the DECIMAL test is reached. Any Number
     * not matched earlier other than BigDecimal becomes DOUBLE. Null gives NULL, and a class
     * matching no test, such as an expression object, gives -19720829.
     */
    final public static int typeOfValue(Object value) {
          
        if (value == null) return java.sql.Types.NULL;
        
        if(value instanceof String) {

            return java.sql.Types.VARCHAR;

        }

        if(value instanceof Boolean) {

            return java.sql.Types.BIT;

        }

        if(value instanceof Date) {

            return java.sql.Types.DATE;

        }

        if(value instanceof Time) {

            return java.sql.Types.TIME;

        }

        if(value instanceof Timestamp) {

            return java.sql.Types.TIMESTAMP;

        }

        if(value instanceof Float) {

            return java.sql.Types.FLOAT;

        }

        if(value instanceof Long || value instanceof BigInteger) {

            return java.sql.Types.BIGINT;

        }

        if( value instanceof Integer) {

            return java.sql.Types.INTEGER;

        }

        if(value instanceof Byte) {

            return java.sql.Types.TINYINT;

        }

        if(value instanceof Short) {

            return java.sql.Types.SMALLINT;

        }

        if(value instanceof Integer) {

            return java.sql.Types.INTEGER;

        }

        if(value instanceof Money) {

            return 1112;

        }

        if(value instanceof byte[]) {

            return java.sql.Types.BINARY;

        }

        if(value instanceof char[]) {

            return java.sql.Types.LONGVARCHAR;

        }

        if(value instanceof Character) {

            return java.sql.Types.CHAR;

        }

        if(value instanceof BigDecimal || value instanceof BigInteger) {

            return java.sql.Types.DECIMAL;

        }

        if(value instanceof Number) {

            return java.sql.Types.DOUBLE;

        }

        // type code of an arbitrary Java object
        return -19720829;
    }

    /**
     * The / token yields DOUBLE, and the comparison and logical tokens yield BIT. Any other token
     * gives -19720829.
     */
    protected final static int operatorResultType(int operator) {

        switch (operator) {

            case 15: // /

                return java.sql.Types.DOUBLE;

            // These are the comparison tokens (=, >, <, >=, <=, !=, ==) and AND and OR, as named
            // in operatorSymbol.
            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 53:
            case 54:

                return java.sql.Types.BIT;

            // NOT, ALL, ANY, IS NULL and IS NOT NULL, plus tokens 29, 30 and 31, also yield BIT.
            case 29:
            case 30:
            case 31:
            case 33:
            case 55:
            case 117:
            case 118:
            case 132:
            case 133:

                return java.sql.Types.BIT;

        }

        return -19720829;

    }

    /**
     * Picks the type that two operand types combine to. Matching codes return at once, and several
     * pairs are settled by the nested switch. Any pair that breaks out falls to a priority list:
     * VARCHAR, NUMERIC, DECIMAL, DOUBLE (also for Money), FLOAT, BIGINT. Example: INTEGER with
     * REAL returns REAL from the table, while DATE with VARCHAR reaches the list and returns
     * VARCHAR.
     */
    protected final static int commonType(int type1, int type2) {

        if (type1 == type2) return type1;

        switch (type1) {

            // TINYINT or SMALLINT paired with TINYINT keeps type1, so SMALLINT with TINYINT stays
            // SMALLINT. Paired with any wider numeric type, the wider code wins.
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT:

                switch (type2) {

                    case java.sql.Types.TINYINT:

                        return type1;

                    case java.sql.Types.BIGINT:
                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.REAL:
                    case java.sql.Types.DOUBLE:
                    case 1112:// for Money

                        return type2;

                }

                break;

            // BIGINT absorbs the smaller integers and gives way to NUMERIC, DECIMAL and Money.
            // With any floating type it becomes DOUBLE, so BIGINT with REAL gives DOUBLE rather
            // than REAL.
            case java.sql.Types.BIGINT:

                switch (type2) {

                    case java.sql.Types.TINYINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:

                        return java.sql.Types.BIGINT;

                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case 1112:// for Money

                        return type2;

                    case java.sql.Types.FLOAT:
                    case java.sql.Types.REAL:
                    case java.sql.Types.DOUBLE:

                        return java.sql.Types.DOUBLE;

                }
                break;

            // Among character types LONGVARCHAR wins over CHAR and VARCHAR, and VARCHAR wins over
            // CHAR whichever side it is on.
            case java.sql.Types.LONGVARCHAR:

                switch (type2) {

                    case java.sql.Types.CHAR:
                    case java.sql.Types.VARCHAR:

                        return type1;

                }
                break;

            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:

                switch (type2) {

                    case java.sql.Types.LONGVARCHAR:
                    case java.sql.Types.VARCHAR:

                        return type2;

                    case java.sql.Types.CHAR:

                        return type1;

                }
                break;

            // INTEGER keeps itself against the smaller integers and yields to every wider numeric
            // code.
            case java.sql.Types.INTEGER:

                switch (type2) {

                    case java.sql.Types.TINYINT:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:

                        return java.sql.Types.INTEGER;

                    case java.sql.Types.BIGINT:
                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.REAL:
                    case java.sql.Types.DOUBLE:
                    case 1112:// for Money

                        return type2;

                }
                break;

            // FLOAT, DOUBLE and Money keep type1 against integers, FLOAT and REAL, and yield to
            // NUMERIC, DECIMAL, DOUBLE and Money. Example: Money with FLOAT stays Money, while
            // Money with DOUBLE gives DOUBLE.
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            case 1112:// for Money

                switch (type2) {

                    case java.sql.Types.TINYINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.REAL:

                        return type1;

                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.DOUBLE:
                    case 1112:// for Money

                        return type2;

                }
                break;

            // REAL stays REAL next to INTEGER-sized types and widens to DOUBLE with BIGINT, FLOAT
            // or DOUBLE. It yields to NUMERIC, DECIMAL and Money.
            case java.sql.Types.REAL:

                switch (type2) {

                    case java.sql.Types.TINYINT:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.REAL:

                        return type1;

                    case java.sql.Types.BIGINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:

                        return java.sql.Types.DOUBLE;

                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case 1112:// for Money

                        return type2;

                }
                break;

        }

        // This fallback list handles pairs the table left open. Because VARCHAR is tested first,
        // any open pair with a string side becomes VARCHAR, e.g. INTEGER with VARCHAR.
        if (type1 == java.sql.Types.VARCHAR || type2 == java.sql.Types.VARCHAR) {

            return java.sql.Types.VARCHAR;

        }

        if (type1 == java.sql.Types.NUMERIC || type2 == java.sql.Types.NUMERIC) {

            return java.sql.Types.NUMERIC;

        }

        if (type1 == java.sql.Types.DECIMAL || type2 == java.sql.Types.DECIMAL) {

            return java.sql.Types.DECIMAL;

        }

        // Money is folded into DOUBLE here.
        if (type1 == java.sql.Types.DOUBLE || type2 == java.sql.Types.DOUBLE ||
                type1 == 1112 || type2 == 1112) {

            return java.sql.Types.DOUBLE;

        }

        if (type1 == java.sql.Types.FLOAT || type2 == java.sql.Types.FLOAT) {

            return java.sql.Types.FLOAT;

        }

        if (type1 == java.sql.Types.BIGINT || type2 == java.sql.Types.BIGINT) {

            return java.sql.Types.BIGINT;

        }

        // With no rule matching, -19720829 on the left gives way to type2, and otherwise type1 is
        // kept. Example: DATE with TIME gives DATE.
        if (type1 == -19720829) {

            return type2;

        }

        return type1;

    }

    /**
     * Gives the Java class name for each type code. The three binary codes and BLOB map to byte[]
     * and CLOB maps to String. NULL, OTHER, JAVA_OBJECT, DISTINCT, STRUCT, ARRAY, REF and any
     * unlisted code give null.
     */
    final public static String className(int dataType) {

        switch (dataType) {

            case java.sql.Types.BIT:

                return "java.lang.Boolean";

            case java.sql.Types.TINYINT:

                return "java.lang.Byte";

            case java.sql.Types.BIGINT:

                return "java.lang.Long";

            case java.sql.Types.LONGVARBINARY:

                return "byte[]";

            case java.sql.Types.VARBINARY:

                return "byte[]";

            case java.sql.Types.BINARY:

                return "byte[]";

            case java.sql.Types.LONGVARCHAR:

                return "char[]";

            case java.sql.Types.NULL:

                return null;

            case java.sql.Types.CHAR:

                return "java.lang.Character";

            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:

                return "java.math.BigDecimal";

            case java.sql.Types.INTEGER:
                return "java.lang.Integer";

            case java.sql.Types.SMALLINT:

                return "java.lang.Short";

            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:

                return "java.lang.Double";

            case java.sql.Types.REAL:

                return "java.lang.Float";

            case java.sql.Types.VARCHAR:
                return "java.lang.String";

            case java.sql.Types.DATE:

                return "java.sql.Date";

            case java.sql.Types.TIME:

                return "java.sql.Time";

            case java.sql.Types.TIMESTAMP:

                return "java.sql.Timestamp";

            case java.sql.Types.OTHER:

                return null;

            case 1112:

                return "com.valsalia.sql.Money";

            case java.sql.Types.JAVA_OBJECT:

                return null;

            case java.sql.Types.DISTINCT:

                return null;

            case java.sql.Types.STRUCT:

                return null;

            case java.sql.Types.ARRAY:

                return null;

            case java.sql.Types.BLOB:

                return "byte[]";

            case java.sql.Types.CLOB:

                return "java.lang.String";

            case java.sql.Types.REF:

                return null;

        }

        return null;

    }

    /**
     * A ColumnInfo supplies its own name. Any other value's code from getSqlType is named through
     * className, with fixed text for NULL, for JAVA_OBJECT and for codes that className leaves
     * null. An object with code -19720829 therefore gets the unknown-name text, not its own class
     * name.
     */
    final public static String getColumnClassName(Object o) {

        if (o instanceof ColumnInfo) return ((ColumnInfo) o).getTypeName();

        int javaType = getSqlType(o);

        String typeName = className(javaType);

        if (typeName != null) return typeName;

        switch (javaType) {

            case java.sql.Types.NULL:

                return "null";

            case java.sql.Types.JAVA_OBJECT:

                return "java.lang.Object";

            default:
                return "Unknown Column Class Name";

        }

    }
    
    final protected static String joinValues(Object[] values, int startFrom, int count, boolean simplify) {
        return joinValuesWithSeparator(values, startFrom, count, simplify, ",");
    }

    /**
     * Joins values[startFrom] through values[startFrom + count - 1] with the separator. Only
     * startFrom is range-checked, so callers must keep startFrom + count within the array. The
     * element at startFrom is written even when count is 0, and a null array or a startFrom past
     * the end gives an empty string. Example: {1, "a", 2} from 0 with count 3, not simplified,
     * gives 1,'a',2.
     */
    final protected static String joinValuesWithSeparator(Object[] values, int startFrom, int count,
            boolean simplify, String seperator) {

        String text = "";

        if (values != null && values.length > startFrom) {

            text = formatValue(values[startFrom], simplify);

            for (int i = 1; i < count; ++i) {

                text += seperator + formatValue(values[startFrom + i], simplify);

            }

        }

        return text;

    }


    /**
     * When simplify is set, expressions show by name through toDisplayString; otherwise the quoted
     * literal form is used.
     */
    final protected static String formatValue(Object value, boolean simplify) {

        return simplify ? toDisplayString(value) : quoteValue(value);

    }

    /**
     * Expressions show by key name and queries by type name. Null shows as a fixed marker string,
     * not the word null that quoteValue would give.
     */
    final public static String toDisplayString(Object value) {

        if (value instanceof RecordSource)
            return ((RecordSource) value).getKeyName();

        if (value instanceof AbstractQuery)
            return ((AbstractQuery)value).getTypeName();

        if (value == null)
            return "_?_!_null";

        return quoteValue(value);
    }

    /**
     * Renders a value as a literal: arrays as (a,b,...), and text in single quotes, or in double
     * quotes when the text holds a single quote. No escaping is done. Null renders as null and
     * other values by toString. Example: {"it's", 3} gives ("it's",3).
     */
    final protected static String quoteValue(Object value) {

        if (value instanceof Object[]) {

            Object values[] = (Object[]) value;

            // An empty array skips this block; being neither a String nor null, it ends up
            // rendered by the array's toString.
            if (values.length > 0) {

                String text = "(" + quoteValue(values[0]);

                for (int i = 1; i < values.length; ++i) {

                    text += "," + quoteValue(values[i]);

                }

                return text + ")";

            }

        } else if (value instanceof byte[]) {

            // A byte[] is decoded through CharArrays.bytesToString with a null encoding and a
            // char[] is wrapped in a String, so both are then quoted like text.
            value = CharArrays.bytesToString((byte[]) value, (String) null);

        } else if (value instanceof char[]) {

            value = new String((char[]) value);

        }

        if (value instanceof String) {

            String str = (String) value;

            if (str.indexOf('\'') < 0) {

                str = "'" + str + "'";

            } else {

                str = "\"" + str + "\"";

            }

            return str;

        }

        if (value == null)
            return "null";

        return value.toString();

    }

    /**
     * Holds registered extension executors, which findExtension searches in registration order.
     * The array is never changed in place: registration builds a longer copy and replaces the
     * field, so a reader holding the old array keeps a consistent snapshot.
     */
    private static QueryExecutor extensions[] = null;

    /**
     * Registers one executor per class name. A name already present returns without loading.
     * Otherwise loadExtension instantiates the class, its exceptions propagate to the caller, and
     * the executor is appended.
     */
    final public static void registerExtension(String className) throws SQLException {

        QueryExecutor executor;

        if (extensions != null) {

            for (int i = 0; i < extensions.length; ++i) {

                if (extensions[i].getClass().getName().equals(className)) return;

            }

        }

        executor = loadExtension(className);

        if (executor != null) {

            // The copy-and-replace runs under the class lock, so two appends in parallel cannot
            // copy the same old array and drop one of the new entries.
            synchronized (ValueOps.class) {

                int oldCount = extensions == null ? 0 : extensions.length;

                QueryExecutor newExtensions[] = new QueryExecutor[oldCount + 1];

                if (oldCount > 0) System.arraycopy(extensions, 0, newExtensions, 0, oldCount);

                newExtensions[oldCount] = executor;

                extensions = newExtensions;

            }

        }

    }

    /**
     * Resolves a name used without an argument list. A built-in from FunctionCall is checked with
     * null arguments and returned as a call node if FunctionCall.isValid accepts it; otherwise it
     * is evaluated at once and its value is returned. Unknown names go to the extensions, and if
     * none accepts the name an SQLException is thrown.
     */
    final public static Object createFunction(String name) throws SQLException {

        int token = FunctionCall.findFunction(name);

        if (token >= 0) {

            FunctionCall.checkArgs(token, (Object[]) null);

            FunctionCall function = new FunctionCall(token, null);

            if (FunctionCall.isValid(function)) {

                return function;

            } else {

                return function.eval(601, (String) null);

            }

        }

        // Extensions are asked in registration order, and the first one whose execute accepts the
        // name is wrapped in a call node.
        ExtensionFunctionCall function = findExtension(extensions, name, null);

        if (function == null) {

            throw SQLState.SQLException("Acme driver doesn't support function " + name + " now." +
                    " Please email webmaster@driver.example if you need that support.", 213251);

        }

        return function;

    }

    /**
     * Resolves name(args) in three stages: aggregates, then FunctionCall built-ins after checkArgs
     * validates the arguments, then registered extensions. args must not be null when the name is
     * an aggregate, since its length is read.
     */
    final public static Object createFunctionWithArgs(String name, Object args[]) throws SQLException {

        int token = AggregateExpr.indexOf(name);

        if (token >= 0) {

            // A single argument always forms an aggregate node, AggregateExpr(token, arg).
            if (args.length == 1) {

                return new AggregateExpr(token, args[0]);

            }

            // only aggregate tokens 0 and 1 may fall back to a function with several arguments

            if (token != 0 && token != 1) {

                throw SQLState.SQLException("aggregate function " + name + "(" + joinValues(args, 0, args.length, false) + ")" +
                        " has an error parameters list", 139299);

            }

        }

        // Aggregate tokens 0 and 1 with several arguments reach this point and are looked up again
        // as ordinary functions.
        token = FunctionCall.findFunction(name);

        if (token >= 0) {

            FunctionCall.checkArgs(token, args);

            return new FunctionCall(token, args);

        }

        ExtensionFunctionCall function = findExtension(extensions, name, args);

        if (function == null) {

            throw SQLState.SQLException("Acme driver doesn't support function " + name + " now." +
                    " Please email webmaster@driver.example if you need that support.", 213251);

        }

        return function;

    }

    /**
     * Flattens a tree of the same operator depth-first, left before right, and drops null
     * operands. Example: (a AND b) AND c with AND gives [a, b, c], while an OR nested inside stays
     * one operand.
     */
    final private static void collectOperands(ObjectList operands, Object operand, int operator) {

        if (operand instanceof Predicate && ((Predicate) operand).op == operator) {

            collectOperands(operands, ((Predicate) operand).left, operator);

            collectOperands(operands, ((Predicate) operand).right, operator);

        } else if (operand != null) {

            operands.add(operand);

        }

    }

    /**
     * Splits a condition on the operator one level deep only, unlike collectOperands. A matching
     * Predicate gives its two sides, a matching OperatorExpr all its operands, and a matching
     * UnaryPredicate its one value. Anything else gives a one-element list, and null gives null
     * rather than an empty list.
     */
    final public static ArrayObjectList toOperandList(Object condition, int operator) {

        if (condition == null) return null;

        ArrayObjectList list = new ArrayObjectList(5);

        if (condition instanceof Predicate && ((Predicate) condition).op == operator) {

            Predicate predicate = (Predicate) condition;

            list.add(predicate.left);

            list.add(predicate.right);

        } else if (condition instanceof OperatorExpr && ((OperatorExpr) condition).operator == operator) {

            OperatorExpr expression = (OperatorExpr) condition;

            list.addArray(expression.operands, 0);

        } else if (condition instanceof UnaryPredicate &&
                ((UnaryPredicate) condition).type == operator) {

            list.add(((UnaryPredicate) condition).value);

        } else {

            list.add(condition);

        }

        return list;

    }

    /**
     * Rewrites a Predicate tree into a simpler form with the same value. It gathers the operands,
     * merges OR comparisons into IN predicates, simplifies each operand recursively and lets
     * simplifyOperation fold the result. Anything that is not a Predicate is returned unchanged.
     */
    final public static Object simplify(Object value, String encoding) throws SQLException {

        if (value instanceof Predicate) {

            Predicate predicate = (Predicate) value;

            ObjectList operands = ObjectList.newArrayList(5);

            // AND, OR, +, || and * chains are flattened
            if (predicate.op == 54 || predicate.op == 53 ||
                    predicate.op == 11 || predicate.op == 13 ||
                    predicate.op == 17) {

                // A chain such as a + b + c becomes one flat operand list, so constants anywhere
                // in the chain can be folded together.
                collectOperands(operands, predicate, predicate.op);

            } else {

                // Other operators keep exactly their two sides.
                operands.add(predicate.left);

                operands.add(predicate.right);

            }

            // OR of comparisons on the same operand is grouped into one IN predicate
            if (predicate.op == 54 && operands.size() > 1) {

                // Each bucket is keyed by the compared operand and holds [first predicate, key,
                // value, value, ...]. A bucket of size 3 therefore stands for a single comparison.
                ObjectHashtable units = new ObjectHashtable(10, false);

                // Walking backwards keeps removeAt(i) from shifting operands that have not been
                // visited yet.
                for (int i = operands.size() - 1; i >= 0; --i) {

                    if (operands.get(i) instanceof Predicate) {

                        Predicate unit = (Predicate) operands.get(i);

                        Object left = null;

                        Object right = null;

                        // For = and == the key is the unknown side. When only the right side is
                        // unknown the sides are swapped; when both are unknown the predicate is
                        // left in place; otherwise the key is the left side. Example: 1 = a is
                        // stored under a with value 1.
                        if (unit.op == 21 || unit.op == 28) {

                            if (isUnknown(unit.right) && isUnknown(unit.left)) {

                                left = null;

                            } else if (isUnknown(unit.right)) {

                                left = unit.right;

                                right = unit.left;

                            } else {

                                left = unit.left;

                                right = unit.right;

                            }

                        } else if (unit.op == 30) {

                            // A token-30 predicate joins only when the first element of its
                            // right-hand array is null. The whole array is kept as the value and
                            // unpacked later from index 1.
                            if (((Object[]) unit.right)[0] == null) {

                                left = unit.left;

                                right = unit.right;

                            }

                        }

                        // A grouped comparison leaves the operand list; it returns either as
                        // itself or as part of an IN predicate.
                        if (left != null) {

                            operands.removeAt(i);

                            ObjectList objects = (ObjectList) units.get(left);

                            if (objects == null) {

                                objects = ObjectList.newArrayList(5);

                                objects.add(unit);

                                objects.add(left);

                                units.put(left, objects);

                            }

                            objects.add(right);

                        }

                    }

                }

                Object buckets[] = units.values();

                for (int i = buckets.length - 1; i >= 0; --i) {

                    ObjectList bucket = (ObjectList) buckets[i];

                    // A lone comparison is put back as the predicate itself rather than as a
                    // one-element IN.
                    if (bucket.size() == 3) {

                        operands.add(bucket.get(0));

                    } else {

                        // Values are collected from the last added to the first, and array values
                        // contribute their elements from index 1, skipping the null head. Example:
                        // a = 1 OR a = 2 OR b = 3 yields b = 3 together with a IN (1, 2).
                        ArrayObjectList list = new ArrayObjectList(5);

                        for (int j = bucket.size() - 1; j >= 2; --j) {

                            Object value2 = bucket.get(j);

                            if (value2 instanceof Object[]) {

                                list.addArray((Object[]) value2, 1);

                            } else {

                                list.add(value2);

                            }

                        }

                        operands.add(Predicate.createIn(bucket.get(1), null, list));

                    }

                }

            }

            // Operands are simplified only after grouping, so the IN predicates built above are
            // simplified too.
            Object finalOperands[] = new Object[operands.size()];

            for (int i = 0; i < finalOperands.length; ++i) {

                finalOperands[i] = simplify(operands.get(i), encoding);

            }

            return simplifyOperation(predicate.op, finalOperands, encoding);

        }

        return value;

    }

    /**
     * Folds one operator over its operand list, changing the operands array in place. For AND, OR
     * and *, and for + only when every operand is numeric or null, the operands are first
     * reordered so unknown operands lead and constants trail. Adjacent constants are then combined
     * by binaryOperation, repeated unknown operands are merged through nullOperation, and AND or
     * OR drops or settles on a trailing Boolean. The result is a single value, a Predicate for two
     * operands, or an OperatorExpr for more.
     */
    final private static Object simplifyOperation(int operator, Object operands[], String encoding)
            throws SQLException {

        boolean dynamics[] = new boolean[operands.length];

        for (int i = 0; i < operands.length; ++i) {

            dynamics[i] = isUnknown(operands[i]);

        }

        if (operator == 53 || operator == 54 ||
                operator == 11 || operator == 13) {

            boolean shuffle = true;

            // The + operator can join strings, so it is reordered only when every operand has a
            // numeric or NULL code; moving string pieces would change the joined result.
            if (operator == 13) {

                for (int i = 0; i < operands.length; i++) {

                    int operandType = getSqlType(operands[i]);

                    if (operandType == java.sql.Types.NULL || operandType == java.sql.Types.INTEGER ||
                            operandType == java.sql.Types.DOUBLE ||
                            operandType == java.sql.Types.FLOAT ||
                            operandType == java.sql.Types.BIGINT ||
                            operandType == java.sql.Types.NUMERIC ||
                            operandType == java.sql.Types.DECIMAL ||
                            operandType == 1112) {

                        continue;

                    }

                    shuffle = false;

                    break;

                }

            }

            // Each constant slot is swapped with the next unknown operand after it, which pushes
            // unknown operands to the front and constants to the end. Example: [1, a, 2, b]
            // becomes [a, b, 2, 1]. The loop stops once no unknown operand follows. Constants may
            // change order among themselves, which these commutative operators allow.
            if (shuffle) {

                // move the constant operands in front of the dynamic ones
                for (int i = 0; i < operands.length - 1; ++i) {

                    if (dynamics[i]) continue;

                    int j = i + 1;

                    for (; j < operands.length; ++j) {

                        if (dynamics[j]) {

                            Object object = operands[i];

                            operands[i] = operands[j];

                            operands[j] = object;

                            boolean dynamic = dynamics[i];

                            dynamics[i] = dynamics[j];

                            dynamics[j] = dynamic;

                            break;

                        }

                    }

                    if (j == operands.length) {

                        break;

                    }

                }

            }

        }

        // count indexes the last kept operand. Two constants in a row are combined into slot
        // count, and anything else moves to the next slot. Continuing [a, b, 2, 1] under +: a and
        // b are kept, then 2 and 1 fold into 3, leaving count at 2.
        int count = 0;

        for (int i = 1; i < operands.length; i++) {

            if (!dynamics[count] && !dynamics[i]) {

                operands[count] =

                        binaryOperation(operator, operands[count], operands[i], encoding);

            } else {

                // An unknown operand equal to the kept one is merged when nullOperation yields a
                // plain value, e.g. a AND a collapses to a. For + nullOperation yields a new
                // Predicate, so both copies are kept.
                if (dynamics[i] && operands[i].equals(operands[count])) {

                    Object result = nullOperation(operator, operands[count]);

                    if (!(result instanceof Predicate)) {

                        operands[count] = result;

                        continue;

                    }

                }

                if (++count != i) {

                    operands[count] = operands[i];

                    dynamics[count] = dynamics[i];

                }

            }

        }

        // After reordering, a constant can only sit at the end. A trailing true under AND, or a
        // trailing false under OR, changes nothing and is dropped. The opposite value decides the
        // whole expression, e.g. a AND false becomes false.
        if (count > 0 && (operator == 53 || operator == 54) &&

                operands[count] instanceof Boolean) {

            boolean value = ((Boolean) operands[count]).booleanValue();

            if ((operator == 53 && value) ||

                    (operator == 54 && !value)) {

                --count;

            } else {

                operands[0] = operands[count];

                count = 0;

            }

        }

        // count + 1 operands remain: one is returned as it is, two form a Predicate, and more form
        // an OperatorExpr trimmed to that length.
        switch (count) {

            case 0:

                return operands[0];

            case 1:

                return new Predicate(operator, operands[0], operands[1]);

        }

        if (count + 1 < operands.length) {

            operands = ArrayUtil.copyOf(operands, count + 1);

        }

        return new OperatorExpr(operator, operands);

    }

    /**
     * Decides whether a value must stay in the tree rather than be folded. That holds for an
     * Expression reporting isParameterized, for any RecordSource, and for an array with at least
     * one such element. Empty arrays and plain values are not unknown.
     */
    public final static boolean isUnknown(Object value) {

        if (value instanceof Expression) {

            return ((Expression) value).isParameterized();

        } else if (value instanceof Object[]) {

            Object values[] = (Object[]) value;

            for (int i = 0; i < values.length; ++i) {

                if (isUnknown(values[i])) return true;

            }

            return false;

        }

        return value instanceof RecordSource;

    }

    // true when the value contains an aggregate function
    public static boolean containsColumnRef(Object object) throws SQLException {

        // Searches RecordSource trees, arrays and ObjectLists. A ColumnRef is searched through its
        // owner and a FunctionCall through its arguments; any other RecordSource, and any plain
        // value, gives false. Arrays and lists stop at the first element that matches.
        boolean status = false;

        if (object instanceof RecordSource) {

            if (object instanceof AggregateExpr) {

                status = true;

            } else if (object instanceof ColumnRef) {

                status = containsColumnRef(((ColumnRef) object).getOwner());

            } else if (object instanceof FunctionCall) {

                status = containsColumnRef(((FunctionCall) object).getArguments());

            } else if (object instanceof Predicate) {

                Predicate predicate = (Predicate) object;

                status = containsColumnRef(predicate.left) || containsColumnRef(predicate.right);

            } else if (object instanceof UnaryPredicate) {

                status = containsColumnRef(((UnaryPredicate) object).value);

            } else if (object instanceof OperatorExpr) {

                status = containsColumnRef(((OperatorExpr) object).operands);

            }

        } else if (object instanceof Object[]) {

            Object objects[] = (Object[]) object;

            for (int i = 0; i < objects.length; i++) {

                if (containsColumnRef(objects[i])) {

                    status = true;

                    break;

                }

            }

        } else if (object instanceof ObjectList) {

            ObjectList list = (ObjectList) object;

            for (int i = 0; i < list.size(); i++) {

                if (containsColumnRef(list.get(i))) {

                    status = true;

                    break;

                }

            }

        }

        return status;

    }

    /**
     * Computes arithmetic and comparisons on two Numbers. Integral pairs (Integer, Byte, Short,
     * Long, BigInteger) work in long. Other pairs involving BigDecimal or BigInteger work in
     * BigDecimal, except for %. All remaining pairs work in double. Null operands follow the rules
     * below, and an operator no branch handles throws.
     */
    final protected static Object numberOperation(int operator, Number left, Number right) throws SQLException {

        if (left != null && right != null) {

            if (isIntegral(left) && isIntegral(right)) {

                long leftValue = left.longValue();

                long rightValue = right.longValue();

                switch (operator) {

                    case 11: // *

                        return new Long(leftValue * rightValue);

                    case 13: // +

                        return new Long(leftValue + rightValue);

                    case 14: // -

                        return new Long(leftValue - rightValue);

                    case 15: // /

                        // Integer division returns a Long only when it is exact: 6 / 3 gives Long
                        // 2 and 7 / 2 gives Double 3.5. A zero divisor gives a Double infinity or
                        // NaN instead of an ArithmeticException.
                        return rightValue == 0 ? new Double((double) leftValue / rightValue) :

                                leftValue % rightValue == 0 ? new Long(leftValue / rightValue) :

                                        new Double((double) leftValue / rightValue);

                    case 16: // %

                        // % by zero likewise returns Double NaN instead of throwing.
                        return rightValue == 0 ? new Double((double) leftValue % rightValue) :

                                new Long(leftValue % rightValue);

                    // = and == behave the same for numbers.
                    case 21:
                    case 28:

                        return boxBoolean(leftValue == rightValue);

                    case 23:

                        return boxBoolean(leftValue > rightValue);

                    case 24:

                        return boxBoolean(leftValue < rightValue);

                    case 25:

                        return boxBoolean(leftValue >= rightValue);

                    case 26:

                        return boxBoolean(leftValue <= rightValue);

                    case 27:

                        return boxBoolean(leftValue != rightValue);

                }

            } else if (operator != 16 &&

                    (left instanceof BigDecimal || left instanceof BigInteger ||

                            right instanceof BigDecimal || right instanceof BigInteger)) {

                // In a mixed pair with BigDecimal or BigInteger, each side is widened to
                // BigDecimal; other Number classes go through their toString form. % skips this
                // branch and is computed in double.
                BigDecimal leftValue =

                        left instanceof BigDecimal ? (BigDecimal) left :

                                left instanceof BigInteger ? new BigDecimal((BigInteger) left) :

                                        new BigDecimal(left.toString());

                BigDecimal rightValue =

                        right instanceof BigDecimal ? (BigDecimal) right :

                                right instanceof BigInteger ? new BigDecimal((BigInteger) right) :

                                        new BigDecimal(right.toString());

                switch (operator) {

                    case 11:

                        return leftValue.multiply(rightValue);

                    case 13:

                        return leftValue.add(rightValue);

                    case 14:

                        return leftValue.subtract(rightValue);

                    case 15:

                        // Division by zero gives null. Otherwise the result takes the larger of
                        // the two scales and rounds half-down: 1.00 / 3 gives 0.33, and BigDecimal
                        // 10 / 4 at scale 0 gives 2.
                        return rightValue.signum() == 0 ? null :

                                leftValue.divide(rightValue,

                                        leftValue.scale() > rightValue.scale() ? leftValue.scale() : rightValue.scale(), BigDecimal.ROUND_HALF_DOWN);

                    case 21:
                    case 28:

                        // Comparisons use compareTo, so 2.0 and 2.00 count as equal.
                        return boxBoolean(leftValue.compareTo(rightValue) == 0);

                    case 23:

                        return boxBoolean(leftValue.compareTo(rightValue) > 0);

                    case 24:

                        return boxBoolean(leftValue.compareTo(rightValue) < 0);

                    case 25:

                        return boxBoolean(leftValue.compareTo(rightValue) >= 0);

                    case 26:

                        return boxBoolean(leftValue.compareTo(rightValue) <= 0);

                    case 27:

                        return boxBoolean(leftValue.compareTo(rightValue) != 0);

                }

            } else {

                double leftValue = left.doubleValue();

                double rightValue = right.doubleValue();

                switch (operator) {

                    case 11:

                        return new Double(leftValue * rightValue);

                    case 13:

                        return new Double(leftValue + rightValue);

                    case 14:

                        return new Double(leftValue - rightValue);

                    case 15:

                        return new Double(leftValue / rightValue);

                    case 16:

                        return new Double(leftValue % rightValue);

                    case 21:
                    case 28:

                        return boxBoolean(leftValue == rightValue);

                    case 23:

                        return boxBoolean(leftValue > rightValue);

                    case 24:

                        return boxBoolean(leftValue < rightValue);

                    case 25:

                        return boxBoolean(leftValue >= rightValue);

                    case 26:

                        return boxBoolean(leftValue <= rightValue);

                    case 27:

                        return boxBoolean(leftValue != rightValue);

                }

            }

        } else if (left == right) {

            // Both sides are null here. The =, >=, <= and == operators give true, the strict
            // comparisons give false, and arithmetic gives null.
            switch (operator) {

                case 21:
                case 25:
                case 26:
                case 28:

                    return Boolean.TRUE;

                case 23:
                case 24:
                case 27:

                    return Boolean.FALSE;

                default:

                    return null;

            }

        } else {

            // Exactly one side is null. * gives null and + returns the other operand. - returns
            // left, or right negated when left is null. / and % by a null right give NaN,
            // +Infinity or -Infinity by the sign of left, and give null when left is null.
            switch (operator) {

                case 11:

                    return null;

                case 13:

                    return right == null ? left : right;

                case 14:

                    return right == null ? left : negateOperation(20, right);

                case 15:

                case 16:

                    if (right == null) {

                        double leftValue = left.doubleValue();

                        double result;

                        if (leftValue == 0) {

                            result = Double.NaN;

                        } else if (leftValue > 0) {

                            result = Double.POSITIVE_INFINITY;

                        } else {

                            result = Double.NEGATIVE_INFINITY;

                        }

                        return new Double(result);

                    }

                    return null;

                default:

                    // For comparisons null counts as zero, but only against Integer, Byte or
                    // Short: null = Integer 0 is true, while null = Long 0 is false. Otherwise the
                    // non-null side ranks above null, so 5 > null is true and null < Integer 0 is
                    // false.
                    boolean result = (isIntegerLike(left) || isIntegerLike(right)) &&

                            (left == null ? right.intValue() : left.intValue()) == 0;

                    switch (operator) {

                        case 21:

                        case 28:

                            return boxBoolean(result);

                        case 23:

                            return boxBoolean(right == null && !result);

                        case 24:

                            return boxBoolean(left == null && !result);

                        case 25:

                            return boxBoolean(right == null || result);

                        case 26:

                            return boxBoolean(left == null || result);

                        case 27:

                            return boxBoolean(!result);

                    }

            }

        }

        throw SQLState.SQLException("Two number type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Applies the operator rules to Strings. + and || concatenate. - joins the two after
     * CharArrays.normalize with the encoding and decodes the result. Comparisons are
     * case-sensitive through equals and compareTo.
     */
    final private static Object stringOperation

            (int operator, String left, String right, String encoding)

            throws SQLException {

        if (left != null && right != null) {

            switch (operator) {

                case 13:
                case 17:

                    return left.concat(right);

                case 14:

                    return CharArrays.decodeBytes

                            (CharArrays.concat

                                            (CharArrays.normalize(left, encoding),

                                                    CharArrays.normalize(right, encoding)), encoding

                            );

                case 21:
                case 28:

                    return boxBoolean(left.equals(right));

                case 23:

                    return boxBoolean(left.compareTo(right) > 0);

                case 24:

                    return boxBoolean(left.compareTo(right) < 0);

                case 25:

                    return boxBoolean(left.compareTo(right) >= 0);

                case 26:

                    return boxBoolean(left.compareTo(right) <= 0);

                case 27:

                    return boxBoolean(!left.equals(right));

            }

        } else {

            // One side is null. Callers never pass two nulls, since binaryOperation settles that
            // case first. Null then behaves like an empty string: null = "" is true, "a" > null is
            // true, and concatenation returns the non-null side.
            boolean blank = (left == null ? right.length() : left.length()) == 0;

            switch (operator) {

                case 13:
                case 14:
                case 17:

                    return right == null ? left : right;

                case 21:
                case 28:

                    return boxBoolean(blank);

                case 23:

                    return boxBoolean(right == null && !blank);

                case 24:

                    return boxBoolean(left == null && !blank);

                case 25:

                    return boxBoolean(right == null || blank);

                case 26:

                    return boxBoolean(left == null || blank);

                case 27:

                    return boxBoolean(!blank);

            }

        }

        throw SQLState.SQLException("Two string type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Handles byte[] pairs: comparisons go through ArrayUtil.compare, while +, - and ||
     * concatenate into a new array.
     */
    final private static Object binaryOperation(int operator, byte left[], byte right[])
            throws SQLException {

        if (left != null && right != null) {

            // Arrays of different lengths are never = or ==, and count as < whichever one is
            // longer. The other comparisons fall through to ArrayUtil.compare.
            if (left.length != right.length) {

                switch (operator) {

                    case 21:
                    case 28:

                        return Boolean.FALSE;

                    case 24:

                        return Boolean.TRUE;

                }

            }

            if (operator != 13 && operator != 14 && operator != 17) {

                int result = ArrayUtil.compare(left, right);

                switch (operator) {

                    case 21:

                        // = also accepts ArrayUtil.compare results of Integer.MAX_VALUE or
                        // Integer.MIN_VALUE, which == does not.
                        return boxBoolean(result == 0 ||

                                result == Integer.MAX_VALUE || result == Integer.MIN_VALUE);

                    case 23:

                        return boxBoolean(result > 0);

                    case 24:

                        return boxBoolean(result < 0);

                    case 25:

                        return boxBoolean(result >= 0);

                    case 26:

                        return boxBoolean(result <= 0);

                    case 27:

                        return boxBoolean(result != 0);

                    case 28:

                        return boxBoolean(result == 0);

                }

                throw SQLState.SQLException("Two byte[] type can't do " + operatorSymbol(operator)

                        + " operation", 139264);

            }

            int length = left.length;

            if (operator == 14) {

                // trailing blanks of the left value are dropped
                while (length > 0 && left[length - 1] == ' ') {

                    --length;

                }

            }

            // Example: the bytes of "ab  " - "c" give "abc", while + gives "ab  c".
            byte bytes[] = new byte[length + right.length];

            for (int i = 0; i < length; ++i) {

                bytes[i] = left[i];

            }

            for (int i = 0; i < right.length; ++i) {

                bytes[length + i] = right[i];

            }

            return bytes;

        } else {

            // The one-null rules match the String version, with null acting as an empty array.
            boolean blank = (left == null ? right.length : left.length) == 0;

            switch (operator) {

                case 13:
                case 14:
                case 17:

                    return right == null ? left : right;

                case 21:
                case 28:

                    return boxBoolean(blank);

                case 23:

                    return boxBoolean(right == null && !blank);

                case 24:

                    return boxBoolean(left == null && !blank);

                case 25:

                    return boxBoolean(right == null || blank);

                case 26:

                    return boxBoolean(left == null || blank);

                case 27:

                    return boxBoolean(!blank);

            }

        }

        throw SQLState.SQLException("Two string type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Applies the same rules as the byte[] version to char[] (LONGVARCHAR) values.
     */
    final private static Object charArrayOperation(int operator, char left[], char right[])
            throws SQLException {

        if (left != null && right != null) {

            if (left.length != right.length) {

                switch (operator) {

                    case 21:
                    case 28:

                        return Boolean.FALSE;

                    case 24:

                        return Boolean.TRUE;

                }

            }

            if (operator != 13 && operator != 14 && operator != 17) {

                int result = ArrayUtil.compare(left, right);

                switch (operator) {

                    case 21:

                        return boxBoolean(result == 0 ||

                                result == Integer.MAX_VALUE || result == Integer.MIN_VALUE);

                    case 23:

                        return boxBoolean(result > 0);

                    case 24:

                        return boxBoolean(result < 0);

                    case 25:

                        return boxBoolean(result >= 0);

                    case 26:

                        return boxBoolean(result <= 0);

                    case 27:

                        return boxBoolean(result != 0);

                    case 28:

                        return boxBoolean(result == 0);

                }

                throw SQLState.SQLException("Two byte[] type can't do " + operatorSymbol(operator)

                        + " operation", 139264);

            }

            int length = left.length;

            if (operator == 14) {

                // trailing blanks of the left value are dropped
                while (length > 0 && left[length - 1] == ' ') {

                    --length;

                }

            }

            char chars[] = new char[length + right.length];

            for (int i = 0; i < length; ++i) {

                chars[i] = left[i];

            }

            for (int i = 0; i < right.length; ++i) {

                chars[length + i] = right[i];

            }

            return chars;

        } else {

            boolean blank = (left == null ? right.length : left.length) == 0;

            switch (operator) {

                case 13:
                case 14:
                case 17:

                    return right == null ? left : right;

                case 21:
                case 28:

                    return boxBoolean(blank);

                case 23:

                    return boxBoolean(right == null && !blank);

                case 24:

                    return boxBoolean(left == null && !blank);

                case 25:

                    return boxBoolean(right == null || blank);

                case 26:

                    return boxBoolean(left == null || blank);

                case 27:

                    return boxBoolean(!blank);

            }

        }

        throw SQLState.SQLException("Two string type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Computes date arithmetic and comparisons on millisecond counts. Two Timestamps use their
     * full times. If either side is a Time, both use getSecondsOfDay times 1000. If one side is a
     * Timestamp and the other a plain date, each getTime has its getSecondsOfDay times 1000
     * subtracted. Other pairs use getTime directly. + and - always return a java.sql.Date built
     * from the sum or difference.
     */
    final private static Object dateOperation(int operator, java.util.Date left, java.util.Date right)
            throws SQLException {

        if (left != null && right != null) {

            long leftMilliseconds;
            long rightMilliseconds;

            if (left instanceof Timestamp && right instanceof Timestamp) {

                leftMilliseconds = left.getTime();

                rightMilliseconds = right.getTime();

            } else if (left instanceof Time || right instanceof Time) {

                leftMilliseconds = DateConverter.getSecondsOfDay(left) * 1000;

                rightMilliseconds = DateConverter.getSecondsOfDay(right) * 1000;

            } else if (left instanceof Timestamp || right instanceof Timestamp) {

                leftMilliseconds = left.getTime() - (DateConverter.getSecondsOfDay(left) * 1000);

                rightMilliseconds = right.getTime() - (DateConverter.getSecondsOfDay(right) * 1000);

            } else {

                leftMilliseconds = left.getTime();

                rightMilliseconds = right.getTime();

            }

            switch (operator) {

                case 13:

                    return new java.sql.Date(leftMilliseconds + rightMilliseconds);

                case 14:

                    return new java.sql.Date(leftMilliseconds - rightMilliseconds);

                case 21:
                case 28:

                    return boxBoolean(leftMilliseconds == rightMilliseconds);

                case 23:

                    return boxBoolean(leftMilliseconds > rightMilliseconds);

                case 24:

                    return boxBoolean(leftMilliseconds < rightMilliseconds);

                case 25:

                    return boxBoolean(leftMilliseconds >= rightMilliseconds);

                case 26:

                    return boxBoolean(leftMilliseconds <= rightMilliseconds);

                case 27:

                    return boxBoolean(leftMilliseconds != rightMilliseconds);

            }

        } else {

            // One side is null. + returns the other side, and - returns left, or a Date of the
            // negated right. = is false and != is true. A non-null value ranks above null, so date
            // > null and date >= null are true.
            switch (operator) {

                case 13:

                    return right == null ? left : right;

                case 14:

                    return right == null ? left : new java.sql.Date(-right.getTime());

                case 21:
                case 28:

                    return Boolean.FALSE;

                case 23:
                case 25:

                    return boxBoolean(right == null);

                case 24:
                case 26:

                    return boxBoolean(left == null);

                case 27:

                    return Boolean.TRUE;

            }

        }

        throw SQLState.SQLException("Two date type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Shifts or compares a date by a count, read as seconds for Time and Timestamp and as days for
     * any other date. Example: a Date + 2 adds 2 × 1000 × 86400 = 172,800,000 ms, while a
     * Timestamp + 2 adds 2000 ms. Fractions are dropped by longValue.
     */
    final private static Object dateNumberOperation

            (int operator, java.util.Date left, Number right) throws SQLException {

        long leftMilliseconds = left.getTime();

        long rightMilliseconds = right.longValue() * 1000;

        if (!(left instanceof Time) && !(left instanceof Timestamp)) {

            rightMilliseconds *= (60 * 60 * 24); //day

        }

        switch (operator) {

            case 13:

                leftMilliseconds += rightMilliseconds;

                break;

            case 14:

                leftMilliseconds -= rightMilliseconds;

                break;

            // Comparisons test the date's milliseconds against the scaled number itself, not
            // against a shifted date.
            case 21:
            case 28:

                return boxBoolean(leftMilliseconds == rightMilliseconds);

            case 23:

                return boxBoolean(leftMilliseconds > rightMilliseconds);

            case 24:

                return boxBoolean(leftMilliseconds < rightMilliseconds);

            case 25:

                return boxBoolean(leftMilliseconds >= rightMilliseconds);

            case 26:

                return boxBoolean(leftMilliseconds <= rightMilliseconds);

            case 27:

                return boxBoolean(leftMilliseconds != rightMilliseconds);

            default:

                throw SQLState.SQLException("date type can't do " + operatorSymbol(operator)
                        + " operation with number type", 139264);

        }

        // + and - keep the left operand's class: Time, Timestamp, or java.sql.Date for any other
        // date.
        if (left instanceof Time) {

            return new Time(leftMilliseconds);

        } else if (left instanceof Timestamp) {

            return new Timestamp(leftMilliseconds);

        }

        return new java.sql.Date(leftMilliseconds);

    }

    /**
     * Covers Integer, Byte and Short only; Long and BigInteger are left out, which limits
     * null-as-zero in numberOperation to these three classes.
     */
    private final static boolean isIntegerLike(Object value) {

        return value instanceof Integer || value instanceof Byte

                || value instanceof Short;

    }

    /**
     * Marks the classes that numberOperation computes in long.
     */
    protected final static boolean isIntegral(Object value) {

        return isIntegerLike(value) || value instanceof Long ||

                value instanceof BigInteger;

    }

    /**
     * Gives the display symbol used in error messages; tokens 19 and 20 share + and - with the
     * binary tokens.
     */
    protected final static String operatorSymbol(int operator) {

        switch (operator) {

            case 11:

                return "*";

            case 13:
            case 19:

                return "+";

            case 14:
            case 20:

                return "-";

            case 15:

                return "/";

            case 16:

                return "%";

            case 17:

                return "||";

            case 21:

                return "=";

            case 23:

                return ">";

            case 24:

                return "<";

            case 25:

                return ">=";

            case 26:

                return "<=";

            case 27:

                return "!=";

            case 28:

                return "==";

            case 53:

                return "AND";

            case 54:

                return "OR";

            case 55:

                return "NOT";

            case 117:

                return "ALL";

            case 118:

                return "ANY";

            case 132:

                return "IS NULL";

            case 133:

                return "IS NOT NULL";

        }

        return " (Unkown operation token) ";

    }

    //return a big value means the operator has a higher precedence

    protected final static int operatorPrecedence(int operator) {

        // A larger value binds tighter. From tightest: * / % (0x5a), unary + - (0x50), + - ||
        // (0x46), tokens 29 and 30 (0x3c), comparisons (0x32), NOT and IS [NOT] NULL (0x28), AND
        // (0x1e), token 31 (0x14), OR (0x0a). Any other token gives 0.
        switch (operator) {

            case 11:
            case 15:
            case 16:

                return 0x5a;

            case 13:
            case 14:
            case 17:

                return 0x46;

            case 19:
            case 20:

                return 0x50;

            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:

                return 0x32;

            case 29:
            case 30:

                return 0x3c;

            case 31:

                return 0x14;

            case 53:

                return 0x1e;

            case 54:

                return 0x0a;

            case 55:
            case 132:
            case 133:

                return 0x28;

        }

        return 0;

    }

    /**
     * Wraps an Expression operand in parentheses when the operator code is greater than the
     * operand's getType() value; any other operand is formatted as it is.
     */
    protected final static String formatOperand(int operator, Object operand, boolean simplify) {

        if (operand instanceof Expression &&

                operator > ((Expression) operand).getType()) {

            return "(" + formatValue(operand, simplify) + ")";

        }

        return formatValue(operand, simplify);

    }

    /**
     * Evaluates left operator right for any two values. Types come from normalizedType, and each
     * branch hands matching classes to a typed helper: booleans, numbers, numbers with text,
     * dates, text or binary, and text with a number. Pairs that no branch finishes fall to the
     * end. There x - n is rewritten as x + (-n), equal operands go to nullOperation, and anything
     * else returns as a new Predicate.
     */
    final public static Object binaryOperation(int operator, Object left, Object right, String encoding)
            throws SQLException {

        int leftType = normalizedType(left);

        int rightType = normalizedType(right);

        // Code 0 is java.sql.Types.NULL. With two nulls, =, >=, <= and == give true, >, < and !=
        // give false, and any other operator gives null.
        if (leftType == 0 && rightType == 0) {

            switch (operator) {

                case 21:
                case 25:
                case 26:
                case 28:

                    return Boolean.TRUE;

                case 23:
                case 24:
                case 27:

                    return Boolean.FALSE;

                default:

                    return null;

            }

        } else if ((leftType == 0 || rightType == 0) && operator == 14) {

            // Subtraction with one null side gives null before any type-specific rule runs.
            return null;

        } else if (leftType == java.sql.Types.BIT || rightType == java.sql.Types.BIT) {

            // A string paired with a boolean is read case-insensitively as true, false or null.
            // Any other string is left as it is; the pair then fails the boolean test below and
            // falls to the end.
            if (leftType == java.sql.Types.VARCHAR || rightType == java.sql.Types.VARCHAR) {

                if (leftType == java.sql.Types.VARCHAR) {

                    String leftValue = ((String) left).toLowerCase();

                    if ("true".equals(leftValue)) {

                        left = Boolean.TRUE;

                        leftType = java.sql.Types.BIT;

                    } else if ("false".equals(leftValue)) {

                        left = Boolean.FALSE;

                        leftType = java.sql.Types.BIT;

                    } else if ("null".equals(leftValue)) {

                        left = null;

                        leftType = 0;

                    }

                } else {

                    String rightValue = ((String) right).toLowerCase();

                    if ("true".equals(rightValue)) {

                        right = Boolean.TRUE;

                        rightType = java.sql.Types.BIT;

                    } else if ("false".equals(rightValue)) {

                        right = Boolean.FALSE;

                        rightType = java.sql.Types.BIT;

                    } else if ("null".equals(rightValue)) {

                        right = null;

                        rightType = 0;

                    }

                }

            }

            // Runs only when both sides are now Boolean or null. booleanOperation needs at least
            // one non-null side, which the first branch guarantees.
            if ((leftType == 0 || leftType == java.sql.Types.BIT) &&

                    (rightType == 0 || rightType == java.sql.Types.BIT)) {

                return booleanOperation(operator, (Boolean) left, (Boolean) right);

            }

        } else if ((leftType == 0 || left instanceof Number) &&

                (rightType == 0 || right instanceof Number)) {

            // Taken when both sides are numeric, or one is null and the other numeric.
            return numberOperation(operator, (Number) left, (Number) right);

        } else if (left instanceof Number && isCharOrBinaryType(rightType)) {

            // A number against text or binary converts the right side to a BigDecimal, so the
            // comparison is numeric, not textual.
            return numberOperation(operator, (Number) left,

                    ValueConverter.getBigDecimal(right, encoding));

        } else if (left instanceof java.util.Date ||

                right instanceof java.util.Date) {

            // A date with a number shifts or compares by days or seconds, as dateNumberOperation
            // does.
            if (left instanceof java.util.Date && right instanceof Number) {

                return dateNumberOperation(operator, (java.util.Date) left, (Number) right);

            } else {

                // A string next to a date is parsed with DateConverter.parseDate. A parse failure
                // is ignored and the string stays, so the pair fails the date test and ends as a
                // Predicate.
                if (leftType == java.sql.Types.VARCHAR || rightType == java.sql.Types.VARCHAR) {  //date string format

                    try {

                        if (leftType == java.sql.Types.VARCHAR) {

                            left = DateConverter.parseDate((String) left);

                        } else {

                            right = DateConverter.parseDate((String) right);

                        }

                    } catch (SQLException e) {

                    }

                }

                if ((leftType == 0 || left instanceof java.util.Date) &&

                        (rightType == 0 || right instanceof java.util.Date)) {

                    return dateOperation(operator, (java.util.Date) left, (java.util.Date) right);

                }

            }

        } else if ((leftType == 0 || isCharOrBinaryType(leftType)) &&

                (rightType == 0 || isCharOrBinaryType(rightType))) {

            // For text and binary: if either side is binary, both become byte[]; otherwise, if
            // either is LONGVARCHAR, both become char[]; otherwise both stay String, one possibly
            // null.
            return isBinaryType(leftType) || isBinaryType(rightType) ?

                    binaryOperation

                            (operator, ValueConverter.getBytes(left, encoding),

                                    ValueConverter.getBytes(right, encoding)) :

                    leftType == java.sql.Types.LONGVARCHAR || rightType == java.sql.Types.LONGVARCHAR ?

                            charArrayOperation(operator, ValueConverter.getCharArray(left, encoding),

                                    ValueConverter.getCharArray(right, encoding)) :

                            stringOperation(operator, (String) left, (String) right, encoding);

        } else if (isCharOrBinaryType(leftType) && right instanceof Number) {

            // Text against a number on the right compares the text with the number's toString, so
            // "10" < 9 compares "10" with "9" as strings and is true.
            return stringOperation(operator, ValueConverter.getString(left, encoding),

                    right.toString(), encoding);

        }

        // In the remaining cases the expression is kept. x - 5 becomes the Predicate x + (-5), and
        // x - 2.5, with any other Number, becomes x + (-2.5) as a Double.
        if (operator == 14 && rightType == java.sql.Types.INTEGER) {

            return new Predicate(13, left, new Integer(-((Number) right).intValue()));

        } else if (operator == 14 && right instanceof Number) {

            return new Predicate(13, left, new Double(-((Number) right).doubleValue()));

        } else if (left != null && left.equals(right)) {

            // The same value on both sides is handled by nullOperation, e.g. x = x gives true.
            return nullOperation(operator, left);

        }

        return new Predicate(operator, left, right);

    }

    /**
     * Gives the result of applying an operator to a value and itself. When the value's code is
     * numeric, x + x becomes x * 2 and x - x becomes Integer 0. x / x is 1 and x % x is 0 whatever
     * the type. =, >=, <= and == give true, while >, < and != give false. AND and OR return the
     * value, and anything else stays a Predicate of the pair.
     */
    private final static Object nullOperation(int operator, Object value) throws SQLException {

        switch (operator) {

            case 13: {

                int valueType = getSqlType(value);

                boolean isNumeric =

                        valueType == java.sql.Types.DOUBLE || valueType == java.sql.Types.FLOAT ||

                                valueType == java.sql.Types.INTEGER ||

                                valueType == java.sql.Types.BIGINT ||

                                valueType == java.sql.Types.NUMERIC ||

                                valueType == java.sql.Types.DECIMAL ||

                                valueType == 1112;

                // x + x becomes x * 2
                return isNumeric ? new Predicate(11, value, new Integer(2)) : new Predicate(operator, value, value);

            }
            case 14: {

                int valueType = getSqlType(value);

                boolean canBeRemoved =

                        valueType == java.sql.Types.DOUBLE || valueType == java.sql.Types.FLOAT ||

                                valueType == java.sql.Types.INTEGER ||

                                valueType == java.sql.Types.BIGINT ||

                                valueType == java.sql.Types.NUMERIC ||

                                valueType == java.sql.Types.DECIMAL ||

                                valueType == 1112;

                return canBeRemoved ? DriverConstants.ZERO_INTEGER : new Predicate(operator, value, value);

            }
            case 15:

                return DriverConstants.ONE_INTEGER;

            case 16:

                return DriverConstants.ZERO_INTEGER;

            case 17:

                return new Predicate(operator, value, value);

            case 21:

            case 25:
            case 26:

            case 28:

                return Boolean.TRUE;

            case 23:

            case 24:

            case 27:

                return Boolean.FALSE;

            case 53:

            case 54:

                return value;

            default:

                return new Predicate(operator, value, value);

        }

    }

    /**
     * Boolean comparisons order false below true, so true > false is true. With one null, null
     * acts as false: null = false is true, AND gives false, and OR returns the non-null operand.
     * Two null operands are not handled here, since binaryOperation settles that case before
     * calling.
     */
    private final static Boolean booleanOperation(int operator, Boolean left, Boolean right)
            throws SQLException {

        if (left != null && right != null) {

            boolean leftValue = left.booleanValue();

            boolean rightValue = right.booleanValue();

            switch (operator) {

                case 21:
                case 28:

                    return boxBoolean(leftValue == rightValue);

                case 23:

                    return boxBoolean(leftValue && !rightValue);

                case 24:

                    return boxBoolean(rightValue && !leftValue);

                case 25:

                    return boxBoolean(leftValue == rightValue || !rightValue);

                case 26:

                    return boxBoolean(leftValue == rightValue || !leftValue);

                case 27:

                    return boxBoolean(leftValue != rightValue);

                case 53:

                    return boxBoolean(leftValue && rightValue);

                case 54:

                    return boxBoolean(leftValue || rightValue);

            }

        } else {

            // leftValue holds whether the non-null operand is false, which is also the
            // null-as-false equality result.
            boolean leftValue = left == null ? !right.booleanValue() : !left.booleanValue();

            switch (operator) {

                case 21:
                case 28:

                    return boxBoolean(leftValue);

                case 23:

                    return boxBoolean(right == null && !leftValue);

                case 24:

                    return boxBoolean(left == null && !leftValue);

                case 25:

                    return boxBoolean(right == null || leftValue);

                case 26:

                    return boxBoolean(left == null || leftValue);

                case 27:

                    return boxBoolean(!leftValue);

                case 53:

                    return Boolean.FALSE;

                case 54:

                    return right == null ? left : right;

            }

        }

        throw SQLState.SQLException("Two boolean type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Evaluates each condition in order with convertValue and stops at the first one that is not
     * true. A null or empty list gives true, a null result gives false, and a non-Boolean result
     * throws.
     */
    final public static boolean allTrue(ObjectList conditions, int streamType, String encoding) throws SQLException {

        if (conditions == null) {

            return true;

        }

        for (int i = 0; i < conditions.size(); i++) {

            Object result = convertValue(conditions.get(i), streamType, encoding);

            if (result == null) {

                return false;

            }

            if (result instanceof Boolean) {

                if (!((Boolean) result).booleanValue()) {

                    return false;

                }

            } else {

                throw SQLState.SQLException("Can't get a boolean value from " + conditions.get(i).toString(),
                        139264);

            }

        }

        return true;

    }

    /**
     * Matches by identity or equals from startIndex on, so null finds null. A null array or a
     * startIndex past the end gives NOT_FOUND.
     */
    public final static int indexOfValue(Object array[], Object object, int startIndex) {

        if (array != null) {

            for (int i = startIndex; i < array.length; ++i) {

                if (array[i] == object || (array[i] != null && array[i].equals(object))) {

                    return i;

                }

            }

        }

        return NOT_FOUND;

    }

    /**
     * Finds the first row whose columns from offset up to length - 1 equal values at the same
     * positions under binaryOperation's = token. length is an end index, not a count: offset 1 and
     * length 3 compare columns 1 and 2. That = treats null as equal to an empty string or to
     * Integer 0, so such pairs also match. A result that is not Boolean TRUE counts as a mismatch.
     */
    final public static int findMatchingRow

            (ObjectList rows, Object values[], int offset, int length, String encoding)

            throws SQLException {

        for (int i = 0; i < rows.size(); i++) {

            Object row[] = (Object[]) rows.get(i);

            int k = offset;

            for (; k < length; ++k) {

                Object result = binaryOperation

                        (21, row[k], values[k], encoding);

                if (!(result instanceof Boolean) || !((Boolean) result).booleanValue()) break;

            }

            // k reaches length only when no column broke the loop; with offset equal to length,
            // the first row matches at once.
            if (k == length) return i;

        }

        return NOT_FOUND;

    }

    final public static boolean isStringType(int resultType) {

        return resultType == java.sql.Types.VARCHAR || resultType == java.sql.Types.LONGVARCHAR;

    }

    final public static boolean isBinaryType(int resultType) {

        return resultType == java.sql.Types.BINARY || resultType == java.sql.Types.VARBINARY ||

                resultType == java.sql.Types.LONGVARBINARY;

    }

    /**
     * Routes text and binary values throughout this class; CHAR is not included, so Character
     * values take other paths.
     */
    final public static boolean isCharOrBinaryType(int resultType) {

        return isStringType(resultType) || isBinaryType(resultType);

    }

    /**
     * True for null, and for arrays whose elements, nested arrays included, are all null; an empty
     * array counts as all null.
     */
    final public static boolean isAllNull(Object key) {

        if (key instanceof Object[]) {

            Object keys[] = (Object[]) key;

            for (int i = 0; i < keys.length; ++i) {

                if (!isAllNull(keys[i])) return false;

            }

            return true;

        }

        return key == null;

    }

    /**
     * Applies a unary operator. IS NULL and IS NOT NULL settle at once for null and for values
     * with a known type code, and stay a UnaryPredicate for -19720829 objects; an empty string is
     * not null here. For a null value, NOT gives true and other operators give null. Booleans go
     * to notOperation and Numbers to negateOperation. Dates, text and binary throw, and anything
     * else becomes a UnaryPredicate.
     */
    public final static Object unaryOperation

            (int operator, Object value, String encoding) throws SQLException {

        int valueType = normalizedType(value);

        if (operator == 132 || operator == 133) {

            boolean isEmpty = false;

            if (valueType == java.sql.Types.NULL) {

                isEmpty = true;

            } else if (value instanceof String) {

                isEmpty = ((String) value).length() == 0;

            } else if (value instanceof byte[]) {

                isEmpty = ((byte[]) value).length == 0;

            } else if (value instanceof char[]) {

                isEmpty = ((char[]) value).length == 0;

            }

            if (valueType == java.sql.Types.NULL) {

                return boxBoolean(operator == 132);

            } else if (valueType == -19720829) {

                return new UnaryPredicate(operator, value);

            } else {

                return boxBoolean(operator == 133);

            }

        } else if (valueType == java.sql.Types.NULL) {

            return operator == 55 ? Boolean.TRUE : null;

        } else if (valueType == java.sql.Types.BIT) {

            return notOperation(operator, (Boolean) value);

        } else if (value instanceof Number) {

            return negateOperation(operator, (Number) value);

        } else if (value instanceof java.util.Date ||

                isCharOrBinaryType(valueType)) {

            throw SQLState.SQLException

                    (className(valueType) + " type can't do " + operatorSymbol(operator)

                            + " operation", 139264);

        }

        return new UnaryPredicate(operator, value);

    }

    /**
     * Only NOT is accepted for Boolean values.
     */
    private final static Boolean notOperation(int operator, Boolean value) throws SQLException {

        switch (operator) {

            case 55: // NOT

                return boxBoolean(!value.booleanValue());

        }

        throw SQLState.SQLException("Boolean type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Unary minus widens at each type's minimum so the result stays exact: Integer.MIN_VALUE
     * becomes Long 2147483648, Long.MIN_VALUE a BigInteger, Short.MIN_VALUE an Integer, and
     * Byte.MIN_VALUE a Short. Other Number classes, such as Float, become a negated Double. Unary
     * plus returns the value as it is, and minus on null gives null.
     */
    private final static Object negateOperation(int operator, Number value) throws SQLException {

        switch (operator) {

            case 20: // unary -

                if (value == null) return null;

                if (value instanceof Integer) {

                    int number = ((Integer) value).intValue();

                    return number == Integer.MIN_VALUE ? new Long(-(long) number) : new Integer(-number);

                } else if (value instanceof Double) {

                    return new Double(-((Double) value).doubleValue());

                } else if (value instanceof BigDecimal) {

                    return ((BigDecimal) value).negate();

                } else if (value instanceof BigInteger) {

                    return ((BigInteger) value).negate();

                } else if (value instanceof Long) {

                    long number = ((Long) value).longValue();

                    return number == Long.MIN_VALUE ? BigInteger.valueOf(number).negate() : new Long(-number);

                } else if (value instanceof Short) {

                    short number = ((Short) value).shortValue();

                    return number == Short.MIN_VALUE ? new Integer(-number) : new Short((short) -number);

                } else if (value instanceof Byte) {

                    byte number = ((Byte) value).byteValue();

                    return number == Byte.MIN_VALUE ? new Short((short) -number) : new Byte((byte) -number);

                }

                return new Double(-value.doubleValue());

            case 19: // unary +

                return value;

        }

        throw SQLState.SQLException("Number type can't do " + operatorSymbol(operator)

                + " operation", 139264);

    }

    /**
     * Returns a call bound to the first executor whose execute accepts the name and arguments, or
     * null when none does or nothing is registered.
     */
    private final static ExtensionFunctionCall findExtension(QueryExecutor list[], String name, Object args[])
            throws SQLException {

        if (list != null) {

            for (int i = 0; i < list.length; i++) {

                if (list[i].execute(name, args)) {

                    return new ExtensionFunctionCall(list[i], name, args);

                }

            }

        }

        return null;

    }

    /**
     * Instantiates the class through its no-argument constructor and requires the instance to be a
     * QueryExecutor. A missing class, a wrong type or a failed instantiation each become an
     * SQLException.
     */
    private final static QueryExecutor loadExtension(String className) throws SQLException {

        try {

            java.lang.Object o = Class.forName(className).newInstance();

            if (o instanceof QueryExecutor) {

                return (QueryExecutor) o;

            } else {

                throw SQLState.SQLException(className + " class doesn't provide extended function interface."
                        , 393216);

            }

        } catch (ClassNotFoundException e) {

            throw SQLState.SQLException(className + " class can't be found."
                    , 393216);

        } catch (InstantiationException e) {

            throw SQLState.SQLException(e.getMessage(), 393216);

        } catch (IllegalAccessException e) {

            throw SQLState.SQLException(e.getMessage(), 393216);

        }

    }

}
