package com.valsalia.sql;

/**
 * The undo record of a changed table row. type 61 is an insert (rollback deletes rowId), 63 an
 * update (rollback writes newRecord over oldRecord), 64 a delete (rollback inserts newRecord
 * again).
 */
public class RecordUndo extends UndoEntry {
    public final SqlConnection connection;
    public final int type;
    public final byte[] rowId;
    public final byte[] newRecord;
    public final byte[] oldRecord;
    public final int mode;
    public final String charset;

    public RecordUndo(SqlConnection connection, int type, byte[] rowId, byte[] newRecord, byte[] oldRecord,
            int mode, String charset) {
        this.connection = connection;
        this.type = type;
        this.rowId = rowId;
        this.newRecord = newRecord;
        this.oldRecord = oldRecord;
        this.mode = mode;
        this.charset = charset;
    }
}
