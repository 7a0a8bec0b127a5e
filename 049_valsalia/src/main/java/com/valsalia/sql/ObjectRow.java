package com.valsalia.sql;

/**
 * A change queued on a row held as values, as BinaryRow is for a row held as bytes: the row's
 * values and the new values. Written from ArrayCell.
 */
abstract class ObjectRow extends ValueHandler {
    public Object[] rowValues;
    public Object[] values;
}
