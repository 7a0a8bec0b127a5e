package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.Clock;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Server;
import com.valsalia.monitor.OpenTableInfo;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

/**
 * A transaction's use of one open table: the shared table handle with a count of the cursors that
 * use it, the isolation the table was opened under, and the temporary index the transaction's
 * pending rows go to. The handle is given back once the last cursor releases it.
 */
public abstract class AbstractTableAccess implements OpenTableInfo {
    private static final Object idLock = new Object();
    /** Seeded from the clock and kept non-negative; ids repeat only after a wrap. */
    private static int idCounter = (int) Clock.currentTimeMillis() & Integer.MAX_VALUE;

    private static int nextId() {
        synchronized (idLock) {
            if (idCounter == Integer.MAX_VALUE) {
                idCounter = 0;
            }
            return ++idCounter;
        }
    }

    /** The transaction that opened the table; null for a table opened outside one. */
    protected Transaction transaction;
    /** The table as the statement names it. */
    protected final StatementInfo info;
    /** The name of the table. */
    protected final String name;
    /** The charset of the table's text, as the connection sets it. */
    public String tableName;
    public final StorageConfig options;
    /** The mode the table was opened in (3 to update, 6 to read). */
    protected final int openMode;
    /** The transaction isolation the table was opened under. */
    private final int isolation;
    /** The temporary index of the rows this transaction has changed, once one is built. */
    protected TempIndexBuilder indexHolder;

    private final int id;
    private final Object handleLock = new Object();
    private BaseTable handle;
    private int refCount = 0;
    private int version = 0;

    protected AbstractTableAccess(Transaction transaction, String tableName, StatementInfo info, int openMode,
                                  StorageConfig options) {
        this.transaction = transaction;
        this.name = tableName;
        this.tableName = options.charset;
        this.info = info;
        this.openMode = openMode;
        this.isolation = transaction == null ? 0 : transaction.isolation;
        this.options = options;
        this.id = nextId();
    }

    public int getId() {
        return id;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /** The connection whose transaction opened the table. */
    public MessageConnection getConnection() {
        return transaction == null ? null : transaction.getConnection();
    }

    public int getId2() {
        return id;
    }

    public Server getServer() {
        MessageConnection c = getConnection();
        return c == null ? null : c.getServer();
    }

    public String getCatalog() {
        return info == null ? null : info.getCatalog();
    }

    public String getSchema() {
        return info == null ? null : info.getSchema();
    }

    /** What the table is doing, or CLOSED once it has been given back. */
    public String getState() {
        BaseTable t = handle;
        return t == null ? "CLOSED" : t.describeState();
    }

    /** The rows of the table. */
    public java.sql.ResultSet getResultSet() throws SQLException {
        return getTableHandle().getResultSet();
    }

    /** The isolation the table was opened under (2, 4 and 8 as in java.sql.Connection). */
    public int getKeyCode() {
        return isolation;
    }

    public String getTableName() {
        return name;
    }

    /** The shared table, or an error once the last cursor has given it back. */
    public BaseTable getTableHandle() throws SQLException {
        synchronized (handleLock) {
            if (handle == null) {
                throw ErrorFactory.create("Failed to access table " + getTableName() + " for it has been closed.", 393216);
            }
            return handle;
        }
    }

    public void bindTable(BaseTable table) {
        synchronized (handleLock) {
            this.handle = table;
        }
    }

    /** The file of the table. */
    public VfsEntry getTableFile() throws SQLException {
        return getTableHandle().getVfsEntry();
    }

    public boolean isClosed() {
        synchronized (handleLock) {
            return handle == null;
        }
    }

    /** Closes the table whatever the number of cursors that still use it. */
    public void close() throws SQLException {
        synchronized (handleLock) {
            refCount = 0;
        }
        releaseHandle(-1);
    }

    protected void incrementRefCount() {
        synchronized (handleLock) {
            refCount++;
        }
    }

    protected int getRefCount() {
        synchronized (handleLock) {
            return refCount;
        }
    }

    /** Called by the table when it counts a new user; the user then sees the table's version. */
    protected void notifyOpened() {
        version = handle == null ? 0 : handle.getOpenCount();
    }

    /**
     * Gives back one use; the last one detaches the table and tells the connection (event 301)
     * that it was closed.
     */
    protected void releaseHandle(int mode) throws SQLException {
        BaseTable old;
        synchronized (handleLock) {
            if (--refCount > 0) {
                return;
            }
            old = handle;
            handle = null;
        }
        if (old != null) {
            try {
                old.removeCursorIfListener(this);
                old.release(openMode, mode);
            } finally {
                if (transaction != null) {
                    transaction.postEvent(301, this);
                }
            }
        }
        invalidateCache();
    }

    /** Lets go of the locks that owner holds on the table's rows. */
    protected void notifyChange(Object owner) {
        BaseTable t = handle;
        if (t != null) {
            t.releaseLocksOwnedBy(owner);
        }
    }

    /** Drops the cached rows when the table has changed since they were read. */
    protected void checkVersion() {
        BaseTable t = handle;
        if (t != null && t.getOpenCount() != version) {
            invalidateCache();
            version = t.getOpenCount();
        }
    }

    /** How many rows the cursor keeps cached. */
    protected int getBatchSize() {
        return 2000;
    }

    /** Readies the table for the rows this access writes in a transaction (see BaseTable.begin). */
    protected void beginTransaction() throws SQLException {
        getTableHandle().begin();
    }

    protected boolean seekRow(long row) throws SQLException {
        return getTableHandle().seekRow(row, options);
    }

    protected BaseResult openQuery(ResultTable row, ComparisonNode condition, int mode) throws SQLException {
        return getTableHandle().resolveQuery(this, row, condition, mode, options, tableName);
    }

    protected ValueCursor openQueryWithValues(ResultTable row, Object[] conditions, int[] order, int mode) throws SQLException {
        return getTableHandle().evaluateIndexes(this, row, conditions, order, mode, options, tableName);
    }

    public long computeRowCount(boolean accurate) throws SQLException {
        return getTableHandle().getCount(accurate, options.recordLimit);
    }

    /** Moves the table's isolation range on to ROWS (see storage AbstractTable.setRange). */
    protected void skipRows(int rows) throws SQLException {
        getTableHandle().setRange(openMode, rows);
    }

    protected int getAffectedRows() throws SQLException {
        return getTableHandle().getColumnCount(this);
    }

    protected int invoke(int function, String name, Object[] params) throws SQLException {
        return getTableHandle().executeCommand(function, name, params);
    }

    protected Column createCursor(ColumnRef ref) throws SQLException {
        return getTableHandle().lookupColumn(this, ref);
    }

    protected Column getCursor(AbstractCursor cursor, int index) throws SQLException {
        return getTableHandle().getColumnAt(cursor, index);
    }

    protected ColumnValue openScan(AbstractCursor cursor, int index, Column column) throws SQLException {
        BaseTable t = getTableHandle();
        if (index == Integer.MIN_VALUE) {
            index = t.indexOfColumn(column);
        }
        return t.createColumnValue(cursor, cursor, index, column, tableName);
    }

    /**
     * The temporary index over NODE's key that this transaction's changed rows fill (onIndexReady),
     * as a unique key is checked against them; it is kept in indexHolder, which is made when one is
     * first asked for.
     */
    protected Object toRowId(NodeCache node) throws SQLException {
        if (indexHolder == null) {
            indexHolder = new TempIndexBuilder(this);
        }
        for (int i = 0; i < indexHolder.entries.getSize(); i++) {
            KeyedItem index = (KeyedItem) indexHolder.entries.getElement(i);
            if (index.getKey() == node.getUserData()) {
                return index;
            }
        }
        KeyedItem index = TempIndexBuilder.createIndexEntry(indexHolder, 1, node.getUserData(), options);
        indexHolder.entries.add(index);
        return index;
    }

    /** Drops the rows this transaction keeps beside the table. */
    public void resetCache() {
        invalidateCache();
    }

    public void refreshCache() {
        invalidateCache();
    }

    /** A temporary index on the table is ready; rows kept beside the table go into it. */
    public void onIndexReady(KeyedItem index) throws SQLException {
    }

    /** Row KEY was moved by another cursor; OLD is where it was. */
    public void onChange(Object key, ResultHandle old) throws SQLException {
    }

    protected abstract RangeLock findEntry(Object key, Object value) throws SQLException;

    protected abstract boolean matches(Object key, Object value) throws SQLException;

    protected abstract boolean advanceTo(ResultTable row, boolean forward) throws SQLException;

    protected abstract boolean applyFilter(Object key, boolean forward) throws SQLException;

    /** Gives a row buffer back to the table. */
    protected abstract void bindRow(ResultTable row);

    protected abstract void invalidateCache();

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbstractTableAccess) {
            return handle == ((AbstractTableAccess) obj).handle;
        }
        return false;
    }
}
