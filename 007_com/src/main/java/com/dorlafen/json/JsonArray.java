package com.dorlafen.json;

import com.dorlafen.global.ExprList;

/** A JSON array (node type 0x1F): its elements in an ExprList. */
public class JsonArray extends JsonValue {
    public JsonArray(ExprList elements) {
        super(elements);
        setType((byte) 0x1F);
    }

    public JsonArray() {
        this(new ExprList());
    }

    public Object get(int index) {
        return ((ExprList) value).get(index);
    }

    public void add(Object element) {
        ((ExprList) value).add(element);
    }

    public int size() {
        return ((ExprList) value).size();
    }
}
