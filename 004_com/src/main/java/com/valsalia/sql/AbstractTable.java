package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

/**
 * A cursor over the records of a table file: it moves record by record, skips nothing by
 * itself (isAtEnd tells a deleted record), and reads the columns of the record it stands on.
 * Another cursor may read the same open file under an alias.
 */
public abstract class AbstractTable {
    protected final TableInfo store;
    protected final String alias;
    protected boolean opened;
    protected ColumnMeta[] columns;
    protected RowBuffer rowBuffer;
    private final AbstractTable parent;

    protected AbstractTable(TableInfo store, String alias) {
        this.store = store;
        this.alias = alias;
        this.parent = null;
    }

    /** A cursor under another name over the file parent reads. */
    protected AbstractTable(AbstractTable parent, String alias) {
        this.store = parent.store;
        this.alias = alias;
        this.parent = parent;
    }

    /** Whether the record the cursor stands on is deleted. */
    public abstract boolean isAtEnd() throws SQLException;

    /**
     * The rows DatabaseMetaData reports of the table's indexes: filter 3 gives getIndexInfo's
     * rows, 4 getPrimaryKeys'; uniqueOnly keeps unique indexes only.
     */
    protected abstract ObjectList fetchRow(int filter, boolean uniqueOnly, String where) throws SQLException;

    /** A property of the table file, by name. */
    protected abstract Object getValue(String name) throws SQLException;

    public String getTableName() {
        return alias;
    }

    protected TableFile getTableFile() {
        return (TableFile) store.getTable();
    }

    public int getColumnCount() {
        return columns.length;
    }

    /** Column i (from 0). */
    public ColumnMeta getColumn(int i) throws SQLException {
        if (columns[i] == null) {
            columns[i] = getTableFile().createColumn((BaseConnection) store.getConnection(), i);
        }
        return columns[i];
    }

    /** The column of that name, ignoring case, or null. */
    public ColumnMeta findColumn(String name) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            if (getColumn(i).getTypeName().equalsIgnoreCase(name)) {
                return columns[i];
            }
        }
        return null;
    }

    public int getRecordCount() throws SQLException {
        return getTableFile().getRecordCount();
    }

    /** Stands before the first record. */
    public void rewind() {
        rowBuffer.position = 0;
    }

    /** Moves step records on; false past the last record. */
    public boolean next(int step) throws SQLException {
        int target = rowBuffer.position + step;
        if (target < 1 || !getTableFile().readRecord(target, rowBuffer)) {
            rowBuffer.position = Math.max(0, Math.min(target, getRecordCount() + 1));
            return false;
        }
        rowBuffer.position = target;
        return true;
    }

    /** The value of the column in the current record. */
    public Object readColumn(ColumnMeta column, int flags, String charset) throws SQLException {
        return getTableFile().readColumn(column, rowBuffer, charset);
    }

    /** The index rows of the table, as fetchRow gives them. */
    public ObjectList getIndexInfo(int filter, boolean uniqueOnly) throws SQLException {
        return fetchRow(filter, uniqueOnly, null);
    }

    public Object getProperty(String name) throws SQLException {
        return getValue(name);
    }

    /** Closes the file, unless this cursor reads another cursor's file. */
    public void close(int lockMode) throws SQLException {
        if (parent == null && store.getTable() != null) {
            getTableFile().close(0, lockMode);
            store.setTable(null);
        }
    }
}
