package com.valsalia.sql;

/**
 * A row change a table statement logs in its session's transaction (missing from the first commit,
 * written from its two kinds, BinaryLobValue for a result table's row and BytesLobValue for a table
 * handle's record, and from TextTableHandle, which builds and replays them): column is the kind of change
 * (61 insert, 63 update, 64 delete, -64 recall), key the record's bytes before it and value after
 * it, lockTimeout the lock wait the commit takes the record lock with, fieldName the SQL text of the
 * statement that made it.
 */
public abstract class LobValue {
    public int column;
    public byte[] key;
    public byte[] value;
    public int lockTimeout;
    public String fieldName;
}
