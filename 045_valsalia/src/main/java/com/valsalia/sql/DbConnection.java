package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.valsalia.concurrent.ConnectionConfig;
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
    /** The holds on the handle: its statements' (register) and its transaction's (retain). */
    private int holds;
    public final ConnectionConfig context;
    /** The encoding the handle's values are read with (the settings' charSet). */
    protected final String encoding;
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

    /** The index a handle's writer seeks a key by. */
    protected ColumnReader toSeekKey(ColumnReader reader) {
        return reader;
    }

    /** The table's column a statement names, null for none. */
    public ColumnRef findColumn(Identifier id) throws java.sql.SQLException {
        return getTableMeta().resolveColumn(this, id);
    }

    /** The number of the table's rows: the stored count, or the rows counted where accurate. */
    public long countRows(boolean accurate) throws java.sql.SQLException {
        return getTableMeta().nextRowId(accurate, 0);
    }

    /** A statement opened on the handle takes a hold on it. */
    public synchronized void register() {
        holds++;
    }

    /** The transaction takes its own hold on the handle, kept until it releases its tables. */
    public synchronized void retain() {
        holds++;
    }

    /**
     * Gives back one hold (msec: how long the table may stay open after, below 0 the
     * connection's own timeout); after the last the handle closes its table, which it opened.
     */
    public synchronized void close(int msec) throws java.sql.SQLException {
        if (--holds <= 0) {
            holds = 0;
            AbstractTable table = tableMeta;
            tableMeta = null;
            if (table != null) {
                table.close();
            }
        }
    }

    /** The handle is on the table name names, in the same catalog (names in any case). */
    boolean isOn(Operand name) {
        return table != null && name != null && tableName != null && tableName.equalsIgnoreCase(name.getName())
                && java.util.Objects.equals(getCatalogName(), name.getCatalog());
    }

    /** The table as the cursor factory statements make their cursors with (createRecordSet). */
    public AbstractTable getCursorFactory() throws java.sql.SQLException {
        return getTableMeta();
    }

    /** The table's column at position i (ArrayIndexOutOfBoundsException past the last). */
    public ColumnRef getColumnRef(int i) throws java.sql.SQLException {
        ColumnIndexMap columns = getTableMeta().getMetaData();
        if (i < 0 || i >= columns.size()) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return columns.getColumn(i);
    }

    /** The result column a statement reads columnRef by, at ordinal, as the table makes it. */
    public ResultColumn createColumn(StatementResource statement, int ordinal, ColumnRef columnRef) throws java.sql.SQLException {
        return getTableMeta().createColumn(statement, table, ordinal, columnRef);
    }

    /** Runs sql with args on the connection of the handle's transaction; the rows it changed. */
    public int executeUpdate(int sqlType, String sql, Object[] args) throws java.sql.SQLException {
        java.sql.Connection connection = (java.sql.Connection) getJdbcConnection();
        if (connection == null) {
            throw com.dorlafen.global.SqlException.create("No connection to run " + sql + " on", 0x8003);
        }
        try (java.sql.PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; args != null && i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            return statement.executeUpdate();
        }
    }

    /** The rows that meet the condition spec, read through cursor. */
    public abstract RowSetResult query(Cursor cursor, ColumnSpec spec, int mode) throws java.sql.SQLException;

    /** The rows that meet all the conditions values[indexes[i]]. */
    public abstract RowSetResult openCursor(Cursor cursor, Object[] values, int[] indexes, int mode) throws java.sql.SQLException;

    /** The number of the current row, which skipRows moves. */
    private int rowIndex;

    public int getRowIndex() {
        return rowIndex;
    }

    public void skipRows(int offset) {
        rowIndex += offset;
    }

    /** Gives back what a statement held: a row lock or a lock. */
    public void release(Object resource) {
        try {
            if (resource instanceof com.valsalia.concurrent.RowLock) {
                ((com.valsalia.concurrent.RowLock) resource).release();
            }
        } catch (java.sql.SQLException e) {
            // given back either way
        }
    }

    /** Empties a statement's cursor. */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.count = 0;
            cursor.position = 0;
        }
    }

    /** Locks a row the statement changes, for its transaction, as the table's lock wait says. */
    public com.valsalia.concurrent.RowLock lockRow(Object rowKey, Object oldRowValue) throws java.sql.SQLException {
        AbstractTable t = getTableMeta();
        return new com.valsalia.concurrent.RowLock(rowKey, t.lockRowForWrite(transaction, RowIds.toRowId(rowKey), false, t.waitForLock));
    }

    /** Whether a row the statement writes is one the table can hold. */
    public boolean checkIntegrity(Object operation, Object rowValue) throws java.sql.SQLException {
        return getTableMeta().checkRow(rowValue);
    }

    /** Whether the cursor holds rows. */
    public boolean checkRows(Cursor cursor, boolean refresh) throws java.sql.SQLException {
        return cursor != null && cursor.count > 0;
    }

    /** Whether a row matched stays in the statement's rows: the handle leaves out none of its own. */
    public boolean matchValue(Object exclude, boolean matched) throws java.sql.SQLException {
        return matched;
    }
}
