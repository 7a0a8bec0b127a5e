package com.valsalia.sql;

import com.valsalia.global.ObjectCache;
import com.valsalia.global.StringIntMap;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.Identifier;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.storage.LevelLockedResource;
import com.valsalia.storage.RegionLock;
import com.valsalia.storage.ResourceManager;
import com.valsalia.storage.TablePool;
import com.valsalia.storage.VirtualFile;

import java.sql.SQLException;

/**
 * Base of a driver's open table: a resource of its driver's TablePool, kept under its table key
 * and locked by level, with the access mode it is open in, its record lock type, the charset of its
 * text and the names of its indexes. The query side of the engine (cursors, expressions,
 * transactions) is in no file of this part.
 */
public abstract class AbstractTable extends LevelLockedResource {
    protected int accessMode;
    protected int lockType;
    protected int openMode;
    protected int lockMode;
    protected int bufferMode;
    protected String charsetName;
    protected StringIntMap indexRegistry;
    /** Cache of the keys read through the indexes, made with the index names. */
    protected ObjectCache recordCache;

    /**
     * The table is held at its access mode from here on; lockType is how its records are locked
     * (4096: one byte per record); the modes are the connection's.
     */
    protected AbstractTable(String id, String name, int accessMode, int lockType, int openMode,
            int lockMode, int bufferMode) throws SQLException {
        super(id, name, accessMode, 0, -1);
        this.accessMode = accessMode;
        this.lockType = lockType;
        this.openMode = openMode;
        this.lockMode = lockMode;
        this.bufferMode = bufferMode;
    }

    /** The key of a table file opened with a record lock type, as the pool knows it. */
    protected static String buildTableKey(VirtualFile file, int lockType) {
        return file.toString() + (char) lockType;
    }

    protected abstract TablePool getOpenTables();

    public abstract int getColumnCount();

    /** The description of column i (its type, size, scale, nullability). */
    protected abstract BaseColumn getField(int i);

    /** Field i of the table as the cursor db reads it, known by scope; its name in charset. */
    protected abstract TableField newCursor(Table db, int mode, Identifier scope, int i, String charset)
            throws SQLException;

    /** The identifier the table's fields are known by in its expressions: the table's name. */
    public Identifier getContextSource() {
        return new Identifier(getName());
    }

    /** Optionally reads the header anew; the number of records. */
    public abstract int refreshTable(boolean performReRead, int pm) throws SQLException;

    /** Reads the record of a row id into rows' records; the number of records found. */
    protected abstract int gotoRowid(Transaction t, byte[] rowId, int mode, byte[][] lastCur, RowBuffer rows, int pm)
            throws SQLException;

    /**
     * Reads the table's header anew for a cursor and drops the cursor's buffered rows, which may
     * be stale; the number of records.
     */
    public int fetchRows(String owner, byte[][] records, byte[][] rowIds, int[] states, ConnectionConfig options)
            throws SQLException {
        int count = refreshTable(true, options.lockTimeout);
        java.util.Arrays.fill(rowIds, null);
        if (states != null)
            java.util.Arrays.fill(states, 0);
        return count;
    }

    /** The table is about to be changed in a connection's transaction: its files are opened for writing. */
    protected void prepareTransaction(SqlConnection connection) throws SQLException {
        checkOpen();
        if (accessMode > 3)
            setAccessMode(1);
    }

    /** Locks a row for a transaction, which holds the lock until it ends. */
    protected void lockRow(Transaction t, byte[] rowId, int pm) throws SQLException {
        t.addLock(lockRecord(t, rowId, true, pm));
    }

    /**
     * A statement's cursor on the table for a session; statements are run by the SQL engine, which
     * is in no file of this release, so none is opened.
     */
    protected TableCursor openCursor(SessionContext session, int lockMode, SessionContext owner, int ownerLockMode,
            String charset) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("A statement's cursor on table " + getName()
                + " needs the SQL engine, which is not in this build.");
    }

    /** The bytes of one record. */
    protected abstract int getRecordLength();

    /** The charset of the table's text, which its cursors read it in unless their share has one. */
    public String getDefaultDescriptor() {
        return charsetName;
    }

    /** A buffer for the rows (at least one) that a cursor of the share fetches at a time. */
    public RowBuffer createBuffer(TableShare shared, int rows) {
        RowBuffer buffer = new RowBuffer();
        buffer.recordLength = getRecordLength();
        buffer.records = new byte[Math.max(rows, 1)][buffer.recordLength];
        buffer.rowIds = new byte[buffer.records.length][];
        buffer.states = new int[buffer.records.length];
        return buffer;
    }

    protected ResourceManager getManager() {
        return getOpenTables();
    }

    protected String getTypeName() {
        return "table";
    }

    public abstract void setAccessMode(int mode) throws SQLException;

    public void setLockLevel(int level) throws SQLException {
        setAccessMode(level);
    }

    /** Leaves the pool. */
    public void dispose() throws SQLException {
        deregister();
    }

    public void invalidate() throws SQLException {
        dispose();
    }

    protected abstract RegionLock acquireRecordLock(Object owner, byte[] rowId, boolean exclusive, int pm)
            throws SQLException;

    protected RegionLock lockRecord(Object owner, byte[] rowId, boolean exclusive, int pm) throws SQLException {
        return acquireRecordLock(owner, rowId, exclusive, pm);
    }

    protected void releaseRecordLock(byte[] rowId, RegionLock lock) throws SQLException {
        RegionLock.release(lock);
    }

    /** Record locks are held in the table's file; this base holds none of its own. */
    protected boolean isRecordLocked(byte[] rowId) throws SQLException {
        return false;
    }
}
