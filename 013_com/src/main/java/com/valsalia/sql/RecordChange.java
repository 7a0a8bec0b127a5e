package com.valsalia.sql;

import com.valsalia.concurrent.FileLock;

/**
 * A change a transaction made to a record: 62 insert, 65 update, 66 delete, -66 recall. oldKey
 * is what commit writes and newKey what rollback writes back.
 */
public class RecordChange {
    public TableCommand statement;
    public FileLock lock;
    public int changeType;
    public int recordNumber;
    public RecordKey oldKey;
    public RecordKey newKey;
    public int sessionFlags;
    public int timeout;
    public String sqlText;

    public RecordChange(TableCommand statement, FileLock lock, int changeType, int recordNumber, RecordKey oldKey,
            RecordKey newKey, int sessionFlags, int timeout, String sqlText) {
        this.statement = statement;
        this.lock = lock;
        this.changeType = changeType;
        this.recordNumber = recordNumber;
        this.oldKey = oldKey;
        this.newKey = newKey;
        this.sessionFlags = sessionFlags;
        this.timeout = timeout;
        this.sqlText = sqlText;
    }
}
