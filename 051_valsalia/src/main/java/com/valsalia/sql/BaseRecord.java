package com.valsalia.sql;

import com.valsalia.sql.common.ColumnType;
import com.valsalia.sql.common.ObjectId;

/**
 * Rows of a table object as a record set: the connection it is read through, the access mode, the
 * table's object id, and the count and types of its columns. The table definition is the row
 * source and the charset the encoding of its text.
 */
public class BaseRecord extends BaseColumn {
    protected Connection connection;
    protected int access;
    protected ObjectId file;
    protected int columnCount;
    protected ColumnType[] columnTypes;
    protected int fetchMode;

    protected BaseRecord(Connection connection, int access, ObjectId file, int columnCount,
            ColumnType[] columnTypes, Object definition, String charset) {
        this.connection = connection;
        this.access = access;
        this.file = file;
        this.columnCount = columnCount;
        this.columnTypes = columnTypes;
        this.rowSource = definition;
        this.encoding = charset;
    }

    protected BaseRecord() {
    }

    /** How rows are fetched: 1 reads the record its connection holds. */
    public void setFetchMode(int fetchMode) {
        this.fetchMode = fetchMode;
    }

    protected void copyFrom(BaseColumn other) {
        super.copyFrom(other);
        if (other instanceof BaseRecord) {
            BaseRecord record = (BaseRecord) other;
            connection = record.connection;
            access = record.access;
            file = record.file;
            columnCount = record.columnCount;
            columnTypes = record.columnTypes;
            fetchMode = record.fetchMode;
        }
    }
}
