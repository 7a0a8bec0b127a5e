/*
 * Renders JSON nodes and plain Java values as JSON text into a StringBuffer, with writeValue as
 * the dispatcher that the array, object and entry writers call back into for nested values. It
 * also wraps the binary path: parse decodes a buffer through a JsonSerializer context and
 * serialize encodes one the same way. isEmptyValue treats both a missing node and a JsonValue
 * holding null as empty.
 */
package com.dorlafen.json;

import com.dorlafen.global.BigNumber;
import com.dorlafen.global.Buffer;
import com.dorlafen.global.JsonNode;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Platform;

import java.sql.SQLException;

public class JsonWriter {
    private static final String NULL_TEXT = "null";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";

    public static void writeArray(StringBuffer out, ObjectList items)
            throws SQLException {
        out.append('[');
        // A null list prints as [] rather than null.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                writeValue(out, items.get(i));
            }
        }
        out.append(']');
    }

    public static void writeObject(StringBuffer out, JsonListObject list)
            throws SQLException {
        out.append('{');
        // As with arrays, null entries print as an empty object {}.
        if (list.getEntries() != null) {
            for (int i = 0; i < list.getEntries().size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                writeEntry(out, (JsonPair) list.getEntries().get(i));
            }
        }
        out.append('}');
    }

    public static void writeStruct(StringBuffer out, JsonObject obj)
            throws SQLException {
        out.append('{');
        if (obj.getMap() != null) {
            // Row 0 is read as keys and row 1 as values, paired by position; each key is cast to
            // String.
            Object[][] rows = obj.getMap().toArrays();
            Object[] keys = rows[0];
            Object[] values = rows[1];
            for (int i = 0; i < keys.length; i++) {
                if (i > 0) {
                    out.append(',');
                }
                JsonNode.appendString(out, (String) keys[i]);
                out.append(':');
                writeValue(out, values[i]);
            }
        }
        out.append('}');
    }

    public static void writeEntry(StringBuffer out, JsonPair entry)
            throws SQLException {
        JsonNode.appendString(out, entry.getName());
        out.append(':');
        writeValue(out, entry.getValue2());
    }

    public static void writeValue(StringBuffer out, Object value)
            throws SQLException {
        // Order of checks matters: String and Boolean come before JsonNode, and JsonNode before
        // JsonPair, ObjectList and Number.
        if (value == null) {
            out.append(NULL_TEXT);
        } else if (value instanceof String) {
            JsonNode.appendString(out, (String) value);
        } else if (value instanceof Boolean) {
            out.append(((Boolean) value).booleanValue() ? TRUE_TEXT : FALSE_TEXT);
        } else if (value instanceof JsonNode) {
            if (value instanceof JsonValue) {
                writeValue(out, ((JsonValue) value).value);
            } else if (value instanceof JsonListObject) {
                writeObject(out, (JsonListObject) value);
            } else if (value instanceof JsonObject) {
                writeStruct(out, (JsonObject) value);
            } else if (value instanceof JsonArray) {
                writeArray(out, ((JsonArray) value).getItems());
            }
        } else if (value instanceof JsonPair) {
            writeEntry(out, (JsonPair) value);
        } else if (value instanceof ObjectList) {
            writeArray(out, (ObjectList) value);
        } else if (value instanceof Number) {
            // Long and Integer print as whole numbers (5 -> 5); Double and BigNumber go through
            // doubleValue, so 5.0 prints as 5.0 and 1e20 as 1.0E20; other Number types print their
            // toString.
            if (value instanceof Long || value instanceof Integer) {
                out.append(((Number) value).longValue());
            } else if (value instanceof Double || value instanceof BigNumber) {
                out.append(((Number) value).doubleValue());
            } else {
                out.append(value.toString());
            }
        } else {
            // Anything else, a java.util.Date for example, raises a fetch error naming the
            // expected kind.
            throw Platform.newFetchError(value, "a json value");
        }
    }

    public static JsonNode parse(byte[] buffer, JsonSerializer table)
            throws SQLException {
        Object root = Buffer.readObject(
                buffer, Buffer.newCursor(), table);
        JsonNode node = null;
        // A non-node root such as a plain String or Number is wrapped in JsonValue; a null root
        // gives null rather than an empty JsonValue.
        if (root instanceof JsonNode) {
            node = (JsonNode) root;
        } else if (root != null) {
            node = new JsonValue(root);
        }
        return node;
    }

    public static byte[] serialize(JsonNode node, JsonSerializer table)
            throws SQLException {
        Buffer buffer = new Buffer();
        // table is the Context that writes the type tags, so parse needs a serializer with the
        // same name table to resolve index entries back into names.
        buffer.writeObject(node, table);
        return buffer.toByteArray();
    }

    public static boolean isEmptyValue(JsonNode node) {
        return node == null
                || node instanceof JsonValue
                && ((JsonValue) node).value == null;
    }
}
