package com.valsalia.sql;

/**
 * A pending change of a row (in no file), written from RowUpdate, which fills it, and the text
 * table, which redoes, commits and rolls it back: the kind of change (69 insert, 71 update, 72
 * and -72 delete), the row's old and new images, the open flags, the lock timeout and the
 * encoding of the values.
 */
public abstract class RowBase
{
    public int type;
    public byte[] oldData;
    public byte[] newData;
    public int dataOffset;
    public int timeout;
    public String tz;
}
