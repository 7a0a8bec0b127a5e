/*
 * Turns JSON elements and raw values into JSON text, and converts elements to and from the binary
 * form of SerialBuffer. writeValue is the dispatcher: it writes scalars itself and hands arrays
 * and the two object kinds to writeArray, writePairObject and writeMapObject, which call
 * writeValue back for every member, so nesting is handled by recursion. All text is appended to
 * the caller's StringBuffer, and an unsupported value type ends the write with a mismatch
 * SQLException, leaving whatever was already appended in the buffer.
 */
package com.dorlafen.json;

import com.dorlafen.global.DecimalNumber;
import com.dorlafen.global.JsonElement;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

public class JsonCodec {
    private static final String NULL_TEXT = "null";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";

    /**
     * A null list is written as an empty array, "[]"; a comma goes before every item but the
     * first.
     */
    public static void writeArray(StringBuffer buffer, ObjectArrayList arr) throws SQLException {
        buffer.append('[');
        if (arr != null) {
            for (int i = 0; i < arr.getSize(); ++i) {
                if (i > 0) {
                    buffer.append(',');
                }

                writeValue(buffer, arr.itemAt(i));
            }
        }
        buffer.append(']');
    }

    /**
     * Every item of the pair list must be a JsonEntry or the cast fails; keys are quoted through
     * JsonElement.writeQuoted in list order.
     */
    public static void writePairObject(StringBuffer buffer, PairJsonObject jo) throws SQLException {
        buffer.append('{');
        if(jo.items != null) {
            for (int i = 0; i < jo.items.getSize(); i++) {
                if (i > 0) {
                    buffer.append(',');
                }

                JsonEntry item = (JsonEntry) jo.items.itemAt(i);
                JsonElement.writeQuoted(buffer, item.getKey());
                buffer.append(':');
                writeValue(buffer, item.getValue());
            }
        }
        buffer.append('}');
    }

    /**
     * Keys are cast to String and paired with the value at the same position; a null table gives
     * "{}".
     */
    public static void writeMapObject(StringBuffer buffer, MapJsonObject2 jo) throws SQLException {
        buffer.append('{');
        if(jo.getTable() != null) {
            // toArrays() gives the keys in [0] and the matching values in [1]
            Object[][] arr = jo.getTable().entries();
            Object[] keys = arr[0];
            Object[] values = arr[1];
            for (int i = 0; i < keys.length; i++) {
                if (i > 0) {
                    buffer.append(',');
                }

                JsonElement.writeQuoted(buffer, (String) keys[i]);
                buffer.append(':');
                writeValue(buffer, values[i]);
            }
        }
        buffer.append('}');
    }

    /**
     * The order of checks matters: String and Boolean are tested before JsonElement, and a
     * JsonValue is unwrapped and its content written again through this method.
     */
    public static void writeValue(StringBuffer buffer, Object value) throws SQLException {
        if (value == null) {
            buffer.append(NULL_TEXT);
        } else if (value instanceof String) {
            JsonElement.writeQuoted(buffer, (String) value);
        } else if (value instanceof Boolean) {
            buffer.append((((Boolean) value).booleanValue() ? TRUE_TEXT : FALSE_TEXT));
        } else if (value instanceof JsonElement) {
            if(value instanceof JsonValue) {
               writeValue(buffer, ((JsonValue)value).value);
            } else if(value instanceof PairJsonObject) {
                writePairObject(buffer, (PairJsonObject) value);
            } else if (value instanceof MapJsonObject2) {
                writeMapObject(buffer, (MapJsonObject2) value);
            } else if(value instanceof JsonArray) {
                writeArray(buffer, ((JsonArray)value).getItems());
            }
        } else if (value instanceof ObjectArrayList) {
            writeArray(buffer, (ObjectArrayList) value);
        } else if (value instanceof Number) {
            // Integer and Long print as whole numbers, 7 becoming "7"; Double and DecimalNumber go
            // through doubleValue, so a Double 2 prints "2.0"; any other Number type uses its own
            // toString.
            if(value instanceof Long || value instanceof Integer)
                buffer.append(((Number) value).longValue());
            else if(value instanceof Double || value instanceof DecimalNumber) {
                buffer.append(((Number) value).doubleValue());
            } else {
                buffer.append(value.toString());
            }
        } else {
            throw ErrorFactory.mismatch(value, "a json value");
        }
    }

    /**
     * A decoded JsonElement is returned as is, any other non-null object is wrapped in a
     * JsonValue, and a decoded null gives null.
     */
    public static JsonElement fromBytes(byte[] data, JsonFactory jsonFactory) throws SQLException {
        int[] index = SerialBuffer.newIndex();
        Object o = SerialBuffer.readObject(data, index, jsonFactory);
        JsonElement element = null;
        if(o instanceof JsonElement) {
            element = (JsonElement) o;
        } else if (o != null) {
            element = new JsonValue(o);
        }
        return element;
    }

    public static byte[] toBytes(JsonElement jsonElement, JsonFactory jsonFactory) throws SQLException {
        SerialBuffer buffer = new SerialBuffer();
        buffer.serialize(jsonElement, jsonFactory);
        return buffer.toByteArray();
    }

    public static boolean isNull(JsonElement jsonElement) {
        // Treats both a missing element and a JsonValue holding null as JSON null.
        return jsonElement == null || (jsonElement instanceof JsonValue && ((JsonValue) jsonElement).value == null);
    }
}
