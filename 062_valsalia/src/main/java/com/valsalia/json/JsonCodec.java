/*
 * Encodes and decodes json values for SerialBuffer as a one-byte type code followed by the
 * content, and is reached through the single instance from getInstance. writeValue emits the code
 * of a StructuredValue (49 JsonObject, 50 JsonMap, 51 JsonArray, 52 JsonScalar) or 53 for a
 * JsonPair, then writes the inner list, table or value while passing this codec on. readValue
 * reads that byte back, advances the shared offset and rebuilds the matching wrapper from the
 * decoded content.
 */
package com.valsalia.json;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.SerialHook;
import com.valsalia.global.StructuredValue;

import java.sql.SQLException;

public class JsonCodec implements SerialHook {

    private static JsonCodec INSTANCE = new JsonCodec();

    private JsonCodec() {
    }

    protected static JsonCodec getInstance() {
        return INSTANCE;
    }

    // Json values are written as their type code followed by their content.
    public boolean writeValue(SerialBuffer out, Object o) throws SQLException {
        if (o instanceof StructuredValue) {
            out.writeRawByte(((StructuredValue) o).getTypeCode());
            switch (((StructuredValue) o).getTypeCode()) {
                case 49:
                    out.writeObject(((JsonObject) o).items, this);
                    break;
                case 50:
                    out.writeObject(((JsonMap) o).map, this);
                    break;
                case 51:
                    out.writeObject(((JsonArray) o).items, this);
                    break;
                case 52:
                    out.writeObject(((JsonScalar) o).value, this);
                    break;
            }
        } else if (o instanceof JsonPair) {
            JsonPair pair = (JsonPair) o;
            // A pair has no type code of its own, so 53 is written here, and the key must precede
            // the value to match readValue.
            out.writeRawByte((byte) 53);
            out.writeObject(pair.key, this);
            out.writeObject(pair.value, this);
        } else {
            // Plain values get no prefix byte, which is why readValue's default case steps back
            // one byte.
            out.writeObject(o, this);
        }
        return true;
    }

    // position[0] is the read offset into bytes and is advanced while decoding.
    public Object readValue(byte[] bytes, int[] position) throws SQLException {
        switch (bytes[position[0]++]) {
            case 49:
                return new JsonObject((ObjectArrayList) SerialBuffer.decodeObject(bytes, position, this));
            case 50:
                return new JsonMap((ObjectHashtable) SerialBuffer.decodeObject(bytes, position, this));
            case 51:
                return new JsonArray((ObjectArrayList) SerialBuffer.decodeObject(bytes, position, this));
            case 52:
                return new JsonScalar(SerialBuffer.decodeObject(bytes, position, this));
            case 53:
                // Key first, then value, the order writeValue used.
                String key = (String) SerialBuffer.decodeObject(bytes, position, this);
                Object value = SerialBuffer.decodeObject(bytes, position, this);
                return new JsonPair(key, value);
            default:
                // not a json type code, so the byte belongs to a plain value
                --position[0];
                return SerialBuffer.decodeObject(bytes, position, this);
        }
    }
}
