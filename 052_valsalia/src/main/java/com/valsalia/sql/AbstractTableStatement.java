package com.valsalia.sql;

import com.valsalia.util.ByteArrayStore;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LevelLockingResource;
import com.valsalia.expr.Condition;
import com.valsalia.global.ConnectionState;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectCache;
import com.valsalia.sql.common.ColumnBase;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * abstract table statement that keeps a size-limited cache of
 * CacheEntry objects keyed by strings, and resolves chains of column
 * references through that cache.<br>
 * Subclasses implement the abstract methods to read the underline
 * records.
 */
public abstract class AbstractTableStatement
    extends LevelLockingResource {
  /**
   * placeholder cached while an entry is being loaded.
   */
  private static final transient Object lock = new Object();

  public String getTableName() {
    return tableName;
  }

  public int getRowCount() {
    return rowCount;
  }

  protected String tableName = null;
  protected transient ConnectionState connectionState = null;
  protected final static int NO_ROW = -1;
  protected final static int NO_COLUMN = -2;
  protected transient ObjectCache cache = null;
  /**
   * cacheSize estimates cached bytes as the sum of getLength() plus ENTRY_OVERHEAD per entry, e.g.
   * a 100-byte entry adds 132; cacheUsage sums use counts.
   */
  private transient int maxCacheSize;
  private transient int cacheSize = 0, cacheUsage = 0;
  public final static int DEFAULT_MAX_CACHE = 2000000;
  /**
   * overhead added for each CacheEntry, used for cache size
   * calculation.
   */
  private final static int ENTRY_OVERHEAD = 32;

  protected String getTypeName() {
    return "table";
  }

  protected String getLockMode() {
    String lockMode = null;
    if (isOpen()) {
      lockMode = "CLOSED";
    }
    else {
      switch (level) {
        case 0:
          lockMode = "EXCLUSIVE WRITE";
          break;
        case 1:
          lockMode = "EXCLUSIVE READ/WRITE";
          break;
        case 2:
          lockMode = "SHARED WRITE";
          break;
        case 3:
          lockMode = "SHARED READ/WRITE";
          break;
        case 4:
          lockMode = "EXCLUSIVE READ";
          break;
        case 5:
        case 6:
          lockMode = "SHARED READ";
          break;
      }
      if (isClosed()) {
        lockMode += " idle";
      }
    }
    return lockMode;
  }

  public ResultSet fetchAll() throws SQLException {
    Vector rows = new Vector();
    loadRows(rows);
    return buildResultSet(rows, null);
  }

  /**
   * creates a new resultset on given rows and where condition.
   */
  protected abstract ResultSet buildResultSet(Vector rows, String where) throws
      SQLException;

  public abstract void loadRows(Vector v) throws SQLException;

  public abstract FilePath getKeyFactory();

  /**
   * collects all table objects held by the given cache.
   */
  public static Vector collectTables(ObjectCache cache) {
    Object[] keys = null;
    // Only the snapshot is taken under the cache lock; each slot is nulled after the check so the
    // array keeps no references.
    synchronized (cache) {
      keys = cache.values();
    }
    Vector v = new Vector(keys.length);
    for (int i = 0; i < keys.length; i++) {
      if (keys[i] instanceof AbstractTableStatement) {
        v.addElement(keys[i]);
      }
      keys[i] = null;
    }
    keys = null;
    return v;
  }

  protected abstract CacheEntry loadRecord(BaseBuffer context,
                                           ColumnRef holder, int row,
                                           int columnIndex, String cacheKey,
                                           boolean isNewRecord) throws
      SQLException;

  public abstract int getRowLimit();

  public abstract int fetchRows(boolean isForward, int rowNumber) throws
      SQLException;

  // releases the cache
  public void closeHandle() throws SQLException {
    if (cache != null) {
      cache.clear();
      cache = null;
      cacheSize = 0;
    }
  }

  /**
   * builds a cache entry key from file object, current row and
   * where condition.
   */
  public static final String buildCacheKey(FilePath kf, int row, String where) throws
      SQLException {
    StringBuffer buf = new StringBuffer().append(kf.getKey());
    // The row goes in as one char, so only its low 16 bits count: rows 65 and 65601 both append
    // 'A'.
    buf.append( (char) row);
    buf.append("&").append(where);
    return buf.toString();
  }

  public static final String buildCacheKeyPrefix(FilePath kf, int row) throws
      SQLException {
    // Same text as buildCacheKey without "&" and the condition, so it prefixes every key of that
    // file and row.
    StringBuffer buf = new StringBuffer().append(kf.getKey());
    buf.append( (char) row);
    return buf.toString();
  }

  protected AbstractTableStatement(String dbUrl,
                                   String tableName,
                                   int tableId,
                                   int rowCount,
                                   int level,
                                   int gen1,
                                   int maxCache) throws SQLException {
    super(dbUrl, tableName, tableId, level, gen1);
    this.rowCount = rowCount;
    maxCacheSize = maxCache;
  }

  protected abstract int executeCommand(int opcode,
                                        String parameter,
                                        Object[] row) throws SQLException;

  /*================== auxiliary methods ================*/
  protected boolean checkTable(String parameter) throws SQLException {
    int result = executeCommand(82, parameter,
                                null);
    // Only results 2 and 3 count as true.
    return result == 2 ||
        result == 3;
  }

  /**
   * flushes all cache content of this table.
   */
  protected void flushCache(TableHandle def) throws SQLException {
    if (cacheSize > 0 && cache != null) {
      cache.clear();
      cacheSize = 0;
    }

  }

  /**
   * stores an entry in the cache, shrinking the cache when it has grown
   * over its maximum size; a null or temporary entry is removed instead.
   */
  protected void putCache(String key, CacheEntry entry) {
    synchronized (cache) {
      // Removing the key also drops a lock placeholder, so threads waiting in getCache stop and
      // load the entry themselves.
      if (entry == null || entry.temporary) {
        cache.remove(key);
        return;
      }
      // cache is too big? dispose parts of it
      if (cacheSize > maxCacheSize) {
        Object[] keys = cache.keys();
        // Average use per cached object, placeholders included; e.g. usage 3000 over 2000 objects
        // gives 1.
        int average = cacheUsage / cache.size();
        // Both totals are rebuilt from the survivors only; survivors restart with useCount 0.
        cacheUsage = cacheSize = 0;
        // if average use count is low, keep the used entries and about
        // half of the others
        if (average <= 1) {
          for (int i = 0; i < keys.length; i++) {
            Object o = cache.get(keys[i]);
            // Lock placeholders are never evicted or counted.
            if (! ( o instanceof CacheEntry)) {
              continue;
            }
            CacheEntry e = ( (CacheEntry) o);
            // Keeps entries used more than average plus every even slot, about half the rest.
            if (e.useCount > average || i % 2 == 0) {
              e.useCount = 0;
              cacheSize += e.getLength() + ENTRY_OVERHEAD;
            }
            else {
              cache.remove(keys[i]);
            }
          }
        }
        // keep the entries used at least as often as the average
        else {
          for (int i = 0; i < keys.length; i++) {
            Object o = cache.get(keys[i]);
            if (! (o instanceof CacheEntry) ) {
              continue;
            }
            CacheEntry e = ( (CacheEntry) o);
            if (e.useCount >= average) {
              e.useCount = 0;
              cacheSize += e.getLength() + ENTRY_OVERHEAD;
            }
            else {
              cache.remove(keys[i]);
            }
          }
        }
        // Still too large: keep only every third slot, e.g. 0, 3, 6 of nine; keys already removed
        // return null and are skipped.
        if (cacheSize > maxCacheSize) {
          cacheSize = 0;
          for (int i = 0; i < keys.length; i++) {
            Object o = cache.get(keys[i]);
            if (o instanceof CacheEntry) {
              CacheEntry ce = (CacheEntry) o;
              if (i % 3 == 0) {
                cacheSize += ce.getLength() + ENTRY_OVERHEAD;
              }
              else {
                cache.remove(keys[i]);
              }
            }
          }
        }
      }
      // record the entry
      cacheSize = cacheSize + entry.getLength() + ENTRY_OVERHEAD;
      cacheUsage += entry.useCount;
      cache.put(key, entry);
    }
  }

  /**
   * retrieves a cache entry. If the entry does not exist and the cache
   * is not bypassed, the lock placeholder is cached so that other
   * threads wait for the entry to be loaded.
   */
  protected CacheEntry getCache(String key, boolean reset) {
    Object o = null;
    // A lock placeholder means another thread is loading the key; poll every 20 ms until it
    // becomes an entry or is removed. Interrupts are ignored.
    for (; ; ) {
      synchronized (cache) {
        o = cache.get(key);
        // With reset false a miss stores the placeholder and returns null, making the caller the
        // loader, which must end with putCache so waiters stop.
        if (o == null && ! reset) {
          cache.put(key, lock);
        }
      }
      if (o == null) {
        return null;
      }
      else if (o instanceof CacheEntry) {
        break;
      }
      else if (o == lock) {
        try {
          Thread.sleep(20);
        }
        catch (InterruptedException e) {}
      }
    }
    CacheEntry ce = (CacheEntry) o;
    synchronized (cache) {
      ce.useCount++;
      cacheUsage++;
    }
    return ce;
  }

  /**
   * follows the given steps of column references and returns the
   * stream of the resulting entry.
   */
  protected ResultSetHandle resolveChain(BaseBuffer context,
                                         Object[] paths, int[] steps,
                                         int treeId, int colId,
                                         String totalWhere
      ) throws SQLException {
    // steps must hold at least one index into paths; the first reference's joinKind and
    // streamIndex apply to the whole chain.
    ColumnRef firstRef = (ColumnRef) paths[steps[0]];
    CacheEntry entry = loadRecord(context, firstRef, treeId, colId, totalWhere,
                                  true);
    int logic = firstRef.joinKind;
    // follows the remaining steps while the entry has rows.
    for (int i = 1;
         i < steps.length && (entry.size() != 0); i++) {
      ColumnRef ci = (ColumnRef) paths[steps[i]];
      entry = resolveStep(logic, context, entry, ci, treeId, colId, totalWhere);
    }
    return entry.getStream(firstRef.streamIndex);
  }

  /**
   * resolves one step of the chain, using the cache when possible.
   */
  private final CacheEntry resolveStep(int logic, BaseBuffer context,
                                       CacheEntry ee, ColumnRef paths,
                                       int treeId, int colId,
                                       String totalWhere) throws SQLException {
    String sPaths = null;
    CacheEntry newSel = null;
    // Entries of at most 8 rows are keyed by the reference and its condition text and filtered
    // row by row; larger ones load the referenced step and use its key.
    if (ee.size() <= 8) {
      newSel = null;
      sPaths = ColumnRef.keyString(paths,
          Condition.prepare(paths.opcode, paths.right, 1, totalWhere)).toString();
    }
    else {
      newSel = loadRecord(context, paths, treeId, colId, totalWhere, true);
      sPaths = newSel.key;
    }
    String key = ee.key + "&" + sPaths;
    // With bypassCache no placeholder is stored here and the result is not cached.
    CacheEntry ce = getCache(key, paths.skipCache);
    if (ce != null) {
      return ce;
    }
    try {
      if (newSel == null) {
        // Direct look-up: does not wait on placeholders or bump use counts.
        Object stream = cache.get(sPaths);
        if (stream instanceof CacheEntry) {
          newSel = (CacheEntry) stream;
        }
      }
      if (newSel == null) {
        Object t = fetchData(context, ee, paths, treeId, colId, totalWhere);
        if (t instanceof IntList) {
          ce = new DirectEntry(key, (IntList) t, ee.mode);
        }
        else {
          ByteArrayStore br = (ByteArrayStore) t;
          ce = new CursorResult(key, br, ee.mode);
        }
      }
      else {
        // combine the two entries
        ce = StatementUtils.combineSets(key, logic, ee, newSel);
      }
    }
    finally {
      // update temporary flag so it can be disposed of when necessary.
      if (ce != null) {
        // Only a combination with a temporary newSel is temporary; fetched results never are.
        ce.temporary = (newSel != null && newSel.temporary);
      }
      if (! paths.skipCache) {
        // If fetching throws, ce is null and putCache removes the placeholder, releasing threads
        // waiting in getCache.
        putCache(key, ce);
      }
    }
    return ce;
  }

  /**
   * fetches the data for a step that is not cached; the result is
   * either an IntList or a ByteArrayStore.
   */
  protected abstract Object fetchData(BaseBuffer context,
                                      CacheEntry ee,
                                      Condition paths, int treeId, int colId,
                                      String totalWhere) throws SQLException;

  protected abstract ColumnBase getFieldType(int columnIndex);

  protected abstract int getTableId(String fn, String sql) throws SQLException;

  protected abstract boolean matchesKey(Object index, byte[] b);

  protected abstract void releaseEntry(Object o);

  protected abstract void setParameters(TableHandle tableHandle);

  protected abstract int countRows(BaseRow connObjects, String where) throws
      SQLException;

  protected abstract ColumnMeta2 openCursor(BaseRow connObjects,
                                            int position,
                                            String where) throws
      SQLException;

  protected int rowCount;
}
