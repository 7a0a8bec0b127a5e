package com.dorlafen.global;

/** A list of values (the children of a node, the items of a sequence). */
public class ValueList extends ExprList {
    public ValueList() {
    }

    public ValueList(ExprList items) {
        super(items);
    }
}
