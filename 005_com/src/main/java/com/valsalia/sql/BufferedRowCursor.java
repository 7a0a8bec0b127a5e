/*
 * Keeps pending row changes in two in-memory buffers on top of a table cursor and folds them into
 * reads, row counts, index filtering and cursor movement. updateColumn and updateRow add or remove
 * a buffered entry and send the matching engine call, with updateRow making the opposite calls to
 * updateColumn. emitValue drops an added row once it has a real key and, when owner.concurrency is
 * 1, records the temporary-to-real key pair in rowIndex so later lookups of the temporary key are
 * redirected. prepareQuery/applyPendingChanges adjust index match lists with the buffered rows,
 * while skipRows and fetchPage walk the stored rows and then the added rows after them.
 */
package com.valsalia.sql;

import com.valsalia.value.ExprNode;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongIntMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.valsalia.cache.LongLongHashMap;

import com.valsalia.value.ExpressionOps;

/**
 * Table cursor that keeps added and changed rows in memory buffers.
 */
public
class BufferedRowCursor extends TableCursor implements RecordSink {
  /**
   * getObjectAt, skipRows and fetchPage look up addedRows by negative row keys and changedRows by
   * non-negative ones, but updateColumn chooses the list from entry.isZero(), so both conventions
   * must agree.
   */
  private KeyedEntryList
      addedRows = new KeyedEntryList(),
      changedRows = new KeyedEntryList();

  /**
   * Temporary row key to the key passed to emitValue; it is read and written only when
   * owner.concurrency is 1, and a missing key reads as Long.MIN_VALUE.
   */
  private LongLongHashMap rowIndex = new LongLongHashMap(16);

  /** A decreasing sequence of negative numbers for temporary rows */
  private long tempRowKey = -1;

  BufferedRowCursor(AbstractTransactionalConnection connection, String name,
                           com.dorlafen.global.QualifiedName qn, int command, com.valsalia.concurrent.StorageConfig config) {
    super(connection, name, qn, command, config);
  }

  /**
   * Buffer an item
   * @param command int
   * @param entry ValueWrapper
   * @throws SQLException
   */
  public void updateColumn(int command, ValueWrapper entry)
      throws SQLException {

    // Runs on this cursor's own buffers, engine and options; the static form lets the same logic
    // run on any pair of lists.
    updateColumn(addedRows, changedRows, getEngine(), command, entry,getOptions());
  }

  /**
   * Buffers the entry, then, when an engine exists, the command code picks the engine call: 72
   * sends updateRow with first, 71 sends applyBoth(first, second), and 68 or -72 send writeRow
   * with second. Any other code is only buffered.
   */
  protected
      static void updateColumn(KeyedEntryList addedRows, KeyedEntryList changedRows, ScanCursor parent,
                               int command, ValueWrapper entry, com.valsalia.concurrent.StorageConfig config) throws
      SQLException {
    if (entry.isZero())
      addedRows.add(entry, entry.getValue());
    else
      changedRows.add(entry, entry.getValue());
    if (parent != null) {
      switch (command) {
        case 72:
          parent.updateRow(entry.getLength(), entry.first, config.charset);
          break;
        case 71:
          parent.applyBoth(entry.getLength(), entry.first, entry.second, config.charset);
          break;
        case 68:
        case -72:
          parent.writeRow(entry.getLength(), entry.second, config.charset);
          break;
      }
    }
  }

  /**
   * Removes the buffered entry for a key
   * @param key IndexKey
   * @throws SQLException
   */
  public void updateRow(IndexKey key) throws SQLException {
    // Runs on this cursor's own buffers, engine and options.
    updateRow(addedRows, changedRows, getEngine(), key,getOptions());
  }

  /**
   * key.getBoolean() picks the list, and pollByKey removes the entry. The engine calls mirror
   * updateColumn with roles swapped: 72 sends writeRow(first), 71 sends applyBoth(second, first),
   * and 68 or -72 send updateRow(second). When nothing was buffered under the key, the engine is
   * not called.
   */
  protected
      static void updateRow(KeyedEntryList addedRows, KeyedEntryList changedRows, ScanCursor parent,
                            IndexKey key, com.valsalia.concurrent.StorageConfig config) throws SQLException {
    ValueWrapper entry;
    if (key.getBoolean()) {
      entry = addedRows.pollByKey(key.value);
    } else {
      entry = changedRows.pollByKey(key.value);
    }
    if (entry != null && parent != null) {
      switch (key.kind) {
        case 72:
          parent.writeRow(entry.getLength(), entry.first, config.charset);
          break;
        case 71:
          parent.applyBoth(entry.getLength(), entry.second, entry.first, config.charset);
          break;
        case 68:
        case -72:
          parent.updateRow(entry.getLength(), entry.second, config.charset);
          break;
      }
    }
  }

  /**
   * Get the buffered value of a row; a non-negative row that is not buffered
   * yields the default value.
   * @param offset long
   * @param defaultValue Object
   * @throws SQLException
   * @return Object
   */
  public Object getObjectAt(long offset, Object defaultValue)
      throws SQLException {
    // Negative offsets search the added rows and others search the changed rows.
    ValueWrapper entry = (NumericBytes.isNegative(offset) ? addedRows : changedRows)
        .getByKey(ValueConverter.newLong(offset));

    if (entry == null) {
      // A stored row with no pending change keeps the caller's value.
      if (!NumericBytes.isNegative(offset))return defaultValue;
      // A negative key missing from addedRows may already have a real key through emitValue. The
      // lookup follows rowIndex and retries, so a temporary -3 mapped to 57 returns the changed
      // entry for 57 or the default.
      if (owner.concurrency == 1) {
        long location = rowIndex.get(offset);
        if (location != Long.MIN_VALUE)
          return getObjectAt(location, defaultValue);
      }
      // Reached only for a negative key that is neither buffered nor redirected.
      if (entry == null)
        throw SqlErrors.createSqlException("Failed to go row " + offset +
                                       " of table " + getLabel(),
                                       393216);
    }
    return mergeValue(defaultValue, entry.second);
  }

  /**
   * A ValueBytes holder is filled in place and returned, so the caller's object is reused. Any
   * other value is replaced by the result of copyIfMutable.
   */
  protected static Object mergeValue(Object val, Object value) {
    if (val instanceof ValueBytes) {
      ((ValueBytes) val).setValue(value);
    } else {
      val = ValueWrapper.copyIfMutable(value);
    }
    return val;
  }

  /**
   * Row count including the buffered added rows.
   * @param flag boolean
   * @throws SQLException
   * @return long
   */
  public
      long getRowCount(boolean flag) throws SQLException {
    // Changed rows are already part of the stored count, so only added rows are added to it.
    return
        countRowsInternal(flag) + addedRows.size();
  }

  /**
   * Remove a matching added row from the buffer and remember its new key.
   * @param value Object
   * @param key IndexKey
   * @throws SQLException
   */
  public void emitValue(Object value, IndexKey key) throws SQLException {
    // A buffered added row equal to value is removed. When none matches, neither the engine nor
    // rowIndex is touched.
    ValueWrapper entry = addedRows.removeMatching(value);
    if (entry != null) {
      ScanCursor parent = getEngine();
      if (parent != null)
        parent.updateRow(entry.getLength(), entry.second,getOptions().charset);
      if (owner.concurrency == 1) {
        // Later lookups of the temporary key, in getObjectAt, skipRows and fetchPage, reach the
        // row under key.getLong().
        rowIndex.put(NumericBytes.toLong(value), key.getLong());
      }
    }
  }

  /**
   * 关闭当前的查询并释放资源
   */
  public void closeResources() {
    // Superclass resources are released first, then both buffers are emptied.
    super.closeResources();
    clearRowBuffers();
  }

  /**
   * Abandon any work in progress.
   */
  public void closeAll() {
    // Does the same two steps as closeResources.
    super.closeResources();
    clearRowBuffers();
  }

  /**
   * 清空 addedRows与changedRows
   */
  private void clearRowBuffers() {
    int i;
    // Each entry's page is evicted while the entry can still be read, before the list is cleared.
    for (i = 0; i < addedRows.size(); i++) {
      evictPage(addedRows.peekAt(i).getLength());
    }
    addedRows.clear();

    for (i = 0; i < changedRows.size(); i++) {
      evictPage(changedRows.peekAt(i).getLength());
    }
    changedRows.clear();

    // An SQLException from the engine reset is ignored, so clearing the buffers still completes.
    try {
      ScanCursor parent = getEngine();
      if (parent != null) {
        parent.resetElements();
      }
    } catch (SQLException ex) {
    }
  }

  /**
   * 把缓存中保存的数据写入记录
   * @param rec RecordWriter
   * @throws SQLException
   */
  public void emitRecord(AbstractIndexCursor rec) throws SQLException {
    fetchRows(getHandle(), addedRows, changedRows, getEngine(), rec, getOptions());
  }

  /**
   * Loads each buffered row into the engine that is not null for the table. Its converted temp key
   * is inserted into rec when rec has no temp value or that value evaluates true. Added rows go
   * first, then changed rows. i restarts at 0 for the second list, so the index passed to
   * insertValue is a position within its own list.
   */
  protected
      static void fetchRows(AbstractTable table, KeyedEntryList addedRows, KeyedEntryList changedRows,
               ScanCursor parent, AbstractIndexCursor rec,  com.valsalia.concurrent.StorageConfig config)
      throws SQLException {
    for (int i = 0; i < addedRows.size(); i++) {
      ValueWrapper entry = addedRows.peekAt(i);
      if (!table.isNull(entry.second)) {
        parent.loadValue(entry.getLength(), entry.second);
        if (rec.getTempValue() == null ||
            ExpressionOps.asBoolean(rec.getTempValue(), config.prefetchCount, config.charset))
          rec.insertValue(ExpressionOps.convertValue(rec.getTempKey(), config.prefetchCount, config.charset),
                          i, config.charset);
      }
    }

    for (int i = 0; i < changedRows.size(); i++) {
      ValueWrapper entry = changedRows.peekAt(i);
      if (!table.isNull(entry.second)) {
        parent.loadValue(entry.getLength(), entry.second);
        if (rec.getTempValue() == null ||
            ExpressionOps.asBoolean(rec.getTempValue(), config.prefetchCount, config.charset))
          rec.insertValue(ExpressionOps.convertValue(rec.getTempKey(), config.prefetchCount, config.charset),
                          i, config.charset);
      }
    }
  }

  /**
   * 在缓存中定位所需的一行数据
   * @param ra BlockCachedStream
   * @param counter long
   * @param key byte[]
   * @param token Object
   * @param encode String
   * @throws SQLException
   * @return long
   */
  public long seekRow(BlockCachedStream ra, long counter, byte[] key,
                      Object token, String encode)
      throws SQLException {
    return seekRow(this, getHandle(), addedRows, changedRows, getEngine(),
                   ra, counter, key, token, encode);

  }

  /**
   * A positive counter is checked against a buffered changed version of that row. A null-marked
   * row, a failed meta condition or a block that differs from key resets counter to 0. A zero
   * counter, given or reset, is resolved by the engine from the decoded key. Counters with no
   * buffered change are returned unchanged.
   */
  protected
      static long seekRow(AbstractTableQuery command, AbstractTable table,
                   KeyedEntryList addedRows, KeyedEntryList changedRows,
                   ScanCursor parent, BlockCachedStream ra,
                   long counter, byte[] key, Object token, String encode)
      throws SQLException {
    Object rec = null;
    if (counter > 0) {
      ValueWrapper entry = changedRows.getByKey(ValueConverter.newLong(counter));
      if (entry != null) {
        if (table.isNull(entry.second))
          counter = 0;
        else {
          // loadRecord and the later reads through ra run under the table's sync lock, so the
          // checks read the record just loaded.
          synchronized (table.getSyncLock()) {
            table.loadRecord(entry.getLength(), entry.second);
            if (ra.getMeta() != null &&
                !ExpressionOps.asBoolean(ra.getMeta(), ra.getValueFlags(), encode))
              counter = 0;
            else
              rec = ExpressionOps.convertValue(ra.getData(), ra.getValueFlags(), encode);
          }
          if (counter > 0 && !ArrayUtil.arrayEquals(ra.readBlock(rec, encode), key))
            counter = 0;
        }
      }
    }
    if (counter == 0) {
      // This cast requires ra to be an AbstractIndexKey.
      long t = ((AbstractIndexKey) ra).decodeKey(key);
      counter = parent.applyBoth(t, token, command.getOptions(), command.getOptions().charset);
    }
    return counter;
  }

  protected
      long countRowsInternal(boolean is64bit) throws SQLException {
    // Stored rows only, which lets getRowCount(boolean) add the buffered added rows on top.
    return super.getRowCount(is64bit);
  }

  protected boolean hasNoChanges() {
    return
        changedRows.size() == 0 && addedRows.size() == 0;
  }

  /**
   * Go through a list of conditions, accumulate the list of matching
   * pointers and then apply the pending changes.
   * @param session ResultCursor
   * @param filtersArray Object[] filter conditions
   * @param filtersSubtrees int[] indexes of the conditions in filtersArray
   * @throws SQLException
   * @return AbstractRowCursor
   */

  protected AbstractRowCursor prepareBatch(ResultCursor session,
                                       Object[] filtersArray, int[] filtersSubtrees) throws SQLException {
    // With no buffered rows, the superclass path gives the same result.
    if (hasNoChanges())
      return super.prepareBatch(session, filtersArray, filtersSubtrees);

    Condition condition;
    AbstractCursor parent;

    // The first condition gives the starting cursor. Its prefixChar is the byte length used for
    // joins, and its quoteChar is the argument to the final getAt.
    condition = (Condition) filtersArray[filtersSubtrees[0]];
    parent = prepareQuery(session, condition);
    int byteLen = condition.prefixChar;

    // Stops narrowing as soon as the result is empty.
    for (int i = 1; i < filtersSubtrees.length && parent.getSize() != 0; i++) {
      parent = buildFilter(byteLen, session,
                                 parent, (Condition) filtersArray[filtersSubtrees[i]]);
    }
    return parent.getAt(condition.quoteChar);
  }

  private final
      AbstractCursor
      buildFilter(int byteLen, ResultCursor rec, AbstractCursor parent, Condition node) throws
      SQLException {
    String label = null;
    // Eight or fewer candidates are checked one by one into a bitmap. Larger sets are joined with
    // a fresh index query for node.
    if (parent.getSize() <= 8) {
      LongList
          tmpBitMap = collectMatches(rec, parent, node);
      return new BitmapResult(label, tmpBitMap, parent.kind);
    } else {
      return CacheUtil.joinTables(label, byteLen, parent, prepareQuery(rec, node));
    }
  }

  /**
   * Collect the rows of parent that match the condition.
   */
  private
      LongList collectMatches(ResultCursor rec, AbstractCursor parent,
                                                ExprNode condition) throws SQLException {
    LongList tmpBitMap = new LongList(parent.getSize());
    parent.reset();
    while (parent.hasNext()) {
      if (fetchPage(parent.nextRaw(), rec, 1) && !getHandle().isEmptyRecord(rec)
          && AbstractTable.isIndexMatch(condition, getOptions(), tableName)) {
        tmpBitMap.add(parent.nextRaw());
      }
    }
    return tmpBitMap;
  }

  /**
   * Go through an index and find the matching items.
   * @param result ResultCursor
   * @param node Condition
   * @throws SQLException
   * @return AbstractCursor
   */
  protected AbstractCursor prepareQuery(ResultCursor result, Condition node) throws SQLException {

    // The superclass gives the index matches, and the buffered rows are then applied to them.
    AbstractCursor parent = super.prepareQuery(result, node);
    return applyPendingChanges(parent, result,node,tableName);
  }

  /**
   * 把记录的改变写入记录图
   * @param parent AbstractCursor
   * @param rec ResultCursor
   * @param condition Condition
   * @param tableName String
   * @throws SQLException
   * @return AbstractCursor
   */
  protected AbstractCursor applyPendingChanges(AbstractCursor parent, ResultCursor rec,
                                      Condition condition, String tableName) throws SQLException {

    // Adjusts the list only when changed rows can affect a non-empty result, or when there are
    // added rows.
    if (changedRows.size() != 0 && parent.getSize() != 0 ||
        addedRows.size() != 0) {
      rec.setRowCount(0);
      rec.setFlags(1);

      LongList tmpBitmap = new LongList();
      IntList matches = new IntList();
      LongList changed = new LongList();

      boolean bitsChanged = changedRows.size() > 0;
      if (bitsChanged) {
        // Maps each row key to its position in the parent's list. A BitmapResult already has the
        // map; otherwise the keys are drained into tmpBitmap and converted.
        LongIntMap rows;
        if (parent instanceof BitmapResult) {
          rows = ((BitmapResult)parent).getByteCache();
        } else {
          parent.drainLongs(tmpBitmap);
          rows = tmpBitmap.toSparse();
        }
        // pos is negative when the row is not in the list. Null-marked rows are dropped if
        // present. Other rows are loaded into rec and re-tested: a new match that is not listed is
        // added, and a listed row that no longer matches is dropped.
        for (int i = 0; i < changedRows.size(); i++) {
          LongKey key = (LongKey) changedRows.peekAt(i);
          int pos = rows.get(key.key);
          if (getHandle().isNull(key.second)) {
            if (pos >= 0)
              matches.add(pos);
          }
          else {
            rec.addEntry(key);
            if (AbstractTable.isIndexMatch(condition, getOptions(), tableName)) {
              if (pos < 0) {
                changed.add(key.key);
              }
            }
            else if (pos >= 0) {
              matches.add(pos);
            }
          }
        }
        // Nothing to drop or add, so the parent is returned as it is.
        if (matches.getSize() == 0 && changed.getPosition() == 0 &&
            addedRows.size() == 0)
          return parent;
        // When the map came from a BitmapResult, tmpBitmap has not been filled yet.
        if (tmpBitmap.getPosition() == 0)
          parent.drainLongs(tmpBitmap);
        if (matches.getSize() > 0) {
          // Removing from the highest position down keeps the lower positions valid; for positions
          // {2, 5}, 5 is removed before 2.
          matches.sort();
          for (int i = matches.getSize() - 1; i >= 0; i--) {
            tmpBitmap.removeAt(matches.get(i));
          }
        }
        if (changed.getPosition() > 0)
          tmpBitmap.addAll(changed);

      }
      else
        parent.drainLongs(tmpBitmap);

      // Added rows that are not null-marked are loaded into rec and appended when they match.
      if (addedRows.size() > 0) {
        for (int i = 0; i < addedRows.size(); i++) {
          LongKey key = (LongKey) addedRows.peekAt(i);
          if (getHandle().isNull(key.second))
            continue;
          rec.addEntry(key);
          if (AbstractTable.isIndexMatch(condition, getOptions(), tableName)) {
              tmpBitmap.add(key.key);
          }
        }
      }
      return new BitmapResult(parent.label, tmpBitmap, parent.kind);
    }
    return parent;
  }

    /**
     * Returns the current key, then decrements: -1, -2, -3 and so on.
     */
    public long nextTempRow() {
      return tempRowKey--;
    }

    /**
     * Slot 0 gets the next unused temporary key, and the row count and flags are set to zero,
     * which fetchPage and skipRows treat as the after-last position.
     */
    protected
        void moveAfterLast(ResultCursor rec) throws SQLException {
      rec.setLong(0, tempRowKey);
      rec.setRowCount(0);
      rec.setFlags(0);
    }

    /**
     * rec.getRowCount() is the index within the page and rec.getFlags() the rows loaded. With
     * index 3 in a 10-row page, skipping 4 gives 7 and stays in the page.
     */
    protected
        boolean skipRows(ResultCursor rec, long rowsToSkip) throws SQLException {
      long rowsInBlock = rowsToSkip + rec.getRowCount();
      long filePos;
      if (rowsInBlock >= 0 && rowsInBlock < rec.getFlags()) { //in the page
        rec.setRowCount( (int) rowsInBlock);
        rec.getOffset();
        return true;
      }
      // Moving forward past the page continues from its last key. Index 3 in a 10-row page
      // skipping 12 gives 15, minus 9, so 6 rows are left past that key.
      if (rowsInBlock > 0) {
        if (rec.getFlags() > 0) {
          rowsInBlock -= (rec.getFlags() - 1);
          filePos = rec.getLong(rec.getFlags() - 1);
        } else
          filePos = rec.getLong(0);
        // Already at the after-last marker.
        if (filePos == tempRowKey) {
          moveAfterLast(rec);
          return false;
        }
        if (filePos >= 0) {
          long startPos = filePos;
          // When stepping through stored rows hits the end position, the stored rows are walked
          // one at a time and the rest is taken from addedRows. With 5 to go and 2 stored rows
          // left, 3 remain, giving added row index 2. More than addedRows.size() moves after last.
          filePos = reserveSpace(filePos, rowsInBlock);
          if (filePos == getEndPosition()){
            long ap = startPos;
            while (rowsInBlock > 0) {
              ap = reserveSpace(ap, 1);
              if (ap == getEndPosition())
                break;
              rowsInBlock--;
            }
            if (rowsInBlock > addedRows.size()) {
              moveAfterLast(rec);
              return false;
            }
            filePos = ( (LongKey) addedRows.entryAt((int) (rowsInBlock - 1))).key;
          }
        }
        else {
          // From an added row, the step moves within addedRows: from index 1 of 4, a step of 2
          // lands on index 3 and a step of 3 goes after last.
          int i = addedRows.indexOf(ValueConverter.newLong(filePos));

          if (i >= 0) {
            long next = rowsInBlock + i;
            if (next >= addedRows.size()) {
              moveAfterLast(rec);
              return false;
            }
            filePos = ( (LongKey) addedRows.entryAt((int) next)).key;
          }
          else {
            // An unlisted temporary key is resolved through rowIndex when concurrency is 1;
            // otherwise the cursor moves after last.
            boolean notfound = true;
            if (owner.concurrency == 1) {
              filePos = rowIndex.get(filePos - rowsInBlock);
              if (filePos != Long.MIN_VALUE)
                notfound = false;
            }
            if (notfound) {
              moveAfterLast(rec);
              return false;
            }
          }
        }
      }
      else {
        // Moving back or staying starts at the page's first key. Going back past the first added
        // row continues from the stored row just before the end position.
        filePos = rec.getLong(0);
        if (filePos < 0) {
          int i = addedRows.indexOf(ValueConverter.newLong(filePos)); //从temp ka 定位已删的记录
          if (i >= 0) {
            rowsInBlock += i;
            if (rowsInBlock >= 0) {
              filePos = ( (LongKey) addedRows.entryAt((int) rowsInBlock)).key;
            } else {
              filePos = reserveSpace(getEndPosition(), -1);
            }
          } else {
            boolean notfound = true;
            if (owner.concurrency == 1) {
              filePos = rowIndex.get(filePos + rowsInBlock);
              if (filePos != Long.MIN_VALUE)
                notfound = false;
            }
            if (notfound) {
              filePos = reserveSpace(getEndPosition(), -1);
            }
          }
        }
        if (filePos > 0) {
          // A stored key is stepped back by rowsInBlock; a non-positive result rewinds before the
          // first row.
          filePos = reserveSpace(filePos, rowsInBlock);
          if (filePos <= 0) {
            rewindCursor(rec);
            return false;
          }
        }
      }
      // The resolved key is loaded with the page's current size.
      return fetchPage(filePos, rec, rec.getPosition());
    }

    protected void applyPendingRows(ResultCursor rec) throws SQLException {
      copyPending(changedRows, rec);
    }

    /**
     * Each loaded page slot whose cached key has a buffered change is replaced by the buffered
     * entry.
     */
    protected
        static void
        copyPending(KeyedEntryList changedRows, ResultCursor rec) throws SQLException {
      if (changedRows.size() > 0) {
        ValueWrapper entry;
        for (int i = 0; i < rec.getFlags(); i++) {
          entry = changedRows.getByKey(rec.getCachedObject(i));
          if (entry != null)
            rec.setEntry(i, entry);
        }
      }
    }

    protected boolean fetchPage(long rowOffset, ResultCursor rec,
                                int fetchSize) throws SQLException {
      // The start position means before the first row.
      if (rowOffset == getStartPosition()) {
        rewindCursor(rec);
        return false;
      }
      // Keys at or below tempRowKey have not been issued, and the engine's seek returning true
      // also moves after last.
      if (rowOffset > tempRowKey && !engine().seek(rowOffset,getOptions())) {

        if (rowOffset > 0) {
          // The stored rows are loaded and their pending changes applied. A short page is filled
          // from the start of addedRows, so asking for 10 rows with 7 stored adds up to 3 added
          // rows.
          super.fetchPage(rowOffset, rec, fetchSize);
          if (rec.getFlags() > 0)
            applyPendingRows(rec);
          if (fetchSize > rec.getFlags()) {
            int toCopy = fetchSize - rec.getFlags();
            if (toCopy > addedRows.size())
              toCopy = addedRows.size();
            for (int i = 0; i < toCopy; i++) {
              ValueWrapper entry = addedRows.peekAt(i);
              rec.setEntry(rec.getFlags(), entry);
              rec.resetCursor();
            }
          }
        }
        else {
          // Non-positive keys are read from addedRows, or followed through rowIndex when
          // concurrency is 1. The page takes at most the entries from that index onward: index 2
          // of 5 with size 10 gives 3 rows.
          int i = addedRows.indexOf(ValueConverter.newLong(rowOffset));
          if (i < 0) {
            if (owner.concurrency == 1) {
              long newStart = rowIndex.get(rowOffset);
              if (newStart != Long.MIN_VALUE)
                return fetchPage(newStart, rec, fetchSize);
            }
            moveAfterLast(rec);

            return false;
          }
          rec.setRowCount(0);
          rec.setFlags(0);
          rec.setRange(0, fetchSize);
          ValueWrapper entry;
          if (fetchSize > addedRows.size() - i)
            fetchSize = addedRows.size() - i;
          for (int j = 0; j < fetchSize; j++) {
            entry = addedRows.peekAt(i + j);
            rec.setEntry(rec.getFlags(), entry);
            rec.resetCursor();
          }
          return rec.getFlags() > 0;
        }
      } else {
        moveAfterLast(rec);
        return false;
      }
      return rec.getFlags() > 0;
    }
  }
