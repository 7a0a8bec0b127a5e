package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.concurrent.DelayedCloseObject;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.BucketTable;
import com.valsalia.global.IntList;
import com.valsalia.global.StreamValueIO;
import com.valsalia.sql.common.ColumnBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>表资源抽象基类。</p>
 */
public abstract class AbstractTable
    extends DelayedCloseObject
    {

  /**
   * The table name for this table.
   */
  protected String tableName = null;
  protected transient StreamValueIO pool = null;

  /**
   * Flag value meaning no flags.
   */
  protected static final int FLAG_NONE = -1;
  /**
   * Flag value meaning any flags.
   */
  protected static final int FLAG_ANY = -2;

  protected transient BucketTable entries = null;
  protected int maxEntries;
  /**
   * The byte limit for all cached entries.
   */
  private transient int byteLimit;
  /**
   * The estimated number of bytes used by cached entries.
   */
  private transient int usedBytes = 0;
  /**
   * The accumulated hit count of the cached entries.
   */
  private transient int totalHits = 0;

  public static final int DEFAULT_LIMIT = 1000000;

  /**
   * Reserves a key while its entry is being loaded. getEntry recognises it by identity.
   */
  private static final transient Object placeholder = new Object();

  /**
   * Per-entry overhead added to the byte usage estimate.
   */
  private static final int ENTRY_OVERHEAD = 32;

  protected String getKindName() {
    return "table";
  }

  protected String getStatusText() {
    String stat = null;
    if (isLocked()) {
      stat = "CLOSED";
    }
    else {
      switch (acquireCount) {
        case 0:
          stat = "EXCLUSIVE WRITE";
          break;
        case 1:
          stat = "EXCLUSIVE READ/WRITE";
          break;
        case 2:
          stat = "SHARED WRITE";
          break;
        case 3:
          stat = "SHARED READ/WRITE";
          break;
        case 4:
          stat = "EXCLUSIVE READ";
          break;
        case 5:
        case 6:
          stat = "SHARED READ";
          break;
      }

      if (isValid()) {
        stat = stat + " idle";
      }
    }
    return stat;
  }

  public ResultSet selectAll() throws SQLException {
    Vector recSet = new Vector();
    collectEntries(recSet);
    return buildResultSet(recSet, null);
  }

  protected abstract ResultSet buildResultSet(Vector vector, String str) throws
      SQLException;

  public abstract void collectEntries(Vector vector) throws SQLException;

  public abstract VirtualFile getVirtualFile();

  /**
   * Returns the AbstractTable objects held in the given table set.
   * @return A list of AbstractTable objects.
   */
  public static Vector collectTables(BucketTable set) {
    // Copies the values under the set's lock so the loop below runs without holding it. Values
    // that are not tables are skipped.
    Object[] t = null;
    // Copy the allocated tables in a quick synchronized block.
    synchronized (set) {
      t = set.values();
    }
    Vector tables = new Vector(t.length);
    for (int i = 0; i < t.length; i++) {
      // Only tables are collected.
      if (t[i] instanceof AbstractTable) {
        tables.addElement(t[i]);
      }
      t[i] = null;
    }
    t = null;
    return tables;
  }

  protected abstract void unlock(int howbig) throws SQLException;

  protected abstract ChunkedSource fetchEntry(GridBuffer node, ExpressionNode2 exp,
                                    int valueFlags, int ref, String tail, boolean
                                    debugOnly) throws SQLException;

  /**
   * Returns the number of columns in this table.
   */
  public abstract int getColumnCount();

  public abstract int openStream(boolean writeAccess, int lockFlags) throws
      SQLException;

  /**
   * Afterwards the cache map is null, so putEntry and getEntry must not run until it is assigned
   * again.
   */
  public void release() throws SQLException {
    if (entries != null) {
      entries.clear();
      entries = null;
      usedBytes = 0;
    }
  }

  // Cache key helpers.
  public static final String buildCacheKey(VirtualFile f, int op, String suffix) throws
      SQLException {
    // Full path, then op as one char, then '&' and the suffix. With op 65 the key is path + "A&" +
    // suffix. buildKeyPrefix gives the same text without the '&' and suffix.
    return f.getFullPath() + (char) op + '&' + suffix;
  }

  public static final String buildKeyPrefix(VirtualFile f, int op) throws SQLException {
    return f.getFullPath() + (char) op;
  }

  /**
   * Returns the maximum number of entries.
   */
  public int getMaxEntries() {
    return maxEntries;
  }

  /**
   * Returns the table name.
   */
  public String getTableName() {
    return tableName;
  }

  /**
   * entries sets maxEntries, and quota is the byte limit that putEntry prunes against.
   */
  protected AbstractTable(String basePath, String fullPath, int access, int entries,
                              int lock, int quota) throws SQLException {
    super(basePath, fullPath, access, lock);
    maxEntries = entries;
    byteLimit = quota;
  }

  protected abstract int executeOption(int option, String filter, Object[] opts) throws
      SQLException;

  protected boolean isLocked(String id) throws SQLException {
    int stat = executeOption(82, id, null);
    // Only status 2 or 3 counts as locked.
    return stat == 2 || stat == 3;
  }

  protected void flushPending(BaseStatement session) throws SQLException {
    // Clears the whole cache only when some byte usage has been recorded.
    if (entries != null) {
      synchronized (entries) {
        if (usedBytes > 0) {
          entries.clear();
          usedBytes = 0;
        }
      }
    }
  }

  /**
   * <p>设置或删除内存缓存项。</p>
   * @param key 缓存项键值。
   * @param cs 块读取源实例。
   */
  protected void putEntry(String key, ChunkedSource cs) {
    // A null or eof source is not cached; its key is removed instead. Before a new entry is added,
    // an over-limit cache is pruned by usage, the integer average of hits per slot. For example,
    // 50 hits over 16 slots gives 3, so only entries with at least 3 hits stay. Survivors have
    // their hit count reset and their bytes counted again.
    synchronized (entries) {
      if (null != cs && !cs.eof) {
        if (usedBytes > byteLimit) {
          // Clear out entries
          Object[] keys = entries.keys();
          int usage = totalHits / entries.size();
          totalHits = 0;
          usedBytes = 0;

          // With an average of at most 1, entries at odd key positions whose hits do not exceed
          // the average are dropped.
          if (usage <= 1) {

            // Keep 1 in 2 entries.
            for (int j = 0; j < keys.length; j++) {
              Object temp = entries.get(keys[j]);
              if (temp instanceof ChunkedSource) {
                ChunkedSource chk = (ChunkedSource) temp;
                if (chk.negShift <= usage && j % 2 != 0) {
                  entries.remove(keys[j]);
                }
                else {
                  chk.negShift = 0;
                  usedBytes += chk.totalLength() + ENTRY_OVERHEAD;
                }
              }
            }

          }
          else {
            // Keep entries with at least the average hits
            for (int j = 0; j < keys.length; j++) {
              Object temp = entries.get(keys[j]);
              if (temp instanceof ChunkedSource) {
                ChunkedSource ea = (ChunkedSource) temp;
                if (ea.negShift >= usage) {
                  ea.negShift = 0;
                  usedBytes += ea.totalLength() + ENTRY_OVERHEAD;
                }
                else {
                  entries.remove(keys[j]);
                }
              }
            }
          }

          // Keep no more than 1 in 3 entries
          if (usedBytes > byteLimit) {
            usedBytes = 0;
            for (int j = 0; j < keys.length; j++) {
              Object temp = entries.get(keys[j]);
              if (temp instanceof ChunkedSource) {
                ChunkedSource ea = (ChunkedSource) temp;
                if (j % 3 == 0) {
                  usedBytes += ea.totalLength() + ENTRY_OVERHEAD;
                }
                else {
                  entries.remove(keys[j]);
                }
              }
            }
          }
        }
        // Each entry costs its length plus ENTRY_OVERHEAD. The new entry is added after pruning,
        // so this call never evicts it.
        usedBytes += cs.totalLength() + ENTRY_OVERHEAD;
        totalHits += cs.negShift;

        entries.put(key, cs);

      }
      else {
        // This also removes a placeholder left by getEntry, which lets threads waiting on that key
        // go on.
        entries.remove(key);
      }
    }
  }

  /**
	 * Returns a cached ChunkedSource for the given key and increments its
	 * hit count.
	 * @param key The cache key.
	 * @param debug If false and nothing is cached, a placeholder is stored
	 * 	for the key.
	 * @return A ChunkedSource object or null if nothing was found in the
	 * 	local cache.
	 * @see #putEntry
	 */
  protected ChunkedSource getEntry(String key, boolean debug) {
    // Returns null on a miss. When debug is false the miss also reserves the key with the
    // placeholder. The caller must then call putEntry for that key, with a source or null, or
    // other readers will keep waiting.
    ChunkedSource cs = null;
    while (true) {
      Object curr = null;
      synchronized (entries) {
        curr = entries.get(key);

        // Reserve the key with a placeholder while it is being loaded.
        if (curr == null && !debug) {
          entries.put(key, placeholder);
        }
      }

      if (curr == null) {
        break;
      }
      if (curr instanceof ChunkedSource) {
        // Found cached item
        cs = (ChunkedSource) curr;
        synchronized (entries) {
          cs.negShift++;
          totalHits++;
        }
        break;
      }
      else if (curr == placeholder) {
        // Someone else is loading the item; wait and check the cache again.
        try {
          // Polls every 20 ms, and an interrupt is ignored so the wait continues.
          Thread.sleep(20);
        }
        catch (InterruptedException ex) {}
      }
    }
    return cs;
  }

  protected RowListCursor fetchChain(GridBuffer node, Object[] objs,
                                                int[] refs, int valueFlags,
                                                int refLocks, String identity) throws
      SQLException {

    // refs must hold at least one index. The first operand is fetched, and each later one narrows
    // the result using the first operand's prefix as the operator. The loop stops early once the
    // result is empty.
    ChunkedSource cs = fetchEntry(node, (ExpressionNode2) objs[refs[0]], valueFlags,
                                  refLocks, identity, true);

    int opcode = ( (ExpressionNode2) objs[refs[0]]).prefix;
    for (int i = 1; i < refs.length; i++) {
      if (cs.size() == 0) {
        break;
      }
      ExpressionNode2 t = (ExpressionNode2) objs[refs[i]];
      cs = fetchChained(opcode, node, cs, t, valueFlags, refLocks, identity);
    }

    return cs.openStream( ( (ExpressionNode2) objs[refs[0]]).priority);
  }

  /**
	 * The purpose of this method is to create and cache new
	 * ChunkedSource objects.
	 */
  private final ChunkedSource fetchChained(int operator, GridBuffer node, 	ChunkedSource base, ExpressionNode2 lexEntry,
			  int valueFlags, int refLocks, String identity) throws SQLException {
    ChunkedSource righty = null;
    String rightyName = null;
    // Small base sets are filtered directly; otherwise the right operand is fetched.
    if (base.size() <= 8) {
			rightyName = ExpressionNode2.appendTo(lexEntry, BinaryExpr.evaluate(
					lexEntry.operator,
					lexEntry.right, 1, identity)).
					toString();
    }
    else {
			righty = fetchEntry(node, lexEntry, valueFlags, refLocks, identity, true);
      rightyName = righty.name;
    }

    String cacheKey = base.name + '&' + rightyName;
    // An optional operand is looked up with debug set, so it reserves no placeholder and is never
    // stored.
    ChunkedSource cs = getEntry(cacheKey, lexEntry.optional);
    if (null != cs) {
      return cs;
    }
    try {
      // See if we need to load rightNode
      if (righty == null) {
        // See if the right entry has been cached
        Object obj = entries.get(rightyName);
        if (obj instanceof ChunkedSource) {
          // Right node is cached
          righty = (ChunkedSource) obj;
        }
        else {
          // Right node isn't cached, so filter the base records instead.
         Object recs = filterRecords(node, base, lexEntry, valueFlags, refLocks, identity);
         if (recs instanceof IntList) {
            cs = new RecordNumberCursor(cacheKey, (IntList) recs, base.mode);
          }
          else {
            cs = new ChunkedBlob(cacheKey, (ByteArrayList) recs, base.mode);
          }
          return cs;
        }
      }
      cs = SqlExecutor.joinSources(cacheKey, operator, base, righty);
      return cs;
    }
    finally {
      if (cs != null) {
        // Only a join with a right source that is at eof is marked eof, and filtered results never
        // are.
        cs.eof = (righty != null) && righty.eof;
      }
      // Optional operands aren't cached
      if (!lexEntry.optional) {
        // This stores the result, or removes the placeholder when an exception left cs null. An
        // early cache hit returns before the try and skips this step.
        putEntry(cacheKey, cs);
      }
    }
  }

  /**
	 * Filters the records of a ChunkedSource by the given expression.
	 */
  protected abstract Object filterRecords(GridBuffer node, ChunkedSource ref, BinaryExpr
                                          searching, int valueFlags, int refLocks,
                                          String identity) throws SQLException;

  protected abstract ColumnBase getLock(int position);

  protected abstract int countEntries(String where, String order) throws SQLException;

  protected abstract boolean validateEntry(Object entry, byte[] data);

  protected abstract void evict(Object entry);

  protected abstract void flushCache(BaseStatement parent);

  protected abstract int countRows(AbstractResultSetImpl resultSet, String restrict) throws
      SQLException;

  protected abstract Row openColumn(AbstractResultSetImpl resultSet, int index,
                                                 String orderings) throws SQLException;

}
