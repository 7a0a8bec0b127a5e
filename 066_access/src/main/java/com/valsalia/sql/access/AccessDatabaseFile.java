/*
 * Manages one opened database file: it loads the page file and its catalog, joins the shared lock
 * file as one of up to 255 client slots, and carries out schema changes by rewriting table
 * definition pages and the system object tables. Instances are kept in a static ResourcePool keyed
 * by the source key and open mode, and openDatabase checks the catalog password before handing one
 * out. Page, table and commit-tag locks are byte ranges in the lock file, shifted by this client's
 * slot, and while lockFile is null those methods take no lock. DDL methods mix direct page writes
 * with SQL run on internal connections against MSysObjects, MSysACEs and MSysRelationships, and
 * reload the catalog or table after each write. Static builders at the end turn saved queries and
 * complex columns into SQL text and flat-table lookups.
 */
package com.valsalia.sql.access;

import com.valsalia.c.TextUtil;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RecordSource;
import com.valsalia.concurrent.ResourcePool;
import com.valsalia.concurrent.RowSink;
import com.valsalia.concurrent.SharedResource;
import com.valsalia.concurrent.UrlInfo;
import com.valsalia.e.ColumnRef;
import com.valsalia.e.Operator;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteOutput;
import com.valsalia.global.IntList;
import com.valsalia.global.Convert;
import com.valsalia.global.ItemList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SparseArray;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TextBuilder;
import com.valsalia.global.TimeSource;
import com.valsalia.global.WorkQueue;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.Constraint;
import com.valsalia.sql.DriverUtil;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.InternalStatement;
import com.valsalia.sql.SystemTable;
import com.valsalia.sql.ViewDefinition;
import com.valsalia.sql.common.TableInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Each instance wraps one database source; getKind and getPool give the SharedResource base its
 * kind label and pool, and the constructor loads both files before the instance is returned.
 */
class AccessDatabaseFile extends SharedResource
{
    /**
     * Open mode forwarded to FileOpener for both files; when it equals 4096, loadDatabase skips
     * the lock file, so lockFile stays null and every locking method does nothing.
     */
    private int openMode;
    /**
     * Milliseconds to wait for each byte-range lock, copied from url.timeout at construction, so
     * later locks use this value rather than the timeout of the url passed to the call that takes
     * them.
     */
    private int lockTimeout;
    // pool of opened databases
    private static transient ResourcePool pool = new ResourcePool(new AccessFactory());
    /**
     * Set by the constructor and cleared by releaseLocks; the query builders compare it with
     * url.defaultSource to decide whether the internal connection needs setCatalog.
     */
    protected RecordSource source = null;
    /**
     * Handle on the database pages, opened by loadDatabase, read and written by every DDL method,
     * and closed and nulled by releaseLocks, after which getPageFile throws.
     */
    private RowSink pageFile = null;
    /**
     * Created in loadDatabase; its format field selects page-offset scale, commit area, lock file
     * extension and the byte layout of every definition written here, so it has to be non-null
     * wherever those are read.
     */
    protected AccessDatabase catalog; // system tables
    /**
     * Load state, changed only under this object's monitor: 1 closed, 2 loading, 3 loaded and 4
     * closing, as set by initialize and releaseLocks.
     */
    private int state = 1;
    /**
     * Sibling of source with an ldb or laccdb extension, kept so releaseLocks can delete the lock
     * file when no other client holds a user lock.
     */
    private RecordSource lockSource = null;
    /**
     * Null when openMode is 4096 or after close; setCommitTag, lockPage, lockTable and
     * verifyCommitTag each test it before touching any lock.
     */
    protected RowSink lockFile = null;

    /**
     * Slot 1..255 won in acquireUserLock; every per-client lock position and the 64-byte name
     * record at (slot - 1) * 64 are derived from it.
     */
    private int userLockSlot;
    /**
     * Lock on this client's slot byte, held while the lock file is open so other clients see the
     * slot as taken; releaseLocks closes lockFile without releasing this handle first.
     */
    private LockHandle userLock;

    /*
     * Byte-range regions in the lock file: one user lock per client slot
     * (USER_LOCK_BASE + n), commit locks right above them, commit tag locks
     * 1024 bytes further, then the page lock and table lock regions.
     */
    private static final int USER_LOCK_BASE = 0x10000000;
    /**
     * 0xFF gives 255 client slots; acquireUserLock scans 1..255 and isLockedByOthers checks up to
     * USER_LOCK_BASE + 255.
     */
    private static final int USER_LOCK_COUNT = 0x000FF;
    /**
     * Works out to 0x10000000 + 255 + 1 = 0x10000100, which is the literal 268435712 that
     * openLockFile tests.
     */
    private static final int COMMIT_LOCK_POS = USER_LOCK_BASE + USER_LOCK_COUNT + 1;
    /**
     * Works out to 0x10000100 + 1024 = 0x10000500; each client locks COMMIT_TAG_LOCK + slot around
     * reading or writing the commit-tag area.
     */
    private static final int COMMIT_TAG_LOCK = COMMIT_LOCK_POS + 1024;
    /**
     * The table lock regions are numerically ordered A, C, B; lockTable takes A, then B, then C,
     * each shifted by the table's page offset.
     */
    private static final int TABLE_LOCK_A = 0x40000000;
    private static final int TABLE_LOCK_C = 0x50000000;
    private static final int TABLE_LOCK_B = 0x60000000;
    /**
     * Page locks start one byte past this base plus the page's offset from pageByteOffset.
     */
    private static final int PAGE_LOCK_BASE = 0x20000000;
    /**
     * Starts true; openLockFile replaces it with whether no commit lock was held at open, which
     * decides between waiting on user locks and taking commitLock.
     */
    private boolean needsInit = true;
    /**
     * Taken in openLockFile only when needsInit came out false, at COMMIT_LOCK_POS + slot - 1.
     */
    private LockHandle commitLock;
    /**
     * Last suffix handed out by nextTempSuffix; 0 means it has not been seeded yet.
     */
    private static long tempNameSeed;
    /**
     * Monitor guarding the seed update in nextTempSuffix, shared across all instances.
     */
    private static Object tempNameLock = new Object();

    /**
     * Label handed to the SharedResource base as this resource's kind.
     */
    @Override
    protected String getKind() {
        return "database";
    }

    /**
     * Passes name, path, mode, url.timeout and url.maxQueue to the base, stores the open mode and
     * lock timeout, then initialize loads the files, so a constructed instance is loaded or
     * construction has thrown.
     */
    protected AccessDatabaseFile(String nm, RecordSource src, int mode,
                              int openMode, UrlInfo url) throws SQLException
    {
        super(nm, src.getPath(), mode, url.timeout, url.maxQueue);
        this.openMode = openMode;
        this.lockTimeout = url.timeout;
        source = src;
        initialize(mode, url);
    }

    /**
     * Gives the base class the static pool shared by all instances.
     */
    @Override
    protected ResourcePool getPool()
    {
        return pool;
    }

    /**
     * Empties the static pool for every database source, not only for this instance's file.
     */
    protected final static void clearPool()
    {
        pool.clear();
    }

    /**
     * Gets a pooled instance for the source and mode, or throws a timeout error when none arrives
     * in time, then rejects it when the catalog has a password that differs from url.password.
     */
    protected final static AccessDatabaseFile openDatabase(int mode,
                                                        RecordSource src, int openMode,
                                                        UrlInfo url) throws SQLException
    {
        // Example: a source key K opened with mode 3 is pooled under K followed by the character
        // with code 3, so the same file opened in another mode gets its own instance.
        String key = src.getKey() + (char) mode;
        // A null result from acquire is reported below as a timeout naming url.timeout and the
        // source path.
        Object obj = pool.acquire(key, mode, src, openMode, url);
        if (obj == null)
            throw SQLState.SQLException
                ("Timeout Interrupted Exception: beyond " + url.timeout +
                 " msecs to open a database of " + src.getPath() + ".", 721152);

        AccessDatabaseFile db = (AccessDatabaseFile) obj;
        // The password is read from the catalog with url.charset; a null result means none is set
        // and any url password is accepted.
        String password = db.catalog.getPassword(url.charset);
        if (password != null && !password.equals(url.password)) {
            // The acquired instance is released before throwing, since the caller never receives
            // the reference and couldn't release it.
            db.release();
            throw SQLState.SQLException("The password is error!", 139299);
        }
        return db;
    }

    /**
     * Order matters: releaseLocks still reads userLockSlot and lockFile, and catalog is cleared
     * only after it finishes.
     */
    @Override
    public void close() throws SQLException {
        // Files and locks are released first and catalog is cleared afterwards. Methods that read
        // catalog.format must not run after close.
        releaseLocks();
        catalog = null;
    }

    /**
     * Closes the database file and the lock file; the lock file is removed
     * when no other client holds a user lock.
     */
    private synchronized void releaseLocks() throws SQLException {
        try {
            // State 4 marks closing; the finally block always sets it back to 1, even when a close
            // throws, so a later initialize sees state 1 and loads the file again.
            state = 4; // closing
            // The source reference is dropped before either file is closed.
            source = null;

            // Close errors of the page file are discarded and the field is nulled in finally, so
            // after this getPageFile throws.
            if (pageFile != null) {
                try {
                    pageFile.close();
                }
                catch (SQLException x) {
                }
                finally {
                    pageFile = null;
                }
            }
            if (lockFile != null) {
                try {
                    // isLockedByOthers reads through lockFile, so it is asked before the file is
                    // closed; the file is deleted only when no other slot holds a user lock.
                    if (!isLockedByOthers()) {
                        lockFile.close();
                        lockSource.delete();
                    } else {
                        lockFile.close();
                    }
                }
                catch (SQLException x) {
                }
                finally {
                    lockFile = null;
                }
            }
        }
        finally {
            state = 1; // closed
        }
    }

    /**
     * Loads the database file once; other callers wait until it is loaded
     * or the timeout of the url expires.
     */
    protected synchronized void initialize(int mode, UrlInfo url) throws SQLException {
        ensureOpen();
        // maxWaitms counts only the 20 ms sleeps, not time spent waiting for this object's
        // monitor.
        int maxWaitms = 0;
        // The loop ends at state 3; a state of 1 means this caller does the loading itself, and
        // any other state is waited out.
        while (state != 3) {
            if (state == 1) {
                // State 2 is set before loadDatabase so other code reading state sees the load in
                // progress.
                state = 2; // loading
                loadDatabase(mode, url);
                state = 3; // loaded
                break;
            }
            try {
                // While state is 2 or 4 the loop polls every 20 ms; an interrupt is swallowed and
                // polling continues.
                Thread.sleep(20L);
                maxWaitms += 20;
            }
            catch (InterruptedException x) {}
            // Example: with url.timeout 100 the wait fails after the sixth sleep, when maxWaitms
            // reaches 120.
            if (maxWaitms > url.timeout)
                throw SQLState.SQLException
                    ("Timeout Interrupted Exception: beyond " + url.timeout +
                     " msecs to initialize a database of " + getName() + ".", 721152);
        }
    }

    /**
     * Answers from pageFile.isValidPage while holding this object's monitor; createTable calls it
     * with page 3 and discards the answer.
     */
    @Override
    public synchronized boolean checkPage(int page) throws SQLException {
        ensureOpen();
        return pageFile.isValidPage(page);
    }

    /**
     * Turns a page number into a lock-region offset: format 0 scales by 256 and every other format
     * by 512. Example: page 10 gives 2560 for format 0 and 5120 otherwise.
     */
    private int pageByteOffset(int page)
    {
        switch (catalog.format) {
            case 0:
                return page << 8;
            default:
                return page << 9;
        }
    }

    /**
     * Increments this client's 2-byte commit counter in the catalog's in-memory page and writes
     * those two bytes to pageFile, under the same slot lock that verifyCommitTag takes. Without a
     * lock file nothing happens.
     */
    protected void setCommitTag() throws SQLException
    {
        if (lockFile != null) {
            LockHandle lcl = null;
            try {
                // The switch has only a default branch, so every format takes these steps; only
                // commitOffset differs by format.
                switch (catalog.format) {
                    default: {
                        lcl = lockFile.lock(null, COMMIT_TAG_LOCK + userLockSlot, 1L, false, lockTimeout);
                        // Each slot owns two bytes in the commit area. Example: format 1 and slot
                        // 3 give 3584 + 3 * 2 = 3590.
                        int offset = commitOffset() + userLockSlot * 2;
                        int commitTag = ByteArrays.readInt(catalog.data, offset, 2) + 1;
                        // The counter wraps to 256 rather than 0. Example: 65535 + 1 = 65536 is
                        // stored as 256.
                        if (commitTag == 65536) {
                            commitTag = 256;
                        }
                        ByteArrays.writeInt(commitTag, catalog.data, offset, 2);
                        // The updated bytes go to the same offset in the file that they occupy in
                        // catalog.data, keeping the in-memory copy and the file in step.
                        pageFile.writeRange(offset, catalog.data, offset, 2);
                        break;
                    }
                }
            } catch (SQLException ignore) {
                throw SQLState.SQLException("Failed to set commit tag", 721152);
            } finally {
                LockHandle.release(lcl);
            }
        }
    }

    /**
     * Locks the range starting at PAGE_LOCK_BASE + pageByteOffset(page) + 1 with size 256 + slot,
     * shared or exclusive as asked. Example: format 1, page 10 and slot 2 start at 0x20000000 +
     * 5120 + 1 with size 258. Returns null without a lock file, and any lock failure becomes a
     * generic error naming the page.
     */
    protected LockHandle lockPage(Cursor cursor, int page, boolean shared) throws SQLException
    {
        if (lockFile != null) {
            try {
                return lockFile.lock(cursor, PAGE_LOCK_BASE + pageByteOffset(page) + 1,
                                     256 + userLockSlot, shared, lockTimeout);
            } catch (SQLException ignore) {
                throw SQLState.SQLException("Failed to lock page " + page, 721152);
            }
        }
        return null;
    }

    /**
     * Takes three exclusive locks at the table's definition-page offset in the A, B and C regions
     * and releases B once C is held, so the returned array has a null middle entry. If any lock
     * fails, unlockAll frees those already taken and a generic error names the cursor. Returns
     * null without a lock file.
     */
    protected LockHandle[] lockTable(Cursor cursor) throws SQLException
    {
        if (lockFile != null) {
            LockHandle[] lks = new LockHandle[3];
            try {
                // The offset comes from the table's definition page number, so each table maps to
                // one position in every region.
                int offset = pageByteOffset(cursor.table.pageNumber);
                lks[0] = lockFile.lock(cursor, TABLE_LOCK_A + offset + userLockSlot, 1L, false, lockTimeout);
                lks[1] = lockFile.lock(cursor, TABLE_LOCK_B + offset + 1, 256 + userLockSlot, false, lockTimeout);
                lks[2] = lockFile.lock(cursor, TABLE_LOCK_C + offset + userLockSlot, 1L, false, lockTimeout);
                LockHandle.release(lks[1]);
                lks[1] = null;
                return lks;
            } catch (SQLException ignore) {
                unlockAll(lks);
                throw SQLState.SQLException("Failed to lock table " + cursor.getName(), 721152);
            }
        }
        return null;
    }

    /**
     * Releases each non-null handle, ignores release errors and nulls the entry, so a second call
     * on the same array does nothing; a null array is accepted.
     */
    protected void unlockAll(LockHandle[] lks) {
        if (lks != null) {
            for (int i = 0; i < lks.length; i++) {
                if (lks[i] != null) {
                    try {
                        LockHandle.release(lks[i]);
                    } catch (SQLException ignore) {}
                    lks[i] = null;
                }
            }
        }
    }

    /**
     * Opens or creates the lock file next to the database, claims a user slot, then either waits
     * for other clients' user locks or takes a commit lock, depending on whether a commit lock was
     * seen when the file was opened.
     */
    private void openLockFile(UrlInfo url) throws SQLException {
        // Formats 2 and 3 use the laccdb extension, every other format ldb; catalog has to be
        // loaded before this line.
        lockSource = source.sibling(catalog.format != 2 && catalog.format != 3 ? "ldb" : "laccdb");
        lockFile = FileOpener.open(lockSource, 3, openMode, url, 4096);

        // 268435712 equals COMMIT_LOCK_POS; with needsInit still true this asks whether any of the
        // 255 commit-lock bytes is held and sets needsInit only when none is.
        if (needsInit) {
            needsInit = !lockFile.isLocked(268435712L, 255L, false);
        } else {
            // 268435457 equals USER_LOCK_BASE + 1, the first user slot; this branch runs only when
            // openLockFile is called with needsInit already false.
            needsInit = lockFile.isLocked(268435457L, 255L, false);
        }
        // The slot must be known before the commit lock below, whose position depends on it.
        acquireUserLock();
        if (needsInit) {
            // wait until the other clients release their user locks
            try {
                // The lock over slots 1..255 is released as soon as it is obtained; a failure or
                // timeout is ignored and loading continues.
                LockHandle.release(lockFile.lock(null, 268435457L, 255L, false, url.timeout));
            } catch (SQLException ignore) {
            }
        }
        else {
            // Example: slot 1 locks COMMIT_LOCK_POS itself and slot 4 locks COMMIT_LOCK_POS + 3;
            // the handle is kept in commitLock.
            commitLock = lockFile.lock(null, COMMIT_LOCK_POS + userLockSlot - 1, 1L, false, url.timeout);
        }
    }

    private void acquireUserLock() throws SQLException {
        // Find a free client slot
        for (int i = 1; i <= USER_LOCK_COUNT; i++) {
            // A slot already locked makes the loop sleep 20 ms and move on to the next slot; the
            // same slot is not tried again.
            if (!lockFile.isLocked(USER_LOCK_BASE + i, 1L, false)) {
                try {
                    // If locking fails even though the check saw the slot free, the catch lets the
                    // loop go on to the next slot.
                    userLock = lockFile.lock(null, USER_LOCK_BASE + i, 1L, false, lockTimeout);
                    userLockSlot = i;

                    // Write the server name and the client name of this slot
                    byte[] nm = new byte[64];
                    for (int j = 0; j < nm.length; j++) {
                        nm[j] = 32;
                    }
                    ArrayUtil.copyBytes("ExampleHost".getBytes(), nm, 0);
                    ArrayUtil.copyBytes("ExampleUser".getBytes(), nm, 32);
                    // Example: slot 1 writes its record at offset 0 and slot 3 at offset 128.
                    lockFile.write((userLockSlot - 1) * 64, nm);
                    return;
                }
                catch (SQLException x) {}
            } else {
                try {
                    Thread.sleep(20L);
                }
                catch (InterruptedException x) {}
            }
        }
        // Reached when all 255 slots were locked by others or failed to lock.
        throw SQLState.SQLException("Failed to get a user lock.", 721152);
    }

    /**
     * Returns true when another client holds a user lock.
     */
    private boolean isLockedByOthers() throws SQLException
    {
        // 268435456 equals USER_LOCK_BASE, so this range covers slots 0 to slot - 1 and leaves out
        // this client's byte. Example: slot 3 checks BASE..BASE+2 here and BASE+4 with size 252
        // below, ending at BASE+255.
        boolean locked = lockFile.isLocked(268435456L, userLockSlot, false);
        // Slot 255 has no higher slots to check.
        if (!locked && userLockSlot < USER_LOCK_COUNT) {
            locked = lockFile.isLocked(USER_LOCK_BASE + userLockSlot + 1,
                                       USER_LOCK_COUNT - userLockSlot, false);
        }
        return locked;
    }

    /**
     * Byte offset of the commit-tag area inside the catalog page: 1536 for format 0 and 3584 for
     * every other format.
     */
    private int commitOffset() {
        switch (catalog.format) {
            case 0:
                return 1536;
            default:
                return 3584;
        }
    }

    /**
     * Reports whether the 512-byte commit-tag area on disk still equals the catalog's in-memory
     * copy, read under this slot's commit-tag lock; returns false without a lock file. Unlike
     * setCommitTag, a lock or read failure propagates as thrown.
     */
    protected boolean verifyCommitTag() throws SQLException {
        if (lockFile != null) {
            LockHandle lcl = null;
            try {
                lcl = lockFile.lock(null, COMMIT_TAG_LOCK + userLockSlot, 1L, false, lockTimeout);
                int offset = commitOffset();
                byte[] local = new byte[512];
                pageFile.read(offset, local);
                // A compare result of 0 is taken as equal.
                return ArrayUtil.compare(catalog.data, offset, local) == 0;
            } finally {
                LockHandle.release(lcl);
            }
        }
        return false;
    }

    /**
     * Opens the page file, builds and loads the catalog, then the lock file unless openMode is
     * 4096; the catalog is writable unless the url is read-only.
     */
    private void loadDatabase(int mode, UrlInfo url) throws SQLException
    {
        try {
            pageFile = FileOpener.open(source, mode, openMode, url, 4096);
            // The catalog must be loaded before openLockFile, whose extension choice reads
            // catalog.format.
            catalog = new AccessDatabase(this, !url.isReadOnly());
            catalog.load(pageFile, url.charset);
            if (openMode != 4096) {
                openLockFile(url);
            }
            return;
        }
        catch (SQLException e) {
            // Any failure, including one in the lock file, is rewrapped with the database name and
            // the cause chained as next exception.
            SQLException err = SQLState.SQLException
                ("Failed to load database " + getName() + ":" + e.getMessage(), 393216);
            err.setNextException(e);
            throw err;
        }
    }

    /**
     * Returns the page file only while poolEntry, inherited from SharedResource, is non-null and
     * the file has not been closed; otherwise throws. DDL methods call it for each write, so a
     * close during a change surfaces as this error.
     */
    protected RowSink getPageFile() throws SQLException
    {
        if (poolEntry != null && pageFile != null) {
            return pageFile;
        }
        throw SQLState.SQLException
            ("Failed to access database " + getName() + " for it has been closed.", 393216);
    }

    // get the tables or views
    protected CatalogEntry[] findTables(String[] tables, String schema) throws SQLException
    {
        // Passes false as the third argument to catalog.findTables; a table or view that isn't
        // found is not reported as an error here.
        return catalog.findTables(tables, schema, false);
    }

    /**
     * Finds the specified table or view and returns its metadata.
     *
     * @throws SQLException if the table or view doesn't exist.
     */
    protected final CatalogEntry findTable(String tableName, String schema, boolean table_view) throws SQLException
    {
        CatalogEntry ret = catalog.findTable(tableName, schema, table_view);
        // A null lookup is turned into an error, so callers of this method always get a non-null
        // entry back.
        if (ret == null)
            throw SQLState.SQLException
                ("Failed to find table " + tableName + " in database " + getName(), 212992);
        return ret;
    }

    protected final AccessTable openTable(CatalogEntry meta, UrlInfo url) throws SQLException
    {
        AccessTable table = catalog.openTable(meta, pageFile, url.charset);
        // hasLongColumn is cleared before resolving because resolveMemoColumn opens the flat table
        // through this same method; a later call that gets back the same AccessTable object skips
        // the work.
        if (table.hasLongColumn) {
            table.hasLongColumn = false;
            IntList extraColumns = new IntList();
            // resolve the complex columns
            for (int i = 0; i < table.columns.length; i++) {
                ResultColumn rc = table.columns[i];
                // Resolved columns are the append-only ones and those of data type 1118; their
                // positions are stored, for example [2, 4] when columns 2 and 4 qualify.
                if (rc.appendOnly || rc.getDataType() == 1118) {
                    resolveMemoColumn(meta, rc, this, url);
                    extraColumns.add(i);
                }
            }
            table.extraColumnIndexes = extraColumns.toArray();
        }
        return table;
    }

    /**
     * Checks each index definition before it is written: the name must be new, a primary key is
     * allowed only when none exists, every column must exist, and for unique or primary keys the
     * current rows are queried through an internal connection. Returns -1 as soon as isCreate is
     * set and a name is already taken, else 0 once every definition passes.
     */
    protected int validateIndexes(boolean isCreate, TableInfo pathObject,
                                  AccessTable table, IndexDefinition[] indexes, UrlInfo url)
        throws SQLException
    {
        for (int j = 0; j < indexes.length; j++) {
            IndexDefinition indexDef = indexes[j];
            // Names are compared by table.indexes.contains with url.charset; the error text names
            // indexes[0] even when a later definition clashes.
            if (table.indexes != null && table.indexes.contains(indexDef.getName(url.charset), url.charset)) {
                if (isCreate) {
                    return -1;
                }
                throw SQLState.SQLException
                    ("Failed to create index in " + indexes[0].getName(url.charset) +
                     " because it exists.", 274193);
            }
            // check whether a primary key exists
            if (indexDef.type == 3 && table.indexes != null && table.indexes.hasPrimaryKey())
                throw SQLState.SQLException
                    ("Failed to create the primary key index,because it have exists.", 274193);

            Object[] oColumns;
            if (indexes[j].columns instanceof Object[])
                oColumns = (Object[]) indexes[j].columns;
            else
                oColumns = new Object[] { indexes[j].columns };

            // Columns arrive as one ColumnRef, a ColumnRef array, an Object array of ColumnRefs,
            // or an Operator tree whose ColumnRef leaves are gathered through a work queue;
            // createIndexes repeats the same normalization.
            ColumnRef[] refs;
            if (indexDef.columns instanceof ColumnRef) {
                refs = new ColumnRef[] { (ColumnRef) indexDef.columns };
            }
            else if (indexDef.columns instanceof ColumnRef[]) {
                refs = (ColumnRef[]) indexDef.columns;
            }
            else if (indexDef.columns instanceof Object[]) {
                Object[] commaList = (Object[]) indexDef.columns;
                refs = new ColumnRef[commaList.length];
                for (int i = 0; i < commaList.length; i++) {
                    refs[i] = (ColumnRef) commaList[i];
                }
            }
            else {
                ObjectList s = new ObjectList();
                WorkQueue mq = new WorkQueue();
                mq.push(indexDef.columns);
                while (!mq.isEmpty()) {
                    Object obj1 = mq.pop();
                    if (obj1 instanceof ColumnRef) {
                        s.add(obj1);
                        continue;
                    }
                    // Every node that isn't a ColumnRef is cast to Operator, and each of its
                    // non-null children is queued.
                    Operator tempOperator = (Operator) obj1;
                    if (tempOperator.left != null)
                        mq.push(tempOperator.left);
                    if (tempOperator.right != null)
                        mq.push(tempOperator.right);
                }
                refs = new ColumnRef[s.size()];
                for (int i = 0; i < s.size(); i++)
                    refs[i] = (ColumnRef) s.get(i);
            }
            String nullCondition = "";
            String indefield = "";
            for (int i = 0; i < refs.length; i++) {
                ColumnRef ref = refs[i];
                if (table.getColumn(ref.getName(), url.charset) == null)
                    throw SQLState.SQLException
                        ("Failed to create index in " + indexes[0].getName(url.charset) +
                         " on unknown Column " + ref.getName(), 213249);
                // Example: columns A and B give nullCondition "or A is null or B is null " and
                // indefield ",A,B"; substring(2) and substring(1) later drop the leading "or" and
                // comma.
                nullCondition = nullCondition + "or " + ref.getName() + " is null ";
                indefield = indefield + "," + ref.getName();
            }
            Connection curConnection = openConnection(url, true);
            Statement statement_temp = curConnection.createStatement();
            ResultSet rs_temp = null;
            try {
                // a primary key column can't contain null
                if (indexDef.type == 3) {
                    // A single row with a null in any key column rejects the primary key.
                    rs_temp = statement_temp.executeQuery(
                        " select * from " +
                        qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), pathObject.getTable()) +
                        " where " + nullCondition.substring(2));
                    if (rs_temp.next())
                        throw SQLState.SQLException
                            ("Failed to create the primary key index,because the NULL data exists in this table on the primary key column .",
                             139264);
                }
                // a unique or primary key can't contain duplicated values
                if (indexDef.type == 3 || indexDef.type == 2) {
                    // Example: for columns A and B this runs select A,B,count(*) from T group by
                    // A,B having count(*)>1; one returned group is enough to reject the index.
                    rs_temp = statement_temp.executeQuery(
                        " select " + indefield.substring(1) + ",count(*)  from " +
                        qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), pathObject.getTable()) +
                        " group by " + indefield.substring(1) + " having count(*)>1 ");
                    if (rs_temp.next())
                        throw SQLState.SQLException
                            ("Failed to create the unique or primary key index,because there have the repeat data exists in this table.",
                             139264);
                }
            } finally {
                // Runs in finally, so the result set, statement and connection are closed
                // whichever check throws.
                closeQuietly(rs_temp, statement_temp, curConnection);
            }
        }
        return 0;
    }

    /**
     * Appends new index entries to a table's definition: the current definition is split into its
     * sections, each new index adds bytes to the matching section, a root page and a record are
     * allocated for it, and the joined definition is written and reloaded before the new indexes
     * are filled from the data. Returns the number of definitions given.
     */
    protected int createIndexes(boolean isCreate,
                                TableInfo pathObject,
                                AccessTable table, CatalogEntry meta,
                                boolean foreignSide, IndexDefinition[] indexes,
                                UrlInfo url) throws SQLException
    {
        // data holds the fixed header; the sections after it are copied into separate buffers so
        // new entries can be appended to each before they are joined again in the same order.
        byte[] data = ArrayUtil.copyRange(table.data, 0, AccessTable.getFixedHeaderSize(table));
        ByteOutput zero = new ByteOutput();
        ByteOutput indexSlotAndDef = new ByteOutput();
        ByteOutput indexEntry = new ByteOutput();
        ByteOutput idxNameStruct = new ByteOutput();
        ByteOutput idxnames = new ByteOutput();

        int colMgmtPages = AccessTable.countPrimaryColumns(table);
        // mdbPages keeps the last colMgmtPages bytes ending at table.recordCount, written back
        // after the name section.
        byte[] mdbPages = ArrayUtil.copyRange(table.data, table.recordCount - colMgmtPages, colMgmtPages);

        // addSize walks table.data section by section; the size helpers read counts from the
        // loaded table, and the two sum helpers measure variable-length name lists starting at the
        // current offset.
        int addSize = data.length;
        int indexData = AccessTable.getIndexDataSize(table);
        zero.write(table.data, addSize, indexData);
        addSize += indexData;
        int columnDefs = AccessTable.getColumnDefSize(table);
        indexSlotAndDef.write(table.data, addSize, columnDefs);
        addSize += columnDefs;
        int columnNames = AccessTable.sumEntryLengths(table, addSize);
        indexSlotAndDef.write(table.data, addSize, columnNames);
        addSize += columnNames;
        int indexDefs = AccessTable.getIndexDefSize(table);
        indexEntry.write(table.data, addSize, indexDefs);
        addSize += indexDefs;
        int indexNameStructs = AccessTable.getIndexNameSize(table);
        idxNameStruct.write(table.data, addSize, indexNameStructs);
        addSize += indexNameStructs;
        int indexNames = AccessTable.sumIndexLengths(table, addSize);
        idxnames.write(table.data, addSize, indexNames);
        addSize += indexNames;

        AccessPage writeBuffer = null;
        for (int j = 0; j < indexes.length; j++) {
            IndexDefinition indexDef = indexes[j];
            // Entries where isJet4 holds are 52 bytes: 4 leading bytes, 10 column slots of 3
            // bytes, 4 record-location bytes, 4 root-page bytes, 4 zero bytes, 1 flag byte and 5
            // trailing zero bytes. Other formats leave out the leading 4, the zero word and the
            // trailing 5: 30 + 4 + 4 + 1 = 39.
            byte[] data2 = new byte[AccessBase.isJet4(catalog.format) ? 52 : 39];
            int myDelta = 0;
            if (AccessBase.isJet4(catalog.format)) {
                // The leading value 1923 is written only for formats where AccessBase.isJet4 is
                // true.
                ByteArrays.writeInt(1923, data2, 0, 4);
                myDelta += 4;
            }

            Object[] oColumns;
            if (indexes[j].columns instanceof Object[])
                oColumns = (Object[]) indexes[j].columns;
            else
                oColumns = new Object[] { indexes[j].columns };

            ColumnRef[] refs;
            if (indexDef.columns instanceof ColumnRef) {
                refs = new ColumnRef[] { (ColumnRef) indexDef.columns };
            }
            else if (indexDef.columns instanceof ColumnRef[]) {
                refs = (ColumnRef[]) indexDef.columns;
            }
            else if (indexDef.columns instanceof Object[]) {
                Object[] commaList = (Object[]) indexDef.columns;
                refs = new ColumnRef[commaList.length];
                for (int i = 0; i < commaList.length; i++) {
                    refs[i] = (ColumnRef) commaList[i];
                }
            }
            else {
                ObjectList s = new ObjectList();
                WorkQueue mq = new WorkQueue();
                mq.push(indexDef.columns);
                while (!mq.isEmpty()) {
                    Object obj1 = mq.pop();
                    if (obj1 instanceof ColumnRef) {
                        s.add(obj1);
                        continue;
                    }
                    Operator tempOperator = (Operator) obj1;
                    if (tempOperator.left != null)
                        mq.push(tempOperator.left);
                    if (tempOperator.right != null)
                        mq.push(tempOperator.right);
                }
                refs = new ColumnRef[s.size()];
                for (int i = 0; i < s.size(); i++)
                    refs[i] = (ColumnRef) s.get(i);
            }
            // at most 10 columns in an index
            if (refs.length > 10)
                refs = (ColumnRef[]) ArrayUtil.resize(refs, 0, 10, 10);
            for (int i = 0; i < refs.length; i++) {
                ColumnRef ref = refs[i];
                ResultColumn rc = table.getColumn(ref.getName(), url.charset);
                if (rc == null)
                    throw SQLState.SQLException
                        ("Failed to create index in " + indexes[0].getName(url.charset) +
                         " on Column " + ref.getName(), 213249);
                // A column with a default value is refused, with a message calling it a calculated
                // field.
                if (rc.defaultValue != null)
                    throw SQLState.SQLException
                        ("Failed to create index in " + indexes[0].getName(url.charset) +
                         " on Column " + ref.getName() + " because it's a calculated field.", 393216);
                // bind links the reference to the resolved column object.
                ref.bind(rc);
                ByteArrays.writeInt(rc.columnIndex, data2, myDelta, 2);
                myDelta += 2;
                // One order byte per column: a true descending flag writes 0, false writes 1. With
                // a descending array as long as refs each column takes its own flag, otherwise all
                // take element 0; with no array the byte keeps its initial 0.
                if (indexDef.descending != null)
                    ByteArrays.writeInt(
                        indexDef.descending[indexDef.descending.length == refs.length ? i : 0] ? 0 : 1,
                        data2, myDelta, 1);
                myDelta++;
            }
            // unused column slots
            for (int i = refs.length; i < 10; i++) {
                // Remaining slots hold 65535 in 3 bytes. Example: 2 columns fill 6 bytes and leave
                // 8 slots, 24 bytes, so on isJet4 formats myDelta ends at 4 + 6 + 24 = 34.
                ByteArrays.writeInt(65535, data2, myDelta, 3);
                myDelta += 3;
            }
            // indexlink is a blank root page image with page type 4, written to a newly allocated
            // page; reindex uses the same builder to reset roots.
            byte[] indexlink = AccessBuffer.build(table, (byte) 4, 0, 0, 0, 0, (short) 0);
            int idx_page = catalog.allocatePage(getPageFile());
            getPageFile().write(idx_page * catalog.pageSize, indexlink);
            byte[] emptyPage = AccessTable.buildEmptyPage((AccessBase) table, idx_page);
            // writeBuffer is looked up only for the first index and reused for later indexes of
            // the same call.
            if (writeBuffer == null) {
                writeBuffer = AccessTable.findPageWithSpace(emptyPage.length, writeBuffer, table, catalog, getPageFile());
            }
            // The returned entry tells where the record landed; its flag byte and 3-byte page
            // number form the 4 bytes after the column slots.
            byte[] entry = writeBuffer.insertRecord(emptyPage, false, catalog, getPageFile());
            int pageFlag = AccessTable.readPageFlag(entry);
            int pageNumber = AccessTable.readPageNumber(entry);
            byte[] spacePage = new byte[4];
            spacePage[0] = (byte) pageFlag;
            ByteArrays.writeInt(pageNumber, spacePage, 1, 3);
            ArrayUtil.copyBytes(spacePage, 0, data2, myDelta, 4);
            myDelta += 4;
            ByteArrays.writeInt(idx_page, data2, myDelta, 4);
            myDelta += 4;
            if (AccessBase.isJet4(catalog.format)) {
                ByteArrays.writeInt(0, data2, myDelta, 4);
                myDelta += 4;
            }
            // Types 2, 3 and 5 set flag byte 137, all others 128.
            switch (indexDef.type) {
                case 2:
                case 3:
                case 5:
                    ByteArrays.writeInt(137, data2, myDelta, 1);
                    break;
                default:
                    ByteArrays.writeInt(128, data2, myDelta, 1);
                    break;
            }
            if (AccessBase.isJet4(catalog.format)) {
                myDelta++;
                ByteArrays.writeLong(0L, data2, myDelta, 5);
            }
            indexEntry.write(data2);

            // indexCount, indexType, serCol, iTag and flag map the definition type onto the
            // name-struct fields; types 5, 6 and 7 also store referencedPage, the page of the
            // other table in a relation.
            int indexCount = 0;
            switch (indexDef.type) {
                case 5:
                    indexCount = 1;
                    break;
                case 6:
                case 7:
                    indexCount = 2;
                    break;
                default:
                    break;
            }
            int indexType = -1;
            switch (indexDef.type) {
                case 5:
                case 7:
                    indexType = 2;
                    break;
                case 6:
                    indexType = 1;
                    break;
                default:
                    break;
            }
            int serCol = 0;
            switch (indexDef.type) {
                case 5:
                case 6:
                case 7:
                    serCol = indexDef.referencedPage;
                    break;
                default:
                    break;
            }
            int iTag = 1028;
            switch (indexDef.type) {
                case 5:
                case 6:
                case 7:
                    iTag = 257;
                    break;
                default:
                    break;
            }
            int flag = 0;
            switch (indexDef.type) {
                case 3:
                    flag = 1;
                    break;
                case 5:
                case 6:
                    flag = 2;
                    break;
                default:
                    break;
            }
            // Name struct as {size, value} pairs for packFields, 4+4+4+1+4+4+2+1+4 = 28 bytes.
            // Number and slot follow the existing counts: with indexCount 2 and indexSlots 3, a
            // two-index call writes 2 and 3 for the first, 3 and 4 for the second.
            int[][] data3 = {
                {4, ByteArrays.readInt(table.data, 12, 4)},
                {4, table.indexCount + j},
                {4, table.indexSlots + j},
                {1, indexCount},
                {4, indexType},
                {4, serCol},
                {2, iTag},
                {1, flag},
                {4, 0}
            };
            // Where isJet3 holds, the first and last fields get size 0, so packFields skips them
            // and the struct shrinks to 20 bytes.
            if (AccessBase.isJet3(catalog.format)) {
                data3[0][0] = 0;
                data3[8][0] = 0;
            }
            idxNameStruct.write(packFields(data3));

            byte[] szIndexName;
            if (AccessBase.isJet3(catalog.format)) {
                szIndexName = Convert.encodeString(indexDef.getName(url.charset), url.charset);
                // Encoded names over 128 bytes are cut to 128; the length prefix is 1 byte where
                // isJet3 holds and 2 bytes otherwise.
                if (szIndexName.length > 128)
                    szIndexName = ArrayUtil.copyRange(szIndexName, 0, 128);
                idxnames.writeByte((byte) szIndexName.length);
            }
            else {
                szIndexName = AccessBase.encodeName(indexDef.getName(url.charset));
                if (szIndexName.length > 128)
                    szIndexName = ArrayUtil.copyRange(szIndexName, 0, 128);
                idxnames.writeShort((short) szIndexName.length);
            }
            idxnames.write(szIndexName);
            // Each index also adds a zeroed 8- or 12-byte slot to the index-data section;
            // dropIndexes copies slots of the same size.
            zero.write(new byte[AccessBase.isJet3(table.format) ? 8 : 12]);
        }
        // Sections are joined in their old order with the new bytes at the end of each, then
        // mdbPages and two zero trailers.
        ByteOutput templet = new ByteOutput();
        templet.write(data);
        templet.append(zero);
        templet.append(indexSlotAndDef);
        templet.append(indexEntry);
        templet.append(idxNameStruct);
        templet.append(idxnames);
        templet.write(mdbPages);
        templet.writeTrailer(0);
        templet.writeTrailer(0);

        // Offsets 27 and 31 where isJet3 holds, else 47 and 51, hold the index and slot counts;
        // both grow by the number of new indexes. Example: indexCount 2 and indexSlots 3 with one
        // new index store 3 and 4.
        int zk = AccessBase.isJet3(table.format) ? 27 : 47;
        templet.putInt(zk, table.indexCount + indexes.length);
        templet.putInt(zk + 4, table.indexSlots + indexes.length);

        AccessTable.writeDefinitionPages(table, table.pageNumber, templet.toByteArray(), catalog, getPageFile(), url.charset);
        // A definition spanning pages leaves table.data larger than one page; it is swapped for a
        // one-page buffer before the first page is read back and load reparses the whole
        // definition.
        if (table.data.length > table.pageSize)
            table.data = new byte[table.pageSize];
        pageFile.readRange(table.pageNumber * table.pageSize, table.data, 0, table.pageSize);
        table.load(catalog, meta, pageFile, url.charset);
        // build the new indexes
        for (int j = 0; j < indexes.length; j++) {
            // New entries are the last ones after the reload, so j counts back from the end.
            // Example: 5 entries and 2 new indexes rebuild entries 4 and 3.
            int e_index = table.indexes.entries.length - j - 1;
            table.indexes.rebuild(e_index, table, pageFile, url.charset);
        }
        // DateUpdate in MSysObjects is refreshed for the table's id; a failure here is printed to
        // standard error and not thrown.
        AccessConnection s = null;
        try {
            s = openConnection(url, true);
            Statement statement = s.createStatement();
            statement.executeUpdate("update " +
                qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                " set DateUpdate=Date() where Id=" + meta.ordinal);
            statement.close();
            s.close();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        } finally {
            try {
                if (s != null) s.close();
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
        }
        return indexes.length;
    }

    /**
     * Drops the indexes named in namList; the remaining indexes are kept.
     */
    protected int dropIndexes(boolean isDrop,
                              TableInfo pathObject,
                              ObjectList namList,
                              UrlInfo url) throws SQLException
    {
        CatalogEntry meta = findTable(pathObject.getTable(), url.charset, false);
        if (meta == null) {
            throw SQLState.SQLException
                ("Failed to drop index in " + pathObject.getTable() + " because it doesn't exists.", 212992);
        }
        AccessTable table = openTable(meta, url);

        // tag marks entries that stay and offsets holds each kept entry's new position. Example:
        // indexes A, B and C with namList ["b"] keep A at 0 and C at 1, keptCount is 2, and the
        // method returns 1.
        int keptCount = 0;
        boolean[] tag = new boolean[table.indexes == null ? 0 : table.indexes.entries.length];
        int[] offsets = new int[table.indexes == null ? 0 : table.indexes.entries.length];
        // With a null namList nothing is marked, so keptCount stays 0 and every index of the table
        // is removed.
        if (namList != null) {
            if (table.indexes == null) {
                if (!isDrop)
                    throw SQLState.SQLException
                        ("Failed to drop index in " + pathObject.getTable() + " because it doesn't have index.",
                         213252);
            }
            else {
                // With isDrop false every named index must exist, compared ignoring case, and the
                // table must have indexes; with isDrop true names that aren't found are passed
                // over.
                if (!isDrop) {
                    for (int i = 0; i < namList.size(); i++) {
                        String arg_index = (String) namList.get(i);
                        int index;
                        for (index = 0; index < table.indexes.entries.length
                             && !table.indexes.entries[index].getName(url.charset).equalsIgnoreCase(arg_index);
                             index++) {}
                        if (index == table.indexes.entries.length)
                            throw SQLState.SQLException
                                ("Failed to drop index " + arg_index + " in " + pathObject.getTable() +
                                 " because it doesn't exists.", 213252);
                    }
                }
                // mark the indexes to keep
                for (int i = 0; i < table.indexes.entries.length; i++) {
                    String indexName = table.indexes.entries[i].getName(url.charset);
                    int index;
                    for (index = 0; index < namList.size()
                         && !indexName.equalsIgnoreCase((String) namList.get(index)); index++) {}
                    if (index == namList.size()) {
                        tag[i] = true;
                        offsets[i] = keptCount;
                        keptCount++;
                    }
                }
            }
        }
        // Nothing is rewritten when every index is kept or the table has none; the method then
        // returns 0.
        if (table.indexes != null && keptCount != table.indexes.entries.length) {
            byte[] data = ArrayUtil.copyRange(table.data, 0, AccessTable.getFixedHeaderSize(table));
            ByteOutput zero = new ByteOutput();
            ByteOutput indexSlotAndDef = new ByteOutput();
            ByteOutput indexEntry = new ByteOutput();
            ByteOutput idxNameStruct = new ByteOutput();
            ByteOutput idxnames = new ByteOutput();
            int colMgmtPages = AccessTable.countPrimaryColumns(table);
            byte[] mdbPages = ArrayUtil.copyRange(table.data, table.recordCount - colMgmtPages, colMgmtPages);
            int addSize = data.length;
            int indexData = AccessTable.getIndexDataSize(table);
            // Slots are 8 or 12 bytes, the same size createIndexes appends, so kept slot i is
            // copied from addSize + i * size.
            int indexSlotsSize = AccessBase.isJet3(table.format) ? 8 : 12;
            for (int i = 0; table.indexes != null && i < table.indexes.entries.length; i++) {
                if (tag[i]) {
                    zero.write(table.data, addSize + i * indexSlotsSize, indexSlotsSize);
                }
            }
            int offset = addSize + indexData;
            int columnDefs = AccessTable.getColumnDefSize(table);
            indexSlotAndDef.write(table.data, offset, columnDefs);
            offset += columnDefs;
            int columnNames = AccessTable.sumEntryLengths(table, offset);
            indexSlotAndDef.write(table.data, offset, columnNames);
            offset += columnNames;
            int indexDefs = AccessTable.getIndexDefSize(table);
            // Index entries are 39 or 52 bytes, matching those createIndexes writes; kept ones are
            // copied byte for byte.
            int dropOffset = AccessBase.isJet3(table.format) ? 39 : 52;
            for (int i = 0; table.indexes != null && i < table.indexes.entries.length; i++) {
                if (tag[i]) {
                    indexEntry.write(table.data, offset + i * dropOffset, dropOffset);
                }
            }
            int nameStructOffset = offset + indexDefs;
            int indexNameStructs = AccessTable.getIndexNameSize(table);
            for (int i = 0; table.indexes != null && i < table.indexes.entries.length; i++) {
                if (tag[i]) {
                    IndexDefinition indexDef = table.indexes.entries[i];
                    // Name structs are rebuilt rather than copied: number and slot both become the
                    // kept position from offsets, the type field -1, and the flag is 1 only for
                    // primary keys (type 3).
                    int[][] data3 = {
                        {4, ByteArrays.readInt(table.data, 12, 4)},
                        {4, offsets[i]},
                        {4, offsets[i]},
                        {1, 0},
                        {4, -1},
                        {4, 0},
                        {2, 1028},
                        {1, indexDef.type == 3 ? 1 : 0},
                        {4, 0}
                    };
                    if (AccessBase.isJet3(catalog.format)) {
                        data3[0][0] = 0;
                        data3[8][0] = 0;
                    }
                    idxNameStruct.write(packFields(data3));
                }
            }
            int nameOffset = nameStructOffset + indexNameStructs;
            int indexNames = AccessTable.sumIndexLengths(table, nameOffset);
            // Names are re-encoded from the entries with the same length prefixes as
            // createIndexes, without its 128-byte cut.
            for (int i = 0; table.indexes != null && i < table.indexes.entries.length; i++) {
                if (tag[i]) {
                    IndexDefinition indexDef = table.indexes.entries[i];
                    byte[] szIndexName;
                    if (AccessBase.isJet3(catalog.format)) {
                        szIndexName = Convert.encodeString(indexDef.getName(url.charset), url.charset);
                        idxnames.writeByte((byte) szIndexName.length);
                    } else {
                        szIndexName = AccessBase.encodeName(indexDef.getName(url.charset));
                        idxnames.writeShort((short) szIndexName.length);
                    }
                    idxnames.write(szIndexName);
                }
            }
            int endOffset = nameOffset + indexNames;
            ByteOutput templet = new ByteOutput();
            templet.write(data);
            templet.append(zero);
            templet.append(indexSlotAndDef);
            templet.append(indexEntry);
            templet.append(idxNameStruct);
            templet.append(idxnames);
            templet.write(mdbPages);
            templet.writeTrailer(0);
            templet.writeTrailer(0);
            // Both count fields become keptCount. Example: keeping 2 of 3 writes 2 at offsets 47
            // and 51 where isJet3 doesn't hold.
            int countOffset = AccessBase.isJet3(table.format) ? 27 : 47;
            templet.putInt(countOffset, keptCount);
            templet.putInt(countOffset + 4, keptCount);
            AccessTable.writeDefinitionPages(table, table.pageNumber, templet.toByteArray(), catalog, getPageFile(), url.charset);
            // read the table definition page back
            if (table.data.length > table.pageSize)
                table.data = new byte[table.pageSize];
            pageFile.readRange(table.pageNumber * table.pageSize, table.data, 0, table.pageSize);
            table.load(catalog, meta, pageFile, url.charset);
            // Same DateUpdate refresh as in createIndexes; errors are only printed.
            AccessConnection s = null;
            try {
                s = openConnection(url, true);
                Statement st = s.createStatement();
                st.executeUpdate("update " +
                    qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                    " set DateUpdate=Date() where Id=" + meta.ordinal);
                st.close();
                s.close();
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            } finally {
                try {
                    if (s != null) s.close();
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                }
            }
            // Returns how many indexes were dropped.
            return tag.length - keptCount;
        }
        return 0;
    }

    /**
     * Rebuilds every index of the cursor's table, or only the named ones, while the cursor is
     * switched to lock mode 1: each tree is built into a PageBuffer, its root header reset,
     * written, and the entry reloaded into the index set. Returns the number rebuilt.
     */
    protected int reindex(Cursor cursor, String nm, ObjectList il, int lockMode, int lockTimeout, UrlInfo url) throws SQLException {
        IndexSet indexes = cursor.table.indexes;
        // A table without indexes returns 0 for a full reindex but fails when specific names were
        // given.
        if (indexes == null) {
            if (il == null) {
                return 0;
            }
            throw SQLState.SQLException("Failed to reindex " + nm +
                " because it hasn't any index expressions.", 393216);
        }
        int[] idxs;
        if (il == null) { // all indexes
            idxs = new int[indexes.entries.length];
            for (int i = 0; i < idxs.length; i++) {
                idxs[i] = i;
            }
        }
        else {
            idxs = new int[il.size()];
            for (int i = 0; i < il.size(); i++) {
                int j;
                for (j = 0; j < indexes.entries.length; j++) {
                    // Names match ignoring case; an unknown name stops the call before any lock
                    // change.
                    if (indexes.entries[j].getName(url.charset).equalsIgnoreCase((String) il.get(i))) {
                        idxs[i] = j;
                        break;
                    }
                }
                if (j >= indexes.entries.length) {
                    throw SQLState.SQLException("Failed to reindex " + il.get(i) +
                        " because it isn't an index name of " + nm + ".", 393216);
                }
            }
        }
        // The lock switch and setMode happen before any tree is touched; the caller's lock mode is
        // set back after the loop completes.
        cursor.switchLock(lockMode, 1);
        cursor.setMode(1);
        // pageof is one blank root image copied over the start of every rebuilt tree.
        byte[] pageof = AccessBuffer.build(cursor.table, (byte) 4, 0, 0, 0, 0, (short) 0);
        for (int i = 0; i < idxs.length; i++) {
            AccessIndex index = indexes.entries[idxs[i]];
            // The buffer is sized by the index's column count.
            PageBuffer pal = new PageBuffer(index.columnIds.length);
            indexes.trees[idxs[i]].build(pal, index, cursor.table, getPageFile());
            // reset the root page
            System.arraycopy(pageof, 0, indexes.trees[idxs[i]].data, 0, pageof.length);
            indexes.trees[idxs[i]].write(getPageFile());
            indexes.trees[idxs[i]].reset();
            indexes.rebuild(idxs[i], cursor.table, getPageFile(), url.charset);
        }
        cursor.switchLock(1, lockMode);
        return idxs.length;
    }

    /**
     * Packs {size, value} pairs into a little-endian byte array; pairs with
     * size 0 are skipped.
     */
    protected static byte[] packFields(int[][] information) {
        // Zero-size pairs add nothing to the total. Example: {{4, 7}, {0, 9}, {1, 1}} gives a
        // 5-byte array holding 7 in the first four bytes and 1 in the last.
        int total = 0;
        for (int i = 0; i < information.length; i++)
            total += information[i][0];
        byte[] pageOfPrimary = new byte[total];
        int offset = 0;
        for (int i = 0; i < information.length; i++) {
            if (information[i][0] != 0) {
                ByteArrays.writeInt(information[i][1], pageOfPrimary, offset, information[i][0]);
                offset += information[i][0];
            }
        }
        return pageOfPrimary;
    }

    /**
     * Packs one column descriptor from the ResultColumn fields: 18 bytes where isJet3(mask) holds
     * and 25 otherwise, the sizes alterTable relies on when copying descriptors. Only the longer
     * layout stores offset; callers pass 1625 for it.
     */
    private byte[] encodeColumn(int mask, int offset, ResultColumn rc)
    {
        int[][] information = null;
        // In both layouts precision and scale come from the column only for data types 2 and 3;
        // other types store 4 and 8.
        if (AccessBase.isJet3(mask)) {
            // Flag byte is 3 for writable columns and 2 otherwise, plus 4 for serial ones, so a
            // writable serial column stores 7.
            information = new int[][] {
                {1, rc.nullable},
                {2, rc.columnIndex},
                {2, rc.radix},
                {2, rc.sqlType},
                {2, 0},
                {1, rc.getDataType() != 2 && rc.getDataType() != 3 ? 4 : rc.precision},
                {1, rc.getDataType() != 2 && rc.getDataType() != 3 ? 8 : rc.scale},
                {2, 43011},
                {1, (rc.writable ? 3 : 2) + (rc.isSerial() ? 4 : 0)},
                {2, rc.octetLength},
                {2, rc.getLength()}
            };
        } else {
            information = new int[][] {
                {1, rc.nullable},
                {4, offset},
                {2, rc.columnIndex},
                {2, rc.radix},
                {2, rc.sqlType},
                {1, rc.getDataType() != 2 && rc.getDataType() != 3 ? 4 : rc.precision},
                {1, rc.getDataType() != 2 && rc.getDataType() != 3 ? 8 : rc.scale},
                {2, 0},
                {1, (rc.writable ? 3 : 2) + (rc.isSerial() ? 4 : 0)},
                {1, rc.autoIncrement ? 1 : 0},
                {4, 0},
                {2, rc.octetLength},
                {2, rc.getLength()}
            };
        }
        return packFields(information);
    }

    /**
     * Removes a user table by deleting its MSysObjects row through an internal connection and
     * reloading the catalog objects. Returns 0 when the table doesn't exist and isDrop is set,
     * else the delete count.
     */
    protected int dropTable(boolean isDrop,
                            TableInfo pathObject,
                            int lock_mode, UrlInfo url) throws SQLException
    {
        AccessConnection s = null;
        try {
            s = openConnection(url, true);
            // The table is looked up by name with type "1"; a negative row means it doesn't exist.
            int pageNum = catalog.getObjects(pageFile, url.charset)
                .findRow("name", pathObject.getTable(), "type", "1");
            if (pageNum < 0) {
                if (isDrop)
                    return 0;
                throw SQLState.SQLException
                    ("Failed to drop table " + pathObject + " because it doesn't exists.", 212992);
            }
            // Rows whose flags share any bit with 0x80000002 are refused as system tables.
            if ((catalog.getObjects(pageFile, url.charset).getInt(pageNum, "flags") & 0x80000002) != 0)
                throw SQLState.SQLException
                    ("Failed to drop table " + pathObject + " because it is a system table.", 270338);
            // An open cursor on the table is released first; a result that isn't a Cursor is left
            // alone.
            Object r = Cursor.find(lock_mode, source, pathObject.getTable(), 1, url);
            if (r instanceof Cursor)
                ((Cursor) r).release(1, -1);

            Statement st = s.createStatement();
            int alterCount = st.executeUpdate("delete from " +
                qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                " where Id=" + catalog.getObjects(pageFile, url.charset).getInt(pageNum, "id"));
            st.close();
            // Objects are reloaded only when a row was deleted.
            if (alterCount > 0)
                catalog.reloadObjects(getPageFile(), url.charset);
            return alterCount;
        } finally {
            try {
                if (s != null) s.close();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Creates an empty table: builds column descriptors and names, reserves two records in free
     * page space, writes the definition pages, then registers the table in MSysObjects and
     * MSysACEs and applies constraints and relations from metadata. Returns 0 unchanged when
     * isCreate is set and a table of that name already exists under tableParentId, else 1.
     */
    protected int createTable(boolean isCreate,
                              TableInfo pathObject,
                              ObjectList spec,
                              ObjectList[] metadata,
                              UrlInfo url) throws SQLException
    {
        AccessConnection s = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            s = openConnection(url, true);
            if (catalog.getObjects(pageFile, url.charset)
                    .findRow("name", pathObject.getTable(), "ParentId", catalog.tableParentId + "") >= 0) {
                if (isCreate)
                    return 0;
                throw SQLState.SQLException
                    ("Failed to create table " + pathObject + " because it exists.", 786710);
            }

            ByteOutput table = new ByteOutput(catalog.pageSize);
            int columnSide = 0;
            int variableSide = 0;
            int offset = 0;
            ResultColumn[] rcs = new ResultColumn[spec.size()];
            // Columns come as ResultColumns, which are copied, or ColumnDefinitions, defined for
            // catalog.format; sqlType is set to the 1-based position.
            for (int i = 0; i < spec.size(); i++) {
                Object o = spec.get(i);
                ResultColumn rc;
                if (o instanceof ResultColumn) {
                    rc = new ResultColumn((ResultColumn) o);
                } else {
                    rc = new ResultColumn();
                    Index.defineColumn(catalog.format, rc, (ColumnDefinition) o, url.charset);
                }
                rc.columnIndex = i;
                rc.sqlType = i + 1;
                // Writable columns get running byte offsets, the others running variable indexes.
                // Example: a 4-byte writable, a variable and an 8-byte writable column get
                // octetLength 0, radix 0 and octetLength 4.
                if (rc.writable) {
                    rc.octetLength = offset;
                    offset += rc.getLength();
                } else {
                    rc.radix = variableSide++;
                }
                rcs[i] = rc;
                if (rcs[i].writable) columnSide++;
            }
            // The header gets the total and writable column counts.
            byte[] single = AccessTable.buildPageHeader(catalog, rcs.length, columnSide, 0);
            ByteOutput filedes = new ByteOutput();
            // All descriptors come before all names, the layout alterTable later reads back.
            for (int i = 0; i < rcs.length; i++)
                filedes.write(encodeColumn(catalog.format, 1625, rcs[i]));
            for (int i = 0; i < rcs.length; i++) {
                String add = rcs[i].getLabel();
                byte[] data = null;
                if (AccessBase.isJet3(catalog.format)) {
                    data = Convert.encodeString(add, url.charset);
                    filedes.writeByte((byte) data.length);
                } else {
                    data = AccessBase.encodeName(add);
                    filedes.writeShort((short) data.length);
                }
                filedes.write(data);
            }
            // The result of checkPage is discarded.
            checkPage(3);
            // index is a zero-filled record, 133 bytes where isJet3 holds and 69 otherwise,
            // inserted twice; the second search starts from the first record's page.
            byte[] index = new byte[AccessBase.isJet3(catalog.format) ? 133 : 69];
            AccessPage writeBuffer = AccessTable.findPageWithSpace(index.length, null, null, catalog, getPageFile());
            byte[] firstEntry = writeBuffer.insertRecord(index, false, catalog, getPageFile());
            AccessPage writeBuffer2 = AccessTable.findPageWithSpace(index.length, writeBuffer, null, catalog, getPageFile());
            byte[] secondEntry = writeBuffer2.insertRecord(index, false, catalog, getPageFile());
            // writeColumnPages appends column data to filedes, and a 2-byte -1 is written after
            // it.
            AccessTable.writeColumnPages(filedes, writeBuffer2, catalog, rcs, getPageFile(), url);
            filedes.writeShort(-1);
            table.write(single);
            table.append(filedes);
            table.writeTrailer(0);
            table.writeTrailer(0);
            byte[] definition = table.toByteArray();
            byte[] temp = new byte[4];
            // Each record's flag byte and 3-byte page number are patched into the definition at 35
            // and 39 where isJet3 holds, else at 55 and 59.
            ByteArrays.writeInt(AccessTable.readPageFlag(firstEntry), temp, 0, 1);
            ByteArrays.writeInt(AccessTable.readPageNumber(firstEntry), temp, 1, 3);
            ArrayUtil.copyBytes(temp, definition, AccessBase.isJet3(catalog.format) ? 35 : 55);
            ByteArrays.writeInt(AccessTable.readPageFlag(secondEntry), temp, 0, 1);
            ByteArrays.writeInt(AccessTable.readPageNumber(secondEntry), temp, 1, 3);
            ArrayUtil.copyBytes(temp, definition, AccessBase.isJet3(catalog.format) ? 39 : 59);
            // With a null table and -1 the definition goes to new pages; the returned page number
            // becomes the table's MSysObjects Id.
            int pageNum = AccessTable.writeDefinitionPages(null, -1, definition, catalog, getPageFile(), url.charset);

            // Name, owner bytes and the LvProp blob from encodeProperties are bound as parameters;
            // id and parent id are concatenated into the SQL.
            ps = s.prepareStatement("insert into " +
                qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name,Owner,LvProp) values (" +
                pageNum + "," + catalog.tableParentId + ",1,date(),date(),0,?,?,?)");
            ps.setString(1, pathObject.getTable());
            ps.setBytes(2, new byte[] { -7, 71 });
            ps.setBytes(3, catalog.encodeProperties(rcs, url.charset));
            ps.executeUpdate();
            // copy the access rights of the parent object
            ps.executeUpdate("insert into " +
                qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysACEs") +
                "(ObjectId,SID,ACM,FINHERITABLE) SELECT " + pageNum + ",SID,1048575,FALSE  FROM " +
                qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysACEs") +
                " WHERE  OBJECTID= " + catalog.tableParentId);
            // Objects are reloaded before the constraint SQL and createRelations run, both of
            // which refer to the new table by name.
            catalog.reloadObjects(getPageFile(), url.charset);
            String sql = Constraint.toSql(pathObject, metadata);
            // Constraint SQL, when metadata yields any, runs through executeUpdate(String) on the
            // same prepared statement object.
            if (sql != null)
                ps.executeUpdate(sql);
            createRelations(pathObject, metadata, s, url);
            return 1;
        } finally {
            closeQuietly(rs, ps, s);
        }
    }

    /**
     * Hands out increasing suffixes for temporary table and relationship names, seeded once from
     * TimeSource masked to 31 bits and kept below 2147483647. Example: a seed of 1000 yields 1001,
     * then 1002; a value that reaches 2147483647 drops to 0 and yields 1.
     */
    private static long nextTempSuffix()
    {
        synchronized (tempNameLock) {
            if (tempNameSeed == 0L)
                tempNameSeed = TimeSource.currentTime() & 0x7fffffffL;
            if (tempNameSeed >= 2147483647L)
                tempNameSeed -= 2147483647L;
            tempNameSeed += 1L;
        }
        return tempNameSeed;
    }

    /**
     * For each foreign-key Constraint in metadata[3], checks the column pairs, picks a free
     * relationship name, creates the index pair on both tables when actions are set, and records
     * the relation in MSysRelationships and MSysObjects with copied access rows.
     */
    private void createRelations(TableInfo pathObject,
                                 ObjectList[] metadata,
                                 AccessConnection s,
                                 UrlInfo url) throws SQLException
    {
        if (metadata != null && metadata[3] != null) {
            for (int i = 0; i < metadata[3].size(); i++) {
                // The table is looked up and opened again on every pass, after the previous pass
                // may have added indexes to it.
                CatalogEntry meta = findTable(pathObject.getTable(), url.charset, false);
                if (meta == null) {
                    throw SQLState.SQLException
                        ("Failed to create foreign key constraint because table " + pathObject.getTable() +
                         " doesn't exists.", 212992);
                }
                AccessTable table = openTable(meta, url);
                Constraint relation = (Constraint) metadata[3].get(i);
                CatalogEntry meta2 = findTable(relation.referencedTable, url.charset, true);
                // The referenced table is opened through catalog.openTable directly, so its
                // complex columns aren't resolved.
                AccessTable table2 = catalog.openTable(meta2, pageFile, url.charset);
                ColumnRef[] referenceColumns = new ColumnRef[relation.columns.size()];
                ColumnRef[] referenceTable = new ColumnRef[referenceColumns.length];
                int unique = 1;
                for (int j = 0; j < relation.columns.size(); j++) {
                    String columnName = (String) relation.columns.get(j);
                    ResultColumn rc = table.getColumn(columnName, url.charset);
                    if (rc == null) {
                        throw SQLState.SQLException
                            ("Failed to create foreign key constraint because column " + columnName +
                             " doesn't exists.", 213249);
                    }
                    referenceColumns[j] = new ColumnRef(columnName.toUpperCase());
                    String refName = (String) relation.referencedColumns.get(j);
                    ResultColumn refColumn = table2.getColumn(refName, url.charset);
                    if (refColumn == null) {
                        throw SQLState.SQLException
                            ("Failed to create foreign key constraint because column " + refName +
                             " doesn't exists.", 213249);
                    }
                    referenceTable[j] = new ColumnRef(refName.toUpperCase());
                    // Each column pair must share a data type.
                    if (rc.getDataType() != refColumn.getDataType()) {
                        throw SQLState.SQLException
                            ("Failed to create foreign key constraint because column " + rc.getLabel() +
                             " and column " + refColumn.getLabel() + " has different type.", 139264);
                    }
                    // unique is overwritten for every pair, so the last pair decides it: 1 when
                    // that foreign column is unique or primary.
                    unique = !rc.isUnique() && !rc.isPrimary() ? 0 : 1;
                }
                String name = relation.name;
                PreparedStatement pstmt_temp = s.prepareStatement("insert into " +
                    qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysRelationships") +
                    " (ccolumn,grbit,icolumn,szColumn,szObject,szReferencedColumn,szReferencedObject,szRelationship) values(?,?,?,?,?,?,?,?);");
                // pick a relationship name that isn't used yet
                while (true) {
                    // Names are compared ignoring case among objects under relationParentId; on a
                    // clash the name becomes _temp_ plus nextTempSuffix and is checked again.
                    ResultSet rs = pstmt_temp.executeQuery("select 1  from " +
                        qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                        " where ParentId=" + catalog.relationParentId +
                        " and upper(Name)=upper('" + StringUtil.replace(name, "'", "''") + "');");
                    try {
                        if (!rs.next()) {
                            break;
                        }
                        name = "_temp_" + nextTempSuffix();
                    } finally {
                        rs.close();
                    }
                }
                // Non-zero actions create two indexes: type 7 (unique) or 6 on this table pointing
                // at the referenced table's page, and type 5 named ".r" plus this table's
                // indexCount on the referenced table pointing back.
                if (relation.actions != 0) {
                    // index on the foreign side
                    IndexDefinition foreignIndex = new IndexDefinition();
                    foreignIndex.columns = referenceColumns;
                    foreignIndex.setName(name);
                    foreignIndex.type = unique != 0 ? 7 : 6;
                    foreignIndex.referencedPage = table2.pageNumber;
                    createIndexes(false, pathObject, table, meta, true, new IndexDefinition[] { foreignIndex }, url);
                    // index on the referenced side
                    TableInfo referencedPath = new TableInfo(pathObject.getCatalog(), pathObject.getSchema(),
                                                             relation.referencedTable, null);
                    IndexDefinition referenceIndex = new IndexDefinition();
                    referenceIndex.columns = referenceTable;
                    referenceIndex.setName(".r" + table.indexCount);
                    referenceIndex.type = 5;
                    referenceIndex.referencedPage = table.pageNumber;
                    createIndexes(false, referencedPath, table2, meta2, false, new IndexDefinition[] { referenceIndex }, url);
                    // Both tables are marked not cached because their definitions just changed.
                    table.cached = false;
                    table2.cached = false;
                }
                pstmt_temp.setString(5, pathObject.getTable());
                pstmt_temp.setString(7, relation.referencedTable);
                pstmt_temp.setString(8, name);
                // grbit bits: 1 for unique, 0x100 when actions has bit 1, 0x1000 when it has bit
                // 2; without actions only the unique bit can be set. Example: actions 3 on a
                // unique key gives 0x1101, which readRelationshipsFrom maps to 0 in both rule
                // slots.
                int pos = 0;
                if (relation.actions != 0) {
                    if (unique != 0)
                        pos |= 1;
                    if ((relation.actions & 1) != 0)
                        pos |= 0x100;
                    if ((relation.actions & 2) != 0)
                        pos |= 0x1000;
                } else if (unique != 0) {
                    pos |= 1;
                }
                // One row per column pair: ccolumn is i + 1, icolumn the pair's position x.
                for (int x = 0; x < relation.columns.size(); x++) {
                    pstmt_temp.setInt(1, i + 1);
                    pstmt_temp.setInt(2, pos);
                    pstmt_temp.setInt(3, x);
                    pstmt_temp.setString(4, (String) relation.columns.get(x));
                    pstmt_temp.setString(6, (String) relation.referencedColumns.get(x));
                    pstmt_temp.executeUpdate();
                }
                catalog.resetRelationships();
                // The new object id is one above the largest negative id, or -2147483640 when none
                // exists. Example: a largest negative id of -2147483639 gives -2147483638.
                int topIds = -2147483640;
                ResultSet rs = pstmt_temp.executeQuery("select count(1),max(id) from " +
                    qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                    " where id<0");
                if (rs.next() && rs.getInt(1) >= 1)
                    topIds = rs.getInt(2) + 1;
                rs.close();
                // The relationship row has type 8 under relationParentId; its access rows copy
                // only the parent's entries with the three listed ACM values.
                pstmt_temp.executeUpdate("insert into " +
                    qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                    "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name) values (" + topIds + "," +
                    catalog.relationParentId + ",8,date(),date(),0,'" + StringUtil.replace(name, "'", "''") + "')");
                pstmt_temp.executeUpdate("insert into " +
                    qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysAces") +
                    "(ObjectId,SID,ACM,FINHERITABLE) SELECT " + topIds + ",SID,1048575,FALSE  FROM " +
                    qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysACEs") +
                    " WHERE  OBJECTID= " + catalog.relationParentId +
                    " and ACM in (983294,1048575,1048319)");
                // Objects are reloaded every pass so the next name check sees this relationship.
                catalog.reloadObjects(getPageFile(), url.charset);
                pstmt_temp.close();
            }
        }
    }

    /**
     * Applies a parsed ALTER TABLE diff in a fixed order: rename columns, add columns, drop
     * columns, then constraints, column changes through a copy table, relations, and last the
     * table rename. Each definition rewrite is written and the table reloaded before the next step
     * reads its sections. Only a table whose internal statement is an AccessRowset qualifies.
     */
    protected int alterTable(TableInfo pathObject,
                             SparseArray diff,
                             int lock_mode,
                             UrlInfo url) throws SQLException
    {
        AccessConnection s = null;
        InternalStatement statement = null;
        try {
            s = openConnection(url, true);
            statement = s.createInternalStatement(119, pathObject, 1, 0, false);
            if (statement instanceof AccessRowset) {
                if (catalog.getObjects(pageFile, url.charset)
                        .findRow("name", pathObject.getTable(), "ParentId", catalog.tableParentId + "") < 0) {
                    throw SQLState.SQLException
                        ("Failed to alter table " + pathObject + " because it doesn't exist.", 212992);
                }
                CatalogEntry meta = findTable(pathObject.getTable(), url.charset, false);
                if (meta == null) {
                    throw SQLState.SQLException
                        ("Failed to drop index in " + pathObject.getTable() + " because it doesn't exists.", 212992);
                }
                AccessTable table = openTable(meta, url);
                try {
                    // rename columns
                    ItemList oType = (ItemList) diff.get(122);
                    if (oType != null) {
                        // pageHeaderOffset is where the column names start and pageColumnCount
                        // their total encoded length.
                        int pageHeaderOffset = AccessTable.getFixedHeaderSize(table) +
                                               AccessTable.getIndexDataSize(table) +
                                               AccessTable.getColumnDefSize(table);
                        int pageColumnCount = AccessTable.sumEntryLengths(table, pageHeaderOffset);
                        for (int j = 0; j < oType.size(); j++) {
                            String[] change = (String[]) oType.get(j);
                            ResultColumn rc = table.getColumn(change[0], url.charset);
                            if (rc == null) {
                                throw SQLState.SQLException("Invalid column: " + change[0], 213249);
                            }
                            // Names change in memory first; the whole name section is then
                            // re-encoded from the columns.
                            rc.setColumnName(change[1]);
                        }
                        ByteOutput recordBuf = new ByteOutput();
                        recordBuf.write(table.data, 0, pageHeaderOffset);
                        for (int i1 = 0; i1 < table.numColumns; i1++) {
                            // readColumnSize and findColumnIndex map stored position i1 to its
                            // entry in table.columns, so names are written back in stored order.
                            int setOrder = table.findColumnIndex(AccessTable.readColumnSize(table, i1));
                            ResultColumn oRsCol = table.columns[setOrder];
                            byte[] buf2;
                            if (AccessBase.isJet3(catalog.format)) {
                                buf2 = Convert.encodeString(oRsCol.getString(url.charset), url.charset);
                                recordBuf.writeByte((byte) buf2.length);
                            } else {
                                buf2 = AccessBase.encodeName(oRsCol.getString(url.charset));
                                recordBuf.writeShort((short) buf2.length);
                            }
                            recordBuf.write(buf2);
                        }
                        // Everything after the old names is copied unchanged up to
                        // table.recordCount, then two zero trailers follow.
                        recordBuf.write(table.data, pageHeaderOffset + pageColumnCount,
                                        table.recordCount - (pageHeaderOffset + pageColumnCount));
                        recordBuf.writeTrailer(0);
                        recordBuf.writeTrailer(0);
                        AccessTable.writeDefinitionPages(table, table.pageNumber, recordBuf.toByteArray(), catalog, getPageFile(), url.charset);
                        if (table.data.length > table.pageSize)
                            table.data = new byte[table.pageSize];
                        pageFile.readRange(table.pageNumber * table.pageSize, table.data, 0, table.pageSize);
                        table.load(catalog, meta, pageFile, url.charset);
                    }
                    // add columns
                    oType = (ItemList) diff.get(120);
                    if (oType != null) {
                        int pageHeaderOffset = AccessTable.getFixedHeaderSize(table) +
                                               AccessTable.getIndexDataSize(table) +
                                               AccessTable.getColumnDefSize(table);
                        int pageColumnCount = AccessTable.sumEntryLengths(table, pageHeaderOffset);
                        // New columns are always variable (writable false) and numbered after the
                        // existing ones. Example: columnCount 5, numColumns 5 and varColumnCount 2
                        // with two new columns give columnIndex 5 and 6, sqlType 6 and 7, radix 2
                        // and 3.
                        ResultColumn[] columns = new ResultColumn[oType.size()];
                        for (int j = 0; j < oType.size(); j++) {
                            Object o = oType.get(j);
                            if (o instanceof ResultColumn) {
                                columns[j] = new ResultColumn((ResultColumn) o);
                            } else {
                                columns[j] = new ResultColumn();
                                Index.defineColumn(catalog.format, columns[j], (ColumnDefinition) o, url.charset);
                            }
                            // A label that already exists rejects the whole add step.
                            if (table.getColumn(columns[j].getLabel(), url.charset) != null) {
                                throw SQLState.SQLException("Refuse to add an existed column " +
                                    columns[j].getString(url.charset), 213249);
                            }
                            columns[j].columnIndex = table.columnCount + j;
                            columns[j].sqlType = table.numColumns + j + 1;
                            columns[j].writable = false;
                            columns[j].radix = table.varColumnCount + j;
                        }
                        ByteOutput recordBuf = new ByteOutput();
                        // New descriptors follow the existing ones and new names follow the
                        // existing names, so every descriptor still precedes every name.
                        recordBuf.write(table.data, 0, pageHeaderOffset);
                        for (int i1 = 0; i1 < columns.length; i1++) {
                            recordBuf.write(encodeColumn(catalog.format, 1625, columns[i1]));
                        }
                        recordBuf.write(table.data, pageHeaderOffset, pageColumnCount);
                        for (int i1 = 0; i1 < columns.length; i1++) {
                            String add = columns[i1].getLabel();
                            byte[] buf2;
                            if (AccessBase.isJet3(catalog.format)) {
                                buf2 = Convert.encodeString(add, url.charset);
                                recordBuf.writeByte((byte) buf2.length);
                            } else {
                                buf2 = AccessBase.encodeName(add);
                                recordBuf.writeShort((short) buf2.length);
                            }
                            recordBuf.write(buf2);
                        }
                        // The last 2 bytes before table.recordCount are left out; writeColumnPages
                        // then adds the new columns' data and a 2-byte -1 follows.
                        recordBuf.write(table.data, pageHeaderOffset + pageColumnCount,
                                        table.recordCount - (pageHeaderOffset + pageColumnCount) - 2);
                        AccessTable.writeColumnPages(recordBuf, null, catalog, columns, getPageFile(), url);
                        recordBuf.writeShort(-1);
                        recordBuf.writeTrailer(0);
                        recordBuf.writeTrailer(0);
                        // Column counts are shorts at 21, 23 and 25 where isJet3 holds, else 41,
                        // 43 and 45, each raised by the number added; the drop step writes the
                        // third one too.
                        int offset = AccessBase.isJet3(table.format) ? 21 : 41;
                        recordBuf.putShort(offset, table.columnCount + columns.length);
                        recordBuf.putShort(offset + 2, table.varColumnCount + columns.length);
                        recordBuf.putShort(offset + 4, table.numColumns + columns.length);
                        AccessTable.writeDefinitionPages(table, table.pageNumber, recordBuf.toByteArray(), catalog, getPageFile(), url.charset);
                        if (table.data.length > table.pageSize)
                            table.data = new byte[table.pageSize];
                        pageFile.readRange(table.pageNumber * table.pageSize, table.data, 0, table.pageSize);
                        table.load(catalog, meta, pageFile, url.charset);
                    }
                    // drop columns
                    oType = (ItemList) diff.get(78);
                    if (oType != null) {
                        // dropIndexCount counts distinct dropped columns, so a column named twice
                        // counts once; tag is indexed by column ordinal.
                        int dropIndexCount = 0;
                        boolean[] tag = new boolean[table.numColumns];
                        ObjectList Il = new ObjectList();
                        for (int j = 0; j < oType.size(); j++) {
                            String arginment = (String) oType.get(j);
                            int ordinal = table.indexOfColumn(arginment, url.charset);
                            if (ordinal < 0) {
                                throw SQLState.SQLException("Refuse to drop an inexistent column " + arginment, 213249);
                            }
                            if (!tag[ordinal]) {
                                // Names of indexes on a dropped column are gathered in Il and
                                // dropped first through dropIndexes with isDrop true.
                                AccessTable.addMatchingIndexNames(Il, table, ordinal, url.charset);
                                tag[ordinal] = true;
                                dropIndexCount++;
                            }
                        }
                        // Dropping every column drops the table instead; the internal statement is
                        // closed first and dropTable's result is returned.
                        if (table.numColumns == dropIndexCount) {
                            DriverUtil.close(statement, -1);
                            return dropTable(false, pathObject, lock_mode, url);
                        }
                        if (Il.size() > 0)
                            dropIndexes(true, pathObject, Il, url);
                        int pageStateOffset = AccessTable.getFixedHeaderSize(table) +
                                              AccessTable.getIndexDataSize(table);
                        int odCount = pageStateOffset + AccessTable.getColumnDefSize(table);
                        int pageColumnCount = AccessTable.sumEntryLengths(table, odCount);
                        ByteOutput recordBuf = new ByteOutput();
                        recordBuf.write(table.data, 0, pageStateOffset);
                        // Descriptors are 18 or 25 bytes, the sizes encodeColumn produces; kept
                        // ones are copied in stored order.
                        int uFrontPage = AccessBase.isJet3(table.format) ? 18 : 25;
                        for (int i = 0; i < table.numColumns; i++) {
                            if (!tag[table.findColumnIndex(AccessTable.readColumnSize(table, i))])
                                recordBuf.write(table.data, pageStateOffset + i * uFrontPage, uFrontPage);
                        }
                        for (int i = 0; i < table.numColumns; i++) {
                            int number = table.findColumnIndex(AccessTable.readColumnSize(table, i));
                            if (!tag[number]) {
                                ResultColumn rc = table.columns[number];
                                byte[] buf2;
                                if (AccessBase.isJet3(catalog.format)) {
                                    buf2 = Convert.encodeString(rc.getString(url.charset), url.charset);
                                    recordBuf.writeByte((byte) buf2.length);
                                } else {
                                    buf2 = AccessBase.encodeName(rc.getString(url.charset));
                                    recordBuf.writeShort((short) buf2.length);
                                }
                                recordBuf.write(buf2);
                            }
                        }
                        // clearness is the size of the tail region; when it exceeds 2 bytes the
                        // tail is read as 10-byte entries, one per stored column, and kept ones
                        // are copied until readTableOffset returns 65535.
                        int clearness = AccessTable.countPrimaryColumns(table);
                        recordBuf.write(table.data, odCount + pageColumnCount,
                                        table.recordCount - (odCount + pageColumnCount) - clearness);
                        if (clearness > 2) {
                            int rrname = table.recordCount - clearness;
                            int frDelta = 10;
                            for (int j = 0; j < table.numColumns; j++) {
                                int position = AccessTable.readTableOffset(table, j);
                                if (position == 65535)
                                    break;
                                if (!tag[table.findColumnIndex(position)])
                                    recordBuf.write(table.data, rrname + j * frDelta, frDelta);
                            }
                        }
                        recordBuf.writeShort(-1);
                        recordBuf.writeTrailer(0);
                        recordBuf.writeTrailer(0);
                        // Only the total column count at 25 or 45 is lowered by the number
                        // dropped.
                        recordBuf.putShort(AccessBase.isJet3(table.format) ? 25 : 45,
                                           table.numColumns - dropIndexCount);
                        AccessTable.writeDefinitionPages(table, table.pageNumber, recordBuf.toByteArray(), catalog, getPageFile(), url.charset);
                        if (table.data.length > table.pageSize)
                            table.data = new byte[table.pageSize];
                        pageFile.readRange(table.pageNumber * table.pageSize, table.data, 0, table.pageSize);
                        table.load(catalog, meta, pageFile, url.charset);
                    }
                    // Constraint keys are split into the metadata arrays used by createTable,
                    // Constraint.toSql and createRelations.
                    ObjectList keys = (ObjectList) diff.get(194);
                    ObjectList[] metadata = null;
                    if (keys != null) {
                        metadata = Constraint.split(null, keys);
                    }
                    // modify columns: copy the data into a new table
                    ItemList modified = (ItemList) diff.get(124);
                    if (modified != null) {
                        // newColumns is indexed by ordinal, padded with null for gaps, and holds
                        // the current columns; modified ones are swapped for their
                        // ColumnDefinition.
                        ObjectList newColumns = new ObjectList(table.columns.length);
                        for (int i1 = 0; i1 < table.columns.length; i1++) {
                            while (table.columns[i1].ordinal >= newColumns.size()) {
                                newColumns.add(null);
                            }
                            newColumns.set(table.columns[i1].ordinal, table.columns[i1]);
                        }
                        for (int i1 = 0; i1 < modified.size(); i1++) {
                            ColumnDefinition def = (ColumnDefinition) modified.get(i1);
                            ResultColumn rc = table.getColumn(def.getName(), url.charset);
                            if (rc == null) {
                                throw SQLState.SQLException("Refuse to modify an inexistent column " + def.getName(), 213249);
                            }
                            newColumns.set(rc.ordinal, def);
                        }
                        // Existing indexes become Constraints of kind 140 in metadata[2], each
                        // carrying its AccessIndex, and are handed to createTable with the new
                        // columns.
                        if (table.indexes != null) {
                            if (metadata == null)
                                metadata = new ObjectList[5];
                            if (metadata[2] == null)
                                metadata[2] = new ObjectList();
                            for (int j = 0; j < table.indexes.entries.length; j++) {
                                AccessIndex oIndex = table.indexes.entries[j];
                                ObjectList name_ = new ObjectList(oIndex.columnIds.length);
                                for (int i = 0; i < oIndex.columnIds.length; i++)
                                    name_.add(table.columns[oIndex.columnIds[i]].getString(url.charset));
                                Constraint constraint = new Constraint(140, oIndex.getName(url.charset), name_);
                                constraint.index = oIndex;
                                metadata[2].add(constraint);
                            }
                        }
                        // The copy table is _temp_ plus nextTempSuffix; rows are copied with
                        // insert ... select *, the old table dropped, and the copy renamed to the
                        // old name.
                        TableInfo tempPath = new TableInfo(pathObject.getCatalog(), pathObject.getSchema(),
                                                           "_temp_" + nextTempSuffix(), null);
                        createTable(false, tempPath, newColumns, metadata, url);
                        // The internal statement is closed before the copy and the drop run.
                        DriverUtil.close(statement, -1);
                        Statement st = s.createStatement();
                        st.executeUpdate("insert into " +
                            qualifiedName(tempPath.getCatalog(), tempPath.getSchema(), "\"" + tempPath.getTable() + "\"") +
                            " select * from " +
                            qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "\"" + pathObject.getTable() + "\""));
                        dropTable(false, pathObject, lock_mode, url);
                        st.executeUpdate("rename table " +
                            qualifiedName(tempPath.getCatalog(), tempPath.getSchema(), "\"" + tempPath.getTable() + "\"") +
                            " to " + "\"" + pathObject.getTable() + "\"");
                        st.close();
                    } else if (metadata != null) {
                        // Without column changes, constraint SQL runs on its own after the
                        // internal statement is closed.
                        String sql = Constraint.toSql(pathObject, metadata);
                        if (sql != null) {
                            DriverUtil.close(statement, -1);
                            Statement st = s.createStatement();
                            st.executeUpdate(sql);
                            st.close();
                        }
                    }
                    // Relations run last, after any copy, against the table name as it stands.
                    createRelations(pathObject, metadata, s, url);
                } catch (SQLException e) {
                    // On any SQL failure in these steps the in-memory table is reparsed from the
                    // file and the error wrapped with the table name.
                    table.load(catalog, meta, pageFile, url.charset);
                    SQLException err = SQLState.SQLException
                        ("Failed to alter table " + pathObject.getTable() + ":" + e.getMessage(), 393216);
                    err.setNextException(e);
                    throw err;
                }
                // rename the table
                ObjectList renameTo = (ObjectList) diff.get(83);
                if (renameTo != null) {
                    // Only the last element of the rename list is used, and it must not already
                    // exist under tableParentId.
                    String newName = (String) renameTo.get(renameTo.size() - 1);
                    if (catalog.getObjects(pageFile, url.charset)
                            .findRow("name", newName, "ParentId", catalog.tableParentId + "") >= 0) {
                        throw SQLState.SQLException
                            ("Failed to rename table " + pathObject + " to an existent table " + newName + ".", 245760);
                    }
                    PreparedStatement ps = s.prepareStatement("update " +
                        qualifiedName(pathObject.getCatalog(), pathObject.getSchema(), "MSysObjects") +
                        " set name=? where " + "id=" + meta.ordinal);
                    ps.setString(1, newName);
                    int updated = ps.executeUpdate();
                    ps.close();
                    if (updated > 0)
                        catalog.reloadObjects(getPageFile(), url.charset);
                    // Returns the rename's update count, or 1 below when no rename was asked for.
                    return updated;
                }
                return 1;
            }
            throw SQLState.SQLException("You can't alter table for VIEW or LINKED TABLE.", 393216);
        } finally {
            // The internal statement may already have been closed above; it is closed again here
            // along with the connection.
            DriverUtil.close(statement, -1);
            try {
                if (s != null) s.close();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Opens an internal connection with the settings of the given url.
     */
    private final static AccessConnection openConnection(UrlInfo url, boolean force) throws SQLException {
        // Builds a separate UrlInfo from the caller's settings, marked for internal use; force
        // also carries over the caller's session. DDL methods pass true, the query and memo
        // helpers false.
        UrlInfo u = new UrlInfo(url.driver, url.properties, url.connectionUrl, url.defaults);
        if (force)
            u.session = url.session;
        u.internalUse = true;
        return new AccessConnection(u, u.connectionUrl, null);
    }

    /**
     * Closes in result set, statement, connection order, skipping nulls, and discards any
     * exception.
     */
    private static void closeQuietly(ResultSet rs, Statement statement, Connection connection) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        catch (Exception ex) {
        }
    }

    protected final static String qualifiedName(String N, String P, String O) {
        // Only O has its single quotes doubled; N and P are used as given.
        String escaped = StringUtil.replace(O, "'", "''");
        String result = "\"" + escaped + "\"";
        // Example: ("c", "s", "T") gives "c/s"."T"; ("c", null, "O'x") gives "c"."O''x"; (null,
        // null, "MSysObjects") gives just "MSysObjects" in double quotes.
        if (N != null) {
            if (P == null)
                P = N;
            else
                P = N + '/' + P;
        }
        if (P != null)
            result = "\"" + P + "\"." + result;
        return result;
    }

    /**
     * Leaves a name bare when it is non-empty, starts with '[' or has no space, doesn't start with
     * a digit and has no '-'; otherwise wraps it in brackets. Example: Total stays Total, while
     * Unit Price, 2nd, a-b and the empty string become [Unit Price], [2nd], [a-b] and [].
     */
    private final static String bracketName(String nm)
    {
        if (nm.length() != 0 && (nm.startsWith("[") || nm.indexOf(' ') < 0)
            && !Character.isDigit(nm.charAt(0)) && nm.indexOf('-') < 0) {
            return nm;
        }
        return "[" + nm + "]";
    }

    /**
     * Chooses a builder by the query's flags: exactly 48, 32 and 64 go to update, delete and
     * insert; 0, 16 and any flags with bit 0x80, 0x10000000 or 0x8000000 go to the select builder;
     * anything else is rejected with the decoded query name.
     */
    protected final static ViewDefinition buildQuery(String ownerName, CatalogEntry meta, AccessDatabaseFile db, UrlInfo url) throws SQLException {
        if (meta.flags == 48) {
            return buildUpdate(ownerName, meta, db, url);
        }
        if (meta.flags == 32) {
            return buildDelete(ownerName, meta, db, url);
        }
        if (meta.flags == 64) {
            return buildInsert(ownerName, meta, db, url);
        }
        if (meta.flags != 0 && meta.flags != 16 && (meta.flags & 0x80) == 0
            && (meta.flags & 0x10000000) == 0 && (meta.flags & 0x8000000) == 0)
            throw SQLState.SQLException("Don't know the meaning of " + meta.decodeName(url.charset), 40960);
        return buildSelect(ownerName, meta, db, url);
    }

    /**
     * Converts an Access expression into the driver's SQL syntax and counts
     * the removed form references in cons[0].
     */
    private final static String convertExpression(String input, int[] cons) {
        TextBuilder result = new TextBuilder();
        // quote tracks an open literal and quote_char the character that opened it; id collects a
        // word and ident marks a word that took a character outside the known sets.
        boolean quote = false;
        boolean ident = false;
        char quote_char = '\0';
        TextBuilder id = new TextBuilder();
        for (int i = 0; i < input.length(); i++) {
            char curchar = input.charAt(i);
            switch (curchar) {
                // Outside literals '!' becomes '.' and '&' becomes '+'; inside literals both are
                // kept.
                case '!':
                    if (quote)
                        break;
                    curchar = '.';
                    break;
                case '"':
                case '#':
                case '\'':
                    // Any of " # ' opens a literal and is written as '; only the same character
                    // closes it, also written as '. Example: "x" becomes 'x' and #1/2/2000#
                    // becomes '1/2/2000'.
                    if (quote) {
                        if (quote_char == curchar) {
                            quote = false;
                            curchar = '\'';
                        }
                        break;
                    }
                    quote = true;
                    quote_char = curchar;
                    curchar = '\'';
                    break;
                case '&':
                    if (quote)
                        break;
                    curchar = '+';
                    break;
                default:
                    break;
            }
            // Outside literals, letters, digits, tabs, spaces and underscores extend the word; the
            // listed punctuation ends it; any other character stays in the word and sets ident.
            if (!quote) {
                if (Character.isLetterOrDigit(curchar)) {
                    id.append(curchar);
                    continue;
                }
                switch (curchar) {
                    case '\t':
                    case ' ':
                    case '_':
                        id.append(curchar);
                        continue;
                    case '\n':
                    case '\r':
                    case '!':
                    case '%':
                    case '\'':
                    case '(':
                    case ')':
                    case '*':
                    case '+':
                    case ',':
                    case '-':
                    case '.':
                    case '/':
                    case ';':
                    case '<':
                    case '=':
                    case '>':
                    case '[':
                    case ']':
                        break;
                    default:
                        id.append(curchar);
                        ident = true;
                        continue;
                }
            }
            // A finished word goes through quoteValue with the ending character before that
            // character is appended. Example: [Orders]![Qty] & "x" comes out as [Orders].[Qty] +
            // 'x'.
            if (id.length() > 0) {
                result.appendText(quoteValue(id.toString(), curchar, ident));
                id.clear();
            }
            result.append(curchar);
            ident = false;
        }
        if (id.length() > 0) {
            result.appendText(quoteValue(id.toString(), '\0', ident));
            id.clear();
        }
        // Every [Forms]. prefix is removed ignoring case and counted into cons[0]; [Forms]![F1]
        // ends as [F1] and adds 1.
        return replaceIgnoreCase(result.toString(), "[Forms].", "", cons);
    }

    /**
     * Searches a lower-cased shadow copy and applies each replacement to both strings so positions
     * stay aligned; the search resumes right after the inserted text. Example: "[forms].[a] and
     * [FORMS].[b]" with "[Forms]." and "" gives "[a] and [b]" and adds 2 to cnt[0].
     */
    private final static String replaceIgnoreCase(String input, String find_, String replace, int[] cnt) {
        String findLower = find_.toLowerCase();
        String tmp = input.toLowerCase();
        int p = tmp.indexOf(findLower, 0);
        int find = findLower.length();
        int rep = replace.length();
        while (p >= 0) {
            input = input.substring(0, p) + replace + input.substring(p + find);
            tmp = tmp.substring(0, p) + replace + tmp.substring(p + find);
            p = tmp.indexOf(findLower, p + rep);
            cnt[0]++;
        }
        return input;
    }

    /**
     * yes and no in any case become true and false. A word flagged ident has spaces and tabs
     * stripped and is wrapped in double quotes unless it ended at '"' or ']'. Example: Unit Price$
     * becomes UnitPrice$ in double quotes.
     */
    protected final static String quoteValue(String what, char operator, boolean ident)
    {
        if (what.equalsIgnoreCase("yes"))
            return "true";
        if (what.equalsIgnoreCase("no"))
            return "false";
        if (ident && operator != '"' && operator != ']') {
            String stripped = TextUtil.removeAll(TextUtil.removeAll(what, ' '), '\t');
            what = '"' + stripped + '"';
        }
        return what;
    }

    /**
     * Builds the SQL statement of a saved select query from MSysQueries.
     */
    private final static ViewDefinition buildSelect(String output, CatalogEntry meta,
                                                    AccessDatabaseFile db, UrlInfo url) throws SQLException {
        AccessConnection s = null;
        Statement statement = null;
        try {
            s = openConnection(url, false);
            if (!db.source.equals(url.defaultSource))
                s.setCatalog(db.source.getCatalogName());

            TableDef r = new TableDef();
            r.name = output;
            SystemTable t = db.catalog.getQueries(db.pageFile, url.charset);
            // Every MSysQueries row with ObjectId equal to the query's ordinal adds one piece,
            // chosen by Attribute; kb counts form references removed across all expressions.
            int[] rowStart = t.findRows("ObjectId", new Integer(meta.ordinal));
            int[] kb = new int[1];
            for (int i = 0; i < rowStart.length; i++) {
                int row = rowStart[i];
                int attribute = t.getInt(row, "Attribute");
                String name1 = t.getString(row, "Name1");
                String name2 = t.getString(row, "Name2");
                String expression = t.getString(row, "Expression");
                int flag = t.getInt(row, "Flag");
                switch (attribute) {
                    case 1:
                        r.attributes = flag;
                        break;
                    case 2: // parameter
                        r.columns.add(name1);
                        break;
                    // Attribute 3: with isHidden it supplies UNION, or UNION ALL for flag 1;
                    // otherwise flag bits add DISTINCT (2), DISTINCTROW (8), TOP name1 (0x10) with
                    // PERCENT (0x20), and * as an output column (1). Example: flag 0x32 with name1
                    // 10 gives DISTINCT TOP 10 PERCENT.
                    case 3:
                        if (r.isHidden()) {
                            if (flag == 1) {
                                r.sqlBuffer.append("UNION ALL ");
                                break;
                            }
                            r.sqlBuffer.append("UNION ");
                            break;
                        }
                        if ((flag & 2) != 0) {
                            r.sqlBuffer.append("DISTINCT ");
                        } else if ((flag & 8) != 0) {
                            r.sqlBuffer.append("DISTINCTROW ");
                        }
                        if ((flag & 0x10) != 0) {
                            r.sqlBuffer.append("TOP " + name1 + " ");
                            if ((flag & 0x20) != 0) {
                                r.sqlBuffer.append("PERCENT ");
                            }
                        }
                        if ((flag & 1) != 0) {
                            r.relations.add("*");
                        }
                        break;
                    case 4:
                        r.owner = name1;
                        break;
                    // Attribute 5: with isHidden each converted expression is one side of the
                    // union; otherwise a FROM item, a subquery aliased by name2 when name1 is
                    // null, else a table bracketed when it has a space and no bracket, prefixed by
                    // the attribute 4 owner.
                    case 5: // source table
                        if (r.isHidden()) {
                            r.indexes.add(convertExpression(expression, kb));
                            break;
                        }
                        // columnNames gets the alias when there is one, else the table name.
                        if (name2 == null) {
                            r.columnNames.add(name1);
                        } else {
                            r.columnNames.add(name2);
                        }
                        if (name1 == null) {
                            String x = convertExpression(expression, kb);
                            r.indexes.add("(" + x + ") AS " + bracketName(name2));
                            break;
                        }
                        if (name1.indexOf(' ') >= 0 && name1.indexOf('[') < 0) {
                            name1 = "[" + name1 + "]";
                        }
                        if (r.owner != null) {
                            name1 = "\"" + r.owner + "\"." + name1;
                        }
                        if (name2 == null) {
                            r.indexes.add(name1);
                            break;
                        }
                        r.indexes.add(name1 + " AS " + bracketName(name2));
                        break;
                    // Attribute 6: normally an output column aliased by name1. With isReadOnly,
                    // flag 2 rows are outputs with any table prefix cut, flag 0 fills the value
                    // before FOR in the PIVOT clause and flag 1 the value after it.
                    case 6: { // output column
                        String x = convertExpression(expression, kb);
                        if (!r.isReadOnly()) {
                            if (name1 == null) {
                                r.relations.add(x);
                                break;
                            }
                            r.relations.add(x + " AS " + bracketName(name1));
                            break;
                        }
                        if (flag == 2) {
                            int h = x.indexOf('.');
                            if (h > 0) {
                                x = x.substring(h + 1);
                            }
                            if (name1 == null) {
                                r.relations.add(x);
                                break;
                            }
                            r.relations.add(x + " AS " + bracketName(name1));
                            break;
                        }
                        if (flag == 0) {
                            if (name1 == null) {
                                r.alias = x;
                                break;
                            }
                            r.alias = x;
                            break;
                        }
                        if (flag == 1) {
                            r.path = x;
                        }
                        break;
                    }
                    // Attribute 7: joins keyed by left table, join type and right table; flag 1
                    // INNER, 2 LEFT, else RIGHT. Another row for the same key ANDs its condition
                    // in unless identical. Example: a=b then c=d gives (a=b) AND (c=d).
                    case 7: { // join
                        String x = convertExpression(expression, kb);
                        String joinType = (flag == 1 ? "INNER" : flag == 2 ? "LEFT" : "RIGHT") + " JOIN";
                        int t1 = 0;
                        while (t1 < r.keys.size()) {
                            String[] join = (String[]) r.keys.get(t1);
                            if (!name1.equals(join[0]) || !joinType.equals(join[1]) || !name2.equals(join[2])) {
                                t1++;
                                continue;
                            }
                            if (!join[3].equals(x)) {
                                join[3] = "(" + join[3] + ") AND (" + x + ")";
                            }
                            break;
                        }
                        if (t1 == r.keys.size()) {
                            r.keys.add(new String[] { name1, joinType, name2, x });
                        }
                        break;
                    }
                    // Attribute 8 gives WHERE, 9 GROUP BY (with isReadOnly only flag 2 rows), 10
                    // HAVING and 11 ORDER BY, where name1 D adds DESC.
                    case 8: // where
                        r.comment = convertExpression(expression, kb);
                        break;
                    case 9: { // group by
                        String x = convertExpression(expression, kb);
                        if (r.isReadOnly() && flag != 2) {
                            break;
                        }
                        r.properties.add(x);
                        break;
                    }
                    case 10: // having
                        r.type = convertExpression(expression, kb);
                        break;
                    case 11: { // order by
                        String x = convertExpression(expression, kb);
                        if ("D".equalsIgnoreCase(name1)) {
                            r.filters.add(x + " DESC");
                            break;
                        }
                        r.filters.add(x);
                        break;
                    }
                    default:
                        break;
                }
            }
            StringBuffer sql = new StringBuffer(250);
            // With isHidden the SQL is element 0 of r.indexes, the UNION keyword and element 1.
            if (r.isHidden()) {
                sql.append((String) r.indexes.get(0));
                sql.append(' ');
                sql.append(r.sqlBuffer.toString());
                sql.append((String) r.indexes.get(1));
            }
            else {
                sql.append("SELECT ");
                sql.append(r.sqlBuffer.toString());
                for (int i = 0; i < r.relations.size(); i++) {
                    sql.append((String) r.relations.get(i));
                    if (i < r.relations.size() - 1) sql.append(',');
                }
                sql.append(" FROM ");
                // JoinNode links the joins into trees and exactly one tree must result, or the
                // view is reported as corrupted. toSql marks the FROM items it consumed in used,
                // conditions collected from the tree are ANDed on, and FROM items not consumed
                // follow after commas.
                if (r.keys.size() > 0) {
                    ObjectList joins = new ObjectList();
                    for (int i = 0; i < r.keys.size(); i++)
                        JoinNode.add(joins, (String[]) r.keys.get(i));
                    JoinNode.link(joins);
                    JoinNode root = null;
                    ObjectList conditions = new ObjectList();
                    if (joins.size() == 1) {
                        root = (JoinNode) joins.get(0);
                        JoinNode.collectConditions(root, conditions);
                    }
                    if (root == null)
                        throw SQLState.SQLException("Inner Error for VIEW: corrupted view definition informtion in View " +
                            meta.decodeName(url.charset), 393216);
                    IntList used = new IntList();
                    String from = root.toSql(null, null, used, r, meta, url);
                    for (int i = 0; i < conditions.size(); i++) {
                        String[] x = (String[]) conditions.get(i);
                        from = from + " AND " + x[3];
                    }
                    if (r.isReadOnly()) {
                        from = "(" + from + ")";
                    }
                    for (int i = 0; i < r.indexes.size(); i++) {
                        if (!used.contains(i)) {
                            from = from + "," + r.indexes.get(i);
                        }
                    }
                    r.indexes.clear();
                    r.indexes.add(from);
                }
                for (int i = 0; i < r.indexes.size(); i++) {
                    sql.append((String) r.indexes.get(i));
                    if (i < r.indexes.size() - 1) sql.append(',');
                }
            }
            // PIVOT is appended after FROM from the flag 0 and flag 1 outputs, aliased by the
            // bracketed query name.
            if (r.isReadOnly()) {
                sql.append(" PIVOT ( ");
                sql.append(r.alias);
                sql.append(" FOR ");
                sql.append(r.path);
                sql.append(" ) AS ");
                sql.append(bracketName(meta.decodeName(url.charset)));
            }
            if (r.comment != null) {
                sql.append(" WHERE ");
                sql.append(r.comment);
            }
            if (r.properties.size() > 0) {
                sql.append(" GROUP BY ");
                for (int i = 0; i < r.properties.size(); i++) {
                    sql.append((String) r.properties.get(i));
                    if (i < r.properties.size() - 1) sql.append(',');
                }
            }
            if (r.type != null) {
                sql.append(" HAVING ");
                sql.append(r.type);
            }
            if (r.filters.size() > 0) {
                sql.append(" ORDER BY ");
                for (int i = 0; i < r.filters.size(); i++) {
                    sql.append((String) r.filters.get(i));
                    if (i < r.filters.size() - 1) sql.append(',');
                }
            }
            sql.append(';');
            r.source = sql.toString();
            // Every " & " in the finished text, literals included, becomes +.
            r.source = StringUtil.replace(r.source, " & ", "+");
            // The count passed on is the attribute 2 parameters plus the removed form references.
            return new ViewDefinition(r.source, r.columns.size() + kb[0], true);
        } finally {
            closeQuietly(null, statement, s);
        }
    }

    /**
     * Builds DELETE FROM from the query rows: attribute 5 names the table and attribute 8 gives
     * the condition, used as stored without convertExpression. Example: table T and condition
     * Qty=0 give DELETE FROM T WHERE Qty=0;. The result has 0 parameters.
     */
    private final static ViewDefinition buildDelete(String arg, CatalogEntry meta,
                                                    AccessDatabaseFile db, UrlInfo url) throws SQLException {
        AccessConnection s = null;
        Statement statement = null;
        try {
            // An internal connection is opened and, for a source other than the url default,
            // pointed at its catalog; finally closes it.
            s = openConnection(url, false);
            if (!db.source.equals(url.defaultSource))
                s.setCatalog(db.source.getCatalogName());

            DeleteDef xpr = new DeleteDef();
            xpr.name = arg;
            SystemTable t = db.catalog.getQueries(db.pageFile, url.charset);
            int[] rowStart = t.findRows("ObjectId", new Integer(meta.ordinal));
            for (int i = 0; i < rowStart.length; i++) {
                int row = rowStart[i];
                int attribute = t.getInt(row, "Attribute");
                String name1 = t.getString(row, "Name1");
                String expression = t.getString(row, "Expression");
                switch (attribute) {
                    case 5:
                        xpr.table = name1;
                        break;
                    case 8:
                        xpr.condition = expression;
                        break;
                    default:
                        break;
                }
            }
            StringBuffer sql = new StringBuffer(250);
            sql.append("DELETE FROM ");
            sql.append(xpr.table);
            if (xpr.condition != null) {
                sql.append(" WHERE ");
                sql.append(xpr.condition);
            }
            sql.append(';');
            xpr.sql = sql.toString();
            xpr.sql = StringUtil.replace(xpr.sql, " & ", "+");
            return new ViewDefinition(xpr.sql, 0, false);
        } finally {
            closeQuietly(null, statement, s);
        }
    }

    /**
     * Builds UPDATE from the query rows: attribute 5 the table, each attribute 6 one SET pair from
     * name2 and the stored expression, attribute 8 the WHERE text. Example: T with T.Qty and Qty+1
     * gives UPDATE T SET Qty=Qty+1;.
     */
    private final static ViewDefinition buildUpdate(String arg, CatalogEntry meta,
                                                    AccessDatabaseFile db, UrlInfo url) throws SQLException {
        AccessConnection s = null;
        Statement statement = null;
        try {
            s = openConnection(url, false);
            if (!db.source.equals(url.defaultSource))
                s.setCatalog(db.source.getCatalogName());

            UpdateDef xpr = new UpdateDef();
            xpr.name = arg;
            SystemTable t = db.catalog.getQueries(db.pageFile, url.charset);
            int[] rowStart = t.findRows("ObjectId", new Integer(meta.ordinal));
            for (int i = 0; i < rowStart.length; i++) {
                int row = rowStart[i];
                int attribute = t.getInt(row, "Attribute");
                String name1 = t.getString(row, "Name1");
                String name2 = t.getString(row, "Name2");
                String expression = t.getString(row, "Expression");
                switch (attribute) {
                    case 5:
                        xpr.table = name1;
                        break;
                    case 6:
                        // The prefix up to the first '.' is cut only when the dot isn't the first
                        // character.
                        if (name2.indexOf('.') > 0)
                            name2 = name2.substring(name2.indexOf('.') + 1);
                        xpr.columns.add(name2);
                        xpr.values.add(expression);
                        break;
                    case 8:
                        xpr.condition = expression;
                        break;
                    default:
                        break;
                }
            }
            StringBuffer sql = new StringBuffer(250);
            sql.append("UPDATE ");
            sql.append(xpr.table);
            sql.append(" SET ");
            for (int i = 0; i < xpr.columns.size(); i++) {
                sql.append((String) xpr.columns.get(i));
                sql.append("=");
                sql.append((String) xpr.values.get(i));
                if (i < xpr.columns.size() - 1) sql.append(',');
            }
            if (xpr.condition != null) {
                sql.append(" WHERE ");
                sql.append(xpr.condition);
            }
            sql.append(';');
            xpr.sql = sql.toString();
            xpr.sql = StringUtil.replace(xpr.sql, " & ", "+");
            return new ViewDefinition(xpr.sql, 0, false);
        } finally {
            closeQuietly(null, statement, s);
        }
    }

    /**
     * Builds INSERT from the query rows: attribute 1 the target table and each attribute 6 one
     * column and value pair. Example: INSERT INTO T (A,B) VALUES(1,2);.
     */
    private final static ViewDefinition buildInsert(String arg, CatalogEntry meta,
                                                    AccessDatabaseFile db, UrlInfo url) throws SQLException {
        AccessConnection s = null;
        Statement statement = null;
        try {
            s = openConnection(url, false);
            if (!db.source.equals(url.defaultSource))
                s.setCatalog(db.source.getCatalogName());

            InsertDef xpr = new InsertDef();
            xpr.name = arg;
            SystemTable t = db.catalog.getQueries(db.pageFile, url.charset);
            int[] rowStart = t.findRows("ObjectId", new Integer(meta.ordinal));
            for (int i = 0; i < rowStart.length; i++) {
                int row = rowStart[i];
                int attribute = t.getInt(row, "Attribute");
                String name1 = t.getString(row, "Name1");
                String name2 = t.getString(row, "Name2");
                String expression = t.getString(row, "Expression");
                switch (attribute) {
                    case 1:
                        xpr.table = name1;
                        break;
                    case 6:
                        if (name2.indexOf('.') > 0)
                            name2 = name2.substring(name2.indexOf('.') + 1);
                        xpr.columns.add(name2);
                        xpr.values.add(expression);
                        break;
                    default:
                        break;
                }
            }
            StringBuffer sql = new StringBuffer(250);
            sql.append("INSERT INTO ");
            sql.append(xpr.table);
            sql.append(" (");
            for (int i = 0; i < xpr.columns.size(); i++) {
                sql.append((String) xpr.columns.get(i));
                if (i < xpr.columns.size() - 1) sql.append(',');
            }
            sql.append(") VALUES(");
            for (int i = 0; i < xpr.columns.size(); i++) {
                sql.append((String) xpr.values.get(i));
                if (i < xpr.columns.size() - 1) sql.append(',');
            }
            sql.append(")");
            sql.append(';');
            xpr.sql = sql.toString();
            xpr.sql = StringUtil.replace(xpr.sql, " & ", "+");
            return new ViewDefinition(xpr.sql, 0, false);
        } finally {
            closeQuietly(null, statement, s);
        }
    }

    /**
     * Lists relationships in which objectName is the referencing side, one 14-slot row per
     * MSysRelationships row; tableName and ownerName fill slots 0, 1, 4 and 5. Slot 9 is 4 with
     * grbit bit 2, 0 with 0x100, else 3; slot 10 likewise with 0x1000; slot 13 is 7 with bit 2,
     * else 6. Example: grbit 0x100 gives 0, 3 and 6.
     */
    protected static ObjectList readRelationshipsFrom(String tableName,
                                                      String ownerName,
                                                      String objectName,
                                                      AccessDatabaseFile db, UrlInfo url) throws SQLException
    {
        ObjectList result = new ObjectList(10);
        Object[] defRelation =
            {tableName, ownerName, null, null, tableName, ownerName, objectName, null, null, null, null, null, null, null};
        SystemTable t = db.catalog.getRelationships(db.pageFile, url.charset);
        int[] index = t.findRows("szObject", objectName);
        for (int j = 0; j < index.length; j++) {
            int row = index[j];
            int encode = t.getInt(row, "grbit");
            defRelation[7] = t.getString(row, "szColumn");
            defRelation[2] = t.getString(row, "szReferencedObject");
            defRelation[3] = t.getString(row, "szReferencedColumn");
            defRelation[8] = new Short(t.getShort(row, "icolumn"));
            if ((encode & 2) != 0) {
                defRelation[9] = new Short((short) 4);
            } else if ((encode & 0x100) != 0) {
                defRelation[9] = new Short((short) 0);
            } else {
                defRelation[9] = new Short((short) 3);
            }
            if ((encode & 2) != 0) {
                defRelation[10] = new Short((short) 4);
            } else if ((encode & 0x1000) != 0) {
                defRelation[10] = new Short((short) 0);
            } else {
                defRelation[10] = new Short((short) 3);
            }
            defRelation[11] = defRelation[12] = t.getString(row, "szRelationship");
            if ((encode & 2) != 0) {
                defRelation[13] = new Short((short) 7);
            } else {
                defRelation[13] = new Short((short) 6);
            }
            result.add(defRelation);
            // The row is duplicated after each add, so the next match doesn't overwrite the one
            // just stored.
            defRelation = ArrayUtil.duplicate(defRelation);
        }
        return result;
    }

    /**
     * Same rows as readRelationshipsFrom for relationships in which objectName is the referenced
     * side; slot 2 is fixed to objectName and slot 6 is read from szObject.
     */
    protected static ObjectList readRelationshipsTo(String tableName,
                                                    String ownerName,
                                                    String objectName,
                                                    AccessDatabaseFile db, UrlInfo url) throws SQLException
    {
        ObjectList result = new ObjectList(10);
        Object[] defRelation =
            {tableName, ownerName, objectName, null, tableName, ownerName, null, null, null, null, null, null, null, null};
        SystemTable t = db.catalog.getRelationships(db.pageFile, url.charset);
        int[] index = t.findRows("szReferencedObject", objectName);
        for (int j = 0; j < index.length; j++) {
            int row = index[j];
            int encode = t.getInt(row, "grbit");
            defRelation[6] = t.getString(row, "szObject");
            defRelation[7] = t.getString(row, "szColumn");
            defRelation[3] = t.getString(row, "szReferencedColumn");
            defRelation[8] = new Short(t.getShort(row, "icolumn"));
            if ((encode & 2) != 0) {
                defRelation[9] = new Short((short) 4);
            } else if ((encode & 0x100) != 0) {
                defRelation[9] = new Short((short) 0);
            } else {
                defRelation[9] = new Short((short) 3);
            }
            if ((encode & 2) != 0) {
                defRelation[10] = new Short((short) 4);
            } else if ((encode & 0x1000) != 0) {
                defRelation[10] = new Short((short) 0);
            } else {
                defRelation[10] = new Short((short) 3);
            }
            defRelation[11] = defRelation[12] = t.getString(row, "szRelationship");
            if ((encode & 2) != 0) {
                defRelation[13] = new Short((short) 7);
            } else {
                defRelation[13] = new Short((short) 6);
            }
            result.add(defRelation);
            defRelation = ArrayUtil.duplicate(defRelation);
        }
        return result;
    }

    /**
     * Looks up the flat table that stores the values of a complex column.
     */
    private final static void resolveMemoColumn(CatalogEntry meta, ResultColumn rc,
                                                AccessDatabaseFile db, UrlInfo url) throws SQLException {
        SystemTable t = db.catalog.getComplexColumns(db.pageFile, url.charset);
        int matchColumn = -1;
        // Append-only columns take the first complex-column row of this table whose
        // ComplexTypeObjectID is above 39; other columns match on table id and column label.
        if (rc.appendOnly) {
            int[] colMatch = t.findRows("ConceptualTableID", meta.ordinal + "");
            for (int j = 0; j < colMatch.length; j++) {
                if (t.getInt(colMatch[j], "ComplexTypeObjectID") > 39) {
                    matchColumn = colMatch[j];
                    break;
                }
            }
        }
        else {
            matchColumn = t.findRow("ConceptualTableID", meta.ordinal + "", "ColumnName", rc.getLabel());
        }
        // With no matching row, or no object with the FlatTableID, rc.table is left as it was.
        if (matchColumn >= 0) {
            Relation result = new Relation();
            result.url = url;
            result.columnName = t.getString(matchColumn, "ColumnName");
            result.conceptualTableId = t.getInt(matchColumn, "ConceptualTableID");
            result.flatTableId = t.getInt(matchColumn, "FlatTableID");
            result.complexTypeId = t.getInt(matchColumn, "ComplexTypeObjectID");
            result.complexId = t.getInt(matchColumn, "ComplexID");
            result.valueType = mapComplexType(rc, result.complexTypeId);
            int f = db.catalog.getObjects(db.pageFile, url.charset).findFirstRow("Id", result.flatTableId + "");
            if (f >= 0) {
                result.flatTableName = db.catalog.getObjects(db.pageFile, url.charset).getString(f, "Name");
                CatalogEntry meta2 = db.findTable(result.flatTableName, null, true);
                if (meta2 == null)
                    throw SQLState.SQLException("Appendonly memo information was invalid", 139264);
                // Flat table columns are scanned: type 93 becomes versionColumn for append-only or
                // VersionHistory_ columns, a serial type 4 with '_' after the first character the
                // orderColumn, a non-serial type 4 starting with '_' the parentIdColumn, and for
                // VersionHistory_ columns a type -1 column the columnName.
                AccessTable ant = db.openTable(meta2, url);
                for (int i = 0; i < ant.columns.length; i++) {
                    if ((rc.appendOnly || rc.getLabel().startsWith("VersionHistory_"))
                        && ant.columns[i].getDataType() == 93) {
                        result.versionColumn = ant.columns[i].getLabel();
                    }
                    if (ant.columns[i].getDataType() == 4) {
                        if (ant.columns[i].isSerial()) {
                            if (ant.columns[i].getLabel().indexOf("_") > 0)
                                result.orderColumn = ant.columns[i].getLabel();
                        } else if (ant.columns[i].getLabel().startsWith("_")) {
                            result.parentIdColumn = ant.columns[i].getLabel();
                        }
                    }
                    if (ant.columns[i].getDataType() == -1 && rc.getLabel().startsWith("VersionHistory_")) {
                        result.columnName = ant.columns[i].getLabel();
                    }
                }
                // A resolved column needs parent and order columns, and append-only ones a version
                // column too, or an error is thrown before rc.table is set.
                if (rc.appendOnly && result.versionColumn == null)
                    throw SQLState.SQLException("Appendonly memo information was invalid", 139264);
                if (result.parentIdColumn == null || result.orderColumn == null)
                    throw SQLState.SQLException("FlatTable information was invalid", 139264);
                rc.table = result;
            }
        }
    }

    /**
     * Reads the flat-table values for one parent row, ordered by orderColumn: version and value
     * pairs when a versionColumn exists, FileName and FileData pairs for valueType 2000, else
     * single Value entries. Returns null when no rows match.
     */
    protected final static Object[] readMemoValues(String tableName,
                                                   ResultColumn meta,
                                                   int rowid,
                                                   AccessDatabaseFile db) throws SQLException
    {
        UrlInfo url = meta.table.url;
        // The result is discarded; the call only throws when tableName isn't found.
        db.findTable(tableName, url.charset, true);
        AccessConnection s = null;
        Statement statement = null;
        try {
            s = openConnection(url, false);
            if (!db.source.equals(url.defaultSource))
                s.setCatalog(db.source.getCatalogName());
            statement = s.createStatement();
            String txt;
            // Version rows whose value is null are left out by the where clause.
            if (meta.table.versionColumn != null) {
                txt = "select \"" + meta.table.versionColumn + "\",\"" + meta.table.columnName +
                      "\" from \"" + meta.table.flatTableName + "\" where \"" + meta.table.parentIdColumn +
                      "\"=" + rowid + " and \"" + meta.table.columnName + "\"!=null" +
                      " order by \"" + meta.table.orderColumn + "\";";
            }
            else if (meta.table.valueType == 2000) {
                txt = "select FileName,FileData from \"" + meta.table.flatTableName + "\" where \"" +
                      meta.table.parentIdColumn + "\"=" + rowid + " order by \"" + meta.table.orderColumn + "\";";
            }
            else {
                txt = "select Value from \"" + meta.table.flatTableName + "\" where \"" +
                      meta.table.parentIdColumn + "\"=" + rowid + " order by \"" + meta.table.orderColumn + "\";";
            }
            ResultSet rs = statement.executeQuery(txt);
            ObjectList lst = new ObjectList();
            if (meta.table.versionColumn == null && meta.table.valueType != 2000) {
                while (rs.next()) {
                    lst.add(rs.getObject(1));
                }
            }
            else {
                while (rs.next()) {
                    lst.add(new Object[] { rs.getObject(1), rs.getObject(2) });
                }
            }
            rs.close();
            return lst.size() == 0 ? null : lst.toArray();
        }
        finally {
            try {
                statement.close();
                s.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Adds values for one parent row to a complex column's flat table. Append-only columns get one
     * row stamped with the current time; others get one row per element of an Object[] or one for
     * a single value, after existing values of the row are deleted when flag is false. valueType
     * 2000 is refused.
     */
    protected final static void writeMemoValue(ResultColumn rc, int rowid,
                                               Object data, AccessDatabaseFile db,
                                               boolean flag) throws SQLException
    {
        UrlInfo url = rc.table.url;
        AccessConnection s = null;
        PreparedStatement statement = null;
        try {
            s = openConnection(url, false);
            if (!db.source.equals(url.defaultSource))
                s.setCatalog(db.source.getCatalogName());

            String txt2 = null;
            String txt;
            if (rc.appendOnly) {
                txt = "insert into \"" + rc.table.flatTableName + "\" (\"" + rc.table.versionColumn + "\",\"" +
                      rc.getLabel() + "\",\"" + rc.table.parentIdColumn + "\")" + " values(?,?," + rowid + ")";
            }
            else {
                if (rc.table.valueType == 2000) {
                    txt = "insert into \"" + rc.table.flatTableName + "\" (FileName,FileData,FileType,\"" +
                          rc.table.parentIdColumn + "\")" + " values(?,?,?," + rowid + ")";
                    throw SQLState.SQLException
                        ("Do not support update/insert operation on Attachment column.", 40960);
                }
                txt = "insert into \"" + rc.table.flatTableName + "\" (Value,\"" + rc.table.parentIdColumn +
                      "\")" + " values(?," + rowid + ")";
                // flag false means replace: the delete runs before any insert.
                if (!flag)
                    txt2 = "delete from \"" + rc.table.flatTableName + "\"  where \"" +
                           rc.table.parentIdColumn + "\"=" + rowid + ";";
            }
            statement = s.prepareStatement(txt);
            if (txt2 != null) statement.executeUpdate(txt2);
            if (rc.appendOnly) {
                // The timestamp comes from the JVM clock at write time.
                statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                statement.setObject(2, data);
                statement.executeUpdate();
            }
            else if (rc.table.valueType == 2000) {
                txt = "insert into \"" + rc.table.flatTableName + "\" (FileName,FileData,FileType,\"_" +
                      rc.table.columnName + "\")" + " values(?,?,?," + rowid + ")";
                if (data instanceof Object[]) {
                    Object[] oj = (Object[]) data;
                    for (int i = 0; i < oj.length; i++) {
                        if (!(oj[i] instanceof File)) {
                            throw SQLState.SQLException
                                ("Need a java.io.File object for attachement type", 139264);
                        }
                        File f = (File) oj[i];
                        statement.setObject(1, f.getName());
                        try {
                            statement.setObject(2, new FileInputStream(f));
                        } catch (IOException ex) {
                            throw SQLState.SQLException
                                ("Failed to read file object for attachement type", ex, 139264);
                        }
                        statement.setString(3, f.getName().lastIndexOf('.') < 0 ? null
                            : f.getName().substring(f.getName().lastIndexOf('.') + 1));
                        statement.executeUpdate();
                    }
                } else {
                    if (!(data instanceof File)) {
                        throw SQLState.SQLException
                            ("Need a java.io.File object for attachement type", 139264);
                    }
                    File f = (File) data;
                    statement.setObject(1, f.getName());
                    try {
                        statement.setObject(2, new FileInputStream(f));
                    } catch (IOException ex) {
                        throw SQLState.SQLException
                            ("Failed to read file object for attachement type", ex, 139264);
                    }
                    statement.setString(3, f.getName().lastIndexOf('.') < 0 ? null
                        : f.getName().substring(f.getName().lastIndexOf('.') + 1));
                    statement.executeUpdate();
                }
            }
            else if (data instanceof Object[]) {
                Object[] oj = (Object[]) data;
                for (int i = 0; i < oj.length; i++) {
                    statement.setObject(1, oj[i]);
                    statement.executeUpdate();
                }
            }
            else {
                statement.setObject(1, data);
                statement.executeUpdate();
            }
        }
        finally {
            try {
                statement.close();
                s.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Maps a ComplexTypeObjectID to the value type of the flat table.
     */
    private static int mapComplexType(ResultColumn rc, int complexTypeObjectID) throws SQLException {
        // Append-only columns and IDs above 39 map to 2005; the odd IDs 23 to 39 map as listed and
        // any other ID up to 39 throws. Example: 27 gives 4 for a plain column but 2005 for an
        // append-only one.
        if (!rc.appendOnly && complexTypeObjectID <= 39) {
            switch (complexTypeObjectID) {
                case 23:
                    return 1116;
                case 25:
                    return 5;
                case 27:
                    return 4;
                case 29:
                    return 7;
                case 31:
                    return 8;
                case 33:
                    return 1117;
                case 35:
                    return 2;
                case 37:
                    return 12;
                case 39:
                    return 2000;
                default:
                    throw SQLState.SQLException("Unknown ComplexTypeObjectID " + complexTypeObjectID, 40960);
            }
        }
        return 2005;
    }
}
