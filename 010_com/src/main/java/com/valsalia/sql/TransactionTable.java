/*
 * Combines a base table with uncommitted rows held in two keyed pools: appended rows, keyed by
 * negative row ids handed out from -1 downward, and modified rows, keyed by existing positive ids.
 * Changes are recorded into the pools and, when a temporary index builder is present, passed on to
 * it as well. Lookups, row counts, cursor moves and query results then lay the pools over what the
 * base layer returns. When transaction state is 1, an appended row that leaves the pool through
 * onChange keeps a mapping from its negative id to a new position, so fetches and scrolls that use
 * the old id can follow it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.RowIndex;
import com.valsalia.sql.StatementInfo;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.Operators;
import com.valsalia.global.LongKeyMap;
import com.valsalia.storage.StorageConfig;
import java.sql.SQLException;

/**
 * Transaction layer: base + appended rows with row-id resolution.
 */
public class TransactionTable extends BlockTableAccess implements PendingRowSource {
  // Appended rows and modified rows
  private KeyedEntryPool appendedRows = new KeyedEntryPool();
  /**
   * Modified rows are keyed by their positive base row id; the query overlay and writeback treat
   * an entry as deleted when the base table reports its key as null.
   */
  private KeyedEntryPool modifiedRows = new KeyedEntryPool();

  // Row key (new id) -> stored row position
  private LongKeyMap rowIdCache = new LongKeyMap(16);

  // Negative row ids start at -1 and decrease for each appended row
  private long nextNewRowId = -1;

  TransactionTable(Transaction transaction, String tableName, StatementInfo info, int flags, StorageConfig config) {
    super(transaction, tableName, info, flags, config);
  }

  // --- Row change recording ----------------------------------------------------

  public void recordRowChange(int operation, ValueWrapper entry) throws SQLException {
    applyRowChange(appendedRows, modifiedRows, indexHolder, operation, entry, options);
  }

  /**
   * Entries are routed by isZero: zero entries go to the appended pool and all others to the
   * modified pool. The builder, if any, is then told about the change according to the operation
   * code; codes other than -68, 64, 67 and 68 touch only the pools.
   */
  protected static void applyRowChange(KeyedEntryPool appended, KeyedEntryPool modified,
      TempIndexBuilder builder, int operation, ValueWrapper entry,
      StorageConfig config) throws SQLException {
    if (entry.isZero()) {
      appended.add(entry, entry.getValue());
    }
    else {
      modified.add(entry, entry.getValue());
    }

    if (builder != null) {
      switch (operation) {
        case -68:
        case 64:
          builder.applyInsert(entry.size(), entry.value, config.maxPages, config.charset);
          break;
        case 67:
          builder.applyChange(entry.size(), entry.key, entry.value, config.maxPages, config.charset);
          break;
        case 68:
          builder.applyUpdate(entry.size(), entry.key, config.maxPages, config.charset);
          break;
      }
    }
  }

  public void recordPointerChange(ResultHandle handle) throws SQLException {
    applyPointerChange(appendedRows, modifiedRows, indexHolder, handle, options);
  }

  /**
   * Takes the entry back out of the pool chosen by handle.isTrue(), using handle.data as the key,
   * and calls the counterpart builder method for handle.position: -68 and 64 call applyUpdate, 68
   * calls applyInsert, and 67 passes value and key in swapped order. Nothing reaches the builder
   * when the pool held no entry.
   */
  protected static void applyPointerChange(KeyedEntryPool appended, KeyedEntryPool modified,
      TempIndexBuilder builder, ResultHandle handle,
      StorageConfig config) throws SQLException {
    ValueWrapper entry;
    if (handle.isTrue()) {
      entry = appended.take(handle.data);
    }
    else {
      entry = modified.take(handle.data);
    }

    if (entry != null && builder != null) {
      switch (handle.position) {
        case -68:
        case 64:
          builder.applyUpdate(entry.size(), entry.value, config.maxPages, config.charset);
          break;
        case 67:
          builder.applyChange(entry.size(), entry.value, entry.key, config.maxPages, config.charset);
          break;
        case 68:
          builder.applyInsert(entry.size(), entry.key, config.maxPages, config.charset);
          break;
      }
    }
  }

  // --- Row lookup and row id mapping -------------------------------------------

  public Object fetchRow(long rowId, Object value) throws SQLException {
    // Negative ids are looked up among appended rows and positive ids among modified rows.
    ValueWrapper entry = (ValueUtil.isNegative(rowId) ? appendedRows : modifiedRows).get(ObjectUtil.boxLong(rowId));
    if (entry == null) {
      if (!ValueUtil.isNegative(rowId)) {
        // A positive id with no pending change returns the caller's value unchanged.
        return value;
      }
      if (transaction.state == 1) {
        // In transaction state 1 an appended row moved by onChange is followed to its recorded
        // position and looked up again; Long.MIN_VALUE means no mapping, and the call then fails.
        long mappedRow = rowIdCache.get(rowId);
        if (mappedRow != Long.MIN_VALUE) {
          return fetchRow(mappedRow, value);
        }
      }
      if (entry == null) {
        throw ErrorFactory.create("Failed to go row " + rowId + " of table " + getTableName(), 393216);
      }
    }
    return assignValue(value, entry.value);
  }

  /**
   * BytesValue targets are overwritten in place and returned; any other target is replaced by a
   * copy, so callers must use the return value.
   */
  protected static Object assignValue(Object o,Object value) {
    if (o instanceof BytesValue) {
      ((BytesValue) o).setValue(value);
    }
    else {
      o = ValueWrapper.copyValue(value);
    }
    return o;
  }

  @Override
  public long computeRowCount(boolean read) throws SQLException {
    // Modified rows stand in for base rows, so only appended rows add to the count; e.g. 100 base
    // rows and 3 appended rows give 103.
    return getBaseRowCount(read) + appendedRows.size();
  }

  // Drop a row from the appended set and remember its new position
  @Override
  public void onChange(Object key, ResultHandle old) throws SQLException {
    // Only keys held in the appended pool have any effect; other keys are ignored.
    ValueWrapper entry = appendedRows.remove(key);
    if (entry != null) {
      if (indexHolder != null) {
        indexHolder.applyUpdate(entry.size(), entry.value, options.maxPages, options.charset);
      }
      if (transaction.state == 1) {
        // Maps the removed negative id to its old position so that fetchRow and advance can
        // redirect later lookups, e.g. -2 to 57.
        rowIdCache.put(ValueUtil.toLongValue(key), old.getLong());
      }
    }
  }

  @Override
  public void resetCache() {
    super.resetCache();
    clearRowBuffers();
  }

  @Override
  public void refreshCache() {
    super.resetCache();
    clearRowBuffers();
  }

  private void clearRowBuffers() {
    // Each entry's size is evicted before the pools are cleared, because the sizes are read from
    // the entries themselves.
    for (int i = 0; i < appendedRows.size(); i++) {
      evict(appendedRows.getAt(i).size());
    }
    appendedRows.clear();
    for (int i = 0; i < modifiedRows.size(); i++) {
      evict(modifiedRows.getAt(i).size());
    }
    modifiedRows.clear();
    if (indexHolder != null) {
      // The builder is deactivated once the pending rows it mirrored are gone.
      indexHolder.deactivate();
    }
  }

  // --- Index creation ------------------------------------------------------------

  @Override
  public void onIndexReady(KeyedItem index) throws SQLException {
    commitRowsTo(getTableHandle(), appendedRows, modifiedRows, indexHolder, index, options);
  }

  /**
   * Feeds pending rows into a newly built index, appended rows first and then modified rows,
   * skipping any row whose key the base table reports as null.
   */
  protected static void commitRowsTo(BaseTable base, KeyedEntryPool appended, KeyedEntryPool modified,
      TempIndexBuilder builder, KeyedItem index, StorageConfig config) throws SQLException {
    for (int i = 0; i < appended.size(); i++) {
      ValueWrapper entry = appended.getAt(i);
      if (base.isNullKey(entry.value)) {
        continue;
      }
      // The entry is written into the builder before the aux-key filter and the key expression are
      // evaluated, since neither takes an entry argument of its own.
      builder.writeValue(entry.size(), entry.value);
      // Without an aux key every row is indexed; otherwise only rows that match the aux key are
      // indexed.
      if (index.getAuxKey() == null || Operators.matches(index.getAuxKey(), config.maxPages, config.charset)) {
        index.doInsert(Operators.evaluate(index.getKey(), config.maxPages, config.charset), i, config.maxPages, config.charset);
      }
    }
    for (int i = 0; i < modified.size(); i++) {
      ValueWrapper entry = modified.getAt(i);
      if (base.isNullKey(entry.value)) {
        continue;
      }
      builder.writeValue(entry.size(), entry.value);
      if (index.getAuxKey() == null || Operators.matches(index.getAuxKey(), config.maxPages, config.charset)) {
        index.doInsert(Operators.evaluate(index.getKey(), config.maxPages, config.charset), i, config.maxPages, config.charset);
      }
    }
  }

  // --- Row writeback ---------------------------------------------------------------

  public long writeRow(NodeCache node, long rowId, byte[] bytes, Object value,
      int width, String charset) throws SQLException {
    return writeRowImpl(this, getTableHandle(), appendedRows, modifiedRows,  indexHolder,  node,  rowId,  bytes,  value, width, charset);
  }

  protected static long writeRowImpl(AbstractTableAccess access, BaseTable base,
      KeyedEntryPool appended, KeyedEntryPool modified, TempIndexBuilder builder,
      NodeCache node, long rowId, byte[] bytes,
      Object value, int width, String charset) throws SQLException {
    Object pending = null;
    // Only positive ids can have a modified entry; negative ids, and positive ids with no modified
    // entry, are returned unchanged, e.g. rowId -3 yields -3.
    if (rowId > 0) {
      ValueWrapper entry = modified.get(ObjectUtil.boxLong(rowId));
      if (entry != null) {
        // A modified entry with a null key counts as deleted, so the row is inserted again.
        if (base.isNullKey(entry.value)) {
          rowId = 0;
        }
        else {
          // The base lock is held while the current key is set and both node expressions are
          // evaluated, so other holders of the same lock cannot interleave with these steps.
          synchronized (base.getLock()) {
            base.setCurrentKey(entry.size(), entry.value);
            if (node.getExtraData() != null &&
                !Operators.matches(node.getExtraData(), width, charset)) {
              rowId = 0; // expected old value no longer matches
            }
            else {
              pending = Operators.evaluate(node.getUserData(), width, charset);
            }
          }
          // The bytes stored at the evaluated position must equal the caller's bytes exactly;
          // otherwise the row is treated as changed.
          if (rowId > 0 && !ArrayUtil.equalsBytes(node.readBytes(pending, width, charset), bytes)) {
            rowId = 0; // stored data changed
          }
        }
      }
    }
    if (rowId == 0) { // no row id or data changed
      // The insert returns a new id and that id becomes the result, so callers must use it in
      // place of the id they passed.
      rowId = builder.insertRow(access.toRowId(node), value, access.options, access.options.charset);
    }
    return rowId;
  }

  protected long getBaseRowCount(boolean read) throws SQLException {
    return super.computeRowCount(read);
  }

  protected boolean hasNoPendingRows() {
    return modifiedRows.size() == 0 && appendedRows.size() == 0;
  }

  // --- Query and pending-row overlay --------------------------------------------

  @Override
  protected ValueCursor openQueryWithValues(ResultTable conditions, Object[] source, int[] order, int attr) throws SQLException {
    // Without pending rows the base implementation handles the query unchanged.
    if (hasNoPendingRows()) {
      return super.openQueryWithValues(conditions, source, order, attr);
    }
    ComparisonNode c = (ComparisonNode) source[order[0]];
    BaseResult set = openQuery(conditions, c, attr);
    int flag = c.prefix;
    // Conditions are applied in the given order, each one narrowing the set, and the loop stops
    // early once the set is empty.
    for (int i = 1; i < order.length && set.getSize() != 0; i++) {
      set = mergeRowSet(flag, (LongColumn) conditions, set, (ComparisonNode) source[order[i]], attr);
    }
    // The final set is returned as the item for the first condition's width.
    return set.getItem(c.width);
  }

  // Merge a condition into an existing row set: scan small sets, compute large ones
  private final BaseResult mergeRowSet(int prefix, LongColumn conditions, BaseResult set, ComparisonNode c, int attr) throws SQLException {
    String field = null;
    // Sets of at most 8 rows are filtered by fetching and testing each row; larger sets are merged
    // with a separate query result for c.
    if (set.getSize() <= 8) {
      LongList rows = collectRows(conditions, set, c, attr);
      return new BitStringValue(field, rows, set.type);
    }
    return ConnectionUtil.createMerged(field, prefix, set, openQuery(conditions, c, attr));
  }

  // Keep the rows of the set that can be read, are not deleted and match the columns
  private LongList collectRows(LongColumn conditions, BaseResult set,
      ColumnSet cols, int attr) throws SQLException {
    LongList rows = new LongList(set.getSize());
    set.reset();
    while (set.hasNext()) {
      // fetchRow loads one row into conditions; the id is dropped when that call returns false,
      // the row is null or the match fails.
      if (fetchRow(set.currentValue(), conditions, 1) &&
          !getTableHandle().isNullRow(conditions) &&
          Operators.matches(cols, attr, tableName)) {
        rows.add(set.currentValue());
      }
    }
    return rows;
  }

  @Override
  protected BaseResult openQuery(ResultTable conditions, ComparisonNode c, int attr) throws SQLException {
    return applyPendingChanges(super.openQuery(conditions, c, attr), (LongColumn) conditions, c, attr, tableName);
  }

  // Overlay pending (appended/modified) rows on top of a base query result
  protected BaseResult applyPendingChanges(BaseResult set, LongColumn conditions,
      ComparisonNode c, int attr, String tableName) throws SQLException {
    // The result is returned as is when there are no appended rows and no modified rows.
    if ( modifiedRows.size() == 0 &&
        appendedRows.size() == 0) {
      return set;
    }
    //set to base query
    conditions.currentRow = 0;
    conditions.state = 1;

    // rows collects the result ids, removed holds positions in rows that must be dropped, and
    // appended collects modified ids that newly match.
    LongList rows = new LongList();
    IntList removed = new IntList();
    LongList appended = new LongList();
    RowIndex index;
    if (modifiedRows.size() > 0) {
      // A BitStringValue supplies its cached index directly, and rows stays empty until it is
      // filled further down.
      if (set instanceof BitStringValue) {
        index = ( (BitStringValue) set).getCachedValue();
      }
      else {
        set.fillArray(rows);
        index = rows.toIndex();
      }
      for (int i = 0; i < modifiedRows.size(); i++) {
        ObjectHandle e = (ObjectHandle) modifiedRows.getAt(i);
        // pos is the row's position in the base result and is negative when the row is absent.
        int pos = index.positionOf(e.handle);
        // A null key marks a deleted row, which is taken out of the result if present.
        if (getTableHandle().isNullKey(e.value)) {
          if (pos >= 0) {
            removed.add(pos);
          }
        }
        else {
          // Each entry is loaded into conditions before matching; a modified row that now matches
          // joins the result if absent, and one that no longer matches leaves it.
          conditions.set(e);
          if (Operators.matches(c, attr, tableName)) {
            if (pos < 0) {
              appended.add(e.handle);
            }
          }
          else {
            if (pos >= 0) {
              removed.add(pos);
            }
          }
        }
      }
      // With nothing removed, nothing added and no appended rows, the base result is already
      // correct.
      if (removed.size() == 0 && appended.size() == 0 &&
          appendedRows.size() == 0) {
        return set; //no new data is appended
      }
      // rows is still empty here when the index came from a BitStringValue cache.
      if (rows.size() == 0) {
        set.fillArray(rows);
      }
      if (removed.size() > 0) {
        // Positions are removed from the highest down so that earlier removals do not shift later
        // ones; e.g. positions 2 and 5 remove 5 first, then 2.
        removed.sort();
        for (int i = removed.size() - 1; i >= 0; i--) {
          rows.removeAt(removed.get(i));
        }
      }
      if (appended.size() > 0) {
        rows.addAll(appended);
      }
    }
    else {
      set.fillArray(rows);
    }

    // Appended rows whose key is not null and that match are added after all base rows.
    if (appendedRows.size() > 0) {
      for (int i = 0; i < appendedRows.size(); i++) {
        ObjectHandle e = (ObjectHandle) appendedRows.getAt(i);
        if (getTableHandle().isNullKey(e.value)) {
          continue;
        }
        conditions.set(e);
        if (Operators.matches(c, attr, tableName)) {
          rows.add(e.handle);
        }
      }
    }
    return new BitStringValue(set.name, rows, set.type);

  }

  /**
   * The post-decrement hands out -1, -2 and so on, and leaves nextNewRowId as the next unused id,
   * which also serves as the end-of-rows marker.
   */
  public long allocateNewRowId() {
    return nextNewRowId--;
  }

  @Override
  protected void moveToEnd(LongColumn target) throws SQLException {
    // Storing the next unused negative id in keys[0] with an empty chunk marks the cursor as past
    // the end; advance and fetchRow both recognise this value.
    target.keys[0] = nextNewRowId;
    target.currentRow = 0;
    target.state = 0;
  }

  // Move the cursor by a relative offset, stepping through base and appended rows
  @Override
  protected boolean advance(LongColumn target, long relative) throws SQLException {
    // to is the target index relative to the loaded chunk; e.g. currentRow 2, state 5 and relative
    // 1 give to 3, which is a move inside the chunk.
    long to = relative + target.currentRow;
    if (to >= 0 && to < target.state) {
      target.currentRow = (int) to;
      long pos = target.keys[target.currentRow];
      return true;
    }
    long pos;
    if (to > 0) {
      if (target.state > 0) {
        // Beyond the chunk, the offset is rebased onto its last row; e.g. state 5 and to 7 give to
        // 3, counted from keys[4].
        to -= (target.state - 1);
        pos = target.keys[target.state - 1];
      }
      else {
        pos = target.keys[0];
      }
      // The cursor cannot move past the end marker.
      if (pos == nextNewRowId) {
        moveToEnd(target);
        return false;
      }
      if (pos >= 0) {
        pos = resolvePosition(pos, to);
        if (! (seekRow(pos))) {
          moveToEnd(target);
          return false;
        }
        // Positions past the base row count index into the appended pool; e.g. a base count of 10
        // and pos 12 select appended entry 1.
        if (pos > getBaseRowCount(false)) {
          pos = ((ObjectHandle) appendedRows.getAt(pos - getBaseRowCount(false) - 1)).handle;
        }
      }
      else {
        int index = appendedRows.indexOf(ObjectUtil.boxLong(pos));
        if (index >= 0) {
          // Within the appended pool the move is made by index, and stepping past its last entry
          // ends the scroll.
          long append = index + to;
          if (append >= appendedRows.size()) {
            moveToEnd(target);
            return false;
          }
          pos = ((ObjectHandle) appendedRows.getAt(append)).handle;
        }
        else { //out of scroll
          boolean outOfScroll = true;
          if (transaction.state == 1) {
            // An id that is no longer in the pool is followed through rowIdCache in state 1, with
            // pos - to as the lookup key.
            pos = rowIdCache.get(pos - to);
            if (pos != Long.MIN_VALUE) {
              outOfScroll = false;
            }
          }
          if (outOfScroll) {
            moveToEnd(target);
            return false;
          }
        }
      }
    }
    else { // to <=0
      // Backward moves start from the first loaded row.
      pos = target.keys[0];
      if (pos < 0) {
        int index = appendedRows.indexOf(ObjectUtil.boxLong(pos));
        if (index >= 0) {
          // Within the appended rows the move is made by index; going below index 0 continues from
          // the last base row through resolvePosition(lastPosition(), -1).
          to = to + index;
          if (to >= 0) {
            pos = ((ObjectHandle) appendedRows.getAt(to)).handle;
          }
          else {
            pos = resolvePosition(lastPosition(), -1);
          }
        }
        else { // out of scroll
          boolean outOfScroll = true;
          if (transaction.state == 1) {
            pos = rowIdCache.get(pos);
            if (pos != Long.MIN_VALUE) {
              outOfScroll = false;
            }
          }
          if (outOfScroll) {
            pos = resolvePosition(lastPosition(), -1);
          }
        }
      }
      // Positive positions step back through base rows; a result of 0 or less means the start was
      // passed, so the cursor is rewound.
      if (pos > 0) {
        pos = resolvePosition(pos, to);
        if (pos <= 0) {
          rewind(target);
          return false;
        }
      }
    }

    // The resolved position is loaded using the cursor's usual row count.
    return fetchRow(pos, target, target.rowCount);
  }

  protected void fillFromModified(LongColumn target) throws SQLException {
    fillPendingRows(modifiedRows, target);
  }

  // Overlay modified rows onto a fetched chunk
  protected static void fillPendingRows(KeyedEntryPool modified, ResultTable target) throws SQLException {
    // Each loaded row whose key, taken from valueAt(i), has a modified entry is replaced by that
    // entry, so fetched chunks show pending changes.
    if (modified.size() > 0) {
      for (int i = 0; i < target.state; i++) {
        ValueWrapper entry = modified.get(target.valueAt(i));
        if (entry != null) {
          target.setEntry(i, entry);
        }
      }
    }
  }

  @Override
  protected boolean fetchRow(long rowId, LongColumn target, int count) throws SQLException {
    // Reaching the first position rewinds the cursor instead of loading rows.
    if (rowId == firstPosition()) {
      rewind(target);
      return false;
    }
    // Ids at or below the next unused negative id do not exist yet, so the cursor moves to the
    // end.
    if (! (seekRow(rowId)) || rowId <= nextNewRowId) {
      moveToEnd(target);
      return false;
    }
    if (rowId > 0) {
      super.fetchRow(rowId, target, count);
      if (target.state > 0) {
        fillFromModified(target);
      }
      // A base chunk shorter than count is topped up from the start of the appended pool; e.g.
      // count 10, 7 base rows and 2 appended rows give state 9.
      if (count > target.state) { // append more rows
        int append = count - target.state;
        if (append > appendedRows.size()) {
          append = appendedRows.size();
        }
        for (int i = 0; i < append; i++) {
          ValueWrapper entry = appendedRows.getAt(i);
          target.setEntry(target.state, entry);
          target.state++;
        }
      }
    }
    else { // insert row
      int index = appendedRows.indexOf(ObjectUtil.boxLong(rowId));
      if (index < 0) {
        // An appended id missing from the pool is followed through rowIdCache in state 1 before
        // the cursor is moved to the end.
        if (transaction.state == 1) {
          long lastRow = rowIdCache.get(rowId);
          if (lastRow != Long.MIN_VALUE) {
            return fetchRow(lastRow, target, count);
          }
        }
        moveToEnd(target);
        return false;
      }

      target.currentRow = 0;
      target.state = 0;
      target.clearRange(0, count);
      // The chunk is capped at the appended rows from index onward; e.g. 5 appended rows, index 3
      // and count 10 load 2 rows.
      if (count > appendedRows.size() - index) {
        count = appendedRows.size() - index;
      }
      for (int i = 0; i < count; i++) {
        ValueWrapper entry = appendedRows.getAt(index + i);
        target.setEntry(target.state, entry);
        target.state++;
      }
    }
    // The result is true only when at least one row was loaded.
    return target.state > 0;

  }
}
