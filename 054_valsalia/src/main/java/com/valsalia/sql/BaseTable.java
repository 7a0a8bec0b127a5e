package com.valsalia.sql;

import com.valsalia.data.AbstractDatabase;
import com.valsalia.data.Lock;
import com.valsalia.global.BoundedCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringIntMap;
import com.valsalia.io.VirtualFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A table open in the driver, shared through its cache by the statements that read it, like the
 * workbook it lives in: its key and name, its access mode, the owners that change it and the
 * locks they hold on its rows, and the results of conditions answered since its last change.
 */
public abstract class BaseTable extends AbstractDatabase {

    protected final String fullName;
    protected final int pageSize;
    protected final int numberOfPages;
    protected final int lockMode;
    protected final int recordLimit;
    protected boolean indexEnabled = true;
    /** When the statement reading the table began (ConnectionUrl.timestamp). */
    protected long timestamp;
    /** Column positions by name, reserved keys at negative positions. */
    protected StringIntMap recordKeyMap;
    /** Results of conditions answered since the last change. */
    protected BoundedCache keyCache;
    private boolean closed;
    private final Set<RowSetOwner> lockedBy = new HashSet<>();
    private final List<RecordLock> recordLocks = new ArrayList<>();

    /** fullName is the table's key in its cache, name the table's own name. */
    protected BaseTable(String fullName, String name, int accessMode, int pageSize, int numberOfPages, int lockMode,
            int recordLimit) throws SQLException {
        super(fullName, name, accessMode, 0, null);
        this.fullName = fullName;
        this.pageSize = pageSize;
        this.numberOfPages = numberOfPages;
        this.lockMode = lockMode;
        this.recordLimit = recordLimit;
    }

    /** The cache key of the table name of file, opened in mode. */
    protected static String tableKey(VirtualFile file, int mode, String name) {
        return file.getKey() + (char) mode + name;
    }

    public String getTableName() {
        return getName();
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw SQLState.SQLException("Table " + getTableName() + " has been closed.", 393216);
        }
    }

    public void close() throws SQLException {
        closed = true;
        synchronized (recordLocks) {
            recordLocks.clear();
            recordLocks.notifyAll();
        }
    }

    /** Row numbers from 1; 0 is before the first row. */
    protected abstract int rowIdToNumber(byte[] address);

    public abstract int getLastRowNumber(boolean isPositioned, int timeout) throws SQLException;

    /** The row id before the first row. */
    protected abstract byte[] getMinRowIdBytes();

    /** The row id after the last row. */
    protected abstract byte[] getMaxRowIdBytes();

    /** The row id delta rows from address, or one of the bounds when that lies outside the rows. */
    protected abstract byte[] seekRowId(byte[] address, int delta) throws SQLException;

    /** Reads up to blockSize rows from address into buffer; returns how many it read. */
    protected abstract int fetchRows(SnapshotCenter sp, byte[] address, int blockSize, byte[][] blockRowids, RowBuffer buffer,
            int fetchDir) throws SQLException;

    /** A cursor over the table's rows for source, in mode. */
    public TableCursor openCursor(RowSource source, int mode) throws SQLException {
        checkOpen();
        return new TableCursor(this, source, mode);
    }

    protected abstract Lock createStream(Object owner, byte[] address, boolean writable, int timeout) throws SQLException;

    protected boolean isValidRowId(byte[] address) throws SQLException {
        int row = rowIdToNumber(address);
        return row >= 1 && row <= getLastRowNumber(true, 0);
    }

    /** owner changes the table now. */
    protected void lockTable(RowSetOwner owner) throws SQLException {
        synchronized (lockedBy) {
            lockedBy.add(owner);
        }
    }

    /**
     * Locks the row at address for the snapshot sp, exclusively unless shared, waiting up to
     * timeout milliseconds while another snapshot holds it in a way that conflicts.
     */
    protected Lock lockRecord(SnapshotCenter sp, byte[] address, boolean shared, int timeout) throws SQLException {
        RecordLock lock = (RecordLock) createStream(sp, address, !shared, timeout);
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (recordLocks) {
            while (conflicts(lock)) {
                long left = deadline - System.currentTimeMillis();
                if (timeout <= 0 || left <= 0) {
                    throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + timeout
                            + " msecs to lock a record of table " + getTableName() + ".", 721152);
                }
                try {
                    recordLocks.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw SQLState.SQLException("Interrupted while locking a record of table " + getTableName(), e, 721152);
                }
            }
            recordLocks.add(lock);
        }
        return lock;
    }

    private boolean conflicts(RecordLock lock) {
        for (RecordLock held : recordLocks) {
            if (held.owner != lock.owner && (held.writable || lock.writable) && held.position < lock.position + lock.length
                    && lock.position < held.position + held.length) {
                return true;
            }
        }
        return false;
    }

    /** Lets go of the lock taken on address; a null lock was never taken. */
    protected void unlockRecord(byte[] address, Lock lock) {
        if (lock != null) {
            synchronized (recordLocks) {
                recordLocks.remove(lock);
                recordLocks.notifyAll();
            }
        }
    }

    /** The table keeps no rows of its own between reads, so nothing buffered is left to drop. */
    protected void invalidateBuffer(SnapshotCenter sp, byte[] address, int count) throws SQLException {
    }

    /** A row was added: the answers to conditions kept so far are out of date. */
    protected void recordAppended(byte[] address) throws SQLException {
        if (keyCache != null) {
            keyCache.clear();
        }
    }
}
