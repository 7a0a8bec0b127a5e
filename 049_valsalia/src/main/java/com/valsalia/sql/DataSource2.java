package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * An open table seen by one transaction: the table (one of the three families AbstractTable,
 * TableBase, AbstractTable4) bound to it once it is opened, the transaction (RecordList) it reads
 * and locks under, the catalog that qualifies its column names (defaultName), the table reference
 * it was opened for, the connection's file settings and their charset (resultContext), the owner
 * its locks are kept for, and how many row sets use it. The row sets (AbstractRowSet) reach the
 * table through it; the transaction commits, rolls back and closes it. Written from its
 * subclasses (ScrollableResult, CursorResultSet, DbTable), AbstractRowSet, RecordList,
 * BaseConnection and the tables' flushPending and trimCache.
 */
public abstract class DataSource2 {
    protected final RecordList transaction;
    public final String defaultName;
    protected final ColumnMeta tableRef;
    protected final int concurrency;
    public final FileOptions settings;
    public final String resultContext;
    public Object owner;
    private AbstractTable2 table;
    private int useCount;
    private int limit;

    protected DataSource2(RecordList transaction, String catalog, ColumnMeta tableRef, int concurrency,
            FileOptions options) {
        this.transaction = transaction;
        this.defaultName = catalog;
        this.tableRef = tableRef;
        this.concurrency = concurrency;
        this.settings = options;
        this.resultContext = options == null ? null : options.encoding;
        this.owner = transaction;
    }

    public RecordList getRecordList() {
        return transaction;
    }

    /** Binds the opened table; closing hands it back. */
    public void register(AbstractTable2 table) {
        this.table = table;
    }

    public AbstractTable2 getTable() throws SQLException {
        if (table == null)
            throw SQLState.SQLException("You are trying to access a closed table.", 393216);
        return table;
    }

    public boolean isClosed() {
        return table == null;
    }

    public String getName() {
        return tableRef.getDisplayName();
    }

    public String getBlockInfo() {
        return tableRef.getTable();
    }

    public String getColumnInfo() {
        return tableRef.getSchema();
    }

    public String getIndexInfo() {
        return tableRef.getAlias();
    }

    /** The rows of the table, read again from its file when refresh is set; at most the limit. */
    protected int countRows(boolean refresh) throws SQLException {
        int rows = getTable().readRecords(refresh, settings.timeout);
        return limit > 0 && rows > limit ? limit : rows;
    }

    public boolean isEmpty() throws SQLException {
        return countRows(false) == 0;
    }

    public int getColumnCount() throws SQLException {
        return getTable().getRecordCount();
    }

    public void setLimit(int rows) {
        limit = rows;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public BaseRecord openColumn(AbstractRowSet rowSet, int index) throws SQLException {
        return getTable().buildColumn(rowSet, index, defaultName);
    }

    public int findColumnIndex(AbstractRowSet rowSet, String name) throws SQLException {
        return getTable().resolveColumnId(name);
    }

    public int invoke(int callableType, String name, Object[] parameters) throws SQLException {
        return getTable().executeUpdate(callableType, name, parameters);
    }

    protected Column openCursor(DataGrid block, QueryClause clause, int order, boolean cache) throws SQLException {
        return getTable().openPage(block, clause, order, settings, defaultName, cache);
    }

    protected RecordCursor openCursor(DataGrid block, Object[] values, int[] columns, int order) throws SQLException {
        return getTable().resolvePath(block, values, columns, order, settings, defaultName);
    }

    /** Hands a row set's block back to the table. */
    protected abstract void releaseBlock(DataGrid block);

    public void markOpened() {
        useCount++;
    }

    public int getUseCount() {
        return useCount;
    }

    /** The row sets' use is kept, their locks are freed and the owner is the transaction again. */
    public void reset() {
        owner = transaction;
    }

    /** The changes made through this source are shown to the other cursors, and its locks freed. */
    public void commitChanges() {
        try {
            getTable().trimCache(this);
        } catch (SQLException e) {
        }
        rollbackChanges();
    }

    public void rollbackChanges() {
        if (table != null)
            table.flushPending(this);
    }

    /** One row set less; the last one closes the source. */
    public void release(int mode) throws SQLException {
        if (--useCount <= 0)
            close(mode);
    }

    /** Frees its locks and hands the table back at the level given. */
    public void close(int mode) throws SQLException {
        AbstractTable2 t = table;
        if (t == null)
            return;
        table = null;
        t.flushPending(this);
        t.unlock(t.getOpenMode(), mode);
    }

    /** A source is found by its table reference and the table's file, as RecordList looks it up. */
    public boolean equals(Object o) {
        if (o instanceof Object[]) {
            Object[] key = (Object[]) o;
            return key.length == 2 && tableRef.equals(key[0]) && table != null && table.getHeader() == key[1];
        }
        return this == o;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
