package com.valsalia.sql;

/**
 * A pending change of a row set that keys its rows by bytes (BinaryRowSet): at commit an inserted
 * row is handed to its owner under the key it had, and later changes of that row follow it to its
 * new key.
 */
public abstract class BinaryRequest extends PendingOp {
    public byte[] data;
    public BinaryRowSet owner;
}
