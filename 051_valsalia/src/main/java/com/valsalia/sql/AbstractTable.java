package com.valsalia.sql;

import com.valsalia.buffer.LobBuffer;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.LockableObject;
import com.valsalia.d.ColumnKeyBuilder;
import com.valsalia.global.IntSequence;
import com.valsalia.global.Listener;
import com.valsalia.global.LockTable;
import com.valsalia.sql.common.ColumnType;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Base class for table objects with a shared entry cache
 */
public abstract class AbstractTable extends LockableObject {

    /**
     * fetchEntry puts this in the cache while a key is being loaded; other threads that find it
     * wait until an entry or nothing replaces it.
     */
    private final static transient Object PENDING_MARKER = new Object();

    // Lock states
    protected final static int LOCK_EXCLUSIVE_READ_WRITE = 1;
    protected final static int LOCK_SHARED_WRITE = 2;
    protected final static int LOCK_SHARED_READ_WRITE = 3;
    protected final static int LOCK_EXCLUSIVE_READ = 4;

    protected int lockMode;

    protected transient Listener resources = null;

    protected final static int LOCK_NONE = -1;
    protected final static int LOCK_FAILED = -2;

    /**
     * Cache of entries by key
     */
    protected transient LockTable entryCache = null;
    // Keep track of total size of all current cache entries
    private transient int cacheLimit;
    private transient int cacheBytes = 0, cachedRowCount = 0;

    public final static int MAX_ROW_COUNT = 1000000;
    private final static int ENTRY_OVERHEAD = 1024;

    /**
     * Return name describing table object
     */
    protected String getTypeName() {
        return "table";
    }

    /**
     * Describe the current lock state of the table
     */
    protected String getLockStatus() {
        String status = null;
        if (isClosed())
            status = "CLOSED";
        else {
            switch (timeout) {
                case 0:
                    status = "EXCLUSIVE WRITE";
                    break;
                case LOCK_EXCLUSIVE_READ_WRITE:
                    status = "EXCLUSIVE READ/WRITE";
                    break;
                case LOCK_SHARED_WRITE:
                    status = "SHARED WRITE";
                    break;
                case LOCK_SHARED_READ_WRITE:
                    status = "SHARED READ/WRITE";
                    break;
                case LOCK_EXCLUSIVE_READ:
                    status = "EXCLUSIVE READ";
                    break;
                case 5:
                case 6:
                    status = "SHARED READ";
                    break;
            }
            if (isFree())
                status += " idle";
        }
        return status;
    }

    public ResultSet selectAll() throws SQLException {
        Vector rows = new Vector();
        fillRows(rows);
        ResultSet rs = buildResultSet(rows, null);
        return rs;
    }

    abstract protected ResultSet buildResultSet(Vector rows, String flags) throws SQLException;

    abstract public void fillRows(Vector rows) throws SQLException;

    // Get the file for this table
    abstract public DbFile getTableFile();

    // Get vector of all table handles
    public static Vector collectTables(LockTable cache) {
        Vector tables = null;
        Object[] objects = null;
        // Only the snapshot is taken under the cache lock; filtering runs outside it and keeps
        // just AbstractTable values.
        synchronized (cache) {
            objects = cache.toArray();
        }
        tables = new Vector(objects.length);

        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof AbstractTable)
                tables.addElement(objects[i]);
            objects[i] = null;
        }
        objects = null;
        return tables;
    }

    public abstract int getRefCount();

    abstract protected void lockTable(int lockType) throws SQLException;

    /**
     * Open a file entry
     */
    abstract protected CacheEntry openEntry(Session session, ColumnMeta column, int depth, int chainIndex,
                                            String offsets, boolean cache) throws SQLException;

    abstract public int getEntryCount();

    abstract public int getPendingCount();

    abstract public int acquireLock(boolean system, int segmentId) throws SQLException;

    /**
     * Clear and drop the entry cache
     */
    public void flush() throws SQLException {
        if (entryCache != null) {
            entryCache.clear();
            entryCache = null;
        }
    }

    /**
     * Construct a key for a cache entry
     */
    public final static String buildCacheKey(DbFile file, int lockType, String offsets) {
        return buildPathKey(file, lockType) + '&' + offsets;
    }

    /**
     * Construct a canonical path key for a cache entry
     */
    public final static String buildPathKey(DbFile file, int lockType) {
        File dir = file.getParentFile();
        // Only the file name is upper-cased, not the directory. E.g. a directory with canonical
        // path /data, base orders, extension dbf and lockType 2 give /data/ORDERS.DBF/2 with '/'
        // as separator, plus the file manager text when one is set and still open.
        String name = new StringBuffer().append(file.getBaseName()).append('.').append(file.getExtension())
                .toString().toUpperCase();
        if (dir != null) {
            String path;
            try {
                path = dir.getCanonicalPath();
            } catch (IOException e) {
                path = dir.getAbsolutePath();
            }
            name = new StringBuffer().append(path).append(File.separatorChar).append(name).toString();
        }
        name = new StringBuffer().append(name).append(File.separatorChar).append(lockType).toString();
        if (file.getFileManager() != null && !file.getFileManager().isClosed())
            name += file.getFileManager();
        return name;
    }

    public int getLockMode() {
        return lockMode;
    }

    /**
     * Constructor for the class
     */
    protected AbstractTable(String path, String name, int lockMode, int segment, int timeout, int cacheLimit)
            throws SQLException {
        super(path, name, lockMode, timeout);
        // The lockMode field, and so getLockMode, gets the segment argument; the lockMode argument
        // goes only to the superclass.
        this.lockMode = segment;
        this.cacheLimit = cacheLimit;
    }

    // Determine lock mode associated with a lock option
    protected abstract int lockModeOf(String lockOption) throws SQLException;

    // Determine if shared lock was requested
    protected boolean isSharedLock(String lockOption) throws SQLException {
        int lockType = lockModeOf(lockOption);
        return lockType == LOCK_SHARED_WRITE || lockType == LOCK_SHARED_READ_WRITE;
    }

    protected void onTransactionEnd(ChangeEvent event) {
        // Clear entry cache
        if (entryCache != null) {
            entryCache.clear();
            cacheBytes = 0;
            cachedRowCount = 0;
        }
    }

    // Save an entry for possible later use
    protected void storeEntry(String key, CacheEntry entry) {
        // Synchronizes on entryCache, so the cache must be set before entries are stored. A null
        // or pinned entry removes the key, which also clears a pending marker left by fetchEntry.
        synchronized (entryCache) {
            if (entry == null || entry.pinned)
                entryCache.remove(key);
            else {
                // Keep total size within the cache limit
                if (cacheBytes > cacheLimit) {
                    // Find references to low usage entries
                    Object[] cacheKeys = entryCache.keys();
                    // Flush less used values
                    int minUsage = cachedRowCount / entryCache.size() + 3;

                    // Entries used fewer times than the average refCount plus 3 are dropped; e.g.
                    // 40 uses over 10 keys gives 7. Pending markers count in size() but are never
                    // dropped here.
                    for (int i = 0; i < cacheKeys.length; i++) {
                        Object value = entryCache.get(cacheKeys[i]);
                        if (value instanceof CacheEntry) {
                            CacheEntry cached = (CacheEntry) value;
                            if (cached.refCount < minUsage) {
                                cachedRowCount -= cached.refCount;
                                cacheBytes -= cached.getSize() + ENTRY_OVERHEAD;
                                entryCache.remove(cacheKeys[i]);
                            }
                        }
                    }
                    // Reset if everything was flushed or still over twice the limit
                    if (entryCache.size() == 0 || cacheBytes > 2 * cacheLimit) {
                        // Clearing also removes other threads' pending markers; a waiting
                        // fetchEntry then sees null and loads the value itself.
                        cacheBytes = 0;
                        cachedRowCount = 0;
                        entryCache.clear();
                    }

                }
                // Each entry is charged its size plus 1024 bytes. Eviction runs only before
                // adding, so the total can pass the limit by the new entry.
                cacheBytes += entry.getSize() + ENTRY_OVERHEAD;
                cachedRowCount += entry.refCount;
                entryCache.put(key, entry);
            }
        }
    }

    // Fetch a cached entry
    protected CacheEntry fetchEntry(String fullKey) {
        CacheEntry profile = null;
        Object value;

        // Flag request as pending in case value comes in from another thread
        // during
        // the lookup
        while (true) {
            // Fetch value if cached
            synchronized (entryCache) {
                // A miss leaves a pending marker, and the caller must then call storeEntry for the
                // key, even with null, or other threads wait on it forever.
                value = entryCache.get(fullKey);
                if (value == null)
                    entryCache.put(fullKey, PENDING_MARKER);
            }
            if (value == null)
                break;
            if (value instanceof CacheEntry) {
                profile = (CacheEntry) value;
                break;
            }
            if (value == PENDING_MARKER) {
                try {
                    // Waiters poll every 20 ms; interruption is ignored and waiting goes on.
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                }
            }
        }

        // Check if value fetched
        if (profile != null) {
            synchronized (entryCache) {
                profile.refCount++;
                cachedRowCount++;
            }
        }

        return profile;
    }

    // Fetch a value from a chain of columns
    protected BaseBlob resolveChain(Session session, Object[] columns, int[] fullChain, int depth,
                                    int chainIndex, String offsets) throws SQLException {
        // Open first level
        ColumnMeta column = (ColumnMeta) columns[fullChain[0]];
        // fullChain must hold at least one index; the first column also decides the value kind
        // materialized at the end.
        CacheEntry profile = openEntry(session, column, depth, chainIndex, offsets, true);
        int segment = column.chainIndex;

        // Fetch down the chain
        for (int i = 1; i < fullChain.length && profile.getRefCount() != 0; i++) {
            // Descent stops once an entry has no references. This column's chainIndex fills
            // resolveNext's chainIndex slot and this method's chainIndex fills its segment slot.
            profile = resolveNext(segment, session, profile, (ColumnMeta) columns[fullChain[i]], depth, chainIndex, offsets);
        }

        return profile.materialize(column.valueKind);
    }

    // Resolve the next link of a chain
    private final CacheEntry resolveNext(int chainIndex, Session session, CacheEntry profile, ColumnMeta column,
                                         int depth, int segment, String offsets) throws SQLException {
        CacheEntry result = null;
        CacheEntry aux = null;
        String keyPart;

        // For more than 8 references open the child entry, otherwise only build its key
        if (profile.getRefCount() > 8) {
            aux = openEntry(session, column, depth, segment, offsets, true);
            keyPart = aux.key;
        } else
            keyPart = ColumnMeta.cacheKey(column, ColumnKeyBuilder.build(column.kind, column.right, 1, offsets));

        // Create key for chain value
        String fullKey = new StringBuffer().append(profile.key).append('&').append(keyPart).toString();

        // Check if value is already cached
        result = fetchEntry(fullKey);
        // On a miss fetchEntry has left a pending marker, so the finally block must always store
        // something for fullKey.
        if (result != null)
            return result;

        try {
            // Load value
            if (aux == null) {
                // Read outside the cache lock; a pending marker is not a CacheEntry, so the value
                // is then created below.
                Object value = entryCache.get(keyPart);
                if (value instanceof CacheEntry) {
                    aux = (CacheEntry) value;
                }
            }

            if (aux == null) {
                Object sequenceData = createValue(session, profile, column, depth, segment, offsets);

                // Any result other than an IntSequence is taken to be a LobBuffer.
                if (sequenceData instanceof IntSequence) {
                    result = new RowCacheEntry(fullKey, (IntSequence) sequenceData, profile.tableRef);
                } else {
                    result = new LobCacheEntry(fullKey, (LobBuffer) sequenceData, profile.tableRef);
                }
            } else {
                result = CacheEntryMerger.merge(fullKey, chainIndex, profile, aux);
            }
        } finally {
            // Runs on failure too: a null result, or one pinned like its child, removes fullKey
            // and its marker instead of being cached.
            if (result != null) {
                result.pinned = aux != null && aux.pinned;
            }
            storeEntry(fullKey, result);
        }

        return result;

    }

    protected abstract Object createValue(Session session, CacheEntry profile, ColumnKeyBuilder column, int depth,
                                          int segment, String offsets) throws SQLException;

    protected abstract ColumnType getColumnType(int colNum);

    protected abstract int lookupIndex(String header, String name) throws SQLException;

    protected abstract void onUpdate(ChangeEvent changeEvent);

    protected abstract boolean matchesKey(Object entry, byte[] offset);

    protected abstract void releaseValue(Object removed);
}
