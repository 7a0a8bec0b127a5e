package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A node of a parsed statement or value that carries the code of its kind (typeCode) and hands
 * out the object it stands for through getValue: the null of a NULL, the rows of a keyed row list,
 * the buffered rows of a result, the builder of an expression.
 */
abstract class BaseBuffer2 {
    protected int typeCode;

    /** The statement's name, which the parser sets when it reduces the statement. */
    protected Object name;

    protected abstract Object getValue();

    /**
     * Adds one row per object the statement touches: statement keyword, object kind, object and
     * this statement's name. Kinds that touch objects add their rows.
     */
    protected void writeTo(ObjectArrayList entries) {
    }
}
