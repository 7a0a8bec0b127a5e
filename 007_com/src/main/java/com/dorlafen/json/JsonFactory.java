package com.dorlafen.json;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.ValueMap;

/**
 * Makes the JSON node of a kind: 31 and 32 an object (32 over the given members; 31 starts empty and
 * takes its members through put), 33 an array over the given items, 34 a single value.
 */
public final class JsonFactory {
    private JsonFactory() {
    }

    public static JsonValue create(byte kind, Object content) {
        switch (kind) {
        case 31:
            return new JsonObject();
        case 32:
            return new JsonObject((ValueMap) content);
        case 33:
            return new JsonList((ExprList) content);
        default:
            JsonValue value = new JsonValue(content);
            value.setType(kind);
            return value;
        }
    }
}
