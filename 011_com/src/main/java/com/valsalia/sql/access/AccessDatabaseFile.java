/*
 * Opens one database file through a shared static pool, reads its catalog into an AccessDatabase
 * and, in mode 1, joins a companion lock file. In that lock file each process claims a user slot
 * and coordinates with the others through byte-range locks at fixed offsets and a per-slot commit
 * counter in the file header. Schema changes work on two levels: the table definition bytes are
 * cut into sections, edited and written back through TablePage, and system tables such as
 * MSysObjects, MSysACEs and MSysRelationships are updated with SQL over internal connections.
 * Stored queries are turned back into SQL text from rows of the queries system table, and
 * multi-valued columns are read and written through their flat tables. Every locking method does
 * nothing while lockStore is null, and most table work needs pageStore and catalog, which
 * doInitialize sets and closing clears.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.concurrent.ObjectCache;
import com.dorlafen.concurrent.RegionLockHandle;
import com.dorlafen.concurrent.SingleBufferStream;
import com.dorlafen.global.TableRef;
import com.dorlafen.global.ValueConverter;
import com.valsalia.sql.ConstraintDef;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.SqlDefinition;
import com.valsalia.sql.ConnectionFactory;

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
 * Instances are looked up in databaseCache under the data source key plus the open mode. Callers
 * get them through openDatabase or openTable and give them back with release, using the lock type
 * they acquired with; openTable does this itself in a finally block.
 */
class AccessDatabaseFile extends com.dorlafen.concurrent.CachedFile {
    /**
     * Wait time for the lock calls on lockStore and pageStore. It is copied from config.timeout in
     * the constructor, while openLockFile passes config.timeout directly when it takes the shared
     * lock.
     */
    private int lockTimeout;
    /**
     * Static pool shared by every instance, built in the static block with a CursorFactory;
     * clearDatabaseCache empties it for all databases at once.
     */
    private static transient ObjectCache databaseCache;
    /**
     * Per-database pool of opened tables, filled through a TableOpener bound to this instance and
     * keyed by AccessTable.cacheKey; emptied when resources are released.
     */
    private transient ObjectCache tableCache;
    /**
     * Reader over the database file. It is null before doInitialize and after releaseResources,
     * which is how getPageStore detects a closed database. In modes 8192 and 2 it is wrapped in a
     * SingleBufferStream.
     */
    private com.dorlafen.concurrent.ChunkReader pageStore;
    /**
     * Parsed catalog of the database. Many methods read it without a check, so it must be loaded
     * before they run; only closeDatabase sets it to null.
     */
    protected AccessDatabase catalog;
    private com.dorlafen.concurrent.DataSource lockFile;
    /**
     * Reader over the lock file. It is non-null only when doInitialize ran in mode 1, and the
     * locking methods, writeCommitTag and refreshHeader skip their work while it is null.
     */
    protected com.dorlafen.concurrent.ChunkReader lockStore;
    /**
     * Holder used by lockPage to acquire page range locks; created together with lockStore and
     * cleared with it.
     */
    com.dorlafen.concurrent.LockCache pageLocker;
    /**
     * This process's slot in the lock file, from 1 to 255, chosen by acquireUserSlot. It selects
     * the one-byte locks, the 64-byte user entry and the two-byte commit counter that belong to
     * this process.
     */
    private int userSlot;
    /**
     * Exclusive one-byte lock at the slot's system offset that keeps the slot claimed while this
     * instance is open.
     */
    private RegionLockHandle userLock;
    /**
     * Value of Calendars.currentTime(10) at the last header check; refreshHeader updates it before
     * reading the header.
     */
    private long lastCheckTime;
    /**
     * Base of the user-slot bytes: slot n is the single byte at this offset plus n, with n running
     * from 1 to USER_SLOT_COUNT. The methods below write this and the other offsets as the equal
     * literal values rather than through these names.
     */
    private static final int SYSTEM_LOCK_OFFSET = 268435456;
    private static final int USER_SLOT_COUNT = 255;
    /**
     * Base of the shared-mode bytes: slot n locks the byte at this offset plus n minus 1, and
     * openLockFile tests all 255 bytes from here.
     */
    private static final int SHARED_LOCK_OFFSET = 268435712;
    /**
     * Base of the commit bytes: slot n locks this offset plus n around reads and writes of its
     * header counter.
     */
    private static final int COMMIT_LOCK_OFFSET = 268436736;
    /**
     * lockTable adds the TABLE, INDEX and DATA offsets to the page offset of the table's
     * definition page from toPageOffset, and lockPage adds PAGE_LOCK_OFFSET to the offset of the
     * locked page. For definition page 3 the table byte is 1073741824 + 1536 + slot.
     */
    private static final int TABLE_LOCK_OFFSET = 1073741824;
    private static final int INDEX_LOCK_OFFSET = 1342177280;
    private static final int DATA_LOCK_OFFSET = 1610612736;
    private static final int PAGE_LOCK_OFFSET = 536870912;
    /**
     * Set by openLockFile from the state of the shared and user-slot ranges; while it is false,
     * openLockFile takes sharedLock for this slot.
     */
    private boolean sharedLockHeld;
    private RegionLockHandle sharedLock;
    /**
     * Lock over the range from 0 to twice the file length, taken in modes 8192 and 2 before
     * pageStore is wrapped in a single-buffer stream.
     */
    private RegionLockHandle cacheLock;
    /**
     * Minimum gap between unforced header checks in refreshHeader; it is 60000 until mode 1
     * replaces it with config.reloadInterval.
     */
    private int reloadIntervalMillis;
    protected static final int MODE_LOCAL = 1;
    protected static final int MODE_SHARED = 2;
    /**
     * Last number handed out by nextTempNumber; 0 means not yet seeded. Guarded by sequenceLock.
     */
    private static long tempSequence;
    private static Object sequenceLock;

    protected String getTypeName() {
        return "database";
    }

    /**
     * lockTimeout is copied before initialize because the lock calls made while the store and the
     * lock file open read it; the other fields get their starting values here. The base
     * constructor receives config.lockMode as its last argument.
     */
    protected AccessDatabaseFile(String name, com.dorlafen.concurrent.DataSource dataSource, int openMode,
                              int shareMode, StoreConfig config) throws SQLException {
        super(name, dataSource, openMode, shareMode, config, config.lockMode);
        // The table pool's opener holds this instance, so tables it opens come from this database.
        this.tableCache = new ObjectCache(new TableOpener(this));
        this.pageStore = null;
        this.lockFile = null;
        this.lockStore = null;
        this.pageLocker = null;
        this.lastCheckTime = 0L;
        this.sharedLockHeld = false;
        this.reloadIntervalMillis = 60000;
        this.lockTimeout = config.timeout;
        this.initialize(openMode, config);
    }

    /**
     * Returns the static pool, not a per-instance one, so every database shares it.
     */
    protected ObjectCache getPool() {
        return databaseCache;
    }

    protected static final void clearDatabaseCache() {
        databaseCache.clear();
    }

    protected ObjectCache getTableCache() {
        return this.tableCache;
    }

    protected final void clearTableCache() {
        this.tableCache.clear();
    }

    /**
     * Holds the database with lock type 6 only while the table is opened. The finally block
     * releases that hold whether openTableObject returns or throws, so the returned table outlives
     * it. openDatabase itself may throw on timeout or a wrong password before there is anything to
     * release.
     */
    protected static final Object openTable(int openMode, com.dorlafen.concurrent.DataSource dataSource,
                                            String tableName, int lockType, StoreConfig config) throws SQLException {
        AccessDatabaseFile database = openDatabase(openMode, dataSource, 6, config);
        try {
            return database.openTableObject(openMode, dataSource, tableName, lockType, config);
        } finally {
            database.release(6, config.lockMode);
        }
    }

    protected final Object openTableObject(int openMode, com.dorlafen.concurrent.DataSource dataSource,
                                           String tableName, int lockType, StoreConfig config) throws SQLException {
        // The cache key is built from the data source, the open mode and the table name, so the
        // same name in another mode is looked up separately.
        String key = AccessTable.cacheKey(dataSource, openMode, tableName);
        Object table = this.tableCache.acquire(key, openMode, tableName, lockType, config);
        // acquire reports a timeout by returning the TIMEOUT sentinel rather than throwing; it is
        // turned here into an SQLException naming the timeout, the table and the path.
        if (table == com.dorlafen.global.Sentinels.TIMEOUT) {
            throw com.dorlafen.global.ErrorUtil.create("Timeout Interrupted Exception: beyond " + config.timeout + " msecs to open a table " + tableName + " of " + dataSource.getDisplayPath() + ".", 721152);
        }
        return table;
    }

    protected static final AccessDatabaseFile openDatabase(int openMode,
                                                        com.dorlafen.concurrent.DataSource dataSource, int lockType, StoreConfig config) throws SQLException {
        String key = dataSource.getKey() + (char) openMode;
        Object cached = databaseCache.acquire(key, openMode, dataSource, lockType, config);
        if (cached == com.dorlafen.global.Sentinels.TIMEOUT) {
            throw com.dorlafen.global.ErrorUtil.create("Timeout Interrupted Exception: beyond " + config.timeout + " msecs to open a database of " + dataSource.getDisplayPath() + ".", 721152);
        }
        AccessDatabaseFile database = (AccessDatabaseFile) cached;
        // A database whose password is null accepts any config.password. Otherwise the password
        // must match exactly, and the hold just taken is released before throwing so the pooled
        // entry is not left acquired.
        String password = database.catalog.getPassword(config.charset);
        if (password != null && !password.equals(config.password)) {
            database.release(lockType, config.lockMode);
            throw com.dorlafen.global.ErrorUtil.create("The password is error!", 163840);
        }
        return database;
    }

    /**
     * releaseResources closes the stores first; the catalog reference is dropped afterwards, so
     * after this call pageStore and catalog are both null.
     */
    public void closeDatabase() throws SQLException {
        this.releaseResources();
        this.catalog = null;
    }

    /**
     * Marks the base state as 4 for the duration and back to 1 in the finally block. Errors from
     * closing either store are swallowed, so both references are still nulled and the lock file is
     * still handled.
     */
    private synchronized void releaseResources() throws SQLException {
        try {
            this.state = 4;
            this.file = null;
            this.clearTableCache();
            if (this.pageStore != null) {
                try {
                    this.pageStore.close();
                } catch (SQLException e) {
                } finally {
                    this.pageStore = null;
                }
            }

            if (this.lockStore != null) {
                try {
                    // tryLockAllUsers returns true while any other slot byte is locked. Only when
                    // none is does this process close and delete the lock file; otherwise it just
                    // closes it and leaves the file for the others.
                    if (!this.tryLockAllUsers()) {
                        this.lockStore.close();
                        this.lockFile.delete();
                    } else {
                        this.lockStore.close();
                    }
                } catch (SQLException e) {
                } finally {
                    this.lockStore = null;
                    this.pageLocker = null;
                }
            }
        } finally {
            this.state = 1;
        }
    }

    public synchronized void setLimit(int limit) throws SQLException {
        this.checkOpen();
        this.pageStore.setLimit(limit);
    }

    /**
     * Every database version takes the default branch, so a page number maps to page times 512:
     * page 5 gives 2560.
     */
    private int toPageOffset(int page) {
        switch (this.catalog.databaseVersion) {
            default:
                return page << 9;
        }
    }

    /**
     * Bumps this slot's two-byte counter in the header area, both in catalog.headerBytes and in
     * the file, under the slot's commit lock. Other processes that compare their cached header in
     * refreshHeader then see a difference and flush their caches. Any SQLException becomes one
     * generic error, and the lock is released in finally.
     */
    protected void writeCommitTag() throws SQLException {
        if (this.lockStore != null) {
            RegionLockHandle commitLock = null;
            try {
                switch (this.catalog.databaseVersion) {
                    default: {
                        commitLock = this.lockStore.lock(null, 268436736 + this.userSlot, 1L, false, this.lockTimeout);
                        // Slot n's counter sits at the header offset plus 2n: with version 0 and
                        // slot 3 that is 1536 + 6 = 1542.
                        int offset = this.getHeaderOffset() + this.userSlot * 2;
                        int counter = com.dorlafen.global.NumberCodec.readInt(this.catalog.headerBytes, offset, 2) + 1;
                        // The counter wraps from 65535 to 256 rather than 0, so after the first
                        // wrap it stays within 256..65535; a stored 65535 becomes 65536 and is
                        // written as 256.
                        if (counter == 65536) {
                            counter = 256;
                        }
                        com.dorlafen.global.NumberCodec.writeInt(counter, this.catalog.headerBytes, offset, 2);
                        this.pageStore.write(offset, this.catalog.headerBytes, offset, 2);
                        break;
                    }
                }
            } catch (SQLException e) {
                throw com.dorlafen.global.ErrorUtil.create("Failed to set commit tag", 721152);
            } finally {
                RegionLockHandle.release(commitLock);
            }
        }
    }

    /**
     * Locks a range that starts one byte after the page's offset in the page area and is 256 plus
     * userSlot bytes long; page 2 with slot 1 starts at 536870912 + 1024 + 1 with length 257. The
     * shared flag is passed through to the lock holder. Returns null when there is no lock file,
     * so callers must accept a null handle.
     */
    protected RegionLockHandle lockPage(AccessTable table, int page,
                                        boolean shared) throws SQLException {
        if (this.lockStore != null) {
            try {
                return this.pageLocker.acquire(this.lockStore, table, 536870912 + this.toPageOffset(page) + 1, 256 + this.userSlot, shared, this.lockTimeout);
            } catch (SQLException e) {
                throw com.dorlafen.global.ErrorUtil.create("Failed to lock page " + page, 721152);
            }
        }
        return null;
    }

    /**
     * Refreshes the header first so the caches match the file before the table is locked. Three
     * locks are taken in a fixed order on the definition page's offset: the table byte, the data
     * range and the index byte, each with false where lockPage passes its shared flag. The data
     * range is released at once and its entry nulled, so the returned array keeps only entries 0
     * and 2. If any lock fails, those already taken are released before a generic error is thrown.
     */
    protected RegionLockHandle[] lockTable(AccessTable table, boolean forceRefresh) throws SQLException {
        if (this.lockStore != null) {
            this.refreshHeader(forceRefresh);
            RegionLockHandle[] locks = new RegionLockHandle[3];
            try {
                int pageOffset = this.toPageOffset(table.getCurrentState().pageNumber);
                locks[0] = this.lockStore.lock(table, 1073741824 + pageOffset + this.userSlot, 1L, false, this.lockTimeout);
                locks[1] = this.lockStore.lock(table, 1610612736 + pageOffset + 1, 256 + this.userSlot, false, this.lockTimeout);
                locks[2] = this.lockStore.lock(table, 1342177280 + pageOffset + this.userSlot, 1L, false, this.lockTimeout);
                RegionLockHandle.release(locks[1]);
                locks[1] = null;
                return locks;
            } catch (SQLException e) {
                this.releaseLocks(locks);
                throw com.dorlafen.global.ErrorUtil.create("Failed to lock table " + table.getName(), 721152);
            }
        }
        return null;
    }

    /**
     * Accepts a null array and null entries, ignores release errors and nulls every entry it
     * releases, so calling it again on the same array does nothing.
     */
    protected void releaseLocks(RegionLockHandle[] locks) {
        if (locks != null) {
            for (int i = 0; i < locks.length; ++i) {
                if (locks[i] != null) {
                    try {
                        RegionLockHandle.release(locks[i]);
                    } catch (SQLException e) {
                    }
                    locks[i] = null;
                }
            }
        }
    }

    /**
     * The lock file has the database file's name with extension laccdb for versions 2, 3 and 5,
     * and ldb otherwise. It is opened with mode 3 and a 4096-byte buffer, and a new LockCache is
     * paired with it.
     */
    private void openLockFile(StoreConfig config) throws SQLException {
        this.lockFile = this.file.withExtension(this.catalog.databaseVersion != 2 && this.catalog.databaseVersion != 3 && this.catalog.databaseVersion != 5 ? "ldb" : "laccdb");
        this.lockStore = com.dorlafen.concurrent.StreamFactory.openStreamBuffered(this.lockFile, 3, this.getMode(), config, 4096);
        this.pageLocker = new com.dorlafen.concurrent.LockCache();
        // With sharedLockHeld still false from the constructor, the else branch runs: it becomes
        // true when any of the 255 slot bytes after the system base is reported locked, and then
        // no shared byte is taken. Once it is true, a later call keeps it true only while none of
        // the 255 shared bytes is locked.
        if (this.sharedLockHeld) {
            this.sharedLockHeld = !this.lockStore.isLocked(268435712L, 255L, false);
        } else {
            this.sharedLockHeld = this.lockStore.isLocked(268435457L, 255L, false);
        }

        this.acquireUserSlot();
        if (!this.sharedLockHeld) {
            // Slot n takes the shared byte at 268435712 + n - 1, so slot 1 locks the first shared
            // byte. config.timeout is passed here instead of lockTimeout, although the constructor
            // copies one into the other.
            this.sharedLock = this.lockStore.lock(null, 268435712 + this.userSlot - 1, 1L, false, config.timeout);
        }
    }

    /**
     * Claims the first free slot from 1 to 255. Each slot already locked costs a 20 ms sleep
     * before the next one is tried, so 50 occupied slots add about a second. A lock attempt that
     * throws is ignored and the scan moves to the next slot. When no slot can be claimed, an error
     * is thrown.
     */
    private void acquireUserSlot() throws SQLException {
        for (int slot = 1; slot <= 255; ++slot) {
            if (!this.lockStore.isLocked(268435456 + slot, 1L, false)) {
                try {
                    this.userLock = this.lockStore.lock(null, 268435456 + slot, 1L, false, this.lockTimeout);
                    this.userSlot = slot;
                    // The user entry is 64 bytes filled with spaces, with one fixed name at byte 0
                    // and another at byte 32. It is written at (slot - 1) * 64 in the lock file,
                    // so slot 3 writes bytes 128 to 191.
                    byte[] userEntry = new byte[64];
                    for (int i = 0; i < userEntry.length; ++i) {
                        userEntry[i] = 32;
                    }
                    com.dorlafen.global.ArrayCopier.copyInto("DemoAccessServer".getBytes(), userEntry, 0);
                    com.dorlafen.global.ArrayCopier.copyInto("DemoAccessClient".getBytes(), userEntry, 32);
                    this.lockStore.write((this.userSlot - 1) * 64, userEntry);
                    return;
                } catch (SQLException e) {
                }
            } else {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }
        }

        throw com.dorlafen.global.ErrorUtil.create("Failed to get a user lock.", 721152);
    }

    /**
     * Nothing is locked here: it tests whether any slot byte other than this process's own is
     * locked. The first range covers base+0 to base+userSlot-1, the second base+userSlot+1 up to
     * slot 255; for slot 3 that is 3 bytes, then 252 bytes starting at base+4. Slot 255 needs only
     * the first range.
     */
    private boolean tryLockAllUsers() throws SQLException {
        boolean locked = this.lockStore.isLocked(268435456L, this.userSlot, false);
        if (!locked && this.userSlot < 255) {
            locked = this.lockStore.isLocked(268435456 + this.userSlot + 1, 255 - this.userSlot, false);
        }
        return locked;
    }

    /**
     * Start of the 512-byte header area that holds the per-slot commit counters: 1536 for version
     * 0 and 3584 for every other version.
     */
    private int getHeaderOffset() {
        switch (this.catalog.databaseVersion) {
            case 0:
                return 1536;
            default:
                return 3584;
        }
    }

    /**
     * Forces a header refresh, then hex-encodes ByteTransform of the 512-byte header area twice:
     * once as it is and once with this slot's two-byte counter zeroed. The two inputs differ only
     * in those two bytes. The returned pair is {without own counter, current}.
     */
    public String[] getUserNames() throws SQLException {
        this.refreshHeader(true);
        int offset = this.getHeaderOffset();
        byte[] header = new byte[512];
        com.dorlafen.global.ArrayCopier.copy(this.catalog.headerBytes, offset, header, 0, 512);
        String current = com.dorlafen.global.ArrayCopier.toHex(com.dorlafen.security.ByteTransform.apply(header));
        com.dorlafen.global.ArrayCopier.clear(header, this.userSlot * 2, 2);
        String withoutSlot = com.dorlafen.global.ArrayCopier.toHex(com.dorlafen.security.ByteTransform.apply(header));
        return new String[]{withoutSlot, current};
    }

    /**
     * Returns true only when the 512-byte header area in the file differs from the cached copy,
     * after asking the catalog to flush its caches; without a lock file it always returns false.
     * An unforced call reads only when more than reloadIntervalMillis has passed since
     * lastCheckTime: with 60000 and a previous check at 100000, a call at 150000 skips the read
     * and returns false.
     */
    protected boolean refreshHeader(boolean force) throws SQLException {
        if (this.lockStore != null) {
            long now = com.dorlafen.global.Calendars.currentTime(10);
            if (now - this.lastCheckTime > this.reloadIntervalMillis || force) {
                // The check time is recorded before the read, so a read that throws still
                // postpones the next unforced check.
                this.lastCheckTime = now;
                RegionLockHandle commitLock = null;
                try {
                    // Reads under the same commit byte that writeCommitTag takes for this slot,
                    // and releases it in finally.
                    commitLock = this.lockStore.lock(null, 268436736 + this.userSlot, 1L, false, this.lockTimeout);
                    int offset = this.getHeaderOffset();
                    byte[] header = new byte[512];
                    this.pageStore.read(offset, header);
                    if (com.dorlafen.global.ArrayCopier.compare(this.catalog.headerBytes, offset, header) != 0) {
                        this.catalog.flushCaches(this.pageStore);
                        return true;
                    }
                } finally {
                    RegionLockHandle.release(commitLock);
                }
            }
        }
        return false;
    }

    /**
     * In modes 8192 and 2 the store is opened with mode 1 instead of the requested mode, locked
     * from 0 over twice the file length and wrapped in a SingleBufferStream. The catalog is then
     * built, writable unless config is read-only, and loaded from that store. Only mode 1 opens
     * the lock file and takes its reload interval from config, so the other modes run without
     * cross-process locks. Any SQLException is rethrown with the database name added.
     */
    protected void doInitialize(int openMode, StoreConfig config) throws SQLException {
        try {
            if (this.getMode() == 8192 || this.getMode() == 2) {
                openMode = 1;
            }

            this.pageStore = com.dorlafen.concurrent.StreamFactory.openStreamBuffered(this.file, openMode, this.getMode(), config, 4096);
            if (this.getMode() == 8192 || this.getMode() == 2) {
                this.cacheLock = this.pageStore.lock(null, 0L, this.file.length() << 1, false, this.lockTimeout);
                this.pageStore = new SingleBufferStream(this.pageStore, 4096);
            }

            this.catalog = new AccessDatabase(this, config.charset, !config.isReadOnly());
            this.catalog.load(this.pageStore);
            if (this.getMode() == 1) {
                this.openLockFile(config);
                this.reloadIntervalMillis = config.reloadInterval;
            }
        } catch (SQLException e) {
            throw com.dorlafen.global.ErrorUtil.create("Failed to load database " + this.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Both the base resource and pageStore must be present. After releaseResources pageStore is
     * null, so callers get the "closed" error instead of a null store.
     */
    protected com.dorlafen.concurrent.ChunkReader getPageStore() throws SQLException {
        if (this.resource != null && this.pageStore != null) {
            return this.pageStore;
        }
        throw com.dorlafen.global.ErrorUtil.create("Failed to access database " + this.getName() + " for it has been closed.", 393216);
    }

    protected TableInfo[] findTablesByName(String[] types, String pattern) throws SQLException {
        return this.catalog.listObjects(types, pattern, false);
    }

    /**
     * Never returns null: a missing object becomes an SQLException.
     */
    protected final TableInfo getTable(String tableName, String charset,
                                       boolean includeSystem) throws SQLException {
        TableInfo tableInfo = this.catalog.findObject(tableName, charset, includeSystem);
        if (tableInfo == null) {
            throw com.dorlafen.global.ErrorUtil.create("Failed to find table " + tableName + " in database " + this.getName(), 212992);
        }
        return tableInfo;
    }

    /**
     * The hasOleColumn flag is cleared before the columns are scanned, so later calls on the same
     * TablePage skip the complex-column lookup. Columns flagged unique or of type 1118 get their
     * flat-table metadata through loadMemoColumnInfo and are collected, in column order, into
     * indexedColumnList.
     */
    protected final TablePage loadTable(TableInfo tableInfo, boolean forUpdate,
                                        StoreConfig config) throws SQLException {
        TablePage table = this.catalog.openTable(tableInfo, forUpdate, this.pageStore, config.charset);
        if (table.hasOleColumn) {
            table.hasOleColumn = false;
            com.dorlafen.global.ObjectArrayList complexColumns = new com.dorlafen.global.ObjectArrayList();
            for (int i = 0; i < table.columns.length; ++i) {
                ColumnDef column = table.columns[i];
                if (column.unique || column.getType() == 1118) {
                    loadMemoColumnInfo(tableInfo, column, this, config);
                    complexColumns.add(column);
                }
            }
            table.indexedColumnList = new ColumnDef[complexColumns.size()];
            complexColumns.copyInto(table.indexedColumnList);
        }
        return table;
    }

    /**
     * Checks each definition in order before createIndex runs, without changing anything. A name
     * the table already uses ends the check with -1 when ifNotExists is set, leaving later
     * definitions unchecked; otherwise it throws. A type 4 definition is refused when the table's
     * index set already reports hasUpdateOrder. Returns 0 when every definition passes.
     */
    protected int validateIndexes(boolean ifNotExists, TableRef tableRef,
                                  TablePage table, com.valsalia.sql.IndexDefinition[] indexes, StoreConfig config) throws SQLException {
        for (int i = 0; i < indexes.length; ++i) {
            com.valsalia.sql.IndexDefinition index = indexes[i];
            if (table.indexes != null && table.indexes.containsIndex(index.getName(config.charset), config.charset)) {
                if (ifNotExists) {
                    return -1;
                }
                throw com.dorlafen.global.ErrorUtil.create("Failed to create index in " + indexes[0].getName(config.charset) + " because it exists.", 274193);
            }

            if (index.getType() == 4 && table.indexes != null && table.indexes.hasUpdateOrder()) {
                throw com.dorlafen.global.ErrorUtil.create("Failed to create the primary key index,because it have exists.", 274193);
            }

            if (indexes[i].getExpression() instanceof Object[]) {
                Object[] expressions = (Object[]) indexes[i].getExpression();
            } else {
                Object[] expressions = {indexes[i].getExpression()};
            }
            Object unused = null;

            com.valsalia.expr.ColumnRef[] columns;
            // The index expression may be a single ColumnRef, a ColumnRef array, an Object array
            // of ColumnRefs or a tree. A tree may join ColumnRefs only through BinaryExpression
            // nodes with operator 1051; any other node is refused.
            if (index.getExpression() instanceof com.valsalia.expr.ColumnRef) {
                columns = new com.valsalia.expr.ColumnRef[]{(com.valsalia.expr.ColumnRef) index.getExpression()};
            } else if (index.getExpression() instanceof com.valsalia.expr.ColumnRef[]) {
                columns = (com.valsalia.expr.ColumnRef[]) index.getExpression();
            } else if (index.getExpression() instanceof Object[]) {
                Object[] items = (Object[]) index.getExpression();
                columns = new com.valsalia.expr.ColumnRef[items.length];
                for (int j = 0; j < items.length; ++j) {
                    columns[j] = (com.valsalia.expr.ColumnRef) items[j];
                }
            } else {
                com.dorlafen.global.ObjectArrayList found = new com.dorlafen.global.ObjectArrayList();
                java.util.ArrayDeque<Object> pending = new java.util.ArrayDeque<>();
                pending.push(index.getExpression());
                // The tree is walked with a stack, pushing left then right, so leaves come out
                // right to left: for (A op B) op C the list is C, B, A.
                while (!pending.isEmpty()) {
                    Object node = pending.pop();
                    if (node instanceof com.valsalia.expr.ColumnRef) {
                        found.add(node);
                        continue;
                    }
                    if (!(node instanceof com.valsalia.expr.BinaryExpression) || ((com.valsalia.expr.BinaryExpression) node).operator != 1051) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to create index in " + indexes[0].getName(config.charset) + " on unsupported expression " + node, 270337);
                    }
                    com.valsalia.expr.BinaryExpression expression = (com.valsalia.expr.BinaryExpression) node;
                    if (expression.left != null) {
                        pending.push(expression.left);
                    }
                    if (expression.right != null) {
                        pending.push(expression.right);
                    }
                }
                columns = new com.valsalia.expr.ColumnRef[found.size()];
                for (int j = 0; j < found.size(); ++j) {
                    columns[j] = (com.valsalia.expr.ColumnRef) found.get(j);
                }
            }

            // For columns A and B this builds "or A is null or B is null " and ",A,B";
            // substring(2) and substring(1) later drop the leading "or" and the comma, giving " A
            // is null or B is null " and "A,B".
            String nullCondition = "";
            String columnList = "";
            for (int j = 0; j < columns.length; ++j) {
                com.valsalia.expr.ColumnRef column = columns[j];
                if (table.findColumnByName(column.getName(), config.charset) == null) {
                    throw com.dorlafen.global.ErrorUtil.create("Failed to create index in " + indexes[0].getName(config.charset) + " on unknown Column " + column.getName(), 213249);
                }
                nullCondition = nullCondition + "or " + column.getName() + " is null ";
                columnList = columnList + "," + column.getName();
            }

            // Both checks run as SQL over an internal connection that shares the caller's session.
            // Type 4 must have no row with a null in any key column, and types 4 and 2 must have
            // no group of equal key values that occurs more than once. closeQuietly runs whether a
            // check passes or throws.
            Connection connection = openConnection(config, true);
            Statement statement = connection.createStatement();
            ResultSet resultSet = null;
            try {
                if (index.getType() == 4) {
                    resultSet = statement.executeQuery(" select * from " + TableRef.qualify(tableRef, tableRef.getTableName()) + " where " + nullCondition.substring(2));
                    if (resultSet.next()) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to create the primary key index,because the NULL data exists in this table on the primary key column .", 139264);
                    }
                }

                if (index.getType() == 4 || index.getType() == 2) {
                    resultSet = statement.executeQuery(" select " + columnList.substring(1) + ",count(*)  from " + TableRef.qualify(tableRef, tableRef.getTableName()) + " group by " + columnList.substring(1) + " having count(*)>1 ");
                    if (resultSet.next()) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to create the unique or primary key index,because there have the repeat data exists in this table.", 139264);
                    }
                }
            } finally {
                closeQuietly(resultSet, statement, connection);
            }
        }

        return 0;
    }

    /**
     * Rebuilds the table definition with new index entries. The existing bytes are cut into a
     * header, five sections and a trailer; each new index appends to the sections, and the pieces
     * are joined and written back over the definition's page chain. The table is then saved and
     * reopened so its in-memory state matches, the new indexes are built from the rows, and the
     * table's DateUpdate in MSysObjects is refreshed. Column names are checked again here, and the
     * number of definitions given is returned.
     */
    protected int createIndex(boolean ifNotExists, TableRef tableRef, TablePage table,
                              TableInfo tableInfo, boolean ownerSide, com.valsalia.sql.IndexDefinition[] indexes, StoreConfig config) throws SQLException {
        byte[] header = com.dorlafen.global.ArrayCopier.copyOfRange(table.pageBytes, 0, TablePage.columnCountFieldSize(table));
        com.dorlafen.global.BinaryWriter indexSlots = new com.dorlafen.global.BinaryWriter();
        com.dorlafen.global.BinaryWriter columnSection = new com.dorlafen.global.BinaryWriter();
        com.dorlafen.global.BinaryWriter realIndexSection = new com.dorlafen.global.BinaryWriter();
        com.dorlafen.global.BinaryWriter logicalIndexSection = new com.dorlafen.global.BinaryWriter();
        com.dorlafen.global.BinaryWriter indexNameSection = new com.dorlafen.global.BinaryWriter();
        int trailerSize = TablePage.indexFlagCount(table);
        // The trailer is the last indexFlagCount bytes before recordCount, which serves here as
        // the end of the definition bytes; it is copied back unchanged after the new sections.
        byte[] trailer = com.dorlafen.global.ArrayCopier.copyOfRange(table.pageBytes, table.recordCount - trailerSize, trailerSize);
        int headerLength = header.length;
        int fixedSize = TablePage.fixedBytes(table);
        // Each copy starts where the previous section ended, so the offsets run through the
        // header, the fixed area, the null field bytes and the variable-length span (both into
        // columnSection), the column meta, the variable meta and the variable data, ending at
        // definitionEnd.
        indexSlots.write(table.pageBytes, headerLength, fixedSize);
        int nullStart = headerLength + fixedSize;
        int nullSize = TablePage.nullFieldBytes(table);
        columnSection.write(table.pageBytes, nullStart, nullSize);
        int varStart = nullStart + nullSize;
        int varSize = TablePage.varLengthSpan(table, varStart);
        columnSection.write(table.pageBytes, varStart, varSize);
        int metaStart = varStart + varSize;
        int metaSize = TablePage.columnMetaBytes(table);
        realIndexSection.write(table.pageBytes, metaStart, metaSize);
        int varMetaStart = metaStart + metaSize;
        int varMetaSize = TablePage.varMetaBytes(table);
        logicalIndexSection.write(table.pageBytes, varMetaStart, varMetaSize);
        int namesStart = varMetaStart + varMetaSize;
        int namesSize = TablePage.varDataSpan(table, namesStart);
        indexNameSection.write(table.pageBytes, namesStart, namesSize);
        int definitionEnd = namesStart + namesSize;
        DataPage dataPage = null;

        for (int i = 0; i < indexes.length; ++i) {
            com.valsalia.sql.IndexDefinition index = indexes[i];
            // An entry is 52 bytes on versions where isNonZero holds and 39 bytes otherwise. The
            // longer layout is 4 (1923) + 30 for column slots + 4 for the row pointer + 4 for the
            // root page + 4 zero + 1 flag byte + 5 zero bytes; the shorter one drops the first 4,
            // the zero word and the final 5.
            byte[] realIndex = new byte[AccessPage.isNonZero(this.catalog.databaseVersion) ? 52 : 39];
            int position = 0;
            if (AccessPage.isNonZero(this.catalog.databaseVersion)) {
                com.dorlafen.global.NumberCodec.writeInt(1923, realIndex, 0, 4);
                position += 4;
            }

            if (indexes[i].getExpression() instanceof Object[]) {
                Object[] expressions = (Object[]) indexes[i].getExpression();
            } else {
                Object[] expressions = {indexes[i].getExpression()};
            }
            Object unused = null;

            com.valsalia.expr.ColumnRef[] columns;
            if (index.getExpression() instanceof com.valsalia.expr.ColumnRef) {
                columns = new com.valsalia.expr.ColumnRef[]{(com.valsalia.expr.ColumnRef) index.getExpression()};
            } else if (index.getExpression() instanceof com.valsalia.expr.ColumnRef[]) {
                columns = (com.valsalia.expr.ColumnRef[]) index.getExpression();
            } else if (index.getExpression() instanceof Object[]) {
                Object[] items = (Object[]) index.getExpression();
                columns = new com.valsalia.expr.ColumnRef[items.length];
                for (int j = 0; j < items.length; ++j) {
                    columns[j] = (com.valsalia.expr.ColumnRef) items[j];
                }
            } else {
                com.dorlafen.global.ObjectArrayList found = new com.dorlafen.global.ObjectArrayList();
                java.util.ArrayDeque<Object> pending = new java.util.ArrayDeque<>();
                pending.push(index.getExpression());
                while (!pending.isEmpty()) {
                    Object node = pending.pop();
                    if (node instanceof com.valsalia.expr.ColumnRef) {
                        found.add(node);
                        continue;
                    }
                    com.valsalia.expr.BinaryExpression expression = (com.valsalia.expr.BinaryExpression) node;
                    if (expression.left != null) {
                        pending.push(expression.left);
                    }
                    if (expression.right != null) {
                        pending.push(expression.right);
                    }
                }
                columns = new com.valsalia.expr.ColumnRef[found.size()];
                for (int j = 0; j < found.size(); ++j) {
                    columns[j] = (com.valsalia.expr.ColumnRef) found.get(j);
                }
            }

            // an index covers at most 10 columns
            if (columns.length > 10) {
                columns = (com.valsalia.expr.ColumnRef[]) com.dorlafen.global.ArrayCopier.copyRange((Object) columns, 0, 10, 10);
            }

            for (int j = 0; j < columns.length; ++j) {
                com.valsalia.expr.ColumnRef columnRef = columns[j];
                ColumnDef column = (ColumnDef) table.findColumnByName(columnRef.getName(), config.charset);
                if (column == null) {
                    throw com.dorlafen.global.ErrorUtil.create("Failed to create index in " + indexes[0].getName(config.charset) + " on Column " + columnRef.getName(), 213249);
                }
                // A column with a value set counts as calculated and cannot be indexed; an unknown
                // column is refused before that check.
                if (column instanceof ColumnDef && column.value != null) {
                    throw com.dorlafen.global.ErrorUtil.create("Failed to create index in " + indexes[0].getName(config.charset) + " on Column " + columnRef.getName() + " because it's a calculated field.", 393216);
                }
                columnRef.bind(column);
                // Each column slot is 3 bytes: the 2-byte column number and an order byte of 0 for
                // descending or 1 for ascending. A descending array as long as the column list
                // gives the order per column, an array of any other length applies its first
                // element to all, and with no array the byte stays 0.
                com.dorlafen.global.NumberCodec.writeInt(column.getColumnNumber(), realIndex, position, 2);
                position += 2;
                if (index.descending != null) {
                    com.dorlafen.global.NumberCodec.writeInt(index.descending[index.descending.length == columns.length ? j : 0] ? 0 : 1, realIndex, position, 1);
                }
                ++position;
            }

            // Unused slots of the 10 are filled with 65535 in 3 bytes each, so an index on 2
            // columns writes 2 real slots and 8 filler slots, 30 bytes in total.
            for (int j = columns.length; j < 10; ++j) {
                com.dorlafen.global.NumberCodec.writeInt(65535, realIndex, position, 3);
                position += 3;
            }

            // Each new index gets a freshly allocated root page holding an empty index page, and
            // its usage map is stored as a row in a data page. The data page found for the first
            // index is reused for the rest of the batch.
            byte[] rootPage = IndexPage.buildPage(table, (byte) 4, 0, 0, 0, 0, (short) 0);
            int rootPageNumber = this.catalog.allocatePage(this.getPageStore());
            this.catalog.writeEncodedPage(rootPageNumber, rootPage, this.getPageStore());
            byte[] usageMap = TablePage.buildIndexRoot((AccessPage) table, rootPageNumber);
            if (dataPage == null) {
                dataPage = TablePage.findDataPage(usageMap.length, dataPage, table, this.catalog, this.getPageStore());
            }
            long rowPointer = dataPage.insertRow(usageMap, false, this.catalog, this.getPageStore());
            // The row pointer is stored as 4 bytes: the slot number in the first byte and the page
            // number in the next three, so slot 2 on page 300 becomes 2 followed by 300 in three
            // bytes.
            int slot = TablePage.slotOf(rowPointer);
            int page = TablePage.pageOf(rowPointer);
            byte[] pointer = new byte[4];
            pointer[0] = (byte) slot;
            com.dorlafen.global.NumberCodec.writeInt(page, pointer, 1, 3);
            com.dorlafen.global.ArrayCopier.copy(pointer, 0, realIndex, position, 4);
            position += 4;
            com.dorlafen.global.NumberCodec.writeInt(rootPageNumber, realIndex, position, 4);
            position += 4;
            if (AccessPage.isNonZero(this.catalog.databaseVersion)) {
                com.dorlafen.global.NumberCodec.writeInt(0, realIndex, position, 4);
                position += 4;
            }

            // Types 2, 4 and 16 get flag byte 137; every other type gets 128.
            switch (index.getType()) {
                case 2:
                case 4:
                case 16:
                    com.dorlafen.global.NumberCodec.writeInt(137, realIndex, position, 1);
                    break;
                default:
                    com.dorlafen.global.NumberCodec.writeInt(128, realIndex, position, 1);
                    break;
            }

            if (AccessPage.isNonZero(this.catalog.databaseVersion)) {
                ++position;
                com.dorlafen.global.NumberCodec.writeLong(0L, realIndex, position, 5);
            }

            realIndexSection.write(realIndex);
            int reserved = 0;

            // Relationship fields by index type: 16 gives relationship 1, related index 2 and kind
            // 2; 32 gives 2, 1 and kind 2; 64 gives 2, 2 and kind 0; 4 gives kind 1 and no
            // relation. Types 16, 32 and 64 also take relatedPage from the definition and flags
            // 257. Other types keep flags 1028, related index -1 and page 0.
            int relationshipType = 0;
            switch (index.getType()) {
                case 16:
                    relationshipType = 1;
                    break;
                case 32:
                case 64:
                    relationshipType = 2;
                    break;
                default:
                    break;
            }

            int relatedIndexNumber = -1;
            switch (index.getType()) {
                case 16:
                case 64:
                    relatedIndexNumber = 2;
                    break;
                case 32:
                    relatedIndexNumber = 1;
                    break;
                default:
                    break;
            }

            int relatedPage = 0;
            switch (index.getType()) {
                case 16:
                case 32:
                case 64:
                    relatedPage = index.relatedPage;
                    break;
                default:
                    break;
            }

            int indexFlags = 1028;
            switch (index.getType()) {
                case 16:
                case 32:
                case 64:
                    indexFlags = 257;
                    break;
                default:
                    break;
            }

            int indexKind = 0;
            switch (index.getType()) {
                case 4:
                    indexKind = 1;
                    break;
                case 16:
                case 32:
                    indexKind = 2;
                    break;
                default:
                    break;
            }

            // Packed entry: 4 bytes read from offset 12 of the definition, the two index numbers,
            // the relationship byte, the related index, the related page, 2-byte flags, the kind
            // byte and a zero word, 28 bytes in all. For isZero versions the first and last widths
            // become 0, so packFields emits 20 bytes. New entries are numbered after the existing
            // counts: with counts of 2, the first new entry gets 2.
            int[][] fields = {{4, com.dorlafen.global.NumberCodec.readInt(table.pageBytes, 12, 4)}, {4, table.varColumnCount + i}, {4, table.indexCount + i}, {1, relationshipType},
                    {4, relatedIndexNumber}, {4, relatedPage}, {2, indexFlags}, {1, indexKind}, {4, 0}};
            if (AccessPage.isZero(this.catalog.databaseVersion)) {
                fields[0][0] = 0;
                fields[8][0] = 0;
            }

            logicalIndexSection.write(packFields(fields));
            Object unusedName = null;
            byte[] name;
            // isZero versions store the name in the configured charset with a one-byte length;
            // others use encodeString with a two-byte length. Both cut the encoded name to 128
            // bytes, so a 200-byte name keeps its first 128.
            if (AccessPage.isZero(this.catalog.databaseVersion)) {
                name = ValueConverter.encode(index.getName(config.charset), config.charset);
                if (name.length > 128) {
                    name = com.dorlafen.global.ArrayCopier.copyOfRange(name, 0, 128);
                }
                indexNameSection.writeByte((byte) name.length);
            } else {
                name = AccessPage.encodeString(index.getName(config.charset));
                if (name.length > 128) {
                    name = com.dorlafen.global.ArrayCopier.copyOfRange(name, 0, 128);
                }
                indexNameSection.writeShort((short) name.length);
            }

            indexNameSection.write(name);
            // Every new index also adds a zero slot of 8 bytes (isZero) or 12 bytes to the fixed
            // area.
            indexSlots.write(new byte[AccessPage.isZero(table.databaseVersion) ? 8 : 12]);
        }

        com.dorlafen.global.BinaryWriter definition = new com.dorlafen.global.BinaryWriter();
        definition.write(header);
        definition.append(indexSlots);
        definition.append(columnSection);
        definition.append(realIndexSection);
        definition.append(logicalIndexSection);
        definition.append(indexNameSection);
        definition.write(trailer);
        definition.writeByte(0);
        definition.writeByte(0);
        // The two counts are patched at bytes 27 and 31 for isZero versions and at 47 and 51
        // otherwise, each raised by the number of new indexes; counts of 3 with 2 indexes added
        // become 5.
        int countOffset = AccessPage.isZero(table.databaseVersion) ? 27 : 47;
        definition.putInt(countOffset, table.varColumnCount + indexes.length);
        definition.putInt(countOffset + 4, table.indexCount + indexes.length);
        TablePage.writeChained(table, table.pageNumber, definition.toByteArray(), this.catalog, this.getPageStore(), config.charset);
        // A definition longer than one page leaves pageBytes oversized, so it is replaced by a
        // page-sized buffer before the table is saved and reopened from the file.
        if (table.pageBytes.length > table.pageSize) {
            table.pageBytes = new byte[table.pageSize];
        }

        this.catalog.saveTable(table, this.pageStore);
        table.open(this.catalog, tableInfo, this.pageStore, config.charset);

        // New entries sit at the end of the index list, so the loop builds them from last to
        // first: with 5 indexes after adding 2, it builds 4 and then 3.
        for (int i = 0; i < indexes.length; ++i) {
            int indexNumber = table.indexes.indexes.length - i - 1;
            table.indexes.buildIndex(indexNumber, table, this.pageStore, config.charset);
        }

        // The timestamp update only prints its errors, so a failure there leaves the new indexes
        // in place and the count is still returned.
        AccessConnection connection = null;
        try {
            connection = openConnection(config, true);
            Statement statement = connection.createStatement();
            statement.executeUpdate("update " + TableRef.qualify(tableRef, "MSysObjects") + " set DateUpdate=Date() where Id=" + tableInfo.type);
            statement.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }

        return indexes.length;
    }

    /**
     * Removes indexes by name, compared case-insensitively. With indexNames null no index is kept,
     * so every index on the table is dropped. Unless ifExists is set, a table without indexes or
     * any unknown name throws before anything is written; with ifExists, unknown names are
     * ignored. Returns the number removed, or 0 when nothing changes.
     */
    protected int dropIndex(boolean ifExists, TableRef tableRef,
                            com.dorlafen.global.ObjectArrayList indexNames, StoreConfig config) throws SQLException {
        TableInfo tableInfo = this.getTable(tableRef.getTableName(), config.charset, false);
        if (tableInfo == null) {
            throw com.dorlafen.global.ErrorUtil.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't exists.", 212992);
        }
        TablePage table = this.loadTable(tableInfo, true, config);
        int keptCount = 0;
        int indexTotal = table.indexes == null ? 0 : table.indexes.indexes.length;
        boolean[] kept = new boolean[indexTotal];
        int[] newNumbers = new int[indexTotal];
        if (indexNames != null) {
            if (table.indexes == null) {
                if (!ifExists) {
                    throw com.dorlafen.global.ErrorUtil.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't have index.", 213252);
                }
            } else {
                if (!ifExists) {
                    for (int i = 0; i < indexNames.size(); ++i) {
                        String name = (String) indexNames.get(i);
                        int j;
                        for (j = 0; j < table.indexes.indexes.length && !table.indexes.indexes[j].getName(config.charset).equalsIgnoreCase(name); ++j) {
                        }
                        if (j == table.indexes.indexes.length) {
                            throw com.dorlafen.global.ErrorUtil.create("Failed to drop index " + name + " in " + tableRef.getTableName() + " because it doesn't exists.", 213252);
                        }
                    }
                }

                // Kept indexes are renumbered consecutively: dropping B from A, B, C maps A to 0
                // and C to 1, with keptCount 2.
                for (int i = 0; i < table.indexes.indexes.length; ++i) {
                    String name = table.indexes.indexes[i].getName(config.charset);
                    int j;
                    for (j = 0; j < indexNames.size() && !name.equalsIgnoreCase((String) indexNames.get(j)); ++j) {
                    }
                    if (j == indexNames.size()) {
                        kept[i] = true;
                        newNumbers[i] = keptCount;
                        keptCount++;
                    }
                }
            }
        }

        // The definition is rewritten only when at least one index goes away; the sections mirror
        // createIndex but take only the kept entries.
        if (table.indexes != null && keptCount != table.indexes.indexes.length) {
            byte[] header = com.dorlafen.global.ArrayCopier.copyOfRange(table.pageBytes, 0, TablePage.columnCountFieldSize(table));
            com.dorlafen.global.BinaryWriter indexSlots = new com.dorlafen.global.BinaryWriter();
            com.dorlafen.global.BinaryWriter columnSection = new com.dorlafen.global.BinaryWriter();
            com.dorlafen.global.BinaryWriter realIndexSection = new com.dorlafen.global.BinaryWriter();
            com.dorlafen.global.BinaryWriter logicalIndexSection = new com.dorlafen.global.BinaryWriter();
            com.dorlafen.global.BinaryWriter indexNameSection = new com.dorlafen.global.BinaryWriter();
            int trailerSize = TablePage.indexFlagCount(table);
            byte[] trailer = com.dorlafen.global.ArrayCopier.copyOfRange(table.pageBytes, table.recordCount - trailerSize, trailerSize);
            int headerLength = header.length;
            int fixedSize = TablePage.fixedBytes(table);
            int slotSize = AccessPage.isZero(table.databaseVersion) ? 8 : 12;
            for (int i = 0; table.indexes != null && i < table.indexes.indexes.length; ++i) {
                if (kept[i]) {
                    // Slot i of the fixed area is at headerLength + i * slotSize, 8 or 12 bytes
                    // each, the same sizes createIndex appends.
                    indexSlots.write(table.pageBytes, headerLength + i * slotSize, slotSize);
                }
            }

            int nullStart = headerLength + fixedSize;
            int nullSize = TablePage.nullFieldBytes(table);
            columnSection.write(table.pageBytes, nullStart, nullSize);
            int varStart = nullStart + nullSize;
            int varSize = TablePage.varLengthSpan(table, varStart);
            columnSection.write(table.pageBytes, varStart, varSize);
            int metaStart = varStart + varSize;
            int metaSize = TablePage.columnMetaBytes(table);
            // Real index entries are 39 or 52 bytes, as in createIndex, and entry i is read from
            // metaStart + i * size.
            int realIndexSize = AccessPage.isZero(table.databaseVersion) ? 39 : 52;
            for (int i = 0; table.indexes != null && i < table.indexes.indexes.length; ++i) {
                if (kept[i]) {
                    realIndexSection.write(table.pageBytes, metaStart + i * realIndexSize, realIndexSize);
                }
            }

            int varMetaStart = metaStart + metaSize;
            int varMetaSize = TablePage.varMetaBytes(table);
            for (int i = 0; table.indexes != null && i < table.indexes.indexes.length; ++i) {
                if (kept[i]) {
                    Index index = table.indexes.indexes[i];
                    // Logical entries are rebuilt rather than copied. Both numbers come from
                    // newNumbers, with relationship 0, related index -1, page 0 and flags 1028;
                    // the kind byte is 1 only for index type 4.
                    int[][] fields = {{4, com.dorlafen.global.NumberCodec.readInt(table.pageBytes, 12, 4)}, {4, newNumbers[i]}, {4, newNumbers[i]}, {1, 0},
                            {4, -1}, {4, 0}, {2, 1028}, {1, index.getIndexType() == 4 ? 1 : 0}, {4, 0}};
                    if (AccessPage.isZero(this.catalog.databaseVersion)) {
                        fields[0][0] = 0;
                        fields[8][0] = 0;
                    }
                    logicalIndexSection.write(packFields(fields));
                }
            }

            int namesStart = varMetaStart + varMetaSize;
            int namesSize = TablePage.varDataSpan(table, namesStart);
            for (int i = 0; table.indexes != null && i < table.indexes.indexes.length; ++i) {
                if (kept[i]) {
                    Index index = table.indexes.indexes[i];
                    Object unused = null;
                    byte[] name;
                    if (AccessPage.isZero(this.catalog.databaseVersion)) {
                        name = ValueConverter.encode(index.getName(config.charset), config.charset);
                        indexNameSection.writeByte((byte) name.length);
                    } else {
                        name = AccessPage.encodeString(index.getName(config.charset));
                        indexNameSection.writeShort((short) name.length);
                    }
                    indexNameSection.write(name);
                }
            }

            int definitionEnd = namesStart + namesSize;
            com.dorlafen.global.BinaryWriter definition = new com.dorlafen.global.BinaryWriter();
            definition.write(header);
            definition.append(indexSlots);
            definition.append(columnSection);
            definition.append(realIndexSection);
            definition.append(logicalIndexSection);
            definition.append(indexNameSection);
            definition.write(trailer);
            definition.writeByte(0);
            definition.writeByte(0);
            // Both counts are set to keptCount. The return value is the previous index count minus
            // the kept ones, e.g. 3 - 2 = 1.
            int countOffset = AccessPage.isZero(table.databaseVersion) ? 27 : 47;
            definition.putInt(countOffset, keptCount);
            definition.putInt(countOffset + 4, keptCount);
            TablePage.writeChained(table, table.pageNumber, definition.toByteArray(), this.catalog, this.getPageStore(), config.charset);
            if (table.pageBytes.length > table.pageSize) {
                table.pageBytes = new byte[table.pageSize];
            }

            this.catalog.saveTable(table, this.pageStore);
            table.open(this.catalog, tableInfo, this.pageStore, config.charset);

            AccessConnection connection = null;
            try {
                connection = openConnection(config, true);
                Statement statement = connection.createStatement();
                statement.executeUpdate("update " + TableRef.qualify(tableRef, "MSysObjects") + " set DateUpdate=Date() where Id=" + tableInfo.type);
                statement.close();
                connection.close();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            } finally {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }

            return kept.length - keptCount;
        }
        return 0;
    }

    /**
     * Rebuilds the named indexes, or all of them when indexNames is null. A table without indexes
     * returns 0 when no names are given and throws when names are given. Names are matched
     * case-insensitively, and an unknown one throws before any lock change. Returns how many
     * indexes were rebuilt.
     */
    protected int reindex(AccessTable accessTable, String tableName,
                          com.dorlafen.global.ObjectArrayList indexNames, int currentLock, int targetLock,
                          StoreConfig config) throws SQLException {
        IndexManager indexManager = accessTable.getCurrentState().indexes;
        if (indexManager == null) {
            if (indexNames == null) {
                return 0;
            }
            throw com.dorlafen.global.ErrorUtil.create("Failed to reindex " + tableName + " because it hasn't any index expressions.", 393216);
        }

        int[] numbers;
        if (indexNames == null) {
            numbers = new int[indexManager.indexes.length];
            for (int i = 0; i < numbers.length; ++i) {
                numbers[i] = i;
            }
        } else {
            numbers = new int[indexNames.size()];
            for (int i = 0; i < indexNames.size(); ++i) {
                int j;
                for (j = 0; j < indexManager.indexes.length; ++j) {
                    if (indexManager.indexes[j].getName(config.charset).equalsIgnoreCase((String) indexNames.get(i))) {
                        numbers[i] = j;
                        break;
                    }
                }

                if (j >= indexManager.indexes.length) {
                    throw com.dorlafen.global.ErrorUtil.create("Failed to reindex " + indexNames.get(i) + " because it isn't an index name of " + tableName + ".", 393216);
                }
            }
        }

        // The table is raised from currentLock to lock level 1 for the rebuild and set back to
        // currentLock in finally, even when a rebuild fails.
        int previousLock = currentLock;
        int exclusiveLock = 1;
        accessTable.changeLockLevel(previousLock, exclusiveLock);
        accessTable.setAccessMode(exclusiveLock);
        try {
            byte[] emptyPage = IndexPage.buildPage(accessTable.getCurrentState(), (byte) 4, 0, 0, 0, 0, (short) 0);
            for (int i = 0; i < numbers.length; ++i) {
                Index index = indexManager.indexes[numbers[i]];
                RecordId recordId = new RecordId(index.columnPositions.length);
                // Existing entries are scanned before the page is cleared, since scanEntries reads
                // the old page. The start of the page is then overwritten with an empty index
                // page, written out through the cipher, reparsed and filled again by buildIndex.
                index.page.scanEntries(recordId, index, accessTable.getCurrentState(), this.getPageStore());
                System.arraycopy(emptyPage, 0, index.page.pageBytes, 0, emptyPage.length);
                this.catalog.writePageThroughCipher(index.page, this.getPageStore());
                index.page.parseHeader();
                indexManager.buildIndex(numbers[i], accessTable.getCurrentState(), this.getPageStore(), config.charset);
            }
        } finally {
            accessTable.changeLockLevel(exclusiveLock, previousLock);
        }
        return numbers.length;
    }

    // each entry is {byte width, value}; a width of 0 skips the entry
    protected static byte[] packFields(int[][] fields) {
        // Sizes the array from all widths: {{4, 7}, {0, 9}, {1, 2}} gives 5 bytes holding 7 in
        // four bytes and 2 in one, and the 9 is never written.
        int total = 0;
        for (int i = 0; i < fields.length; ++i) {
            total += fields[i][0];
        }

        byte[] bytes = new byte[total];
        int position = 0;
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i][0] != 0) {
                com.dorlafen.global.NumberCodec.writeInt(fields[i][1], bytes, position, fields[i][0]);
                position += fields[i][0];
            }
        }

        return bytes;
    }

    /**
     * Produces an 18-byte column entry for isZero versions and a 25-byte entry otherwise, the
     * sizes alterTable uses when it drops columns. Types 2 and 3 store their precision and scale;
     * other types store 4 and 8. The flag byte is 3 for fixed-length and 2 for variable columns,
     * plus 4 for auto-increment, so a fixed auto-increment column gives 7. Only the longer layout
     * carries codePage, a compressed-text byte and an extra zero word.
     */
    private byte[] buildColumnDefinition(int version, int codePage,
                                         ColumnDef column) {
        int[][] unusedFields = null;
        int[][] fields;
        if (AccessPage.isZero(version)) {
            fields = new int[][]{{1, column.accessType}, {2, column.getColumnNumber()}, {2, column.varIndex}, {2, column.ordinal}, {2, 0},
                    {1, column.getType() != 2 && column.getType() != 3 ? 4 : column.getPrecision()},
                    {1, column.getType() != 2 && column.getType() != 3 ? 8 : column.getScale()}, {2, 43011},
                    {1, (column.fixedLength ? 3 : 2) + (column.isAutoIncrement() ? 4 : 0)}, {2, column.fixedOffset}, {2, column.getLength()}};
        } else {
            fields = new int[][]{{1, column.accessType}, {4, codePage}, {2, column.getColumnNumber()}, {2, column.varIndex}, {2, column.ordinal},
                    {1, column.getType() != 2 && column.getType() != 3 ? 4 : column.getPrecision()},
                    {1, column.getType() != 2 && column.getType() != 3 ? 8 : column.getScale()}, {2, 0},
                    {1, (column.fixedLength ? 3 : 2) + (column.isAutoIncrement() ? 4 : 0)}, {1, column.compressedUnicode ? 1 : 0}, {4, 0}, {2, column.fixedOffset}, {2, column.getLength()}};
        }

        return packFields(fields);
    }

    /**
     * Removes the MSysObjects row of a type 1 object with the given name and reloads the catalog
     * when a row was deleted. Objects whose flags share a bit with 0x80000002 count as system
     * tables and are refused. Returns the deleted row count, or 0 when the table is missing and
     * ifExists is set.
     */
    protected int dropTable(boolean ifExists, TableRef tableRef, int openMode, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        try {
            connection = openConnection(config, true);
            int row = this.catalog.getObjectsTable(this.pageStore, config.charset).findRowWhere("name", tableRef.getTableName(), "type", "1");
            if (row < 0) {
                if (ifExists) {
                    return 0;
                }
                throw com.dorlafen.global.ErrorUtil.create("Failed to drop table " + tableRef + " because it doesn't exists.", 212992);
            }
            if ((this.catalog.getObjectsTable(this.pageStore, config.charset).getInt(row, "flags") & 0x80000002) != 0) {
                throw com.dorlafen.global.ErrorUtil.create("Failed to drop table " + tableRef + " because it is a system table.", 270338);
            }
            // The table is opened through the table pool with lock type 1 and released at once, so
            // the drop goes on only if that lock could be had within the timeout; openTableObject
            // throws otherwise.
            int lockType = 1;
            Object table = this.openTableObject(openMode, this.file, tableRef.getTableName(), lockType, config);
            if (table instanceof AccessTable) {
                ((AccessTable) table).release(lockType, -1);
                Object released = null;
            }
            Statement statement = connection.createStatement();
            int count = statement.executeUpdate("delete from " + TableRef.qualify(tableRef, "MSysObjects") + " where Id=" + this.catalog.getObjectsTable(this.pageStore, config.charset).getInt(row, "id"));
            statement.close();
            if (count > 0) {
                this.catalog.loadDatabase(this.getPageStore());
            }
            return count;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Creates an empty table. It builds the column entries, the names and two empty usage maps,
     * writes the definition as a new page chain, registers it in MSysObjects and copies the access
     * entries of the tables' parent object. Returns 0 when the name exists and ifNotExists is set,
     * and 1 on success; constraints and foreign keys are applied after the catalog is reloaded.
     */
    protected int createTable(boolean ifNotExists, TableRef tableRef, com.dorlafen.global.ObjectArrayList columnSpecs,
                              com.dorlafen.global.ObjectArrayList[] constraints, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = openConnection(config, true);
            // A table counts as existing when a row with its name has tablesParentId as its
            // parent; this is checked before anything is written.
            if (this.catalog.getObjectsTable(this.pageStore, config.charset).findRowWhere("name", tableRef.getTableName(), "ParentId", this.catalog.tablesParentId + "") >= 0) {
                if (ifNotExists) {
                    return 0;
                }
                throw com.dorlafen.global.ErrorUtil.create("Failed to create table " + tableRef + " because it exists.", 786710);
            }
            com.dorlafen.global.BinaryWriter definition = new com.dorlafen.global.BinaryWriter(this.catalog.pageSize);
            int fixedCount = 0;
            int varIndex = 0;
            int fixedOffset = 0;
            ColumnDef[] columns = new ColumnDef[columnSpecs.size()];
            // Columns are numbered 0, 1, 2 with ordinals 1, 2, 3. Fixed-length columns get running
            // offsets and variable ones running indexes: lengths 4, variable and 8 give offsets 0
            // and 4, and varIndex 0 for the second column.
            for (int i = 0; i < columnSpecs.size(); ++i) {
                Object spec = columnSpecs.get(i);
                Object unused = null;
                ColumnDef column;
                if (spec instanceof ColumnDef) {
                    column = (ColumnDef) ((ColumnDef) spec).clone();
                } else {
                    column = new ColumnDef();
                    AccessColumn.applyColumnType(this.catalog.databaseVersion, column, (com.valsalia.sql.ColumnDescriptor) spec, config.charset);
                }
                column.setColumnNumber(i);
                column.ordinal = i + 1;
                if (column.fixedLength) {
                    column.fixedOffset = fixedOffset;
                    fixedOffset += column.getLength();
                } else {
                    column.varIndex = varIndex++;
                }
                columns[i] = column;
                if (columns[i].fixedLength) {
                    fixedCount++;
                }
            }
            byte[] header = TablePage.buildHeader(this.catalog, columns.length, fixedCount, 0);
            com.dorlafen.global.BinaryWriter columnSection = new com.dorlafen.global.BinaryWriter();
            for (int i = 0; i < columns.length; ++i) {
                // The code page passed is 1625 for every column; only the longer layout stores it.
                columnSection.write(this.buildColumnDefinition(this.catalog.databaseVersion, 1625, columns[i]));
            }
            // Names follow all column entries, in the same order: isZero versions use the charset
            // with a one-byte length, others encodeString with a two-byte length.
            for (int i = 0; i < columns.length; ++i) {
                String columnName = columns[i].getName();
                Object unused = null;
                byte[] name;
                if (AccessPage.isZero(this.catalog.databaseVersion)) {
                    name = ValueConverter.encode(columnName, config.charset);
                    columnSection.writeByte((byte) name.length);
                } else {
                    name = AccessPage.encodeString(columnName);
                    columnSection.writeShort((short) name.length);
                }
                columnSection.write(name);
            }
            this.setLimit(3);
            // The two usage maps are zero-filled blocks of 133 bytes (isZero) or 69 bytes, each
            // stored as a row; the second search starts from the first map's page, so both may
            // share it. Their row pointers are patched into the definition at bytes 35 and 39, or
            // 55 and 59, with the slot in the first byte and the page in the next three.
            byte[] emptyUsageMap = new byte[AccessPage.isZero(this.catalog.databaseVersion) ? 133 : 69];
            DataPage ownedPage = TablePage.findDataPage(emptyUsageMap.length, null, null, this.catalog, this.getPageStore());
            long ownedPointer = ownedPage.insertRow(emptyUsageMap, false, this.catalog, this.getPageStore());
            DataPage freePage = TablePage.findDataPage(emptyUsageMap.length, ownedPage, null, this.catalog, this.getPageStore());
            long freePointer = freePage.insertRow(emptyUsageMap, false, this.catalog, this.getPageStore());
            TablePage.writeIndexLinks(columnSection, freePage, this.catalog, columns, this.getPageStore(), config);
            // A -1 short ends the column part and two zero bytes close the definition, as in the
            // other definition rewrites of this class.
            columnSection.writeShort(-1);
            definition.write(header);
            definition.append(columnSection);
            int unusedMarker = -1;
            definition.writeByte(0);
            definition.writeByte(0);
            byte[] definitionBytes = definition.toByteArray();
            byte[] pointer = new byte[4];
            com.dorlafen.global.NumberCodec.writeInt(TablePage.slotOf(ownedPointer), pointer, 0, 1);
            com.dorlafen.global.NumberCodec.writeInt(TablePage.pageOf(ownedPointer), pointer, 1, 3);
            com.dorlafen.global.ArrayCopier.copyInto(pointer, definitionBytes, AccessPage.isZero(this.catalog.databaseVersion) ? 35 : 55);
            com.dorlafen.global.NumberCodec.writeInt(TablePage.slotOf(freePointer), pointer, 0, 1);
            com.dorlafen.global.NumberCodec.writeInt(TablePage.pageOf(freePointer), pointer, 1, 3);
            com.dorlafen.global.ArrayCopier.copyInto(pointer, definitionBytes, AccessPage.isZero(this.catalog.databaseVersion) ? 39 : 59);
            // writeChained with no table and page -1 writes a new chain and returns the number
            // used as the object's Id in MSysObjects.
            int tableId = TablePage.writeChained(null, -1, definitionBytes, this.catalog, this.getPageStore(), config.charset);
            statement = connection.prepareStatement("insert into " + TableRef.qualify(tableRef, "MSysObjects") + "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name,Owner,LvProp) values (" + tableId + "," + this.catalog.tablesParentId + ",1,date(),date(),0,?,?,?)");
            statement.setString(1, tableRef.getTableName());
            // Owner is stored as a fixed two-byte value, and LvProp is built from the column list
            // by the catalog.
            statement.setBytes(2, new byte[]{-7, 71});
            statement.setBytes(3, this.catalog.buildLvProp(columns, config.charset));
            statement.executeUpdate();
            // The new table receives one access row per SID found on the tables' parent object,
            // each with ACM 1048575 and not inheritable.
            statement.executeUpdate("insert into " + TableRef.qualify(tableRef, "MSysACEs") + "(ObjectId,SID,ACM,FINHERITABLE) SELECT " + tableId + ",SID,1048575,FALSE  FROM " + TableRef.qualify(tableRef, "MSysACEs") + " WHERE  OBJECTID= " + this.catalog.tablesParentId);
            this.catalog.loadDatabase(this.getPageStore());
            String constraintSql = ConstraintDef.buildSql(tableRef, constraints);
            if (constraintSql != null) {
                statement.executeUpdate(constraintSql);
            }
            this.createRelationships(tableRef, constraints, connection, config);
            return 1;
        } finally {
            closeQuietly(resultSet, statement, connection);
        }
    }

    /**
     * Seeds once from Calendars.seed() masked to 31 bits, then counts up, wrapping so results stay
     * within 1..2147483647: a sequence at 2147483647 becomes 0 and then returns 1. The static lock
     * makes each call in this JVM return the next number.
     */
    private static long nextTempNumber() {
        synchronized (sequenceLock) {
            if (tempSequence == 0L) {
                tempSequence = com.dorlafen.global.Calendars.seed() & 0x7fffffffL;
            }
            if (tempSequence >= 2147483647L) {
                tempSequence -= 2147483647L;
            }
            tempSequence += 1L;
            return tempSequence;
        }
    }

    /**
     * Each entry of constraints[3] is a foreign key. The referencing table is loaded for update
     * and the referenced one read-only with system objects allowed, and every column pair must
     * exist with equal types. A relationship name already used under the relationships parent is
     * replaced by a fresh _temp_ name. With nonzero ruleFlags two indexes are created. Then one
     * MSysRelationships row per column, one MSysObjects row of type 8 and the access rows are
     * inserted, and the catalog is reloaded.
     */
    private void createRelationships(TableRef tableRef, com.dorlafen.global.ObjectArrayList[] constraints,
                                     AccessConnection connection, StoreConfig config) throws SQLException {
        if (constraints != null && constraints[3] != null) {
            for (int i = 0; i < constraints[3].size(); ++i) {
                TableInfo tableInfo = this.getTable(tableRef.getTableName(), config.charset, false);
                if (tableInfo == null) {
                    throw com.dorlafen.global.ErrorUtil.create("Failed to create foreign key constraint because table " + tableRef.getTableName() + " doesn't exists.", 212992);
                }
                TablePage table = this.loadTable(tableInfo, true, config);
                ConstraintDef constraint = (ConstraintDef) constraints[3].get(i);
                TableInfo referencedInfo = this.getTable(constraint.referencedTable, config.charset, true);
                TablePage referencedTable = this.catalog.openTable(referencedInfo, false, this.pageStore, config.charset);
                com.valsalia.expr.ColumnRef[] columns = new com.valsalia.expr.ColumnRef[constraint.columns.size()];
                com.valsalia.expr.ColumnRef[] referencedColumns = new com.valsalia.expr.ColumnRef[columns.length];
                // unique is recomputed for each column pair, so its final value comes from the
                // last pair: 1 when that column is unique or a primary key.
                int unique = 1;
                for (int j = 0; j < constraint.columns.size(); ++j) {
                    String columnName = (String) constraint.columns.get(j);
                    ColumnDef column = (ColumnDef) table.findColumnByName(columnName, config.charset);
                    if (column == null) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to create foreign key constraint because column " + columnName + " doesn't exists.", 213249);
                    }
                    columns[j] = new com.valsalia.expr.ColumnRef(columnName.toUpperCase());
                    String referencedName = (String) constraint.referencedColumns.get(j);
                    ColumnDef referencedColumn = (ColumnDef) referencedTable.findColumnByName(referencedName, config.charset);
                    if (referencedColumn == null) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to create foreign key constraint because column " + referencedName + " doesn't exists.", 213249);
                    }
                    referencedColumns[j] = new com.valsalia.expr.ColumnRef(referencedName.toUpperCase());
                    if (column.getType() != referencedColumn.getType()) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to create foreign key constraint because column " + column.getName() + " and column " + referencedColumn.getName() + " has different type.", 139264);
                    }
                    unique = !column.isUnique() && !column.isPrimaryKey() ? 0 : 1;
                }

                String relationshipName = constraint.name;
                PreparedStatement statement = connection.prepareStatement("insert into " + TableRef.qualify(tableRef, "MSysRelationships") + " (ccolumn,grbit,icolumn,szColumn,szObject,szReferencedColumn,szReferencedObject,szRelationship) values(?,?,?,?,?,?,?,?);");
                // pick a relationship name that is not taken yet
                PreparedStatement nameQuery = connection.prepareStatement("select 1  from " + TableRef.qualify(tableRef, "MSysObjects") + " where ParentId=" + this.catalog.relationshipsParentId + " and upper(Name)=upper(?);");
                try {
                    while (true) {
                        nameQuery.setString(1, relationshipName);
                        ResultSet resultSet = nameQuery.executeQuery();
                        try {
                            if (!resultSet.next()) {
                                break;
                            }
                            relationshipName = "_temp_" + nextTempNumber();
                        } finally {
                            resultSet.close();
                        }
                    }
                } finally {
                    nameQuery.close();
                }

                if (constraint.ruleFlags != 0) {
                    com.valsalia.sql.IndexDefinition foreignIndex = new com.valsalia.sql.IndexDefinition();
                    foreignIndex.setExpression(columns);
                    foreignIndex.setName((Object) relationshipName);
                    // The referencing side gets an index named after the relationship, type 64
                    // when unique and 32 otherwise, pointing at the referenced table's page. The
                    // referenced side gets a type 16 index named ".r" plus the table's index
                    // count, pointing back. Both pages are marked not cached afterwards.
                    foreignIndex.setType(unique != 0 ? 64 : 32);
                    foreignIndex.relatedPage = referencedTable.pageNumber;
                    this.createIndex(false, tableRef, table, tableInfo, true, new com.valsalia.sql.IndexDefinition[]{foreignIndex}, config);
                    TableRef referencedRef = new TableRef(tableRef.getCatalog(), tableRef.getSchema(), constraint.referencedTable, null);
                    com.valsalia.sql.IndexDefinition referencedIndex = new com.valsalia.sql.IndexDefinition();
                    referencedIndex.setExpression(referencedColumns);
                    referencedIndex.setName((Object) (".r" + table.indexCount));
                    referencedIndex.setType(16);
                    referencedIndex.relatedPage = table.pageNumber;
                    this.createIndex(false, referencedRef, referencedTable, referencedInfo, false, new com.valsalia.sql.IndexDefinition[]{referencedIndex}, config);
                    table.cached = false;
                    referencedTable.cached = false;
                }

                statement.setString(5, tableRef.getTableName());
                statement.setString(7, constraint.referencedTable);
                statement.setString(8, relationshipName);
                // grbit gets 1 when unique; with nonzero ruleFlags it also gets 0x100 for bit 2
                // and 0x1000 for bit 1, so a unique key with ruleFlags 3 yields 0x1101.
                // collectRelationshipsFrom and collectRelationshipsTo read these bits back.
                int grbit = 0;
                if (constraint.ruleFlags != 0) {
                    if (unique != 0) {
                        grbit |= 1;
                    }
                    if ((constraint.ruleFlags & 2) != 0) {
                        grbit |= 0x100;
                    }
                    if ((constraint.ruleFlags & 1) != 0) {
                        grbit |= 0x1000;
                    }
                } else if (unique != 0) {
                    grbit |= 1;
                }

                // Each column pair is its own row: ccolumn holds the pair count and icolumn the
                // position 0, 1, ... of the pair.
                for (int j = 0; j < constraint.columns.size(); ++j) {
                    statement.setInt(1, constraint.columns.size());
                    statement.setInt(2, grbit);
                    statement.setInt(3, j);
                    statement.setString(4, (String) constraint.columns.get(j));
                    statement.setString(6, (String) constraint.referencedColumns.get(j));
                    statement.executeUpdate();
                }

                this.catalog.invalidateRelationships();
                // The new relationship Id is one above the largest negative Id in MSysObjects, or
                // -2147483640 when there is none; a current maximum of -2147483630 gives
                // -2147483629.
                int relationshipId = -2147483640;
                ResultSet resultSet = statement.executeQuery("select count(1),max(id) from " + TableRef.qualify(tableRef, "MSysObjects") + " where id<0");
                if (resultSet.next() && resultSet.getInt(1) >= 1) {
                    relationshipId = resultSet.getInt(2) + 1;
                }
                resultSet.close();
                PreparedStatement objectInsert = connection.prepareStatement("insert into " + TableRef.qualify(tableRef, "MSysObjects") + "(Id,ParentId,Type,DateCreate,DateUpdate,Flags,Name) values (" + relationshipId + "," + this.catalog.relationshipsParentId + ",8,date(),date(),0,?)");
                try {
                    objectInsert.setString(1, relationshipName);
                    objectInsert.executeUpdate();
                } finally {
                    objectInsert.close();
                }
                // Copies only those access rows of the relationships parent whose ACM is one of
                // the three listed values.
                statement.executeUpdate("insert into " + TableRef.qualify(tableRef, "MSysAces") + "(ObjectId,SID,ACM,FINHERITABLE) SELECT " + relationshipId + ",SID,1048575,FALSE  FROM " + TableRef.qualify(tableRef, "MSysACEs") + " WHERE  OBJECTID= " + this.catalog.relationshipsParentId + " and ACM in (983294,1048575,1048319)");
                this.catalog.loadDatabase(this.getPageStore());
                statement.close();
            }
        }
    }

    /**
     * Applies the actions keyed in the map in a fixed order: 100 renames columns, 99 adds columns,
     * 73 drops columns, 165 supplies constraints, 102 modifies columns by rebuilding the table,
     * then foreign keys are added and 15 renames the table. Only tables opened as a
     * LocalTableCursor are accepted; views and linked tables throw. An SQLException in the steps
     * before the rename reopens the table from the file before it is rethrown with the table name.
     */
    protected int alterTable(boolean ifExists, TableRef tableRef,
                             com.dorlafen.global.IntObjectMap actions, int openMode, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        TableCursor cursor = null;
        try {
            connection = openConnection(config, true);
            // The cursor is held while the definition changes. It is released before the steps
            // that drop the table or change it through SQL, and once more in finally.
            cursor = connection.openCursor(71, tableRef, 1, 0, false);
            if (cursor instanceof com.valsalia.sql.LocalTableCursor) {
                if (this.catalog.getObjectsTable(this.pageStore, config.charset).findRowWhere("name", tableRef.getTableName(), "ParentId", this.catalog.tablesParentId + "") < 0) {
                    if (ifExists) {
                        return 0;
                    }
                    throw com.dorlafen.global.ErrorUtil.create("Failed to alter table " + tableRef + " because it doesn't exist.", 212992);
                }

                TableInfo tableInfo = this.getTable(tableRef.getTableName(), config.charset, false);
                if (tableInfo == null) {
                    if (ifExists) {
                        return 0;
                    }
                    throw com.dorlafen.global.ErrorUtil.create("Failed to drop index in " + tableRef.getTableName() + " because it doesn't exists.", 212992);
                }

                TablePage table = this.loadTable(tableInfo, true, config);
                try {
                    // Each rename is an {old, new} pair; the old name must exist and the new one
                    // must be free. Only the name area is rewritten, walking the columns in stored
                    // order through readColumnOffset and findColumnIndex, and everything after it
                    // is copied unchanged.
                    com.dorlafen.global.ObjectList renamedColumns = (com.dorlafen.global.ObjectList) actions.get(100);
                    if (renamedColumns != null) {
                        int columnStart = TablePage.columnCountFieldSize(table) + TablePage.fixedBytes(table) + TablePage.nullFieldBytes(table);
                        int columnSize = TablePage.varLengthSpan(table, columnStart);
                        for (int i = 0; i < renamedColumns.size(); ++i) {
                            String[] names = (String[]) renamedColumns.get(i);
                            ColumnDef column = (ColumnDef) table.findColumnByName(names[0], config.charset);
                            if (column == null) {
                                throw com.dorlafen.global.ErrorUtil.create("Invalid column: " + names[0], 213249);
                            }
                            if (table.findColumnByName(names[1], config.charset) != null) {
                                throw com.dorlafen.global.ErrorUtil.create("Duplicated column name: " + names[1], 213249);
                            }
                            column.setName(names[1]);
                        }

                        com.dorlafen.global.BinaryWriter writer = new com.dorlafen.global.BinaryWriter();
                        writer.write(table.pageBytes, 0, columnStart);
                        for (int i = 0; i < table.columnTotal; ++i) {
                            int columnIndex = table.findColumnIndex(TablePage.readColumnOffset(table, i));
                            ColumnDef column = table.columns[columnIndex];
                            Object unused = null;
                            byte[] name;
                            if (AccessPage.isZero(this.catalog.databaseVersion)) {
                                name = ValueConverter.encode(column.getLocalizedName(config.charset), config.charset);
                                writer.writeByte((byte) name.length);
                            } else {
                                name = AccessPage.encodeString(column.getLocalizedName(config.charset));
                                writer.writeShort((short) name.length);
                            }
                            writer.write(name);
                        }

                        writer.write(table.pageBytes, columnStart + columnSize, table.recordCount - (columnStart + columnSize));
                        writer.writeByte(0);
                        writer.writeByte(0);
                        TablePage.writeChained(table, table.pageNumber, writer.toByteArray(), this.catalog, this.getPageStore(), config.charset);
                        if (table.pageBytes.length > table.pageSize) {
                            table.pageBytes = new byte[table.pageSize];
                        }
                        this.catalog.saveTable(table, this.pageStore);
                        table.open(this.catalog, tableInfo, this.pageStore, config.charset);
                    }

                    // Added columns are always variable length, numbered after the existing
                    // columns, with ordinals after columnTotal and varIndex after varColumnCount.
                    // Their entries go just before the existing region at columnStart and their
                    // names just after it. The old tail loses its last two bytes, then index
                    // links, a -1 short and two zero bytes are appended.
                    com.dorlafen.global.ObjectList addedColumns = (com.dorlafen.global.ObjectList) actions.get(99);
                    if (addedColumns != null) {
                        int columnStart = TablePage.columnCountFieldSize(table) + TablePage.fixedBytes(table) + TablePage.nullFieldBytes(table);
                        int columnSize = TablePage.varLengthSpan(table, columnStart);
                        ColumnDef[] columns = new ColumnDef[addedColumns.size()];
                        for (int i = 0; i < addedColumns.size(); ++i) {
                            Object spec = addedColumns.get(i);
                            if (spec instanceof ColumnDef) {
                                columns[i] = (ColumnDef) ((ColumnDef) spec).clone();
                            } else {
                                columns[i] = new ColumnDef();
                                AccessColumn.applyColumnType(this.catalog.databaseVersion, columns[i], (com.valsalia.sql.ColumnDescriptor) spec, config.charset);
                            }
                            if (table.findColumnByName(columns[i].getName(), config.charset) != null) {
                                throw com.dorlafen.global.ErrorUtil.create("Refuse to add an existed column " + columns[i].getLocalizedName(config.charset), 213249);
                            }
                            columns[i].setColumnNumber(table.columnCount + i);
                            columns[i].ordinal = table.columnTotal + i + 1;
                            columns[i].fixedLength = false;
                            columns[i].varIndex = table.varColumnCount + i;
                        }

                        com.dorlafen.global.BinaryWriter writer = new com.dorlafen.global.BinaryWriter();
                        writer.write(table.pageBytes, 0, columnStart);
                        for (int i = 0; i < columns.length; ++i) {
                            writer.write(this.buildColumnDefinition(this.catalog.databaseVersion, 1625, columns[i]));
                        }
                        writer.write(table.pageBytes, columnStart, columnSize);
                        for (int i = 0; i < columns.length; ++i) {
                            String columnName = columns[i].getName();
                            Object unused = null;
                            byte[] name;
                            if (AccessPage.isZero(this.catalog.databaseVersion)) {
                                name = ValueConverter.encode(columnName, config.charset);
                                writer.writeByte((byte) name.length);
                            } else {
                                name = AccessPage.encodeString(columnName);
                                writer.writeShort((short) name.length);
                            }
                            writer.write(name);
                        }

                        writer.write(table.pageBytes, columnStart + columnSize, table.recordCount - (columnStart + columnSize) - 2);
                        TablePage.writeIndexLinks(writer, null, this.catalog, columns, this.getPageStore(), config);
                        writer.writeShort(-1);
                        writer.writeByte(0);
                        writer.writeByte(0);
                        // The three counts are shorts at 21, 23 and 25 for isZero versions and at
                        // 41, 43 and 45 otherwise; adding 2 columns to a table with 5 columns, 3
                        // variable ones and a total of 5 stores 7, 5 and 7.
                        int countOffset = AccessPage.isZero(table.databaseVersion) ? 21 : 41;
                        writer.putShort(countOffset, table.columnCount + columns.length);
                        writer.putShort(countOffset + 2, table.varColumnCount + columns.length);
                        writer.putShort(countOffset + 4, table.columnTotal + columns.length);
                        TablePage.writeChained(table, table.pageNumber, writer.toByteArray(), this.catalog, this.getPageStore(), config.charset);
                        if (table.pageBytes.length > table.pageSize) {
                            table.pageBytes = new byte[table.pageSize];
                        }
                        this.catalog.saveTable(table, this.pageStore);
                        table.open(this.catalog, tableInfo, this.pageStore, config.charset);
                    }

                    // A name given twice for the same column counts once. Dropping every column
                    // drops the whole table instead, and indexes covering a dropped column are
                    // dropped first with ifExists set.
                    com.dorlafen.global.ObjectList droppedNames = (com.dorlafen.global.ObjectList) actions.get(73);
                    if (droppedNames != null) {
                        int droppedCount = 0;
                        boolean[] dropped = new boolean[table.columnTotal];
                        com.dorlafen.global.ObjectArrayList affectedIndexes = new com.dorlafen.global.ObjectArrayList();
                        for (int i = 0; i < droppedNames.size(); ++i) {
                            String columnName = (String) droppedNames.get(i);
                            ColumnDef column = (ColumnDef) table.findColumnByName(columnName, config.charset);
                            if (column == null) {
                                throw com.dorlafen.global.ErrorUtil.create("Refuse to drop an inexistent column " + columnName, 213249);
                            }
                            int columnIndex = table.findColumnIndex(column.getColumnNumber());
                            if (!dropped[columnIndex]) {
                                TablePage.markIndexedPages(affectedIndexes, table, column.getColumnNumber(), config.charset);
                                dropped[columnIndex] = true;
                                droppedCount++;
                            }
                        }

                        if (table.columnTotal == droppedCount) {
                            ConnectionFactory.release(cursor, -1);
                            return this.dropTable(false, tableRef, openMode, config);
                        }

                        if (affectedIndexes.size() > 0) {
                            this.dropIndex(true, tableRef, affectedIndexes, config);
                        }

                        int columnStart = TablePage.columnCountFieldSize(table) + TablePage.fixedBytes(table);
                        int namesStart = columnStart + TablePage.nullFieldBytes(table);
                        int namesSize = TablePage.varLengthSpan(table, namesStart);
                        com.dorlafen.global.BinaryWriter writer = new com.dorlafen.global.BinaryWriter();
                        writer.write(table.pageBytes, 0, columnStart);
                        // Column entries are 18 or 25 bytes, matching buildColumnDefinition, and
                        // are kept in stored order; the kept names follow them.
                        int entrySize = AccessPage.isZero(table.databaseVersion) ? 18 : 25;
                        for (int i = 0; i < table.columnTotal; ++i) {
                            if (!dropped[table.findColumnIndex(TablePage.readColumnOffset(table, i))]) {
                                writer.write(table.pageBytes, columnStart + i * entrySize, entrySize);
                            }
                        }

                        for (int i = 0; i < table.columnTotal; ++i) {
                            int columnIndex = table.findColumnIndex(TablePage.readColumnOffset(table, i));
                            if (!dropped[columnIndex]) {
                                ColumnDef column = table.columns[columnIndex];
                                Object unused = null;
                                byte[] name;
                                if (AccessPage.isZero(this.catalog.databaseVersion)) {
                                    name = ValueConverter.encode(column.getLocalizedName(config.charset), config.charset);
                                    writer.writeByte((byte) name.length);
                                } else {
                                    name = AccessPage.encodeString(column.getLocalizedName(config.charset));
                                    writer.writeShort((short) name.length);
                                }
                                writer.write(name);
                            }
                        }

                        int trailerSize = TablePage.indexFlagCount(table);
                        writer.write(table.pageBytes, namesStart + namesSize, table.recordCount - (namesStart + namesSize) - trailerSize);
                        // Trailer entries are 10 bytes each and are read until a 65535 column
                        // marker; entries of dropped columns are left out. A trailer of 2 bytes or
                        // fewer is skipped, and only the new terminator is written.
                        if (trailerSize > 2) {
                            int trailerStart = table.recordCount - trailerSize;
                            int trailerEntrySize = 10;
                            for (int i = 0; i < table.columnTotal; ++i) {
                                int columnOffset = TablePage.readIndexFlag(table, i);
                                if (columnOffset == 65535) {
                                    break;
                                }
                                if (!dropped[table.findColumnIndex(columnOffset)]) {
                                    writer.write(table.pageBytes, trailerStart + i * trailerEntrySize, trailerEntrySize);
                                }
                            }
                        }

                        writer.writeShort(-1);
                        writer.writeByte(0);
                        writer.writeByte(0);
                        // Only the total column count at 25 or 45 is lowered by the number
                        // dropped; 6 columns with 2 dropped stores 4.
                        writer.putShort(AccessPage.isZero(table.databaseVersion) ? 25 : 45, table.columnTotal - droppedCount);
                        TablePage.writeChained(table, table.pageNumber, writer.toByteArray(), this.catalog, this.getPageStore(), config.charset);
                        if (table.pageBytes.length > table.pageSize) {
                            table.pageBytes = new byte[table.pageSize];
                        }
                        this.catalog.saveTable(table, this.pageStore);
                        table.open(this.catalog, tableInfo, this.pageStore, config.charset);
                    }

                    com.dorlafen.global.ObjectArrayList constraintList = (com.dorlafen.global.ObjectArrayList) actions.get(165);
                    com.dorlafen.global.ObjectArrayList[] constraints = null;
                    if (constraintList != null) {
                        constraints = ConstraintDef.parse(null, constraintList);
                    }

                    // The new column list is indexed by column position and padded with nulls, and
                    // each modified column is replaced there by its descriptor. Every existing
                    // index is carried over as a constraint in constraints[2], so the rebuilt
                    // table gets it again.
                    com.dorlafen.global.ObjectList modifiedColumns = (com.dorlafen.global.ObjectList) actions.get(102);
                    if (modifiedColumns != null) {
                        com.dorlafen.global.ObjectArrayList newColumns = new com.dorlafen.global.ObjectArrayList(table.columns.length);
                        for (int i = 0; i < table.columns.length; ++i) {
                            while (table.columns[i].getPosition() >= newColumns.size()) {
                                newColumns.add(null);
                            }
                            newColumns.set(table.columns[i].getPosition(), table.columns[i]);
                        }

                        for (int i = 0; i < modifiedColumns.size(); ++i) {
                            com.valsalia.sql.ColumnDescriptor spec = (com.valsalia.sql.ColumnDescriptor) modifiedColumns.get(i);
                            ColumnDef column = (ColumnDef) table.findColumnByName(spec.getColumnName(), config.charset);
                            if (column == null) {
                                throw com.dorlafen.global.ErrorUtil.create("Refuse to modify an inexistent column " + spec.getColumnName(), 213249);
                            }
                            newColumns.set(table.getTableFile().indexOf(column), spec);
                        }

                        if (table.indexes != null) {
                            if (constraints == null) {
                                constraints = new com.dorlafen.global.ObjectArrayList[5];
                            }
                            if (constraints[2] == null) {
                                constraints[2] = new com.dorlafen.global.ObjectArrayList();
                            }
                            for (int i = 0; i < table.indexes.indexes.length; ++i) {
                                Index index = table.indexes.indexes[i];
                                com.dorlafen.global.ObjectArrayList indexColumns = new com.dorlafen.global.ObjectArrayList(index.columnPositions.length);
                                for (int j = 0; j < index.columnPositions.length; ++j) {
                                    indexColumns.add(table.columns[index.columnPositions[j]].getLocalizedName(config.charset));
                                }
                                ConstraintDef constraint = new ConstraintDef(1972082910, index.getName(config.charset), indexColumns);
                                constraint.index = index;
                                constraints[2].add(constraint);
                            }
                        }

                        // rebuild the table under a temporary name, copy the rows and swap it in
                        TableRef tempRef = new TableRef(tableRef.getCatalog(), tableRef.getSchema(), "_temp_" + nextTempNumber(), null);
                        // Rows are copied with INSERT ... SELECT * after the cursor is released,
                        // so the new column list must line up with the old one by position; the
                        // source table is dropped before the temporary table takes its name.
                        this.createTable(false, tempRef, newColumns, constraints, config);
                        ConnectionFactory.release(cursor, -1);
                        Statement statement = connection.createStatement();
                        statement.executeUpdate("insert into " + TableRef.qualify(tempRef, tempRef.getTableName()) + " select * from " + TableRef.qualify(tableRef, tableRef.getTableName()));
                        this.dropTable(false, tableRef, openMode, config);
                        statement.executeUpdate("rename table " + TableRef.qualify(tempRef, tempRef.getTableName()) + " to " + TableRef.qualify(null, tableRef.getTableName()));
                        statement.close();
                    } else if (constraints != null) {
                        String constraintSql = ConstraintDef.buildSql(tableRef, constraints);
                        if (constraintSql != null) {
                            ConnectionFactory.release(cursor, -1);
                            Statement statement = connection.createStatement();
                            statement.executeUpdate(constraintSql);
                            statement.close();
                        }
                    }

                    this.createRelationships(tableRef, constraints, connection, config);
                } catch (SQLException e) {
                    // Reopening from the file discards in-memory changes left by a failed step,
                    // such as ColumnDef names already renamed.
                    table.open(this.catalog, tableInfo, this.pageStore, config.charset);
                    throw com.dorlafen.global.ErrorUtil.create("Failed to alter table " + tableRef.getTableName() + ":" + e.getMessage(), e);
                }

                // The last element of the list is the new name, and it must not name an existing
                // table. The MSysObjects row is matched by tableInfo.type, the catalog is reloaded
                // when a row changed, and that count is returned instead of 1.
                com.dorlafen.global.ObjectArrayList renameTo = (com.dorlafen.global.ObjectArrayList) actions.get(15);
                if (renameTo != null) {
                    String newName = (String) renameTo.get(renameTo.size() - 1);
                    if (this.catalog.getObjectsTable(this.pageStore, config.charset).findRowWhere("name", newName, "ParentId", this.catalog.tablesParentId + "") >= 0) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to rename table " + tableRef + " to an existent table " + newName + ".", 245760);
                    }
                    PreparedStatement statement = connection.prepareStatement("update " + TableRef.qualify(tableRef, "MSysObjects") + " set name=? where " + "id=" + tableInfo.type);
                    statement.setString(1, newName);
                    int count = statement.executeUpdate();
                    statement.close();
                    if (count > 0) {
                        this.catalog.loadDatabase(this.getPageStore());
                    }
                    return count;
                }
                return 1;
            }
            throw com.dorlafen.global.ErrorUtil.create("You can't alter table for VIEW or LINKED TABLE.", 393216);
        } finally {
            ConnectionFactory.release(cursor, -1);
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * The copy keeps the caller's settings but is marked internal, and the caller's session is
     * reused only when shareSession is true. Each call opens a new connection that the caller must
     * close.
     */
    private static final AccessConnection openConnection(StoreConfig config,
                                                        boolean shareSession) throws SQLException {
        StoreConfig connectionConfig = new StoreConfig(config);
        if (shareSession) {
            connectionConfig.session = config.session;
        }
        connectionConfig.internal = true;
        return new AccessConnection(connectionConfig, null);
    }

    /**
     * Closes in order the result set, the statement and the connection. Any exception is
     * swallowed, and one thrown by an earlier close skips the later ones.
     */
    private static void closeQuietly(ResultSet resultSet, Statement statement,
                                     Connection connection) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves a name bare when it is non-empty, starts with '[' or has no space, does not start
     * with a digit and has no '-'; anything else is wrapped in brackets. "Order Details" becomes
     * "[Order Details]", "2nd" becomes "[2nd]", and "" becomes "[]".
     */
    private static final String quoteIdentifier(String name) {
        if (name.length() != 0 && (name.startsWith("[") || name.indexOf(32) < 0) && !Character.isDigit(name.charAt(0))
                && name.indexOf(45) < 0) {
            return name;
        }
        return "[" + name + "]";
    }

    /**
     * Picks the builder from the object's flags: exactly 48, 32 or 64 select the update, delete
     * and insert builders. 0, 16 or any of the bits 0x80, 0x8000000 and 0x10000000 select the
     * select builder, and any other value throws.
     */
    protected static final SqlDefinition buildSql(String definition,
                                                  TableInfo tableInfo, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        if (tableInfo.flags == 48) {
            return buildUpdateSql(definition, tableInfo, database, config);
        }
        if (tableInfo.flags == 32) {
            return buildDeleteSql(definition, tableInfo, database, config);
        }
        if (tableInfo.flags == 64) {
            return buildInsertSql(definition, tableInfo, database, config);
        }
        if (tableInfo.flags != 0 && tableInfo.flags != 16 && (tableInfo.flags & 0x80) == 0 && (tableInfo.flags & 0x10000000) == 0
                && (tableInfo.flags & 0x8000000) == 0) {
            throw com.dorlafen.global.ErrorUtil.create("Don't know the meaning of " + tableInfo.decodeName(config.charset), 40960);
        }
        return buildSelectSql(definition, tableInfo, database, config);
    }

    /**
     * Rewrites a stored expression. Outside quotes '!' becomes '.' and '&' becomes '+'. Any of
     * '"', '#' and '\'' opens a quoted run that only the same character closes, and both ends are
     * written as '\''. Outside quotes, letters, digits, spaces, tabs and '_' collect into a token;
     * the listed punctuation ends it, and other characters join it and mark it for quoting.
     * Finally every "[Forms]." is removed and counted. For example, [a]!b & "x" becomes [a].b +
     * 'x'.
     */
    private static final String translateExpression(String expression,
                                                    int[] formsCount) {
        com.dorlafen.global.CharArrayBuffer result = new com.dorlafen.global.CharArrayBuffer();
        int quoted = 0;
        boolean needsQuote = false;
        char quoteChar = '\0';
        com.dorlafen.global.CharArrayBuffer token = new com.dorlafen.global.CharArrayBuffer();

        for (int i = 0; i < expression.length(); ++i) {
            char ch = expression.charAt(i);
            switch (ch) {
                case '!':
                    if (quoted != 0) {
                        break;
                    }
                    ch = '.';
                    break;
                case '"':
                case '#':
                case '\'':
                    if (quoted != 0) {
                        if (quoteChar == ch) {
                            quoted = 0;
                            ch = '\'';
                        }
                        break;
                    }
                    quoted = 1;
                    quoteChar = ch;
                    ch = '\'';
                    break;
                case '&':
                    if (quoted != 0) {
                        break;
                    }
                    ch = '+';
                    break;
                default:
                    break;
            }

            // Inside a quoted run nothing is collected, so quoted text goes to the result
            // character by character.
            if (quoted == 0) {
                if (Character.isLetterOrDigit(ch)) {
                    token.append(ch);
                    continue;
                }

                switch (ch) {
                    case '\t':
                    case ' ':
                    case '_':
                        token.append(ch);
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
                        token.append(ch);
                        needsQuote = true;
                        continue;
                }
            }

            // A finished token passes through translateLiteral together with the character that
            // ended it, which decides whether a following '(' changes the token.
            if (token.length() > 0) {
                result.append(translateLiteral(token.toString(), ch, needsQuote));
                token.clear();
            }

            result.append(ch);
            needsQuote = false;
        }

        if (token.length() > 0) {
            result.append(translateLiteral(token.toString(), '\0', needsQuote));
            token.clear();
        }

        return replaceIgnoreCase(result.toString(), "[Forms].", "", formsCount);
    }

    /**
     * Searches a lowercase copy and edits both copies in step, continuing after the inserted
     * replacement so that it is not searched again. "[forms].A or [Forms].B" with an empty
     * replacement gives "A or B" and adds 2 to count[0].
     */
    private static final String replaceIgnoreCase(String text,
                                                  String target, String replacement, int[] count) {
        String lowerTarget = target.toLowerCase();
        String lowerText = text.toLowerCase();
        int index = lowerText.indexOf(lowerTarget, 0);
        int targetLength = lowerTarget.length();
        int replacementLength = replacement.length();
        while (index >= 0) {
            text = text.substring(0, index) + replacement + text.substring(index + targetLength);
            lowerText = lowerText.substring(0, index) + replacement + lowerText.substring(index + targetLength);
            index = lowerText.indexOf(lowerTarget, index + replacementLength);
            count[0]++;
        }
        return text;
    }

    /**
     * Matching ignores case: "yes" becomes "true", "no" becomes "false", and "fix" becomes "int"
     * only when '(' follows. A token marked for quoting that is not followed by '"' or ']' loses
     * its spaces and tabs and is wrapped in double quotes, so a$b before ',' becomes "a$b".
     */
    protected static final String translateLiteral(String token, char next,
                                                   boolean needsQuote) {
        if (token.equalsIgnoreCase("yes")) {
            return "true";
        }
        if (token.equalsIgnoreCase("no")) {
            return "false";
        }
        if (token.equalsIgnoreCase("fix") && next == '(') {
            return "int";
        }
        if (needsQuote && next != '"' && next != ']') {
            String stripped = com.dorlafen.global.StringUtil.removeChar(com.dorlafen.global.StringUtil.removeChar(token, ' '), '\t');
            token = '"' + stripped + '"';
        }
        return token;
    }

    /**
     * Reads every queries-table row of this object and fills a ParseState by attribute: 1 flags, 2
     * one more alias, 3 DISTINCT, TOP, * or a UNION keyword, 4 a base name, 5 sources, 6 output
     * columns, 7 joins, 8 the WHERE text, 9 GROUP BY items, 10 the HAVING text and 11 ORDER BY
     * items. It then assembles the clauses in SQL order, ends with ';' and turns " & " into "+".
     * The count passed on is the alias rows plus the removed [Forms]. prefixes.
     */
    private static final SqlDefinition buildSelectSql(String definition,
                                                      TableInfo tableInfo, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        Statement statement = null;
        try {
            connection = openConnection(config, false);
            if (!database.file.equals(config.pageManager)) {
                connection.setCatalog(database.file.getCatalogName());
            }

            ParseState state = new ParseState();
            state.cachedText = definition;
            com.valsalia.sql.SystemTable queries = database.catalog.getQueriesTable(database.pageStore, config.charset);
            // Rows are handled in the order findAll returns them; attributes that use earlier
            // ones, such as 5 using the base name from 4, depend on that order.
            int[] rows = queries.findAll("ObjectId", new Integer(tableInfo.type));
            int[] formsCount = new int[1];

            for (int i = 0; i < rows.length; ++i) {
                int row = rows[i];
                int attribute = queries.getInt(row, "Attribute");
                String name1 = queries.getString(row, "Name1");
                String name2 = queries.getString(row, "Name2");
                String expression = queries.getString(row, "Expression");
                int flag = queries.getInt(row, "Flag");
                switch (attribute) {
                    case 1:
                        state.flags = flag;
                        break;
                    case 2:
                        state.aliases.add(name1);
                        break;
                    case 3:
                        if (state.isTemporary()) {
                            if (flag == 1) {
                                state.buffer.append("UNION ALL ");
                                break;
                            }
                            state.buffer.append("UNION ");
                            break;
                        }
                        // Flag bits: 2 gives DISTINCT, or else 8 gives DISTINCTROW; 0x10 adds TOP
                        // with name1, and 0x20 then adds PERCENT; 1 adds "*" as an output column.
                        // Flag 0x32 with name1 5 yields "DISTINCT TOP 5 PERCENT ".
                        if ((flag & 2) != 0) {
                            state.buffer.append("DISTINCT ");
                        } else if ((flag & 8) != 0) {
                            state.buffer.append("DISTINCTROW ");
                        }
                        if ((flag & 0x10) != 0) {
                            state.buffer.append("TOP " + name1 + " ");
                            if ((flag & 0x20) != 0) {
                                state.buffer.append("PERCENT ");
                            }
                        }
                        if ((flag & 1) != 0) {
                            state.keyNames.add("*");
                        }
                        break;
                    case 4:
                        state.baseName = name1;
                        break;
                    case 5:
                        if (state.isTemporary()) {
                            state.tableNames.add(translateExpression(expression, formsCount));
                            break;
                        }
                        // A source without name1 is a subquery, written as (expression) AS alias.
                        // Otherwise a name with a space and no '[' is bracketed and prefixed by
                        // the quoted base name when one was set: base ext and name My T give
                        // "ext".[My T].
                        if (name2 == null) {
                            state.columnNames.add(name1);
                        } else {
                            state.columnNames.add(name2);
                        }
                        if (name1 == null) {
                            String translated = translateExpression(expression, formsCount);
                            state.tableNames.add("(" + translated + ") AS " + quoteIdentifier(name2));
                            break;
                        }
                        if (name1.indexOf(32) >= 0 && name1.indexOf(91) < 0) {
                            name1 = "[" + name1 + "]";
                        }
                        if (state.baseName != null) {
                            name1 = "\"" + state.baseName + "\"." + name1;
                        }
                        if (name2 == null) {
                            state.tableNames.add(name1);
                            break;
                        }
                        state.tableNames.add(name1 + " AS " + quoteIdentifier(name2));
                        break;
                    case 6: {
                        String translated = translateExpression(expression, formsCount);
                        // Outside pivot mode an output column is its translated expression, with
                        // AS alias when name1 is set. In pivot mode flag 2 keeps it as a column
                        // with any qualifier before the first dot removed, flag 0 supplies the
                        // value expression, and flag 1 supplies the column used after FOR.
                        if (!state.isLocked()) {
                            if (name1 == null) {
                                state.keyNames.add(translated);
                                break;
                            }
                            state.keyNames.add(translated + " AS " + quoteIdentifier(name1));
                            break;
                        }
                        if (flag == 2) {
                            int dot = translated.indexOf(46);
                            if (dot > 0) {
                                translated = translated.substring(dot + 1);
                            }
                            if (name1 == null) {
                                state.keyNames.add(translated);
                                break;
                            }
                            state.keyNames.add(translated + " AS " + quoteIdentifier(name1));
                            break;
                        }
                        if (flag == 0) {
                            if (name1 == null) {
                                state.remark = translated;
                                break;
                            }
                            state.remark = translated;
                            break;
                        }
                        if (flag == 1) {
                            state.typeName = translated;
                        }
                        break;
                    }
                    case 7: {
                        String translated = translateExpression(expression, formsCount);
                        // Flag 1 gives INNER, 2 gives LEFT and any other value RIGHT. A second
                        // join between the same two names with the same type merges its condition
                        // into the first as (c1) AND (c2), and an identical condition is not added
                        // twice.
                        String joinType = (flag == 1 ? "INNER" : flag == 2 ? "LEFT" : "RIGHT") + " JOIN";
                        int j = 0;
                        while (j < state.joinNames.size()) {
                            String[] join = (String[]) state.joinNames.get(j);
                            if (!name1.equals(join[0]) || !joinType.equals(join[1]) || !name2.equals(join[2])) {
                                j++;
                                continue;
                            }
                            if (!join[3].equals(translated)) {
                                join[3] = "(" + join[3] + ") AND (" + translated + ")";
                            }
                            break;
                        }
                        if (j == state.joinNames.size()) {
                            state.joinNames.add(new String[]{name1, joinType, name2, translated});
                        }
                        break;
                    }
                    case 8:
                        state.owner = translateExpression(expression, formsCount);
                        break;
                    case 9: {
                        String translated = translateExpression(expression, formsCount);
                        // In pivot mode only GROUP BY items with flag 2 are kept.
                        if (state.isLocked() && flag != 2) {
                            break;
                        }
                        state.orderNames.add(translated);
                        break;
                    }
                    case 10:
                        state.qualifier = translateExpression(expression, formsCount);
                        break;
                    case 11: {
                        String translated = translateExpression(expression, formsCount);
                        if ("D".equalsIgnoreCase(name1)) {
                            state.paramNames.add(translated + " DESC");
                            break;
                        }
                        state.paramNames.add(translated);
                        break;
                    }
                    default:
                        break;
                }
            }

            StringBuffer buffer = new StringBuffer(250);
            // A union is written as the first source, the union keyword and the second source,
            // taken from tableNames[0] and tableNames[1].
            if (state.isTemporary()) {
                buffer.append((String) state.tableNames.get(0));
                buffer.append(' ');
                buffer.append(state.buffer.toString());
                buffer.append((String) state.tableNames.get(1));
            } else {
                buffer.append("SELECT ");
                buffer.append(state.buffer.toString());
                for (int i = 0; i < state.keyNames.size(); ++i) {
                    buffer.append((String) state.keyNames.get(i));
                    if (i < state.keyNames.size() - 1) {
                        buffer.append(',');
                    }
                }

                buffer.append(" FROM ");
                // Joins must form exactly one tree; otherwise the view is reported as corrupted.
                // Conditions of nodes collected besides the root are appended with AND, pivot mode
                // wraps the join in parentheses, and sources the tree did not use follow after
                // commas.
                if (state.joinNames.size() > 0) {
                    com.dorlafen.global.ObjectArrayList joins = new com.dorlafen.global.ObjectArrayList();
                    for (int i = 0; i < state.joinNames.size(); ++i) {
                        JoinNode.addJoin(joins, (String[]) state.joinNames.get(i));
                    }
                    JoinNode.removeDuplicates(joins);
                    JoinNode root = null;
                    com.dorlafen.global.ObjectArrayList extraJoins = new com.dorlafen.global.ObjectArrayList();
                    if (joins.size() == 1) {
                        root = (JoinNode) joins.get(0);
                        JoinNode.collectNodes(root, extraJoins);
                    }

                    if (root == null) {
                        throw com.dorlafen.global.ErrorUtil.create("Inner Error for VIEW: corrupted view definition informtion in View " + tableInfo.decodeName(config.charset), 393216);
                    }

                    com.dorlafen.global.IntList usedTables = new com.dorlafen.global.IntList();
                    String from = root.buildJoinSql(null, null, usedTables, state, tableInfo, config);
                    for (int i = 0; i < extraJoins.size(); ++i) {
                        String[] join = (String[]) extraJoins.get(i);
                        from = from + " AND " + join[3];
                    }

                    if (state.isLocked()) {
                        from = "(" + from + ")";
                    }

                    for (int i = 0; i < state.tableNames.size(); ++i) {
                        if (!usedTables.contains(i)) {
                            from = from + "," + state.tableNames.get(i);
                        }
                    }

                    state.tableNames.clear();
                    state.tableNames.add(from);
                }

                for (int i = 0; i < state.tableNames.size(); ++i) {
                    buffer.append((String) state.tableNames.get(i));
                    if (i < state.tableNames.size() - 1) {
                        buffer.append(',');
                    }
                }
            }

            // The pivot clause uses the object's own name as its alias, passed through
            // quoteIdentifier.
            if (state.isLocked()) {
                buffer.append(" PIVOT ( ");
                buffer.append(state.remark);
                buffer.append(" FOR ");
                buffer.append(state.typeName);
                buffer.append(" ) AS ");
                buffer.append(quoteIdentifier(tableInfo.decodeName(config.charset)));
            }

            if (state.owner != null) {
                buffer.append(" WHERE ");
                buffer.append(state.owner);
            }

            if (state.orderNames.size() > 0) {
                buffer.append(" GROUP BY ");
                for (int i = 0; i < state.orderNames.size(); ++i) {
                    buffer.append((String) state.orderNames.get(i));
                    if (i < state.orderNames.size() - 1) {
                        buffer.append(',');
                    }
                }
            }

            if (state.qualifier != null) {
                buffer.append(" HAVING ");
                buffer.append(state.qualifier);
            }

            if (state.paramNames.size() > 0) {
                buffer.append(" ORDER BY ");
                for (int i = 0; i < state.paramNames.size(); ++i) {
                    buffer.append((String) state.paramNames.get(i));
                    if (i < state.paramNames.size() - 1) {
                        buffer.append(',');
                    }
                }
            }

            buffer.append(';');
            state.sql = buffer.toString();
            // The replacement applies to the whole text, quoted literals included, and only to '&'
            // with a space on each side.
            state.sql = com.dorlafen.global.StringUtil.replaceAll(state.sql, " & ", "+");
            return new SqlDefinition(state.sql, state.aliases.size() + formsCount[0], true);
        } finally {
            closeQuietly(null, statement, connection);
        }
    }

    /**
     * Keeps only attribute 5 (table name) and attribute 8 (condition) from the object's rows. A
     * later row of the same attribute replaces an earlier one, and the condition is used as
     * stored, not translated. Produces "DELETE FROM t WHERE c;" with " & " turned into "+", and no
     * WHERE when there is no condition row.
     */
    private static final SqlDefinition buildDeleteSql(String definition,
                                                      TableInfo tableInfo, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        Statement statement = null;
        try {
            connection = openConnection(config, false);
            if (!database.file.equals(config.pageManager)) {
                connection.setCatalog(database.file.getCatalogName());
            }

            DeleteQuery query = new DeleteQuery();
            query.definition = definition;
            com.valsalia.sql.SystemTable queries = database.catalog.getQueriesTable(database.pageStore, config.charset);
            int[] rows = queries.findAll("ObjectId", new Integer(tableInfo.type));
            for (int i = 0; i < rows.length; ++i) {
                int row = rows[i];
                int attribute = queries.getInt(row, "Attribute");
                String name1 = queries.getString(row, "Name1");
                String expression = queries.getString(row, "Expression");
                switch (attribute) {
                    case 5:
                        query.tableName = name1;
                        break;
                    case 8:
                        query.whereClause = expression;
                        break;
                    default:
                        break;
                }
            }

            StringBuffer buffer = new StringBuffer(250);
            buffer.append("DELETE FROM ");
            buffer.append(query.tableName);
            if (query.whereClause != null) {
                buffer.append(" WHERE ");
                buffer.append(query.whereClause);
            }
            buffer.append(';');
            query.sql = buffer.toString();
            query.sql = com.dorlafen.global.StringUtil.replaceAll(query.sql, " & ", "+");
            return new SqlDefinition(query.sql, 0, false);
        } finally {
            closeQuietly(null, statement, connection);
        }
    }

    /**
     * Attribute 5 names the table, each attribute 6 row adds one assignment, and attribute 8 gives
     * the condition. Assignments keep their row order; a target such as T.Price loses the part up
     * to the first dot, so expression Price*2 yields Price=Price*2.
     */
    private static final SqlDefinition buildUpdateSql(String definition,
                                                      TableInfo tableInfo, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        Statement statement = null;
        try {
            connection = openConnection(config, false);
            if (!database.file.equals(config.pageManager)) {
                connection.setCatalog(database.file.getCatalogName());
            }

            CatalogEntry entry = new CatalogEntry();
            entry.path = definition;
            com.valsalia.sql.SystemTable queries = database.catalog.getQueriesTable(database.pageStore, config.charset);
            int[] rows = queries.findAll("ObjectId", new Integer(tableInfo.type));
            for (int i = 0; i < rows.length; ++i) {
                int row = rows[i];
                int attribute = queries.getInt(row, "Attribute");
                String name1 = queries.getString(row, "Name1");
                String name2 = queries.getString(row, "Name2");
                String expression = queries.getString(row, "Expression");
                switch (attribute) {
                    case 5:
                        entry.tableName = name1;
                        break;
                    case 6:
                        // A dot at index 0 is kept, since only a dot after the first character
                        // counts as a qualifier.
                        if (name2.indexOf(46) > 0) {
                            name2 = name2.substring(name2.indexOf(46) + 1);
                        }
                        entry.ownedPagesSet.add(name2);
                        entry.usedPagesSet.add(expression);
                        break;
                    case 8:
                        entry.alias = expression;
                        break;
                    default:
                        break;
                }
            }

            StringBuffer buffer = new StringBuffer(250);
            buffer.append("UPDATE ");
            buffer.append(entry.tableName);
            buffer.append(" SET ");
            for (int i = 0; i < entry.ownedPagesSet.size(); ++i) {
                buffer.append((String) entry.ownedPagesSet.get(i));
                buffer.append("=");
                buffer.append((String) entry.usedPagesSet.get(i));
                if (i < entry.ownedPagesSet.size() - 1) {
                    buffer.append(',');
                }
            }

            if (entry.alias != null) {
                buffer.append(" WHERE ");
                buffer.append(entry.alias);
            }

            buffer.append(';');
            entry.displayName = buffer.toString();
            entry.displayName = com.dorlafen.global.StringUtil.replaceAll(entry.displayName, " & ", "+");
            return new SqlDefinition(entry.displayName, 0, false);
        } finally {
            closeQuietly(null, statement, connection);
        }
    }

    /**
     * Attribute 1 gives the target table, and each attribute 6 row gives one column and its value
     * expression, with qualifiers stripped as in the update builder. Produces INSERT INTO t (a,b)
     * VALUES(x,y); with the values in the same order as the columns.
     */
    private static final SqlDefinition buildInsertSql(String definition,
                                                      TableInfo tableInfo, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        AccessConnection connection = null;
        Statement statement = null;
        try {
            connection = openConnection(config, false);
            if (!database.file.equals(config.pageManager)) {
                connection.setCatalog(database.file.getCatalogName());
            }

            SchemaEntry entry = new SchemaEntry();
            entry.cachedText = definition;
            com.valsalia.sql.SystemTable queries = database.catalog.getQueriesTable(database.pageStore, config.charset);
            int[] rows = queries.findAll("ObjectId", new Integer(tableInfo.type));
            for (int i = 0; i < rows.length; ++i) {
                int row = rows[i];
                int attribute = queries.getInt(row, "Attribute");
                String name1 = queries.getString(row, "Name1");
                String name2 = queries.getString(row, "Name2");
                String expression = queries.getString(row, "Expression");
                switch (attribute) {
                    case 1:
                        entry.schema = name1;
                        break;
                    case 6:
                        if (name2.indexOf(46) > 0) {
                            name2 = name2.substring(name2.indexOf(46) + 1);
                        }
                        entry.columns.add(name2);
                        entry.keys.add(expression);
                        break;
                    default:
                        break;
                }
            }

            StringBuffer buffer = new StringBuffer(250);
            buffer.append("INSERT INTO ");
            buffer.append(entry.schema);
            buffer.append(" (");
            for (int i = 0; i < entry.columns.size(); ++i) {
                buffer.append((String) entry.columns.get(i));
                if (i < entry.columns.size() - 1) {
                    buffer.append(',');
                }
            }

            buffer.append(") VALUES(");
            for (int i = 0; i < entry.columns.size(); ++i) {
                buffer.append((String) entry.keys.get(i));
                if (i < entry.columns.size() - 1) {
                    buffer.append(',');
                }
            }

            buffer.append(")");
            buffer.append(';');
            entry.tableName = buffer.toString();
            entry.tableName = com.dorlafen.global.StringUtil.replaceAll(entry.tableName, " & ", "+");
            return new SqlDefinition(entry.tableName, 0, false);
        } finally {
            closeQuietly(null, statement, connection);
        }
    }

    /**
     * Lists the foreign keys declared by tableName as 14-element rows, one per MSysRelationships
     * row whose szObject equals it. Slots 2 and 3 hold the referenced table and column, 7 the
     * column, 8 the 1-based column position, and 11 and 12 the relationship name. Slot 9 is 4 when
     * grbit bit 2 is set, else 0 when 0x100 is set, else 3; slot 10 follows the same rule with
     * 0x1000; slot 13 is 7 or 6 depending on bit 2.
     */
    protected static com.dorlafen.global.ObjectArrayList collectRelationshipsFrom(String catalogName,
                                                                                String schemaName, String tableName, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        com.dorlafen.global.ObjectArrayList result = new com.dorlafen.global.ObjectArrayList(10);
        Object[] row = {catalogName, schemaName, null, null, catalogName, schemaName, tableName, null, null, null, null, null, null, null};
        com.valsalia.sql.SystemTable relationships = database.catalog.getRelationshipsTable(database.pageStore, config.charset);
        int[] rows = relationships.findAll("szObject", tableName);
        for (int i = 0; i < rows.length; ++i) {
            int index = rows[i];
            int grbit = relationships.getInt(index, "grbit");
            row[7] = relationships.getString(index, "szColumn");
            row[2] = relationships.getString(index, "szReferencedObject");
            row[3] = relationships.getString(index, "szReferencedColumn");
            // icolumn is stored 0-based by createRelationships and reported 1-based here.
            row[8] = new Short((short) (relationships.getShort(index, "icolumn") + 1));
            if ((grbit & 2) != 0) {
                row[9] = new Short((short) 4);
            } else if ((grbit & 0x100) != 0) {
                row[9] = new Short((short) 0);
            } else {
                row[9] = new Short((short) 3);
            }

            if ((grbit & 2) != 0) {
                row[10] = new Short((short) 4);
            } else if ((grbit & 0x1000) != 0) {
                row[10] = new Short((short) 0);
            } else {
                row[10] = new Short((short) 3);
            }

            row[11] = row[12] = relationships.getString(index, "szRelationship");
            if ((grbit & 2) != 0) {
                row[13] = new Short((short) 7);
            } else {
                row[13] = new Short((short) 6);
            }

            result.add(row);
            // The next iteration fills the array returned by copyOf, not the one just added to the
            // result.
            row = com.dorlafen.global.ArrayCopier.copyOf(row);
        }

        return result;
    }

    /**
     * Builds the same rows from the referenced side: tableName stays fixed in slot 2, and each
     * MSysRelationships row whose szReferencedObject equals it supplies the referencing table in
     * slot 6, with the same grbit mapping.
     */
    protected static com.dorlafen.global.ObjectArrayList collectRelationshipsTo(String catalogName,
                                                                              String schemaName, String tableName, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        com.dorlafen.global.ObjectArrayList result = new com.dorlafen.global.ObjectArrayList(10);
        Object[] row = {catalogName, schemaName, tableName, null, catalogName, schemaName, null, null, null, null, null, null, null, null};
        com.valsalia.sql.SystemTable relationships = database.catalog.getRelationshipsTable(database.pageStore, config.charset);
        int[] rows = relationships.findAll("szReferencedObject", tableName);
        for (int i = 0; i < rows.length; ++i) {
            int index = rows[i];
            int grbit = relationships.getInt(index, "grbit");
            row[6] = relationships.getString(index, "szObject");
            row[7] = relationships.getString(index, "szColumn");
            row[3] = relationships.getString(index, "szReferencedColumn");
            row[8] = new Short((short) (relationships.getShort(index, "icolumn") + 1));
            if ((grbit & 2) != 0) {
                row[9] = new Short((short) 4);
            } else if ((grbit & 0x100) != 0) {
                row[9] = new Short((short) 0);
            } else {
                row[9] = new Short((short) 3);
            }

            if ((grbit & 2) != 0) {
                row[10] = new Short((short) 4);
            } else if ((grbit & 0x1000) != 0) {
                row[10] = new Short((short) 0);
            } else {
                row[10] = new Short((short) 3);
            }

            row[11] = row[12] = relationships.getString(index, "szRelationship");
            if ((grbit & 2) != 0) {
                row[13] = new Short((short) 7);
            } else {
                row[13] = new Short((short) 6);
            }

            result.add(row);
            row = com.dorlafen.global.ArrayCopier.copyOf(row);
        }

        return result;
    }

    /**
     * Finds the complex-column row for a column: for unique-flagged columns, the first row of the
     * table whose ComplexTypeObjectID exceeds 39; otherwise the row matching the table id and the
     * column name. Without a row, memoInfo is left as it was. The flat table is found in the
     * objects table by FlatTableID, and its columns decide which ones hold the timestamp, the
     * order, the foreign key and the value.
     */
    private static final void loadMemoColumnInfo(TableInfo tableInfo,
                                                 ColumnDef column, AccessDatabaseFile database, StoreConfig config) throws SQLException {
        com.valsalia.sql.SystemTable complexColumns = database.catalog.getComplexColumnsTable(database.pageStore, config.charset);
        int row = -1;
        if (column.unique) {
            int[] rows = complexColumns.findAll("ConceptualTableID", tableInfo.type + "");
            for (int i = 0; i < rows.length; ++i) {
                if (complexColumns.getInt(rows[i], "ComplexTypeObjectID") > 39) {
                    row = rows[i];
                    break;
                }
            }
        } else {
            row = complexColumns.findRowWhere("ConceptualTableID", tableInfo.type + "", "ColumnName", column.getName());
        }

        if (row >= 0) {
            ColumnMeta meta = new ColumnMeta();
            meta.connection = config;
            meta.tableName = complexColumns.getString(row, "ColumnName");
            meta.ordinal = complexColumns.getInt(row, "ConceptualTableID");
            meta.depth = complexColumns.getInt(row, "FlatTableID");
            meta.viewId = complexColumns.getInt(row, "ComplexTypeObjectID");
            meta.columnIndex = complexColumns.getInt(row, "ComplexID");
            meta.viewRef = mapComplexType(column, meta.viewId);
            int objectRow = database.catalog.getObjectsTable(database.pageStore, config.charset).findRow("Id", meta.depth + "");
            if (objectRow >= 0) {
                meta.alias = database.catalog.getObjectsTable(database.pageStore, config.charset).getString(objectRow, "Name");
                TableInfo flatTableInfo = database.getTable(meta.alias, null, true);
                if (flatTableInfo == null) {
                    throw com.dorlafen.global.ErrorUtil.create("Appendonly memo information was invalid", 139264);
                }
                TablePage flatTable = database.loadTable(flatTableInfo, false, config);
                // A later matching column replaces an earlier one. Type 93 is the timestamp column
                // for unique or VersionHistory_ columns, and an auto-increment type 4 column with
                // '_' after its first character is the order column. A non-auto type 4 column
                // starting with '_' is the foreign key, and a type -1 column is the value column
                // of a VersionHistory_ column.
                for (int i = 0; i < flatTable.columns.length; ++i) {
                    if ((column.unique || column.getName().startsWith("VersionHistory_")) && flatTable.columns[i].getType() == 93) {
                        meta.timestampColumn = flatTable.columns[i].getName();
                    }
                    if (flatTable.columns[i].getType() == 4) {
                        if (flatTable.columns[i].isAutoIncrement()) {
                            if (flatTable.columns[i].getName().indexOf("_") > 0) {
                                meta.orderColumn = flatTable.columns[i].getName();
                            }
                        } else if (flatTable.columns[i].getName().startsWith("_")) {
                            meta.foreignKeyColumn = flatTable.columns[i].getName();
                        }
                    }
                    if (flatTable.columns[i].getType() == -1 && column.getName().startsWith("VersionHistory_")) {
                        meta.tableName = flatTable.columns[i].getName();
                    }
                }

                // A unique-flagged column needs a timestamp column, and every complex column needs
                // both a foreign key column and an order column; otherwise the metadata is
                // rejected.
                if (column.unique && meta.timestampColumn == null) {
                    throw com.dorlafen.global.ErrorUtil.create("Appendonly memo information was invalid", 139264);
                }
                if (meta.foreignKeyColumn == null || meta.orderColumn == null) {
                    throw com.dorlafen.global.ErrorUtil.create("FlatTable information was invalid", 139264);
                }
                column.memoInfo = meta;
            }
        }
    }

    /**
     * Reads the values of one record from the flat table, ordered by the order column. With a
     * timestamp column it returns {timestamp, value} pairs and skips null values; when viewRef is
     * 2000 it returns {FileName, FileData} pairs; otherwise it returns single values. Returns null
     * rather than an empty array when no row matches. The table lookup at the start throws when
     * tableName is unknown.
     */
    protected static final Object[] loadColumnValues(String tableName,
                                                     ColumnDef column, int recordId, AccessDatabaseFile database) throws SQLException {
        StoreConfig config = column.memoInfo.connection;
        database.getTable(tableName, config.charset, true);
        AccessConnection connection = null;
        Statement statement = null;
        try {
            connection = openConnection(config, false);
            if (!database.file.equals(config.pageManager)) {
                connection.setCatalog(database.file.getCatalogName());
            }

            statement = connection.createStatement();
            String sql;
            if (column.memoInfo.timestampColumn != null) {
                // Identifiers are written in double quotes and the record id as a bare number; the
                // "!=null" test leaves out rows without a value.
                sql = "select \"" + column.memoInfo.timestampColumn + "\",\"" + column.memoInfo.tableName + "\" from \"" + column.memoInfo.alias + "\" where \"" + column.memoInfo.foreignKeyColumn + "\"=" + recordId + " and \"" + column.memoInfo.tableName + "\"!=null" + " order by \"" + column.memoInfo.orderColumn + "\";";
            } else if (column.memoInfo.viewRef == 2000) {
                sql = "select FileName,FileData from \"" + column.memoInfo.alias + "\" where \"" + column.memoInfo.foreignKeyColumn + "\"=" + recordId + " order by \"" + column.memoInfo.orderColumn + "\";";
            } else {
                sql = "select Value from \"" + column.memoInfo.alias + "\" where \"" + column.memoInfo.foreignKeyColumn + "\"=" + recordId + " order by \"" + column.memoInfo.orderColumn + "\";";
            }

            ResultSet resultSet = statement.executeQuery(sql);
            com.dorlafen.global.ObjectArrayList values = new com.dorlafen.global.ObjectArrayList();
            if (column.memoInfo.timestampColumn == null && column.memoInfo.viewRef != 2000) {
                while (resultSet.next()) {
                    values.add(resultSet.getObject(1));
                }
            } else {
                while (resultSet.next()) {
                    values.add(new Object[]{resultSet.getObject(1), resultSet.getObject(2)});
                }
            }

            resultSet.close();
            return values.size() == 0 ? null : values.toArray();
        } finally {
            closeQuietly(null, statement, connection);
        }
    }

    /**
     * Writes into the flat table using the config stored with the column. Unique-flagged columns
     * append one row stamped with the current time, and columns with viewRef 2000 throw before any
     * statement runs. Other columns insert one Value row per array element, or one row for a
     * single value, after deleting the record's existing rows unless append is set.
     */
    protected static final void saveColumnValue(ColumnDef column,
                                                int recordId, Object value, AccessDatabaseFile database,
                                                boolean append) throws SQLException {
        StoreConfig config = column.memoInfo.connection;
        AccessConnection connection = null;
        PreparedStatement statement = null;
        try {
            connection = openConnection(config, false);
            if (!database.file.equals(config.pageManager)) {
                connection.setCatalog(database.file.getCatalogName());
            }

            String deleteSql = null;
            String insertSql;
            if (column.unique) {
                insertSql = "insert into \"" + column.memoInfo.alias + "\" (\"" + column.memoInfo.timestampColumn + "\",\"" + column.getName() + "\",\"" + column.memoInfo.foreignKeyColumn + "\")" + " values(?,?," + recordId + ")";
            } else {
                if (column.memoInfo.viewRef == 2000) {
                    String unusedSql = "insert into \"" + column.memoInfo.alias + "\" (FileName,FileData,FileType,\"" + column.memoInfo.foreignKeyColumn + "\")" + " values(?,?,?," + recordId + ")";
                    throw com.dorlafen.global.ErrorUtil.create("Do not support update/insert operation on Attachment column.", 40960);
                }
                insertSql = "insert into \"" + column.memoInfo.alias + "\" (Value,\"" + column.memoInfo.foreignKeyColumn + "\")" + " values(?," + recordId + ")";
                if (!append) {
                    deleteSql = "delete from \"" + column.memoInfo.alias + "\"  where \"" + column.memoInfo.foreignKeyColumn + "\"=" + recordId + ";";
                }
            }

            // The delete runs through the same prepared statement object, before its parameters
            // are bound.
            statement = connection.prepareStatement(insertSql);
            if (deleteSql != null) {
                statement.executeUpdate(deleteSql);
            }

            if (column.unique) {
                statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                statement.setObject(2, value);
                statement.executeUpdate();
            } else if (column.memoInfo.viewRef == 2000) {
                String unusedSql = "insert into \"" + column.memoInfo.alias + "\" (FileName,FileData,FileType,\"_" + column.memoInfo.tableName + "\")" + " values(?,?,?," + recordId + ")";
                if (value instanceof Object[]) {
                    Object[] values = (Object[]) value;
                    for (int i = 0; i < values.length; ++i) {
                        if (!(values[i] instanceof File)) {
                            throw com.dorlafen.global.ErrorUtil.create("Need a java.io.File object for attachement type", 139264);
                        }
                        File attachment = (File) values[i];
                        statement.setObject(1, attachment.getName());
                        try {
                            statement.setObject(2, new FileInputStream(attachment));
                        } catch (IOException e) {
                            throw com.dorlafen.global.ErrorUtil.create("Failed to read file object for attachement type", e, 139264);
                        }
                        statement.setString(3, attachment.getName().lastIndexOf(46) < 0 ? null : attachment.getName().substring(attachment.getName().lastIndexOf(46) + 1));
                        statement.executeUpdate();
                    }
                } else {
                    if (!(value instanceof File)) {
                        throw com.dorlafen.global.ErrorUtil.create("Need a java.io.File object for attachement type", 139264);
                    }
                    File attachment = (File) value;
                    statement.setObject(1, attachment.getName());
                    try {
                        statement.setObject(2, new FileInputStream(attachment));
                    } catch (IOException e) {
                        throw com.dorlafen.global.ErrorUtil.create("Failed to read file object for attachement type", e, 139264);
                    }
                    statement.setString(3, attachment.getName().lastIndexOf(46) < 0 ? null : attachment.getName().substring(attachment.getName().lastIndexOf(46) + 1));
                    statement.executeUpdate();
                }
            } else if (value instanceof Object[]) {
                Object[] values = (Object[]) value;
                for (int i = 0; i < values.length; ++i) {
                    statement.setObject(1, values[i]);
                    statement.executeUpdate();
                }
            } else {
                statement.setObject(1, value);
                statement.executeUpdate();
            }
        } finally {
            closeQuietly(null, statement, connection);
        }
    }

    /**
     * Non-unique columns with ids up to 39 map through the listed odd ids, so 35 gives 2, and an
     * unlisted id such as 24 throws; unique columns and ids above 39 give 2005.
     */
    private static int mapComplexType(ColumnDef column,
                                      int complexTypeId) throws SQLException {
        if (!column.unique && complexTypeId <= 39) {
            switch (complexTypeId) {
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
                    throw com.dorlafen.global.ErrorUtil.create("Unknown ComplexTypeObjectID " + complexTypeId, 40960);
            }
        }
        return 2005;
    }

    static {
        // Runs once when the class loads, so the pool and the sequence lock exist before any
        // instance or static method uses them.
        databaseCache = new ObjectCache(new CursorFactory());
        sequenceLock = new Object();
    }
}
