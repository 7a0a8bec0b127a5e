/*
 * Static helpers that copy, measure, type, fetch and render values used in expressions. sqlTypeOf
 * maps a Java object to an int type code, and sqlTypeClassName and columnClassName map codes back
 * to Java class names. DataValue objects answer for themselves in each helper. hashString and
 * formatLiteral produce the text form that CellValue uses when comparing cells.
 */
package com.valsalia.expression;

import com.valsalia.sql.Table;

import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class ValueUtils {
    protected static final Object deepCopy(Object value) {
        // Null passes straight through. CloneableValue is tested before CellValue and
        // FunctionCall, so an object of more than one of these kinds uses its CloneableValue
        // clone; any other DataValue is returned as is.
        if (value == null) {
            return null;
        }
        if (value instanceof DataValue) {
            if (value instanceof CloneableValue) {
                return ((CloneableValue)value).clone();
            } else if (value instanceof CellValue) {
                return ((CellValue)value).clone();
            } else if (value instanceof FunctionCall) {
                return ((FunctionCall)value).clone();
            }
            return value;
        } else if (value instanceof Object[]) {
            // Object arrays are copied element by element with recursion, so nested arrays and
            // DataValue entries are copied too; byte arrays get a fresh copy, and any other
            // object, such as a String or Number, is shared.
            Object[] p = (Object[])value;
            Object[] result = new Object[p.length];
            for (int i = 0; i < p.length; i++) {
                result[i] = ValueUtils.deepCopy(p[i]);
            }
            return result;
        } else if (value instanceof byte[]) {
            byte[] p = (byte[])value;
            byte[] result = new byte[p.length];
            for (int i = 0; i < p.length; i++) {
                result[i] = p[i];
            }
            return result;
        }
        return value;
    }

    public static final int estimateLength(Object value, int fieldLength) throws SQLException {
        if (value instanceof String) {
            // Strings count their encoded bytes in the platform default charset, so a non-ASCII
            // character can count as more than one byte. DataValues estimate themselves, and
            // anything else raises an SQLException.
            return ((String)value).getBytes().length;
        } else if (value instanceof DataValue) {
            return ((DataValue)value).estimateStringLength(fieldLength);
        } else {
            throw new SQLException(new StringBuffer("Failed to calculate ").
                                   append(value.toString()).
                                   append("\'s length.").toString(), "Data exception", 139264);
        }
    }

    public static final FunctionCall makeCall4(Object fn, Boolean distinct, Object opnd1,
                                               Object opnd2) {
        // Arguments are laid out as function, distinct flag, then operands, the same layout
        // makeCallList builds; only the first constructor argument differs.
        return new FunctionCall(86, new Object[] {fn, distinct, opnd1, opnd2}, null);
    }

    public static final String sqlTypeClassName(int type) {
        // Several codes share a class name: 12, 1, -1 and 2005 all give String; 2 and 3 give
        // BigDecimal; 6 and 8 give Double; and -4, -2, -3 and 2004 give byte[]. Code 0 and any
        // unlisted code give null.
        switch (type) {
        case 12:
            return "java.lang.String";
        case 1:
            return "java.lang.String";
        case -7:
            return "java.lang.Boolean";
        case 4:
            return "java.lang.Integer";
        case 5:
            return "java.lang.Short";
        case 2:
            return "java.math.BigDecimal";
        case 3:
            return "java.math.BigDecimal";
        case -5:
            return "java.lang.Long";
        case 7:
            return "java.lang.Float";
        case 6:
            return "java.lang.Double";
        case 8:
            return "java.lang.Double";
        case -4:
            return "byte[]";
        case -2:
            return "byte[]";
        case -3:
            return "byte[]";
        case -1:
            return "java.lang.String";
        case -6:
            return "java.lang.Byte";
        case 91:
            return "java.sql.Date";
        case 92:
            return "java.sql.Time";
        case 93:
            return "java.sql.Timestamp";
        case 2004:
            return "byte[]";
        case 2005: //java.sql.Types.CLOB
            return "java.lang.String";
        case 0: //java.sql.Types.NULL:
            return null;
        default:
            return null;
        }
    }

    public static final String columnClassName(Object metaData) {
        // Column metadata objects report their own class name. Anything else has its type code
        // from sqlTypeOf mapped to a class name, and 0 and 2000, which sqlTypeClassName leaves
        // unmapped, are handled in the switch below. A null argument has type 0 and yields the
        // text null.
        if (metaData instanceof com.valsalia.sql.ColumnMetaData) {
            return ((com.valsalia.sql.ColumnMetaData)metaData).getClassName();
        }
        int type = ValueUtils.sqlTypeOf(metaData);
        String result = ValueUtils.sqlTypeClassName(type);
        if (result != null) {
            return result;
        }
        switch (type) {
        case 0: //java.sql.Types.NULL
            return "null";
        case 2000:
            return "java.lang.Object";

        default:
            return "Unknown Column Class Name";
        }
    }

    public static final FunctionCall makeCallList(Object fn, Boolean distinct,
                                                  java.util.ArrayList opnds) {
        // The two leading slots hold the function and the distinct flag, so operands start at
        // index 2; an empty list gives a two-element array.
        Object[] p = new Object[opnds.size() + 2];
        p[0] = fn;
        p[1] = distinct;
        for (int i = 0; i < opnds.size(); i++) {
            p[i + 2] = opnds.get(i);
        }
        return new FunctionCall(85, p, null);
    }

    public static final int sqlTypeOf(Object value) {

        // Checks run in this order and the first match wins. Byte and Short report the same code
        // as Integer, and BigInteger the same as Long. Any other Number, such as Double,
        // BigDecimal or ScaledDecimal, falls to 8, and unlisted non-numbers give -1.
        if (value == null) {
            return 0;
        } //java.sql.Types.NULL;
        if (value instanceof DataValue) {
            return ((DataValue)value).getType();
        }
        if (value instanceof String) {
            return 1;
        }
        if (value instanceof Boolean) {
            return -7;
        }
        if (value instanceof Date) {
            return 91;
        }
        if (value instanceof Time) {
            return 92;
        }
        if (value instanceof Timestamp) {
            return 93;
        }
        if (value instanceof Float) {
            return 7;
        }
        if (value instanceof Long) {
            return -5;
        }
        if (value instanceof BigInteger) {
            return -5;
        }
        if (value instanceof Integer) {
            return 4;
        }
        if (value instanceof Byte) {
            return 4;
        }
        if (value instanceof Short) {
            return 4;
        }
        if (value instanceof byte[]) {
            return -2;
        }
        if (value instanceof Number) {
            return 8;
        }
        return -1;
    }

    public static final Object fetchValue(Object value, int type, String name) throws SQLException {
        // A value that is not a DataValue is returned unchanged, and type and name are ignored.
        if (value instanceof DataValue) {
            return ((DataValue)value).getValue(type, name);
        } else {
            return value;
        }
    }

    public static final Object resolveValue(Object value, String name) throws SQLException {
        return CloneableValue.resolve(value, name);
    }

    public static final String hashString(Object value) {
        // DataValue and Table supply their own hash strings and null gets a fixed marker. Anything
        // else uses its literal form, so a String hashes with quotes around it.
        if (value instanceof DataValue) {
            return ((DataValue)value).toHashString();
        } else if (value instanceof Table) {
            return ((Table)value).toHashString();
        } else if (value == null) {
            return "_?_!_null";
        } else {
            return formatLiteral(value);
        }
    }

    /**
     * The text of an expression as it is written: literals quoted, columns and operators by name.
     */
    public static final String toExpressionString(Object value) {
        // A null value is not a String, so it goes through String.valueOf and prints as null
        // instead of throwing.
        return value instanceof String ? formatLiteral(value) : String.valueOf(value);
    }

    protected static final String formatLiteral(Object value) {
        if (value instanceof String) {
            String t = (String)value;
            // Double quotes are used unless the text already contains one, in which case single
            // quotes are used: ab becomes "ab" and a"b becomes 'a"b'.
            return t.indexOf('"') < 0 ? "\"" + t + "\"" : "'" + t + "'";
        } else if (value == null) {
            return "null";
        }
        return value.toString();
    }
}
