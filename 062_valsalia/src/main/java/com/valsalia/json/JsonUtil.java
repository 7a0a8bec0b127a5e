/*
 * Renders json values as text and converts them to and from the byte form of JsonCodec. writeValue
 * dispatches on the runtime type and recurses through writeArray, writeObject and writeMap for
 * nested values, quoting strings and keys with StructuredValue.appendQuoted. parse and serialize
 * drive the shared JsonCodec instance over a byte array or a SerialBuffer. isNull and
 * unsupportedOperation are small helpers for callers of these values.
 */
package com.valsalia.json;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.FloatNumber;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.Operators;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.StructuredValue;

import java.sql.SQLException;

public class JsonUtil {

    private static final String NULL_TEXT = "null";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";

    public static void writeArray(StringBuffer buffer, ObjectArrayList list) throws SQLException {
        buffer.append('[');
        // A null list prints as [].
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (i > 0) {
                    buffer.append(',');
                }
                writeValue(buffer, list.get(i));
            }
        }
        buffer.append(']');
    }

    public static void writeObject(StringBuffer buffer, JsonObject object) throws SQLException {
        buffer.append('{');
        // Pairs are written in list order, each as quoted key, colon, value.
        if (object.items != null) {
            for (int i = 0; i < object.items.size(); ++i) {
                if (i > 0) {
                    buffer.append(',');
                }
                JsonPair pair = (JsonPair) object.items.get(i);
                StructuredValue.appendQuoted(buffer, pair.key);
                buffer.append(':');
                writeValue(buffer, pair.value);
            }
        }
        buffer.append('}');
    }

    public static void writeMap(StringBuffer buffer, JsonMap jsonMap) throws SQLException {
        buffer.append('{');
        if (jsonMap.map != null) {
            // entries()[0] holds the keys, entries()[1] the matching values
            Object[][] entries = jsonMap.map.entries();
            // Output order is whatever entries() returns.
            Object[] keys = entries[0], values = entries[1];
            for (int i = 0; i < keys.length; ++i) {
                if (i > 0) {
                    buffer.append(',');
                }
                StructuredValue.appendQuoted(buffer, (String) keys[i]);
                buffer.append(':');
                writeValue(buffer, values[i]);
            }
        }
        buffer.append('}');
    }

    public static void writeValue(StringBuffer buffer, Object o) throws SQLException {
        if (o == null) {
            buffer.append(NULL_TEXT);
        } else if (o instanceof String) {
            StructuredValue.appendQuoted(buffer, (String) o);
        } else if (o instanceof Boolean) {
            buffer.append(((Boolean) o).booleanValue() ? TRUE_TEXT : FALSE_TEXT);
        } else if (o instanceof StructuredValue) {
            if (o instanceof JsonScalar) {
                // A scalar prints as its inner value with no wrapper of its own.
                writeValue(buffer, ((JsonScalar) o).value);
            } else if (o instanceof JsonObject) {
                writeObject(buffer, (JsonObject) o);
            } else if (o instanceof JsonMap) {
                writeMap(buffer, (JsonMap) o);
            } else if (o instanceof JsonArray) {
                writeArray(buffer, ((JsonArray) o).items);
            }
        } else if (o instanceof ObjectArrayList) {
            writeArray(buffer, (ObjectArrayList) o);
        } else if (o instanceof Number) {
            // Integer 7 prints as 7 and Double 2 as 2.0, while other Number types such as Short
            // use toString.
            if (o instanceof Long || o instanceof Integer) {
                buffer.append(((Number) o).longValue());
            } else if (o instanceof Double || o instanceof FloatNumber) {
                buffer.append(((Number) o).doubleValue());
            } else {
                buffer.append(o.toString());
            }
        } else {
            // Any other type ends in the error built by ErrorFactory.
            throw ErrorFactory.create(o, "a json value");
        }
    }

    public static StructuredValue parse(byte[] bytes) throws SQLException {
        // The int array starts zeroed, so decoding begins at byte 0; only position[0] is used by
        // readValue.
        Object decoded = JsonCodec.getInstance().readValue(bytes, new int[3]);
        StructuredValue result = null;
        if (decoded instanceof StructuredValue) {
            result = (StructuredValue) decoded;
        } else if (decoded != null) {
            // plain values are wrapped so that callers always get a json value
            result = new JsonScalar(decoded);
        }
        return result;
    }

    public static byte[] serialize(StructuredValue value) throws SQLException {
        SerialBuffer out = new SerialBuffer();
        // writeValue on a StructuredValue starts the bytes with its type code, which parse reads
        // back.
        JsonCodec.getInstance().writeValue(out, value);
        return out.toByteArray();
    }

    public static boolean isNull(StructuredValue value) {
        // True for a missing value and for a scalar holding null, such as new JsonScalar(null).
        return value == null || (value instanceof JsonScalar && ((JsonScalar) value).value == null);
    }

    // No json type supports an operator, so every case ends in an error.
    public static final Object unsupportedOperation(int operator, Object left, StructuredValue right, int extra, String label) throws SQLException {
        // right must not be null, as its type code is read before the error is built.
        switch (right.getTypeCode()) {
        default:
            // The message joins left, the operator text from Operators.toText and right.
            throw ErrorFactory.create("Can't do " + left + Operators.toText(operator) + right + " operation",
                139264);
        }
    }

}
