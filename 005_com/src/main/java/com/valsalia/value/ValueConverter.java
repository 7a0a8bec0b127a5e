/*
 * Converts values to the Java form of a target SQL type code and parses literal text into values.
 * convert resolves a TableSource to its value, returns null for null, and dispatches on the type
 * code. Most branches keep a value that already has the target class and otherwise delegate to the
 * global ValueConverter. Branches that can't handle the input break out, so the value comes back
 * unchanged. parse runs TableParser and turns nested ValueLists into nested Object arrays.
 */
package com.valsalia.value;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.JsonCodec;
import com.dorlafen.json.JsonScalar;
import com.dorlafen.json.JsonValue;
import com.dorlafen.json.parse.JsonParser;
import com.dorlafen.resultset.TableParser;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.JsonSqlHandler;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

public class ValueConverter {
    /**
     * parse
     *
     * @param str String
     * @return Object
     * @throws SQLException
     */
    public static Object parse(String str) throws SQLException {
        // Empty text yields null without running the parser.
        if(str.length()==0){
            return null;
        }

        TableParser parser = new TableParser();
        parser.setInput(str);
        // Any failure, runtime errors included, is rethrown as an SQLException carrying the parser
        // message and code 270336.
        try {
            Object rv = parser.parse().value;
            // 可以为array定义默认值:
            if (rv instanceof ValueList) {
                rv = unwrapArray((ValueList) rv);
            }
            return rv;
        } catch (Throwable ex) {
            throw SqlErrors.createSqlException(ex.getMessage(),
                                               270336);
        }
    }

    /**
     * Recursive, so a list holding [1, [2, 3]] becomes Object[]{1, Object[]{2, 3}}.
     */
    private static Object[] unwrapArray(ValueList av) {
        Object[] r = av.toArray();
        for (int i = 0; i < r.length; i++) {
            if (r[i] instanceof ValueList) {
                r[i] = unwrapArray((ValueList) r[i]);
            }
        }
        return r;
    }

    @SuppressWarnings(
    {"EnumSwitchStatementWhichMissesCases", "RedundantCast",
    "InstanceofIncompatibleInterface"})
    public final static Object convert(final int sqlType, Object value,
                                       final int localeId, final String tzId) throws
            SQLException {
        //先处理来源于数据库引用的
        if (value instanceof TableSource) {
            // The reference is resolved first so the switch sees the underlying value; a null
            // result is returned at once.
            value = ((TableSource) value).getValue(localeId, tzId);
        }

        if (value == null) {
            return value;
        }

        switch (sqlType) {
            case Types.BIT:
            // BIT and BOOLEAN share one branch.
            case Types.BOOLEAN: {
                if (value instanceof Boolean) {
                    return value;
                }
                return com.dorlafen.global.ValueConverter.toBooleanObject(value, tzId);
            }
            // The TINYINT and SMALLINT branches keep an existing Byte or Short and otherwise
            // convert through the global converter.
            case Types.TINYINT:{
                if (value instanceof Byte) {
                     return value;
                }
                return new Byte(com.dorlafen.global.ValueConverter.toByte(value, tzId));
            }
            case Types.SMALLINT:
            // Code 1116 is treated like SMALLINT.
            case 1116:{
                if (value instanceof Short) {
                     return value;
                }
                return new Short(com.dorlafen.global.ValueConverter.toShort(value, tzId));
            }
            // INTEGER, BIGINT and the decimal types always go through the converter, even for a
            // value that already has the target class.
            case Types.INTEGER:{
                return com.dorlafen.global.ValueConverter.toIntegerObject(value, tzId);
            }
            case Types.BIGINT:{
                return com.dorlafen.global.ValueConverter.toLongObject(value, tzId);
            }

            case Types.DECIMAL:
            case Types.NUMERIC: {
                return com.dorlafen.global.ValueConverter.toBigDecimal(value, tzId);
            }
            case Types.REAL: {
                if (value instanceof Float) {
                   return value;
                }
                return com.dorlafen.global.ValueConverter.toFloatObject(value, tzId);
            }

            case Types.FLOAT:
            case Types.DOUBLE:
            // Code 1112 is treated like FLOAT and DOUBLE, all three producing a Double.
            case 1112: {
                 if (value instanceof Double) {
                    return value;
                }

                return com.dorlafen.global.ValueConverter.toDoubleObject(value, tzId, null);
            }
            case Types.CHAR:
            case Types.VARCHAR: {
                // CHAR and VARCHAR produce a String via toString2, while LONGVARCHAR produces a
                // char array.
                return com.dorlafen.global.ValueConverter.toString2(value,tzId);
            }


            case Types.TIME:{
                // The value is first turned into a java.util.Date, so the instanceof test applies
                // to the converted value; java.sql.Time, Date and Timestamp all extend
                // java.util.Date.
                value = com.dorlafen.global.ValueConverter.toUtilDate(value, tzId);
                if (value instanceof Time) {
                    return value;
                }
                return com.dorlafen.global.ValueConverter.toTime(value, tzId, null);
            }
            case Types.DATE:{
                value = com.dorlafen.global.ValueConverter.toUtilDate(value, tzId);
                if (value instanceof java.sql.Date) {
                    return value;
                }
                value = com.dorlafen.global.ValueConverter.toDate(value, tzId, null);
                return value;
            }
            case Types.TIMESTAMP:{
                value = com.dorlafen.global.ValueConverter.toUtilDate(value, tzId);

                if (value instanceof Timestamp) {
                    return value;
                }
                value = com.dorlafen.global.ValueConverter.toTimestamp(value, tzId, null);
                return value;

            }
            // Code 1422 stops at java.util.Date without narrowing to a java.sql type.
            case 1422:{
                return com.dorlafen.global.ValueConverter.toUtilDate(value, tzId);
            }

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case 1113:
            case 1114:
            case 1117:
            // byte[] is kept; text, boolean, numeric and date values go through toBytes; other
            // Serializable values are serialised; anything else breaks out and is returned
            // unchanged.
            case 1118: {
                if (value instanceof byte[]) {
                    return value;
                }
                if (value instanceof String
                    || value instanceof StringBuffer
                    || value instanceof char[]
                    || value instanceof Boolean
                    || value instanceof Number
                    || value instanceof Date
                
                ){
                    return com.dorlafen.global.ValueConverter.toBytes(value, tzId);
                }
                else if(value instanceof Serializable){
                    return com.dorlafen.global.ValueConverter.serialize((Serializable)value,32);
                }
                break;
            }
            case Types.LONGVARCHAR: {
                return com.dorlafen.global.ValueConverter.toCharArray(value, tzId);
            }
            // Yields a Character only from a Character, a one-element char array or a
            // one-character String or StringBuffer; anything else, such as "ab", is returned
            // unchanged.
            case 1115: {
                if (value instanceof Character) {
                    return value;
                }
                if (value instanceof char[]) {
                    if (((char[]) value).length == 1) {
                        return new Character(((char[]) value)[0]);
                    }
                    break;
                }
                if (value instanceof String || value instanceof StringBuffer) {
                    value = value.toString();
                    if (((String) value).length() == 1) {
                        return new Character(((String) value).charAt(0));
                    }
                }
                break;
            }
            // Code 1133 keeps JsonValue instances, wraps booleans and numbers in JsonScalar,
            // parses character data with the third parser flag taken from bit 8 of localeId
            // (localeId 9 sets it, 4 doesn't), and decodes byte arrays with JsonCodec.
            case 1133: {
                if (value instanceof JsonValue) {
                       return value;
                }
                else if (value instanceof Boolean) {
                    return new JsonScalar(value);
                }
                else if (value instanceof Number) {
                            return new JsonScalar(value);
                        }
                else if (value instanceof String) {
                    return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), true,
                                            ( (localeId & 8) != 0));
                }
                else if (value instanceof StringBuffer) {
                    return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), true,
                                            ( (localeId & 8) != 0));
                }
                else if (value instanceof char[]) {
                    return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), true,
                                            ( (localeId & 8) != 0));
                }

                else if (value instanceof byte[]){
                        return JsonCodec.fromBytes(com.dorlafen.global.ValueConverter.toBytes(value, tzId), JsonSqlHandler.getInstance());
                    }
                break;
            }


            // Codes 1132 and 1134 keep any Indexable and parse all character and byte input as
            // text with both parser flags false; code 1133 decodes byte arrays with JsonCodec
            // instead.
            case 1132:
            case 1134: {
                if (value instanceof Indexable) {
                       return value;
                }
                else if (value instanceof Boolean) {
                    return new JsonScalar(value);
                }
                else if (value instanceof Number) {
                    return new JsonScalar(value);
                }
                else if (value instanceof String){
                	                    return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), false,
                                                           false);
                }
                else if (value instanceof StringBuffer) {
                                    return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), false,
                                                           false);
                }
                else if (value instanceof char[]) {
                                    return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), false,
                                                           false);
                }

                else if (value instanceof byte[]){
                return JsonParser.parse(com.dorlafen.global.ValueConverter.toString2(value, tzId), false,
                                        false);
               }
               break;
            }

            // Anything that isn't already an XmlElement is rendered as a string and parsed as an
            // XML fragment.
            case Types.SQLXML: {

                if (value instanceof XmlElement) {
                                   return value;
                }

                    return XmlUtils.parseFragment(com.dorlafen.global.ValueConverter.toString2(value, tzId), null);
            }

            case Types.ARRAY: {
            	// 这里仅处理两层array，如果数组嵌套层次更深不会覆盖到。
                value = unwrap(value);
                if (value == null) {
                    return value;
                }
                if (value instanceof Object[]) {
                    Object[] a = (Object[]) value;
                    if(a.length>0 &&a[0]!=null){
                      a[0] = unwrap(a[0]);
                      if(a[0] instanceof Object[]){
                          for (int i = 1; i < a.length; i++) {
                             a[i] = unwrap(a[i]);
                          }
                      }
                    }
                    return value;
                }
                else {
                    if (value instanceof String
                        || value instanceof StringBuffer
                        || value instanceof char[]
                        || value instanceof byte[]) {
                        // Text input is parsed as a literal through parse, which turns any
                        // ValueList result into Object[].
                        return parse(com.dorlafen.global.ValueConverter.toString2(value,
                                                                      tzId));
                    }
                }
                break;
            }

        }

        // Reached by branches that break and by type codes with no case; the value is returned as
        // received after any TableSource resolution.
        return value;
    }

    /**
     * Null and Object[] pass through, ValueList and List become arrays via toArray, and other
     * values are returned as they are. An Indexable is copied by index until SqlTypes.SENTINEL,
     * which is stored as null and stops the copy: with length 5 and the sentinel at index 2, slots
     * 2 to 4 end up null.
     */
    private static Object unwrap(Object v) {
        if (v instanceof Object[] || v == null) {
            return v;
        } else if (v instanceof ValueList) {
            return ( (ValueList) v).toArray();
        } else if (v instanceof Indexable) {
            Indexable i = (Indexable) v;
            Object[] a = new Object[i.length()];
            for (int k = 0; k < a.length; k++) {
                a[k] = i.getAt(k);
                if (a[k] == SqlTypes.SENTINEL) {
                    a[k] = null;
                    break;
                }
            }
            return a;
        } else if (v instanceof List) {
            return ( (List) v).toArray();
        }
        else {
            return v;
        }
    }


}
