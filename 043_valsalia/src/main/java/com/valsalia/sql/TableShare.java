package com.valsalia.sql;

import com.valsalia.sql.common.TableName;
import com.valsalia.storage.ConnectionConfig;

/**
 * A connection's hold on an open table, which its cursors on the table share: the table file's
 * handle and the charset its text is read in (the connection's, until the table gives its own).
 */
public class TableShare {
    protected final CursorFactory connection;
    protected final String name;
    protected final TableName statement;
    protected final int mode;
    private AbstractTable handle;
    private String descriptor;

    public TableShare(CursorFactory connection, String name, TableName statement, int mode, ConnectionConfig context) {
        this.connection = connection;
        this.name = name;
        this.statement = statement;
        this.mode = mode;
        this.descriptor = context.encoding;
    }

    public AbstractTable getHandle() {
        return handle;
    }

    public void setHandle(AbstractTable handle) {
        this.handle = handle;
    }

    /** The charset the table's text is read in. */
    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    /** A copy of a record (its first length bytes, all for -1), taken before a cursor overwrites it. */
    public byte[] copyRecord(byte[] record, int length) {
        return java.util.Arrays.copyOf(record, length < 0 ? record.length : length);
    }
}
