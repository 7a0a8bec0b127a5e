package com.dorlafen.json;

import com.dorlafen.global.ObjectArrayList;

/**
 * A JSON array: its items in an ObjectArrayList.
 */
public class JsonObject2 {
    private final ObjectArrayList list;

    public JsonObject2() {
        this(new ObjectArrayList(10));
    }

    public JsonObject2(ObjectArrayList list) {
        this.list = list;
    }

    public Object getList() {
        return list;
    }
}
