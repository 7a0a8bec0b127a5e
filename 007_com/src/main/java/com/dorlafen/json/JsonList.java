package com.dorlafen.json;

import com.dorlafen.global.ExprList;

/** A sequence of JSON values (node type 0x21), such as the matches of one path step. */
public class JsonList extends JsonArray {
    public JsonList(ExprList elements) {
        super(elements);
        setType((byte) 0x21);
    }

    public JsonList() {
        this(new ExprList());
    }
}
