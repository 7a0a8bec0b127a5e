package com.valsalia.sql;

/**
 * A statement option node: its kind, the Boolean it was written with and the object it names.
 */
class CompareNode extends FieldDef {
    protected CompareNode(int kind, Boolean modifier, Object value) {
        super(kind, modifier, value);
    }
}
