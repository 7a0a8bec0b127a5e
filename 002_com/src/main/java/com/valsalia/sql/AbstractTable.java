/*
 * Base for table objects that keep a per-table cache of row sets and plan how query conditions use
 * the table's indexes. resolveChain resolves the first column through the subclass's
 * resolveExpression, then folds in each later column with resolveLink. resolveLink looks its
 * composite key up with lookupEntry, builds a RowIndexSet, QueryPlanner or join on a miss, and
 * stores the result back through cacheEntry. cacheEntry holds the estimated size near
 * maxCacheBytes by evicting entries with few hits. applyIndexFilter moves conditions out of the
 * parallel operand and condition lists into per-index groups, turns them into IndexPlans with key
 * ranges, and returns unclaimed conditions to the lists. objectCache and handleTable are not
 * created here; releaseCache and closeFile set them to null, and the caching methods need a
 * non-null objectCache.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable extends com.valsalia.concurrent.DbHandleBase {
    /**
     * Table kind; dispatchFunction forwards calls to TableFile.execute only when this is 4096.
     */
    protected int kind;
    protected String label = null;
    /**
     * Lock mode from the constructor; getLockState turns values 0 to 6 into text, and advance
     * passes it to touch.
     */
    protected int lockMode;
    protected TableFile dataFile;
    /**
     * Maps operand names to handle positions; applyIndexFilter and encodeValue read it, and
     * releaseCache and closeFile set it to null.
     */
    protected transient HandleTable handleTable = null;
    protected static final int UNRESOLVED = -1;
    protected static final int INVALID = -2;
    /**
     * Per-table cache of CacheEntry objects under keys from buildKey or resolveLink; it may also
     * hold PendingEntry values, which lookupEntry waits on.
     */
    protected transient com.valsalia.collect.RowCache objectCache = null;
    /**
     * Byte budget; cacheEntry starts evicting once cacheBytes is above it.
     */
    private transient int maxCacheBytes;
    /**
     * Estimated cache size, counted as getByteCount plus 32 per entry; flushCache and releaseCache
     * reset it to 0, and eviction recounts it from the surviving entries.
     */
    private transient int cacheBytes = 0;
    /**
     * Hits since the last eviction: each stored entry adds its scale and each lookupEntry hit adds
     * one; eviction divides it by the cache size to get the average.
     */
    private transient int useCount = 0;
    /**
     * Entries added since the last hit; lookupEntry resets it on every hit. At 2000 cacheEntry
     * stops adding, and above 1000 it triggers the thinning pass.
     */
    private transient int addCount = 0;
    public static final int DEFAULT_LIMIT = 2000000;
    /**
     * Per-entry overhead added to each getByteCount; cacheEntry writes the same 32 as a literal.
     */
    private static final int ENTRY_OVERHEAD = 32;
    /**
     * Raised by registerOpen and reported by getOpenCount.
     */
    private int openCount = 0;

    protected String getObjectType() {
       return "table";
    }

    /**
     * Returns CLOSED for a closed table; otherwise returns the mode's text, with " idle" appended
     * while idle. A lockMode outside 0 to 6 matches no case, so str stays null.
     */
    protected String getLockState() {
       String str = null;
       if (this.isClosed()) {
          str = "CLOSED";
       } else {
          switch(this.lockMode) {
          case 0:
             str = "EXCLUSIVE WRITE";
             break;
          case 1:
             str = "EXCLUSIVE READ/WRITE";
             break;
          case 2:
             str = "SHARED WRITE";
             break;
          case 3:
             str = "SHARED READ/WRITE";
             break;
          case 4:
             str = "EXCLUSIVE READ";
             break;
          // Modes 5 and 6 both read as SHARED READ.
          case 5:
          case 6:
             str = "SHARED READ";
             break;
          }

          if (this.isIdle()) {
             str = str + " idle";
          }
       }

       return str;
    }

    /**
     * The subclass fills a fresh Vector through fillRows, then buildResultSet wraps it with a null
     * name.
     */
    public ResultSet getResultSet() throws SQLException {
       Vector rows = new Vector();
       this.fillRows(rows);
       return this.buildResultSet(rows, (String)null);
    }

    protected abstract ResultSet buildResultSet(Vector rows, String name) throws SQLException;

    public abstract void fillRows(Vector rows) throws SQLException;

    public abstract com.valsalia.concurrent.FileNode getConnection();

    /**
     * Copies the cache's values while holding its monitor, then scans the copy without the lock
     * and keeps only the AbstractTable instances.
     */
    public static Vector filterTables(com.valsalia.collect.RowCache cache) {
       Object[] values = null;
       synchronized(cache) {
          values = cache.values();
       }

       Vector tables = new Vector(values.length);

       for(int i = 0; i < values.length; ++i) {
          if (values[i] instanceof AbstractTable) {
             tables.addElement(values[i]);
          }

          // Clearing each slot drops the copy's references as the scan moves on.
          values[i] = null;
       }

       values = null;
       return tables;
    }

    protected abstract CacheEntry resolveExpression(Handle context, ColumnDef column, int mode, com.valsalia.concurrent.OpenOptions options, String encoding) throws SQLException;

    /**
     * Record numbers here are zero-based, so a table with 0 records gives -1.
     */
    protected int getLastRecordNo() throws SQLException {
       return this.getRecordCount() - 1;
    }

    public abstract int getRecordCount() throws SQLException;

    public abstract int getMaxLength(boolean exact, int snapshotId) throws SQLException;

    /**
     * options.timeout is passed as getMaxLength's snapshotId; recordNo equal to the maximum still
     * fits.
     */
    protected boolean fitsLength(int recordNo, com.valsalia.concurrent.OpenOptions options) throws SQLException {
       return recordNo <= this.getMaxLength(false, options.timeout);
    }

    /**
     * Discards the whole cache and the handle table. After this call objectCache is null, so
     * cacheEntry, lookupEntry and resolveLink need a new cache before they run again.
     */
    public void releaseCache() throws SQLException {
       if (this.objectCache != null) {
          this.objectCache.clear();
          this.objectCache = null;
          this.cacheBytes = 0;
       }

       this.handleTable = null;
    }

    /**
     * The key is the node's path (its canonical path: the file, not only its name, so same-named
     * files of two folders are two tables), then type as a single char, "&", then suffix; for
     * example, path "/d/t", type 65 and suffix "x" give "/d/tA&x". buildPrefixKey returns the part
     * before "&", so every key for one node and type starts with it.
     */
    public static final String buildKey(com.valsalia.concurrent.FileNode node, int type, String suffix) throws SQLException {
       return buildPrefixKey(node, type) + "&" + suffix;
    }

    public static final String buildPrefixKey(com.valsalia.concurrent.FileNode node, int type) throws SQLException {
       return node.getCanonicalPath() + (char)type;
    }

    public int getKind() {
       return this.kind;
    }

    public String getLabel() {
       return this.label;
    }

    /**
     * objectCache is not created here; the cache budget is kept only as the limit that cacheEntry
     * checks.
     */
    protected AbstractTable(String name, String path, int lockMode, int kind, int flags, int timeout, int maxCacheBytes) throws SQLException {
       super(name, path, lockMode, flags, timeout);
       this.lockMode = lockMode;
       this.kind = kind;
       this.maxCacheBytes = maxCacheBytes;
    }

    /**
     * Closes and forgets the data file and clears handleTable, but leaves objectCache as it is;
     * releaseCache is the call that drops the cache.
     */
    protected void closeFile() {
       if (this.dataFile != null) {
          this.dataFile.close();
          this.dataFile = null;
       }

       this.handleTable = null;
    }

    protected abstract int executeFunction(int function, String name, Object[] args) throws SQLException;

    /**
     * Empties the entries and resets the size and add counters, but keeps the cache object, unlike
     * releaseCache. Nothing happens when cacheBytes is 0. useCount is not reset.
     */
    protected void flushCache(StatementBase statement) throws SQLException {
       if (this.cacheBytes > 0 && this.objectCache != null) {
          this.objectCache.clear();
          this.cacheBytes = 0;
          this.addCount = 0;
       }

    }

    /**
     * Stores entry under key and keeps the estimated size near maxCacheBytes. A null entry, a
     * marked entry, or an add after addCount reaches 2000 removes whatever is under key instead.
     * Eviction runs before the new entry is put in, so the entry being added is never evicted by
     * the same call.
     */
    protected void cacheEntry(String key, CacheEntry entry) {
       synchronized(this.objectCache) {
          if (entry != null && !entry.marked && this.addCount < 2000) {
             // Over budget: drop rarely used entries first, then thin out the rest if still too large.
             if (this.cacheBytes > this.maxCacheBytes) {
                Object[] keys = this.objectCache.keys();
                // Integer division: useCount 7 over 4 entries gives an average of 1.
                int averageHits = this.useCount / this.objectCache.size();
                // Both counters restart; the passes below rebuild cacheBytes from the entries they
                // keep.
                this.useCount = 0;
                this.cacheBytes = 0;
                int i;
                Object cached;
                CacheEntry cachedEntry;
                // With one hit or fewer on average, only entries at odd positions of keys that are
                // at or below the average are dropped, so a cold cache shrinks by about half
                // instead of being emptied. Example: average 1 and scales 0, 1, 2 at positions 0,
                // 1, 2: only position 1 is removed.
                if (averageHits <= 1) {
                   for(i = 0; i < keys.length; ++i) {
                      cached = this.objectCache.get(keys[i]);
                      if (cached instanceof CacheEntry) {
                         cachedEntry = (CacheEntry)cached;
                         if (cachedEntry.scale <= averageHits && i % 2 != 0) {
                            this.objectCache.remove(keys[i]);
                         } else {
                            // The kept entries' hit counts restart at zero, so the next average
                            // measures only new hits.
                            cachedEntry.scale = 0;
                            this.cacheBytes += cachedEntry.getByteCount() + 32;
                         }
                      }
                   }
                } else {
                   // Above an average of one, every entry hit fewer times than the average is
                   // removed; an average of 3 drops scales 0 to 2 and keeps 3 and up.
                   for(i = 0; i < keys.length; ++i) {
                      cached = this.objectCache.get(keys[i]);
                      if (cached instanceof CacheEntry) {
                         cachedEntry = (CacheEntry)cached;
                         if (cachedEntry.scale < averageHits) {
                            this.objectCache.remove(keys[i]);
                         } else {
                            cachedEntry.scale = 0;
                            this.cacheBytes += cachedEntry.getByteCount() + 32;
                         }
                      }
                   }
                }

                // If the size is still over budget, or more than 1000 adds have built up since the
                // last hit, only every third key (positions 0, 3, 6, ...) is kept, whatever its
                // hits. keys is the snapshot taken before the first pass, so get finds nothing for
                // keys already removed and the instanceof test skips them.
                if (this.cacheBytes > this.maxCacheBytes || this.addCount > 1000) {
                   this.addCount = 0;
                   this.cacheBytes = 0;

                   for(i = 0; i < keys.length; ++i) {
                      cached = this.objectCache.get(keys[i]);
                      if (cached instanceof CacheEntry) {
                         cachedEntry = (CacheEntry)cached;
                         if (i % 3 == 0) {
                            this.cacheBytes += cachedEntry.getByteCount() + 32;
                         } else {
                            this.objectCache.remove(keys[i]);
                         }
                      }
                   }
                }
             }

             // Counts the new entry at its size plus 32 and adds its existing scale to useCount.
             this.cacheBytes += entry.getByteCount() + 32;
             this.useCount += entry.scale;
             this.objectCache.put(key, entry);
             ++this.addCount;
             return;
          }

          this.objectCache.remove(key);
       }

    }

    /**
     * Returns the cached CacheEntry for key, or null on a miss, when skip is true, or after an
     * interrupt during a wait. A hit is counted in both entry.scale and useCount, and it resets
     * addCount, which lets cacheEntry add again.
     */
    protected CacheEntry lookupEntry(String key, boolean skip) {
       CacheEntry entry = null;

       while(true) {
          Object cached = null;
          if (!skip) {
             cached = this.objectCache.getWaiting(key, 2000);
          }

          // With skip set, cached stays null, so the method returns at once without looking in the
          // cache.
          if (cached == null) {
             return entry;
          }

          if (cached instanceof CacheEntry) {
             this.addCount = 0;
             entry = (CacheEntry)cached;
             ++entry.scale;
             ++this.useCount;
             return entry;
          }

          // Another thread is still building this entry; wait and retry.
          if (cached instanceof com.valsalia.concurrent.PendingEntry) {
             try {
                Thread.sleep(1L);
             } catch (InterruptedException e) {
                // Restores the thread's interrupt flag so callers can see it, then returns a miss.
                Thread.currentThread().interrupt();
                return entry;
             }
          }
       }
    }

    /**
     * Resolves the column at order[0] through the subclass, then narrows the result by each later
     * column in order. The first column's prefix sets the join type for every link, and its
     * escapeChar picks the item taken from the final entry. order must not be empty; for example,
     * order {2, 0} resolves columns[2] first, then links columns[0].
     */
    protected ResultCursor resolveChain(Handle context, Object[] columns, int[] order, int mode, com.valsalia.concurrent.OpenOptions options, String encoding) throws SQLException {
       ColumnDef first = (ColumnDef)columns[order[0]];
       CacheEntry entry = this.resolveExpression(context, first, mode, options, encoding);
       int joinType = first.prefix;

       // An empty entry cannot be narrowed any further, so the remaining columns are skipped.
       for(int i = 1; i < order.length && entry.size() != 0; ++i) {
          entry = this.resolveLink(joinType, context, entry, (ColumnDef)columns[order[i]], mode, options, encoding);
       }

       return entry.getItemAt(first.escapeChar);
    }

    /**
     * Combines previous with one more column into an entry cached under previous.name, "&", and
     * the column's own key. For eight rows or fewer the column is keyed by its literal, and on a
     * miss it is either found in the cache under that key or evaluated against previous. For
     * larger inputs the column is resolved to its own entry and joined with IndexMaintainer.join.
     */
    private final CacheEntry resolveLink(int joinType, Handle context, CacheEntry previous, ColumnDef column, int mode, com.valsalia.concurrent.OpenOptions options, String encoding) throws SQLException {
       CacheEntry linked;
       String linkedKey;
       // Small inputs are keyed by the column's literal value instead of being resolved up front.
       if (previous.size() <= 8) {
          linked = null;
          linkedKey = ColumnDef.serialize(column, com.valsalia.aggregate.BinaryValue.convert(column.operator, column.right, 1, encoding));
       } else {
          linked = this.resolveExpression(context, column, mode, options, encoding);
          linkedKey = linked.name;
       }

       StringBuffer keyBuffer = new StringBuffer();
       keyBuffer.append(previous.name);
       keyBuffer.append("&");
       keyBuffer.append(linkedKey);
       String key = keyBuffer.toString();

       // A hit returns here, before the try block, so it is neither marked again nor cached again.
       CacheEntry result = this.lookupEntry(key, column.skipCache);
       if (result != null) {
          return result;
       }

       try {
          if (linked == null) {
             // An entry for this column alone may already be cached under its literal key; reusing
             // it turns the small case into a join.
             Object cached = this.objectCache.get(linkedKey);
             if (cached instanceof CacheEntry) {
                linked = (CacheEntry)cached;
             }
          }

          if (linked == null) {
             Object value = this.evaluateValue(context, previous, column, mode, options, encoding);
             // evaluateValue must return an IntList of record numbers or a RangeSet; anything
             // else fails the cast.
             if (value instanceof com.valsalia.collect.IntList) {
                result = new RowIndexSet(key, (com.valsalia.collect.IntList)value, previous.length);
             } else {
                result = new QueryPlanner(key, (RangeSet)value, previous.length);
             }
          } else {
             result = IndexMaintainer.join(key, joinType, previous, linked);
          }

          return result;
       } finally {
          if (result != null) {
             result.marked = linked != null && linked.marked;
          }

          if (!column.skipCache) {
             this.cacheEntry(key, result);
          }
       }
    }

    protected abstract Object evaluateValue(Handle context, CacheEntry previous, com.valsalia.aggregate.BinaryValue column, int mode, com.valsalia.concurrent.OpenOptions options, String encoding) throws SQLException;

    protected abstract com.valsalia.sql.common.ColumnInfo getColumnInfo(int column) throws SQLException;

    protected abstract boolean matchesBytes(Object value, byte[] bytes);

    protected abstract void releaseValue(Object value);

    protected abstract void onEvent(StatementBase statement);

    protected abstract int indexOfColumn(ColumnFilter filter, String name) throws SQLException;

    protected abstract ResultValue buildPlan(ColumnFilter filter, int mode, String encoding) throws SQLException;

    protected abstract int findColumn(String name) throws SQLException;

    protected abstract ResultValue buildFilteredPlan(FilterSource source, int mode, com.valsalia.sql.common.ColumnDef field, int flags, String encoding) throws SQLException;

    /**
     * Same call as dispatchFunction with flags 0.
     */
    protected int executeCall(int function, String name, Object[] args) throws SQLException {
       return this.dispatchFunction(function, name, args, 0);
    }

    protected int dispatchFunction(int function, String name, Object[] args, int flags) throws SQLException {
       // Only tables of kind 4096 with non-null args reach TableFile.execute; every other call
       // returns 0.
       return args != null && this.kind == 4096 ? TableFile.execute(this, function, name, args, flags) : 0;
    }

    /**
     * Defaults for tables without indexes. With a count of 0, applyIndexFilter does nothing and
     * findBestIndex returns Integer.MIN_VALUE.
     */
    protected int getIndexCount() throws SQLException {
       return 0;
    }

    protected Index getIndex(int position) throws SQLException {
       return null;
    }

    protected boolean isIndexOnly() {
       return false;
    }

    protected boolean isPrimaryIndex(Index index) {
       return false;
    }

    protected boolean isFilterRequired() {
       return false;
    }

    protected com.valsalia.collect.IntObjectMap getFilterMap() {
       return null;
    }

    /**
     * Decides whether the index at position may be used, given the filter text filters holds for
     * it. With no map, or no filter for this index, it may be used. When not strict, the filter
     * "NOT DELETED()" is always accepted. Any other filter is accepted only when the first
     * condition has exactly one operand name equal to the filter text; a null or empty condition
     * list rejects it.
     */
    private boolean matchesFilter(com.valsalia.collect.IntObjectMap filters, int position, com.valsalia.collect.ObjectList conditions, boolean strict) {
       if (filters != null) {
          String filter = (String)filters.get(position);
          if (filter != null) {
             if (!strict && "NOT DELETED()".equals(filter)) {
                return true;
             }

             if (conditions != null) {
                // Only the first condition is compared.
                for(int i = 0; i < conditions.size(); ++i) {
                   Condition condition = (Condition)conditions.get(i);
                   return condition.operandNames != null && condition.operandNames.length == 1 && filter.equals(condition.operandNames[0]);
                }
             }

             return false;
          }
       }

       return true;
    }

    /**
     * Passes no conditions and strict false, so filtered indexes qualify only with no filter or
     * with "NOT DELETED()".
     */
    protected int findIndex(String column) throws SQLException {
       return this.findBestIndex(column, (com.valsalia.collect.ObjectList)null, false);
    }

    /**
     * Scans the indexes in order for the one that matches column at the smallest depth, breaking
     * ties by the higher key count, and encodes the winner as index * 1000 + depth. Example: index
     * 2 matching at depth 1 gives 2001. applyIndexFilter splits the code with i * 1000 and % 1000.
     */
    private int findBestIndex(String column, com.valsalia.collect.ObjectList conditions, boolean strict) throws SQLException {
       int bestIndex = Integer.MIN_VALUE;
       int bestDepth = Integer.MIN_VALUE;
       int bestKeyCount = Integer.MIN_VALUE;
       com.valsalia.collect.IntObjectMap filters = this.getFilterMap();
       int indexCount = this.getIndexCount();

       for(int i = 0; i < indexCount; ++i) {
          Index index = this.getIndex(i);
          if (index != null && this.matchesFilter(filters, i, conditions, strict)) {
             int depth = index.matchDepth(column);
             if (depth >= 0) {
                int keyCount = index.keyCount();
                // bestDepth < 0 accepts the first match; a later index wins only with a smaller
                // depth, or the same depth and more keys. In an index-only table, a match on index
                // 0 ends the scan.
                if (bestDepth < 0 || depth < bestDepth || depth == bestDepth && keyCount > bestKeyCount) {
                   bestIndex = i;
                   bestDepth = depth;
                   bestKeyCount = keyCount;
                   if (i == 0 && this.isIndexOnly()) {
                      break;
                   }
                }
             }
          }
       }

       // When nothing matched, bestDepth is still Integer.MIN_VALUE, which is the value callers
       // test for.
       return bestDepth < 0 ? bestDepth : bestIndex * 1000 + bestDepth;
    }

    /** Puts a group's (operand, condition, column name) entries back on the lists, with flag 0. */
    private static void returnGroup(com.valsalia.collect.ObjectList group, com.valsalia.collect.ObjectList operands, com.valsalia.collect.ObjectList conditions) {
       if (group != null) {
          for(int k = 0; k < group.size(); k += 3) {
             operands.add(group.get(k));
             Condition condition = (Condition)group.get(k + 1);
             condition.operandFlags[0] = 0;
             conditions.add(condition);
          }
       }
    }

    /**
     * Takes the conditions that apply to table out of the parallel operand and condition lists,
     * where entry i of each belong together, and groups them by index key. It builds an IndexPlan
     * for each index and applies it with a key range; conditions no plan takes go back to the end
     * of the lists, so their order can change. strict is passed on to the index filter checks;
     * force lifts the owner test in the second branch.
     */
    protected void applyIndexFilter(int table, com.valsalia.collect.ObjectList operands, com.valsalia.collect.ObjectList conditions, int mode, boolean strict, boolean force) throws SQLException {
       if (this.getIndexCount() != 0) {
          // Groups of (operand, condition, column name) keyed by index position or by -handle - 1.
          com.valsalia.collect.IntObjectMap candidates = new com.valsalia.collect.IntObjectMap(operands.size());
          com.valsalia.collect.IntObjectMap filters = this.getFilterMap();
          com.valsalia.collect.ObjectList deferred = new com.valsalia.collect.ObjectList();
          com.valsalia.collect.IntList candidateKeys = new com.valsalia.collect.IntList(operands.size());

          for(int i = 0; i < operands.size(); ++i) {
             Condition condition = (Condition)conditions.get(i);
             if (condition.operandTables != null) {
                int owner = IndexMaintainer.resolveTable(condition.tables);
                // An owner equal to table, or the value -2147483541 with table as the last listed
                // table, takes the first branch; the values -2147483542 and -2147483543 take the
                // second.
                if (owner != -2147483542 && owner != -2147483543) {
                   if (owner == table || owner == -2147483541 && condition.tables[condition.tables.length - 1] == table) {
                      // When the table lists of both operands end in the same table, operandTables
                      // is set to null and the condition stays in the lists.
                      if (condition.operandTables.length == 2 && condition.operandTables[0][condition.operandTables[0].length - 1] == condition.operandTables[1][condition.operandTables[1].length - 1]) {
                         condition.operandTables = (int[][])null;
                      } else {
                         for(int j = 0; j < condition.operandTables.length; ++j) {
                            if (IndexMaintainer.resolveTable(condition.operandTables[j]) == table) {
                               int handleIndex = this.handleTable.indexOf(condition.operandNames[j]);
                               int indexKey;
                               // A plain column name found in handleTable uses that handle's Index
                               // under key -handle - 1 (handle 2 gives -3); expressions and names
                               // not in handleTable go through findBestIndex. A handle entry that
                               // is not an Index, or a table that requires a filter, moves on to
                               // the next operand.
                               if (handleIndex >= 0 && !IndexColumn.isExpression(condition.operandFlags[j])) {
                                  if (!(this.handleTable.get(handleIndex) instanceof Index) || this.isFilterRequired()) {
                                     continue;
                                  }

                                  indexKey = -handleIndex - 1;
                               } else {
                                  indexKey = this.findBestIndex(condition.operandNames[j], conditions, strict);
                               }

                               if (indexKey != Integer.MIN_VALUE) {
                                  com.valsalia.collect.ObjectList group = (com.valsalia.collect.ObjectList)candidates.get(indexKey);
                                  // A group already holds this key: if its first condition does
                                  // not belong to table, that group entry moves to deferred and
                                  // this condition takes its place; otherwise this condition stays
                                  // in the lists with flag j cleared.
                                  if (group != null) {
                                     Condition previous = (Condition)group.get(1);
                                     int previousOwner = IndexMaintainer.resolveTable(previous.tables);
                                     if (previousOwner != table && (previousOwner != -2147483541 || previous.tables[previous.tables.length - 1] != table)) {
                                        deferred.addRange(group, 0, 3);
                                        group.removeRange(0, 3);
                                     } else {
                                        condition.operandFlags[j] = 0;
                                        group = null;
                                     }
                                  } else {
                                     group = new com.valsalia.collect.ObjectList();
                                  }

                                  if (group != null) {
                                     String name = condition.operandNames[j];
                                     if (j == 1) {
                                        ((com.valsalia.aggregate.BinaryValue)operands.get(i)).invert();
                                        condition.swapOperands();
                                     }

                                     // Entry i is removed from both lists together so they stay
                                     // aligned, and the --i below re-reads the slot that the next
                                     // entry moved into.
                                     group.add(operands.remove(i));
                                     group.add(conditions.remove(i));
                                     group.add(name);
                                     candidates.put(indexKey, group);
                                     candidateKeys.add(indexKey);
                                     --i;
                                  }
                                  // Only the first matching operand of a condition is grouped.
                                  break;
                               }
                            }
                         }
                      }
                   }
                } else {
                   for(int j = 0; j < condition.operandTables.length; ++j) {
                      if (table == IndexMaintainer.resolveTable(condition.operandTables[j])) {
                         int handleIndex = this.handleTable.indexOf(condition.operandNames[j]);
                         int indexKey;
                         if (handleIndex >= 0 && !IndexColumn.isExpression(condition.operandFlags[j])) {
                            if (!(this.handleTable.get(handleIndex) instanceof Index) || this.isFilterRequired()) {
                               continue;
                            }

                            indexKey = -handleIndex - 1;
                         } else {
                            indexKey = this.findBestIndex(condition.operandNames[j], conditions, strict);
                         }

                         // A key qualifies here only if it is a leading-column key (key % 1000 ==
                         // 0), or the other of two operands resolves and has flag 0 or is an
                         // expression. It must also pass one of three tests: force is set, owner
                         // is not -2147483542, or the other of two operands resolves and table is
                         // 1.
                         if (indexKey != Integer.MIN_VALUE && (indexKey % 1000 == 0 || j == 0 && condition.operandTables.length == 2
                                 && IndexMaintainer.resolveTable(condition.operandTables[1]) != -2147483542 && (condition.operandFlags[1] == 0 || IndexColumn.isExpression(condition.operandFlags[1])) || j
                                 == 1 && condition.operandTables.length == 2 && IndexMaintainer.resolveTable(condition.operandTables[0]) != -2147483542
                                 && (condition.operandFlags[0] == 0 || IndexColumn.isExpression(condition.operandFlags[0]))) && (force || owner != -2147483542
                                 || condition.operandTables.length == 2 && (j == 0 && IndexMaintainer.resolveTable(condition.operandTables[1]) != -2147483542
                                 || j == 1 && IndexMaintainer.resolveTable(condition.operandTables[0]) != -2147483542) && table == 1)) {
                            com.valsalia.collect.ObjectList group;
                            // Unlike the first branch, an existing group always wins here: this
                            // condition stays in the lists with flag j cleared.
                            if ((com.valsalia.collect.ObjectList)candidates.get(indexKey) != null) {
                               condition.operandFlags[j] = 0;
                               group = null;
                            } else {
                               group = new com.valsalia.collect.ObjectList();
                            }

                            if (group != null) {
                               String name = condition.operandNames[j];
                               if (j == 1) {
                                  ((com.valsalia.aggregate.BinaryValue)operands.get(i)).invert();
                                  condition.swapOperands();
                               }

                               group.add(operands.remove(i));
                               group.add(conditions.remove(i));
                               group.add(name);
                               candidates.put(indexKey, group);
                               candidateKeys.add(indexKey);
                               --i;
                            }
                         }
                      }
                   }
                }
             }
          }

          // Displaced group entries go back to the lists, with the flag of their first flagged
          // operand on table cleared.
          for(int i = 0; i < deferred.size(); i += 3) {
             operands.add(deferred.get(i));
             Condition condition = (Condition)deferred.get(i + 1);

             for(int j = 0; j < condition.operandTables.length; ++j) {
                if (condition.operandFlags[j] != 0 && IndexMaintainer.resolveTable(condition.operandTables[j]) == table) {
                   condition.operandFlags[j] = 0;
                   break;
                }
             }

             conditions.add(condition);
          }

          // Plans are built only when some condition was grouped or the table has index filters.
          if (candidates.size() != 0 || filters != null) {
             IndexPlan primaryPlan = null;
             com.valsalia.collect.ObjectList plans = new com.valsalia.collect.ObjectList(candidates.size());
             int indexCount = this.getIndexCount();

             for(int i = 0; i < indexCount; ++i) {
                Index index = this.getIndex(i);
                if (index == null) {
                   // A null index ends the scan, so no later position is considered.
                   break;
                }

                // A handle group for index i comes first: the column groups for i's key columns go
                // back to the lists. They also go back when no group exists for the leading key i
                // * 1000.
                com.valsalia.collect.ObjectList handleGroup = (com.valsalia.collect.ObjectList)candidates.remove(-i - 1);
                if (handleGroup != null || candidates.get(i * 1000) == null) {
                   for(int j = 0; j < index.keyCount(); ++j) {
                      returnGroup((com.valsalia.collect.ObjectList)candidates.remove(i * 1000 + index.keyColumn(j)), operands, conditions);
                   }
                }

                IndexPlan plan = null;
                // Every condition from a handle group goes to key position 0.
                if (handleGroup != null) {
                   plan = index.newPlan();

                   for(int j = 0; j < handleGroup.size(); j += 3) {
                      plan.addCondition(0, handleGroup.get(j), (Condition)handleGroup.get(j + 1));
                   }
                } else if (candidates.get(i * 1000) != null) {
                   plan = index.newPlan();

                   // Column groups are added at the key position of the column name stored third
                   // in each entry.
                   for(int j = 0; j < index.keyCount(); ++j) {
                      com.valsalia.collect.ObjectList group = (com.valsalia.collect.ObjectList)candidates.remove(i * 1000 + index.keyColumn(j));
                      if (group != null) {
                         for(int k = 0; k < group.size(); k += 3) {
                            plan.addCondition(index.keyPosition((String)group.get(k + 2)), group.get(k), (Condition)group.get(k + 1));
                         }
                      }
                   }
                }

                if (plan != null) {
                   // The primary index's plan is held back and merged below.
                   if (this.isPrimaryIndex(index)) {
                      primaryPlan = plan;
                   } else {
                      plans.add(plan);
                   }
                } else if (filters != null) {
                   String filter = (String)filters.get(i);
                   if (filter != null) {
                      for(int j = 0; j < conditions.size(); ++j) {
                         Condition condition = (Condition)conditions.get(j);
                         if (condition.operandNames != null && condition.operandNames.length == 1 && filter.equals(condition.operandNames[0])) {
                            index.newPlan();
                         }
                      }
                   }
                }
             }

             // Groups still left, whose keys matched no index position, go back to the lists.
             // candidateKeys can list a key twice; the second remove returns null, which
             // returnGroup ignores.
             if (candidates.size() > 0) {
                for(int i = 0; i < candidateKeys.getSize(); ++i) {
                   returnGroup((com.valsalia.collect.ObjectList)candidates.remove(candidateKeys.get(i)), operands, conditions);
                }
             }

             // The primary plan is merged into every other plan, or used by itself when there are
             // none.
             if (primaryPlan != null) {
                if (plans.size() > 0) {
                   for(int i = 0; i < plans.size(); ++i) {
                      ((IndexPlan)plans.get(i)).merge(primaryPlan);
                   }
                } else {
                   plans.add(primaryPlan);
                }

                primaryPlan = null;
             }

             // For each plan, the used key columns are collected and their key orders sorted, so
             // that operators and values line up in key order. Example: used positions 0 and 2
             // with key orders 1 and 0 sort to {0, 1}, and position 2's operator and value come
             // first.
             for(int i = 0; i < plans.size(); ++i) {
                IndexPlan plan = (IndexPlan)plans.get(i);
                com.valsalia.collect.IntList positions = new com.valsalia.collect.IntList(plan.used.length);
                com.valsalia.collect.IntList keyOrders = new com.valsalia.collect.IntList(plan.used.length);

                for(int j = 0; j < plan.used.length; ++j) {
                   if (plan.used[j]) {
                      positions.add(j);
                      keyOrders.add(plan.getIndex().keyOrder(j));
                   }
                }

                int[] sortedOrders = keyOrders.toArray();
                com.valsalia.collect.ArrayOps.sort(sortedOrders);
                int[] operators = new int[sortedOrders.length];
                Object[] values = new Object[sortedOrders.length];

                for(int j = 0; j < sortedOrders.length; ++j) {
                   int position = keyOrders.indexOf(sortedOrders[j]);
                   operators[j] = plan.operators[positions.get(position)];
                   values[j] = plan.values[positions.get(position)];
                }

                // A leading key prefix with one shared simple operator can use a uniform range.
                boolean uniform = !this.isIndexOnly() && plan.getIndex().keyLength() >= sortedOrders.length && sortedOrders[sortedOrders.length - 1] == sortedOrders.length - 1;
                if (uniform) {
                   for(int j = 1; j < operators.length; ++j) {
                      // Operators 40, 41 and 38, the codes encodeValues handles as a list, an
                      // ordered pair and a length-checked byte value, rule out a uniform range
                      // even when every key shares them.
                      if (operators[0] != operators[j] || operators[0] == 40 || operators[0] == 41 || operators[0] == 38) {
                         uniform = false;
                         break;
                      }
                   }
                }

                KeyRange range;
                if (uniform) {
                   range = new UniformKeyRange(operators[0], sortedOrders, values);
                } else {
                   range = new MixedKeyRange(operators, sortedOrders, values);
                }

                plan.apply(uniform ? 1 : 2, range, table, operands, conditions, mode);
                // Once per plan, the first non-column operand whose condition is exactly this
                // index's filter text is removed from both lists.
                if (filters != null) {
                   int position = -1;

                   for(int j = 0; j < indexCount; ++j) {
                      if (plan.getIndex() == this.getIndex(j)) {
                         position = j;
                         break;
                      }
                   }

                   if (position >= 0) {
                      String filter = (String)filters.get(position);
                      if (filter != null) {
                         for(int j = 0; j < conditions.size(); ++j) {
                            if (!(operands.get(j) instanceof ColumnDef)) {
                               Condition condition = (Condition)conditions.get(j);
                               if (condition.operandNames != null && condition.operandNames.length == 1 && filter.equals(condition.operandNames[0])) {
                                  operands.remove(j);
                                  conditions.remove(j);
                                  break;
                               }
                            }
                         }
                      }
                   }
                }
             }

          }
       }
    }

    /**
     * The handle entry must be a temporary index (ResultSetBase) or an index file's index
     * (AbstractIndex); anything else fails the cast.
     */
    protected byte[] encodeValue(int handle, int column, Object value, int mode, String encoding) throws SQLException {
       Object encoder = this.handleTable.get(handle);
       return encoder instanceof ResultSetBase ? ((ResultSetBase)encoder).toBytes(value, mode, encoding) : ((AbstractIndex)encoder).serialize(value, mode, encoding);
    }

    /**
     * Turns a condition's value into the byte keys for its operator; some values produce no keys
     * and return null.
     */
    protected byte[][] encodeValues(int handle, int column, int operator, Object value, int mode, String encoding) throws SQLException {
       byte[][] encoded;
       switch(operator) {
       case 38: {
          byte[] original = (byte[])value;
          byte[] bytes = this.encodeValue(handle, column, original, mode, encoding);
          // For operator 38 the encoded bytes are cut to the raw value's length, so 3 raw bytes
          // encoded to 8 keep the first 3; if encoding made the value shorter, null is returned.
          if (bytes instanceof byte[] && original.length != bytes.length) {
             if (original.length >= bytes.length) {
                return (byte[][])null;
             }

             bytes = com.valsalia.collect.ArrayOps.copyRange(bytes, 0, original.length);
          }

          encoded = new byte[][]{bytes};
          break;
       }
       case 40:
       case 41: {
          Object[] items = (Object[])value;
          // A pair (41) must come out true under ExprUtil.evaluate with code 35 on its two items,
          // or null is returned; a list (40) must not be empty.
          if (operator == 41) {
             Object ordered = com.valsalia.aggregate.ExprUtil.evaluate(35, items[0], items[1], mode, encoding);
             if (!(ordered instanceof Boolean) || !(Boolean)ordered) {
                return (byte[][])null;
             }
          } else if (items.length == 0) {
             return (byte[][])null;
          }

          encoded = new byte[items.length][];

          for(int i = 0; i < items.length; ++i) {
             encoded[i] = this.encodeValue(handle, column, items[i], mode, encoding);
          }

          // Keys of a list with more than one item are sorted using the encoding; a pair keeps its
          // given order.
          if (operator == 40 && items.length > 1) {
             com.valsalia.collect.ArrayOps.sort(encoded, encoding);
          }
          break;
       }
       // Operators 96 and 99 get a single null key slot.
       case 96:
       case 99:
          encoded = new byte[1][];
          break;
       default:
          encoded = new byte[][]{this.encodeValue(handle, column, value, mode, encoding)};
       }

       return encoded;
    }

    /**
     * Builds a row set for a literal value from record-number bounds only, without reading an
     * index; max below is getMaxLength(false, options.timeout). Operator 37 with a number gives
     * just that record if it lies in 1 to max, otherwise an empty set. Any other number becomes a
     * set over 1 to max built for its operator. An array under 40 keeps numbers in 1 to max; under
     * 41 it needs exactly two numbers with the first not above the second. Operators 96 and 99
     * cover all of 1 to max, and every other case gives an empty set.
     */
    protected CacheEntry buildLiteral(int handle, ColumnDef column, Object value, String key, com.valsalia.concurrent.OpenOptions options) throws SQLException {
       if (column.operator == 37 && value instanceof Number) {
          int recordNo = ((Number)value).intValue();
          RowIndexSet entry;
          // Example: a value of 0, or one beyond getMaxLength, gives the empty set.
          if (recordNo >= 1 && this.fitsLength(recordNo, options)) {
             com.valsalia.collect.IntList records = new com.valsalia.collect.IntList(1);
             records.add(recordNo);
             entry = new RowIndexSet(key, records, column.escapeChar);
          } else {
             entry = RowIndexSet.empty(key);
          }

          return entry;
       }

       com.valsalia.data.RangeList filter = null;
       if (value instanceof Number) {
          filter = QueryPlanner.buildRowSet(1, this.getMaxLength(false, options.timeout), column.operator, ((Number)value).intValue());
       } else if (value instanceof Object[]) {
          Object[] items = (Object[])value;
          com.valsalia.collect.IntList records = new com.valsalia.collect.IntList(items.length);

          for(int i = 0; i < items.length; ++i) {
             if (items[i] instanceof Number) {
                int recordNo = ((Number)items[i]).intValue();
                if (column.operator == 40) {
                   if (recordNo > 0 && this.fitsLength(recordNo, options)) {
                      records.add(recordNo);
                   }
                } else {
                   records.add(recordNo);
                }
             }
          }

          // Example: 41 with {5, 3} fails the order test and gives an empty set; 40 with no number
          // in range does the same.
          if (column.operator == 40 && records.getSize() > 0 || column.operator == 41 && records.getSize() == 2 && records.get(0) <= records.get(1)) {
             if (column.operator == 40) {
                filter = QueryPlanner.buildRowListSet(1, this.getMaxLength(false, options.timeout), column.operator, records.toArray());
             } else {
                filter = QueryPlanner.buildRangeSet(1, this.getMaxLength(false, options.timeout), column.operator, records.get(0), records.get(1));
             }
          }
       } else if (column.operator == 99 || column.operator == 96) {
          filter = new com.valsalia.data.RangeList(5);
          filter.addRange(1, this.getMaxLength(false, options.timeout));
       }

       CacheEntry result;
       if (filter == null) {
          result = RowIndexSet.empty(key);
       } else {
          result = QueryPlanner.cursorFor(key, filter);
       }

       return result;
    }

    /**
     * A statement skips count rows of the table (StatementBase.advance, from ColumnFilter.advance):
     * the rows are the statement's view's to move over, and the shared table keeps no position or
     * range of its own (release 010's tables take the same call, setRange, and keep none either),
     * so the table is only marked as used, as a lease taking it marks it (touch).
     */
    protected void advance(int count) {
       touch(this.lockMode);
    }

    protected int getOpenCount() {
       return this.openCount;
    }

    /**
     * Counts one more open, and adds a reference to the statement when one is given.
     */
    protected void registerOpen(StatementBase statement) {
       ++this.openCount;
       if (statement != null) {
          statement.incRefCount();
       }

    }

    /**
     * When the connection is a MemoryStorage, a pending sync flag is cleared before the base
     * release runs.
     */
    protected void release(int level) throws SQLException {
       if (this.syncPending && this.getConnection() instanceof com.valsalia.concurrent.MemoryStorage) {
          this.syncPending = false;
       }

       super.release(level);
    }
}
