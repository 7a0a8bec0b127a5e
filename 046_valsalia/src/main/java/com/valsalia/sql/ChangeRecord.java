package com.valsalia.sql;

/**
 * A record change that a transaction keeps to commit or undo. type is 68 insert, 70 update, 71
 * delete or -71 recall; the timeout and character set are the ones to apply it with.
 */
public class ChangeRecord implements RecordChange, LockedChange {
    public final ConnectionHandle connection;
    public final int type;
    public int recordNumber;
    public final byte[] oldData;
    public final byte[] newData;
    public final int timeout;
    public final String encoding;

    public ChangeRecord(ConnectionHandle connection, int type, int recordNumber, byte[] oldData,
                        byte[] newData, int timeout, String encoding) {
        this.connection = connection;
        this.type = type;
        this.recordNumber = recordNumber;
        this.oldData = oldData;
        this.newData = newData;
        this.timeout = timeout;
        this.encoding = encoding;
    }
}
