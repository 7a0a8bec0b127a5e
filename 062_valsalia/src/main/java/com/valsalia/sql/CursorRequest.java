package com.valsalia.sql;

/**
 * A pending change of a row set that numbers its rows by sequence (RowSetBase): at commit an
 * inserted row is handed to its owner under the sequence number it had, and later changes of that
 * row follow it to its new number.
 */
public abstract class CursorRequest extends PendingOp {
    public int sequenceNo;
    public RowSetBase owner;
}
