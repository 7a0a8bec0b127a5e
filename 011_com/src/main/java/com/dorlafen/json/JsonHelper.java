package com.dorlafen.json;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.ItemList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TypeHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * JSON serialization helpers and compact value-node factory shared across the
 * package.
 */
public class JsonHelper {

    /**
     * Construct a compact JSON value node for the given type code.
     */
    public static final JsonNode createValue(byte codeType, Object value) {
        // Handles only codes 31 to 34; any other code, including 35 and 36, returns null. A value
        // of the wrong type for its code throws ClassCastException.
        switch (codeType) {
            case 31:
                return new JsonArray((ItemList) value);
            case 32:
                return new JsonObject3((ObjectMap) value);
            case 33:
                return new JsonArray2((ItemList) value);
            case 34:
                return new JsonValue2(value);
            default:
                return null;
        }
    }

    /**
     * Read a JsonNode back from its binary serialized form. Objects that don't
     * already represent a JsonNode are wrapped in a JsonValue2.
     */
    public static JsonNode deserialize(byte[] data, TypeHandler ti) throws SQLException {
        // Decoding starts from a new ByteReader on every call. A null result stays null; any other
        // non-node result is wrapped.
        Object result = ObjectCodec.read(data, new ByteReader(), ti);
        JsonNode node = null;
        if (result instanceof JsonNode)
            node = (JsonNode) result;
        else if (result != null)
            node = new JsonValue2(result);
        return node;
    }

    /**
     * Write the given JsonNode to its binary serialized form.
     */
    public static byte[] serialize(JsonNode node, TypeHandler ti) throws SQLException {
        BinaryWriter buf = new BinaryWriter();
        ObjectCodec.write(buf, node, ti);
        return buf.toByteArray();
    }

    /**
     * Lowercase the name and replace spaces with underscores.
     */
    public static String toSnakeCase(String name) {
        // toLowerCase uses the default locale. Example: "Order Date" becomes "order_date".
        return StringUtil.replaceAll(name.toLowerCase(), " ", "_");
    }

    /** Replace underscores with spaces. */
    public static String fromSnakeCase(String name) {
        // Case is not restored: "order_date" becomes "order date".
        return StringUtil.replaceAll(name, "_", " ");
    }

    /** Convert a ResultSet into a JsonArray2 of JsonArrays. */
    public static JsonArray2 fromResultSet(ResultSet rs) throws SQLException {
        JsonArray2 result = new JsonArray2();
        ResultSetMetaData meta = rs.getMetaData();
        int colCount = meta.getColumnCount();
        // One extra slot lets JDBC's 1-based column numbers index the array directly; slot 0 stays
        // unused.
        String[] cols = new String[colCount + 1];
        for (int col = 1; col <= colCount; col++) {
            // The label is used so that column aliases become the keys.
            cols[col] = toSnakeCase(meta.getColumnLabel(col));
        }
        while (rs.next()) {
            JsonArray row = new JsonArray();
            for (int col = 1; col <= colCount; col++) {
                Object val = rs.getObject(col);
                // SQL NULL columns are left out of the row rather than stored.
                if (val != null) row.putJsonValue(cols[col], new JsonValue2(val));
            }
            result.add(row);
        }
        return result;
    }
}
