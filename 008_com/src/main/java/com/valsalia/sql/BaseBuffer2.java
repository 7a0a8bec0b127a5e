package com.valsalia.sql;

/**
 * A node of a parsed statement or value that carries the code of its kind (typeCode) and hands
 * out the object it stands for through getValue: the null of a NULL, the rows of a keyed row list,
 * the buffered rows of a result, the builder of an expression.
 */
abstract class BaseBuffer2 {
    protected int typeCode;

    protected abstract Object getValue();
}
