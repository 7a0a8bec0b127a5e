package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A cursor over the records of one table file, which it reads through its source.
 */
public abstract class AbstractTable extends BaseCursor implements FileCursor {
    protected final TableSource handle;
    private final String sourceName;
    /**
     * The column descriptors, made when first asked for.
     */
    protected ColumnDesc[] indexes;
    protected RecordBuffer recordBuffer;
    /**
     * Whether the cursor has been positioned to read records.
     */
    protected boolean opened = true;
    /**
     * The current record number; 0 before the first record.
     */
    private int position;

    protected AbstractTable(TableSource source, String sourceName) {
        this.handle = source;
        this.sourceName = sourceName;
    }

    public String getDescriptor() {
        return sourceName;
    }

    public abstract boolean isDeleted() throws SQLException;

    protected int getPosition() {
        return position;
    }

    /**
     * Goes back to before the first record.
     */
    protected void rewind() {
        position = 0;
        opened = true;
    }

    /**
     * Moves count records on and reads that record; false, and after the last record, when
     * there is none.
     */
    protected boolean advance(int count) throws SQLException {
        RecordFile file = handle.getRecordSource();
        int target = position + count;
        if (target < 1 || target > file.getRecordCount() || !file.readRecord(target, recordBuffer)) {
            position = target < 1 ? 0 : file.getRecordCount() + 1;
            return false;
        }
        position = target;
        return true;
    }

    /**
     * Starts an operation that no other cursor on the same file may interleave with.
     */
    protected void beginOp() {
        handle.getRecordSource().operation.lock();
    }

    protected void endOp() {
        handle.getRecordSource().operation.unlock();
    }

    public ColumnDesc[] getColumns() throws SQLException {
        for (int i = 0; i < indexes.length; i++)
            if (indexes[i] == null)
                indexes[i] = handle.getRecordSource().describeColumn(i, handle.getConnection(), handle.getTable());
        return indexes;
    }

    /**
     * The column of that name, without regard to case, or null.
     */
    protected ColumnDesc findColumn(String name) throws SQLException {
        ColumnDesc[] columns = getColumns();
        for (int i = 0; i < columns.length; i++)
            if (columns[i].getName().equalsIgnoreCase(name))
                return columns[i];
        return null;
    }

    /**
     * The stored bytes of column in the current record, from byte start on.
     */
    protected byte[] readBytes(ColumnDesc column, int start, String encoding) throws SQLException {
        return handle.getRecordSource().readField(recordBuffer, column, start, encoding);
    }

    public ObjectList getIndexInfo(int kind) throws SQLException {
        return handle.getRecordSource().getIndexInfo(kind);
    }

    /**
     * Closes the table file the cursor reads, if it got one.
     */
    public void close(int mode) throws SQLException {
        RecordFile file = handle.getRecordSource();
        if (file != null) {
            handle.attach(null);
            file.close(1, mode);
        }
    }
}
