/*
 * Renders the JSON tree as text into a StringBuffer, and converts it to and from bytes through
 * SerialBuffer with the default SerialHook. writeValue is the dispatcher: it handles scalars
 * directly and hands arrays, list-based objects and map-based objects to writeArray, writeObject
 * and writeMap. Those call writeValue back for each element, recursing through nested values.
 */
package com.dorlafen.json;

import com.dorlafen.global.DecimalValue;
import com.dorlafen.global.JsonBase;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.TypeErrors;

import java.sql.SQLException;

public class JsonSerializer {

    private static final String NULL_TEXT = "null";

    private static final String TRUE_TEXT = "true";

    private static final String FALSE_TEXT = "false";

    public static void writeArray(final StringBuffer buff, final ObjectList array) throws SQLException {
        buff.append('[');
        // A null list is written as [].
        if (array != null) {
            for (int i = 0; i < array.size(); ++i) {
                if (i > 0) {
                    buff.append(',');
                }
                JsonSerializer.writeValue(buff, array.get(i));
            }
        }
        buff.append(']');
    }

    public static void writeObject(final StringBuffer buff, final JsonObject object) throws SQLException {
        buff.append('{');
        // Entries come out in list order, duplicate keys included; a null list gives {}.
        if (object.items != null) {
            for (int i = 0; i < object.items.size(); ++i) {
                if (i > 0) {
                    buff.append(',');
                }
                final JsonEntry entry = (JsonEntry) object.items.get(i);
                JsonBase.appendQuoted(buff, entry.getKey());
                buff.append(':');
                JsonSerializer.writeValue(buff, entry.getValue());
            }
        }
        buff.append('}');
    }

    public static void writeMap(final StringBuffer buff, final JsonMap map) throws SQLException {
        buff.append('{');
        if (map.getMap() != null) {
            // toArrays yields parallel arrays, with keys at [0] and values at [1]; each key is
            // cast to String before quoting.
            final Object[][] ka = map.getMap().toArrays();
            final Object[] keys = ka[0], values = ka[1];
            for (int i = 0; i < keys.length; ++i) {
                if (i > 0) {
                    buff.append(',');
                }
                JsonBase.appendQuoted(buff, (String) keys[i]);
                buff.append(':');
                JsonSerializer.writeValue(buff, values[i]);
            }
        }
        buff.append('}');
    }

    public static void writeValue(final StringBuffer buff, final Object value) throws SQLException {
        if (value == null) {
            buff.append(JsonSerializer.NULL_TEXT);
        } else if (value instanceof String) {
            JsonBase.appendQuoted(buff, (String) value);
        } else if (value instanceof Boolean) {
            buff.append(((Boolean) value).booleanValue() ? JsonSerializer.TRUE_TEXT : JsonSerializer.FALSE_TEXT);
        } else if (value instanceof JsonBase) {
            // A JsonBase outside these four types appends nothing and raises no error.
            if (value instanceof JsonPrimitive) {
                JsonSerializer.writeValue(buff, ((JsonPrimitive) value).value);
            } else if (value instanceof JsonObject) {
                JsonSerializer.writeObject(buff, (JsonObject) value);
            } else if (value instanceof JsonMap) {
                JsonSerializer.writeMap(buff, (JsonMap) value);
            } else if (value instanceof JsonArray) {
                JsonSerializer.writeArray(buff, ((JsonArray) value).getItems());
            }
        } else if (value instanceof ObjectList) {
            JsonSerializer.writeArray(buff, (ObjectList) value);
        } else if (value instanceof Number) {
            // Integer and Long are written as whole numbers, so 5 is written as 5. Double and
            // DecimalValue go through doubleValue and StringBuffer's double formatting, so 1e10
            // becomes 1.0E10 and NaN becomes NaN. Other Number types use their toString.
            if (value instanceof Long || value instanceof Integer) {
                buff.append(((Number) value).longValue());
            } else if (value instanceof Double || value instanceof DecimalValue) {
                buff.append(((Number) value).doubleValue());
            } else {
                buff.append(value.toString());
            }
        } else {
            // Any other type, such as a java.util.Date or a byte array, fails with an SQLException
            // from TypeErrors.
            throw TypeErrors.wrongType(value, "a json value");
        }
    }

    public static JsonBase fromBytes(final byte[] data) throws SQLException {
        // A decoded JsonBase is returned as is, any other non-null value is wrapped in a
        // JsonPrimitive, and a null decode gives null.
        final Object obj = SerialBuffer.decodeValue(data, SerialBuffer.newOffsets(), SerialHook.getDefault());
        JsonBase ans = null;
        if (obj instanceof JsonBase) {
            ans = (JsonBase) obj;
        } else if (obj != null) {
            ans = new JsonPrimitive(obj);
        }
        return ans;
    }

    public static byte[] toBytes(final JsonBase json) throws SQLException {
        final SerialBuffer sb = new SerialBuffer();
        sb.writeObjectWith(json, SerialHook.getDefault());
        return sb.toByteArray();
    }

    public static boolean isNull(final JsonBase json) {
        // True for a null reference or a JsonPrimitive holding null; an empty JsonObject or
        // JsonArray does not count as null.
        return (json == null) || (json instanceof JsonPrimitive) && (((JsonPrimitive) json).value == null);
    }
}
