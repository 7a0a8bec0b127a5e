package com.dorlafen.json;

import com.dorlafen.global.Context;
import com.dorlafen.global.Restorable;
import com.dorlafen.global.SerialBuffer;

import java.sql.SQLException;

/**
 * Makes the members of JSON objects and reads JSON values back from a SerialBuffer by their type
 * codes. A restricted factory accepts only the member names it knows.
 */
public class JsonFactory implements Context {
    private final String[] names;

    /** A factory that accepts every member name. */
    public JsonFactory() {
        this(null);
    }

    /** A factory that accepts only NAMES, when given. */
    public JsonFactory(String[] names) {
        this.names = names;
    }

    public JsonEntry create(String key, Object value) {
        return new DefaultJsonEntry(key, value);
    }

    public boolean isRestricted() {
        return names != null;
    }

    /** Where NAME stands among the accepted names, case ignored, or -1. */
    public int indexOf(String name) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean writeCustom(SerialBuffer buffer, Object[] values, Object value) {
        return false;
    }

    /** A JSON value whose type code SerialBuffer wrote before it: 31 to 34. */
    @Override
    public Object readCustom(byte[] data, int[] offsets) throws SQLException {
        int p = offsets[0];
        int type = ((data[p] & 0xFF) << 24) | ((data[p + 1] & 0xFF) << 16) | ((data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF);
        offsets[0] += 4;
        Restorable element;
        switch (type) {
        case 31:
            element = new PairJsonObject();
            break;
        case 32:
            element = new MapJsonObject2();
            break;
        case 33:
            element = new JsonArray(new com.dorlafen.global.ObjectArrayList());
            break;
        case 34:
            element = new JsonValue((Object) null);
            break;
        default:
            offsets[0] -= 4;
            return SerialBuffer.UNHANDLED;
        }
        return element.readFrom(data, offsets, this);
    }
}
