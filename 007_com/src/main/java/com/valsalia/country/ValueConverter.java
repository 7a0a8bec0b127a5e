/*
 * Converts a value to the Java form used for a SQL type code. convert first resolves an Expression
 * to its value and then switches on the code. Standard java.sql.Types codes use ValueUtil
 * conversions, and each other numeric code shares the branch of the code it is grouped with. parse
 * turns literal text into a value, with nested ArrayValue results becoming nested Object arrays;
 * convert uses it for ARRAY values given as text. Codes with no case return the value unchanged.
 */
package com.valsalia.country;

import com.dorlafen.global.ArrayValue;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.ValueList;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.XmlUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class ValueConverter
{
    public ValueConverter()
    {

    }

    public static Object parse(String j)
             throws SQLException
    {
        // Empty text means no value and returns null before any parsing.
        if (j.length() == 0)
            return null;
        com.dorlafen.expr.ValueParser jp = new com.dorlafen.expr.ValueParser();
        jp.setText(j);
        try
        {
            Object ret = jp.parseValue().value;
            if (ret instanceof ArrayValue)
                ret = convertArray((ArrayValue) ret);
            return ret;
        }
        catch (Throwable th)
        {
            // Any failure, runtime errors included, surfaces as one SQLException built with code
            // 0x42000.
            throw ExceptionFactory.toSQLException(th, 0x42000);
        }
    }

    private static Object[] convertArray(ArrayValue s)
    {
        Object[] ret = s.toArray();
        for (int j = 0; j < ret.length; j++)
        {
            // Recursion replaces a nested ArrayValue at any depth with an Object array.
            if (ret[j] instanceof ArrayValue)
                ret[j] = convertArray((ArrayValue) ret[j]);
        }
        return ret;
    }

    public static final Object convert(int sqlType, Object value, int flag,
                                       String encoding)
            throws SQLException
    {
        // Expressions are resolved first so the switch sees the underlying object; a null after
        // resolving returns null whatever the type code.
        if (value instanceof com.valsalia.country.Expression)
        {
            value = ( (com.valsalia.country.Expression) value).resolve(flag, encoding);
        }
        if (value == null)
            return null;
        Object ret = value;
        switch (sqlType)
        {
        case  -7: //Types.BIT:
        case  16: //Types.BOOLEAN:
            // A value already of the target wrapper class is returned as it is; others go through
            // ValueUtil with the given encoding.
            ret = value instanceof Boolean ? value :
                    ValueUtil.toBoolean(value, encoding);
            break;
        case  -6: //Types.TINYINT:
            ret = value instanceof Byte ? value :
                    new Byte(ValueUtil.toByte(value, encoding));
            break;
        case  5: //Types.SMALLINT:
        case  1116:
            ret = value instanceof Short ? value :
                    new Short(ValueUtil.toShort(value, encoding));
            break;
        case  4: //Types.INTEGER:
            // INTEGER and BIGINT always go through ValueUtil, even for an Integer or Long input.
            ret = ValueUtil.toInteger(value, encoding);
            break;
        case  -5: //Types.BIGINT:
            ret = ValueUtil.toLong(value, encoding);
            break;
        case  6: //Types.FLOAT:
        case  8: //Types.DOUBLE:
        case  1112:
            ret = value instanceof Double ? value :
                    ValueUtil.toDouble(value, encoding,null);
            break;
        case  7: //Types.REAL:
            ret = value instanceof Float ? value :
                    ValueUtil.toFloat(value, encoding);
            break;
        case  2: //Types.NUMERIC:
        case  3: //Types.DECIMAL:
        	ret = ValueUtil.toDecimal(value, encoding);
            break;
        case  1: //Types.CHAR:
        case  12: //Types.VARCHAR:
            ret = ValueUtil.toText(value, encoding);
            break;
        case  1115: // Character
            // A one-character char array, String or StringBuffer becomes a Character; longer text
            // stays a String and other types pass through unchanged, so the result need not be a
            // Character.
            if (value instanceof Character)
                return value;
            else if (value instanceof char[] && ( (char[]) value).length == 1)
                return new Character( ( (char[]) value)[0]);
            else if (value instanceof String || value instanceof StringBuffer)
            {
                String s = value.toString();
                if (s.length() == 1)
                    return new Character(s.charAt(0));
                ret = s;
            }
            break;
        case  -1: //Types.LONGVARCHAR:
            ret = ValueUtil.toLongString(value, encoding);
            break;
        case  93: //Types.TIMESTAMP:
            // Input is first turned into a temporal value, then narrowed to Timestamp only if
            // needed; TIME and DATE below follow the same two steps.
            ret = ValueUtil.toTemporal(value, encoding);
            ret = ret instanceof Timestamp ? ret :
                    ValueUtil.toTimestamp(ret, encoding, null);
            break;
        case  92: //Types.TIME:
            ret = ValueUtil.toTemporal(value, encoding);
            ret = ret instanceof Time ? ret :
                    ValueUtil.toTime(ret, encoding, null);
            break;
        case  91: //Types.DATE:
            ret = ValueUtil.toTemporal(value, encoding);
            ret = ret instanceof java.sql.Date ? ret :
                    ValueUtil.toDate(ret, encoding, null);
            break;
        // This code stops after the first step and keeps whatever temporal class ValueUtil
        // returns.
        case  1422:
            ret = ValueUtil.toTemporal(value, encoding);
            break;
        case  2009: //Types.SQLXML:
            ret = value instanceof XmlNode ? value : XmlUtils.parseValue(ValueUtil.toText(
                    value, encoding), null);
            break;
        // A ValueList passes through. A Boolean or Number is wrapped as a single JSON value, and text
        // or bytes are parsed. Other types are returned unchanged.
        case  1132:
        case  1134:
            if (value instanceof ValueList)
                return value;
            if (value instanceof Boolean || value instanceof Number)
                ret = com.dorlafen.json.JsonFactory.create((byte) 34, value);
            else if (value instanceof StringBuffer ||
                     value instanceof String ||
                     value instanceof byte[] ||
                     value instanceof char[])
            {
                String s = ValueUtil.toText(value, encoding);
                ret = com.dorlafen.json.parse.JsonParser.parse( (s), false, false);
            }
            break;
        case  1133:
            // Parsed JSON passes through. Text parsing takes its last option from bit 8 of flag,
            // and byte arrays are decoded with the options from SqlContext.
            if (value instanceof com.dorlafen.json.JsonNode)
                return value;
            if (value instanceof Boolean || value instanceof Number)
                ret = com.dorlafen.json.JsonFactory.create((byte) 34, value);
            else if (value instanceof StringBuffer ||
                     value instanceof String ||
                     value instanceof char[])
            {
                String s = ValueUtil.toText(value, encoding);
                ret = com.dorlafen.json.parse.JsonParser.parse(s, true,
                          (flag & 8) != 0
                );
            }
            else if (value instanceof byte[])
            {
                ret = com.dorlafen.json.JsonDecoder.decode(ValueUtil.toBytes(value, encoding),
                        com.dorlafen.sql.SqlContext.jsonOptions());
            }
            break;
        case  -4: //Types.LONGVARBINARY:
        case  -3: //Types.VARBINARY:
        case  -2: //Types.BINARY:
        case  1113:
        case  1114:
            // Byte arrays pass through, the listed scalars and text become bytes, other
            // Serializable objects are serialized, and anything else is returned unchanged.
            if (value instanceof byte[])
                return value;
            else if (value instanceof String
                     || value instanceof StringBuffer
                     || value instanceof char[]
                     || value instanceof Boolean
                     || value instanceof Number
                     || value instanceof Date
                    )
                ret = ValueUtil.toBytes(value, encoding);
            else if (value instanceof Serializable)
                ret = ValueUtil.serialize( (Serializable) value,
                                      32);
            break;
        case  1117:
        case  1118:
            // Converted by the same rules as the binary codes above.
            if (value instanceof byte[])
                return value;
            else if (value instanceof String
                     || value instanceof StringBuffer
                     || value instanceof char[]
                     || value instanceof Boolean
                     || value instanceof Number
                     || value instanceof Date
                    )
                ret = ValueUtil.toBytes(value, encoding);
            else if (value instanceof Serializable)
                ret = ValueUtil.serialize( (Serializable) value,
                                      32);
            break;
        case  2003: //Types.ARRAY:
            // normalizeArray returns an Object[] argument as is, so the caller's array is edited
            // in place below.
            ret = normalizeArray(ret);
            if (ret == null)
                return ret;
            if (ret instanceof Object[])
            {
                Object[] a = (Object[]) ret;
                if (a.length > 0 && a[0] != null)
                {
                    // The first element decides nesting: the remaining elements are normalized
                    // only when it becomes an array. Example: a List of two Lists becomes an
                    // Object[] of two Object[]; if the first element is a number, the rest are
                    // left alone.
                    a[0] = normalizeArray(a[0]);
                    if (a[0] instanceof Object[])
                    {
                        for (int j = 1; j < a.length; j++)
                            a[j] = normalizeArray(a[j]);
                    }
                }
                return a;
            }
            else if (ret instanceof String
                    || ret instanceof StringBuffer
                    || ret instanceof char[]
                    || ret instanceof byte[])
            {
                // Text or bytes are read as a literal through parse, so empty text gives null.
                return ValueConverter.parse(ValueUtil.toText(
                        ret, encoding));
            }
            break;
        default:
        }
        return ret;
    }

    /**
     * Object[] and null pass through. A ValueList is copied up to Sentinels.END, which becomes
     * null and leaves the later slots null. Other types are returned unchanged.
     */
    private static Object normalizeArray(Object value)
    {
        if (value instanceof Object[] || value == null)
            return value;
        else if (value instanceof ArrayValue)
            return ( (ArrayValue) value).toArray();
        else if (value instanceof ValueList)
        {
            ValueList s = (ValueList) value;
            Object[] ret = new Object[s.size()];
            for (int j = 0; j < ret.length; j++)
            {
                ret[j] = s.get(j);
                // Example: items 1, 2, END, 4 give {1, 2, null, null}.
                if (ret[j] == Sentinels.END)
                {
                    ret[j] = null;
                    break;
                }
            }
            return ret;
        }
        else if (value instanceof List)
            return ( (List) value).toArray();
        else
            return value;
    }

}
