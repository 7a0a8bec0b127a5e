package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.valsalia.c.SqlUtil;
import com.valsalia.concurrent.ConnectionConfig;

import java.sql.SQLException;
import com.valsalia.expr.Operand;

/**
 * A connection's hold on one open table, as a statement reads and writes it through: the
 * transaction it was opened in, the kind of cursor that transaction's isolation level gave it
 * (2 READ_COMMITTED, 4 REPEATABLE_READ and 8 SERIALIZABLE keep their changes in a cached row set
 * until commit; 0 and 1 write at once), the table's name, the table as the statement named it and
 * the connection's settings.
 */
public abstract class DbConnection {
    private final TransactionState transaction;
    private final String tableName;
    private final int cursorKind;
    private final Operand table;
    private AbstractTable tableMeta;
    public final ConnectionConfig context;
    /** The encoding the handle's values are read with (the settings' charSet). */
    protected final String encoding;
    private RowSetWriter writer;
    /** The encoding the client wrote the statement's names in, where it differs from the table's. */
    public String clientCharset;

    protected DbConnection(TransactionState transaction, String name, Operand table, int fetchSize,
            ConnectionConfig context) {
        this.transaction = transaction;
        this.tableName = name;
        this.cursorKind = transaction == null ? 0 : transaction.isolation;
        this.table = table;
        this.context = context;
        this.encoding = context == null ? null : context.encoding;
    }

    /** The name of the table, as the handle was opened on it. */
    public String getTableName() {
        return tableName;
    }

    /** The transaction the table was opened in, null for none. */
    public TransactionState getTransaction() {
        return transaction;
    }

    /** The isolation level the transaction had when the table was opened (0 for none). */
    public int getCursorKind() {
        return cursorKind;
    }

    /** The open table this handle reads and writes, which the handles on one table share. */
    public AbstractTable getTableMeta() throws java.sql.SQLException {
        return tableMeta;
    }

    public void setTableMeta(AbstractTable tableMeta) {
        this.tableMeta = tableMeta;
    }

    /** The JDBC connection whose transaction the table was opened in, null for none. */
    public Object getJdbcConnection() {
        return transaction == null ? null : transaction.connection;
    }

    /** The catalog the statement named the table in, null for the current one. */
    public String getCatalogName() {
        return table == null ? null : table.getCatalog();
    }

    /** The rows this handle has written and not flushed. */
    protected RowSetWriter getWriter() throws SQLException {
        if (writer == null) {
            writer = new RowSetWriter(this);
        }
        return writer;
    }

    /** Drops a written row. */
    protected void removeValue(Object key) {
        if (writer != null) {
            writer.delete(key, null, 0, encoding);
        }
    }

    /** Forgets the rows written through this handle. */
    public void reset() {
        writer = null;
    }

    /** The number of the table's rows (deleted ones too where asked). */
    public long getRowCount(boolean inclDelete) throws SQLException {
        return getTableMeta().nextRowId(inclDelete, 0);
    }

    /** The id of the row offset rows after key (before it for a negative offset). */
    protected long offsetKey(long key, long offset) throws SQLException {
        return getTableMeta().getNextRowId(this, key, offset);
    }

    /** The key past the table's last row, which offsetKey gives when the rows run out. */
    protected long getEmptyKey() throws SQLException {
        return getTableMeta().getMaxRowId(0);
    }

    /** The key a scroll to the end goes to. */
    protected long getLastKey() throws SQLException {
        return getEmptyKey();
    }

    /** Leaves the cursor after the last row, with no rows. */
    protected void moveCursorToEnd(RowBuffer cursor) throws SQLException {
        cursor.rowKeys[0] = getEmptyKey();
        cursor.position = 0;
        cursor.count = 0;
    }

    /** Reads up to nRows rows from rowId into the cursor; false where none is left. */
    protected boolean scrollTo(long rowId, RowBuffer cursor, int nRows) throws SQLException {
        cursor.position = 0;
        cursor.count = 0;
        getTableMeta().readRow(this, rowId, cursor, nRows, context);
        return cursor.count > 0;
    }

    /** The index a handle's writer seeks a key by. */
    protected ColumnReader toSeekKey(ColumnReader reader) {
        return reader;
    }

    /** The rows that meet an index condition, read one by one through the cursor. */
    protected RowSelection readRow(Cursor cursor, ColumnSpec keyIndex, int mode) throws SQLException {
        LongList rows = new LongList();
        long end = getEmptyKey();
        for (long key = offsetKey(0L, 1L); key > 0 && key != end; key = offsetKey(key, 1L)) {
            if (scrollTo(key, (RowBuffer) cursor, 1) && SqlUtil.isTrue(keyIndex, mode, encoding)) {
                rows.add(key);
            }
        }
        return new FilteredSelection(null, rows, null);
    }

    /** The rows that meet all the index conditions keyIndexes[indexes[i]]. */
    protected RowSetResult mergeRows(Cursor cursor, Object[] keyIndexes, int[] indexes, int mode) throws SQLException {
        ColumnSpec first = (ColumnSpec) keyIndexes[indexes[0]];
        RowSelection result = readRow(cursor, first, mode);
        for (int i = 1; i < indexes.length && result.size() != 0; i++) {
            result = SelectionBuilder.combine(null, first.keyColumn, result, readRow(cursor, (ColumnSpec) keyIndexes[indexes[i]], mode));
        }
        return result.toResult(first.resultColumn);
    }
}
