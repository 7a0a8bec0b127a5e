package com.valsalia.sql;

/**
 * A statement node of a given kind that stands for one object: a table, a column, a name.
 */
class AbstractNode extends BaseBuffer2 {
    protected Object value;

    protected AbstractNode(int kind, Object value) {
        this.typeCode = kind;
        this.value = value;
    }

    @Override
    protected Object getValue() {
        return value;
    }
}
