package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntIndexMap;
import com.valsalia.collect.IntList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * Overlays buffered row changes onto the base record set. New rows sit in appendedRows under
 * negative indexes, and changed existing rows sit in loadedRows under their own index. Counting,
 * reading, index building and cursor moves all consult both lists.
 */
public class BufferedRecordSet extends BaseRecordSet
{
  private RecordList appendedRows = new RecordList();
  private RecordList loadedRows = new RecordList();
  /**
   * Used only when config.cacheMode is 1. It maps an appended row's old negative index to the
   * index removeRecord saw it move to, and lookup returns Integer.MIN_VALUE for unknown keys.
   */
  private IntIndexMap indexMap = new IntIndexMap(16);
  /**
   * nextTempIndex hands out -1, -2, -3 and so on. The value left here is one below the last index
   * handed out, and cursors use it as the past-the-end marker.
   */
  private int tempRowCursor = -1;

  
  public BufferedRecordSet(ConnectionHandle conn, String tableName, ColumnDef result, int access, OpenOptions openMode) {
    super(conn, tableName, result, access, openMode);
  }

  /** remember the changed row and mirror the change into the table file */
  public void storeRecord(int rs, Record newRow) throws SQLException
  {
    // The sign of rowIndex picks the list, and index 0 goes to loadedRows.
    if (newRow.keyValue < 0)
      appendedRows.insert(newRow, newRow.keyValue);
    else
      loadedRows.insert(newRow, newRow.keyValue);

    // The row stays buffered even without a table file, and kinds other than the four below only
    // buffer it.
    if (tempIndexes != null) {
      switch(rs)
      {
        case -77:
        case 73:
          // insert
          tempIndexes.insertRecord(newRow.keyValue, newRow.valueBytes, 0, newRow.valueBytes.length, config.contextId, config.encoding);
          break;
        case 76:
          // update
          tempIndexes.replaceRecord(newRow.keyValue, newRow.keyBytes, 0, newRow.keyBytes.length, newRow.valueBytes, 0, newRow.valueBytes.length, config.contextId, config.encoding);
          break;
        case 77:
          // delete
          tempIndexes.deleteRecord(newRow.keyValue, newRow.keyBytes, 0, newRow.keyBytes.length, config.contextId, config.encoding);
          break;
      }
    }
  }

  /** reverse a buffered row change in the table file */
  public void flushRecord(RecordChange reverse) throws SQLException
  {
    Record row = reverse.index < 0 ? (Record)appendedRows.getByKey(reverse.index) : (Record) loadedRows.getByKey(reverse.index);

    if (row != null && tempIndexes != null) {
      // Each kind is undone by its opposite operation, using the buffered row's bytes.
      switch(reverse.opType)
      {
        case -77:
        case 73:
          tempIndexes.deleteRecord(row.keyValue, row.valueBytes, 0, row.valueBytes.length, config.contextId, config.encoding);
          break;
        case 76:
          // Key and data are swapped relative to the replace in storeRecord.
          tempIndexes.replaceRecord(row.keyValue, row.valueBytes, 0, row.valueBytes.length, row.keyBytes, 0, row.keyBytes.length, config.contextId, config.encoding);
          break;
        case 77:
          tempIndexes.insertRecord(row.keyValue, row.keyBytes, 0, row.keyBytes.length, config.contextId, config.encoding);
          break;
      }
    }
  }

  /** copies a buffered row into <tt>targetRow</tt> and returns its length */
  public int readRecord(int rowIndex, byte[] targetRow, int jumpBytes) throws SQLException {

    // A non-negative index with no buffered row leaves targetRow untouched and returns jumpBytes
    // as passed, so the caller has to read that row elsewhere.
    Record row = (Record) (rowIndex < 0 ? appendedRows : loadedRows).getByKey(rowIndex);

    if (row == null) {
      if (rowIndex < 0) {
        // an appended row may have been moved to another index
        if (config.cacheMode == 1) {
          // Follows the moved row under its new index, which recurses again if that index is also
          // negative.
          int newIndex = indexMap.lookup(rowIndex);
          if (newIndex != Integer.MIN_VALUE) {
            return readRecord(newIndex, targetRow, jumpBytes);
          }
        }

        // A negative index that is neither buffered nor mapped is an error.
        if (row == null) {
          throw ErrorFactory.create("Failed to go Record " + rowIndex + " of table " + getTableName(), 393216);
        }
      }
    }
    else {
      // targetRow must hold at least the buffered row's length, and that length replaces jumpBytes
      // as the result.
      jumpBytes = row.valueBytes.length;
      System.arraycopy(row.valueBytes, 0, targetRow, 0, jumpBytes);
    }

    return jumpBytes;
  }

  public int getBlockSize(boolean all) throws SQLException {
    // Changed rows replace existing ones, so only appended rows add to the count.
    return baseCountRows(all) + appendedRows.size();
  }

  /**
   * Acts only when oldPosition is an appended row; any other position leaves everything as it is.
   */
  protected void removeRecord(int oldPosition, RecordChange reverse) throws SQLException {
    Record row = (Record)appendedRows.getByKey(oldPosition);
    if (row != null) {
      if (tempIndexes != null) {
        tempIndexes.deleteRecord(row.keyValue, row.valueBytes, 0, row.valueBytes.length, config.contextId, config.encoding);
      }

      // remember where the appended row went
      if (config.cacheMode == 1) {
        indexMap.put(oldPosition, reverse.index);
      }
    }
  }

  public void release() {
    super.release();

    clearBuffers();
  }
  
  public void destroy()
  {
    super.release();
    clearBuffers();
  }

  /** drop all buffered rows */
  private void clearBuffers() {
    // Each buffered row's cached copy (by its record number, Record.size) is dropped before the
    // lists are cleared, so the row is read again from the table. indexMap and tempRowCursor are kept.
    for(int i = 0; i < appendedRows.size(); i++) {
      evictRow(appendedRows.peek(i).size());
    }
    appendedRows.clear();

    // modified rows
    for(int i = 0; i < loadedRows.size(); i++) {
      evictRow(loadedRows.peek(i).size());
    }
    loadedRows.clear();

    // also reset the table file
    if (tempIndexes != null) {
      tempIndexes.reset();
    }
  }

  /** re-evaluate the buffered rows into the given result set */
  protected void syncRecords(ResultSetBase rs) throws SQLException
  {
    // Buffered rows that are blank (empty or deleted) are skipped here, as in every other pass over the
    // buffers.
    for (int i = 0; i < appendedRows.size(); i++) {
      Record r = (Record) appendedRows.peek(i);
      if (!getTable().isBlankBytes(r.valueBytes, 0, r.valueBytes.length)) {
        tempIndexes.touchRecord(r.keyValue, r.valueBytes, 0, r.valueBytes.length);
        if (rs.getDefaultValue() == null || ExprUtil.isTrue(rs.getDefaultValue(), config.contextId, config.encoding)) {
          rs.setValue(ExprUtil.evaluate(rs.getValue(), config.contextId, config.encoding), r.keyValue, config.contextId, config.encoding);
        }
      }
    }

    for (int i = 0; i < loadedRows.size(); i++) {
      Record r = (Record) loadedRows.peek(i);
      if (!getTable().isBlankBytes(r.valueBytes, 0, r.valueBytes.length)) {
        tempIndexes.touchRecord(r.keyValue, r.valueBytes, 0, r.valueBytes.length);
        if (rs.getDefaultValue() == null || ExprUtil.isTrue(rs.getDefaultValue(), config.contextId, config.encoding)) {
          rs.setValue(ExprUtil.evaluate(rs.getValue(), config.contextId, config.encoding), r.keyValue, config.contextId, config.encoding);
        }
      }
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  // 
  // Advanced lookup
  // 
  // ////////////////////////////////////////////////////////////////////////
  public int fetchRecord(int defaultValue, byte[] execData, Object key, FileContext target, AbstractIndex params, int flags, String subQueryAlias) throws SQLException
  {
    Object subKey = null;

    // try the buffered modified row first
    if (defaultValue > 0) {
      Record row = (Record) loadedRows.getByKey(defaultValue);
      if (row != null) {
        if (getTable().isBlankBytes(row.valueBytes, 0, row.valueBytes.length)) {
          defaultValue = 0;
        }
        else {
          // The lock spans the read and both evaluations, so they work on this row's bytes as far
          // as other code also locks target.
          synchronized (target) {
            target.setKey(row.keyValue, row.valueBytes, 0, row.valueBytes.length);
            if (params.defaultValue == null || ExprUtil.isTrue(params.defaultValue, flags, subQueryAlias)) {
              subKey = ExprUtil.evaluate(params.expression, flags, subQueryAlias);
            }
            else { // discard the target value
              defaultValue = 0;
            }
          }

          // same row, but check projection consistency
          if (defaultValue > 0) {
            if (!ArrayOps.bytesEqual(params.serialize(subKey, flags, subQueryAlias), execData)) {
              defaultValue = 0;
            }
          }
        }
      }
    }

    if (defaultValue == 0) {
      ResultSetBase rs = getOrCreateIndex(params);

      defaultValue = tempIndexes.fetchRows(rs, key, config, config.encoding);
    }

    return defaultValue;
  }

  /** loads a single row into the cursor */
  protected static void loadRecordInto(RecordCursorState cursor, Record from)
  {
    // Leaves the cursor holding just this row in slot 0; cursor.data must be at least as long as
    // the row.
    cursor.slots[0] = from.keyValue;
    System.arraycopy(from.valueBytes, 0, cursor.data, 0, from.valueBytes.length);
    cursor.rowSizes[0] = from.valueBytes.length;

    cursor.clearRows(0, 1);
  }

  protected int baseCountRows(boolean all) throws SQLException {
    return super.getBlockSize(all);
  }

  /** Optimization: no adjustments needed if buffers are empty */
  protected boolean isBuffersEmpty() {
    return loadedRows.size() == 0 && appendedRows.size() == 0;
  }

  /**
   * Adjust index to fit the buffered changes.
   */
  protected ResultCursor fetchRows(Handle ctx, Object[] expr, int[] jointResType, int inserted) throws SQLException {
    if (isBuffersEmpty())
      return super.fetchRows(ctx, expr, jointResType, inserted);

    com.valsalia.sql.ColumnDef firstColumn = (com.valsalia.sql.ColumnDef)expr[jointResType[0]];
    CacheEntry ret = fetchRow(ctx, firstColumn, inserted);

    int firstKeyIndex = firstColumn.prefix;
    // Each further join column narrows the set, and the loop stops once it is empty.
    for (int i = 1; i < jointResType.length && ret.size() != 0; i++) {
      ret = narrowIndex(firstKeyIndex, (RecordCursor) ctx, ret, (com.valsalia.sql.ColumnDef)expr[jointResType[i]], inserted);
    }

    return ret.getItemAt(firstColumn.escapeChar);
  }

  private final CacheEntry narrowIndex(int cmp1st, RecordCursor ctx, CacheEntry old, com.valsalia.sql.ColumnDef column2, int flags) throws SQLException {
    String indexName = null;

    // small sets are filtered row by row
    if (old.size() <= 8) {
      IntList idx = collectMatching(ctx, old, column2, flags);
      return new RowIndexSet(indexName, idx, old.length);
    }
    else {
      CacheEntry accept = fetchRow(ctx, column2, flags);
      return IndexMaintainer.join(indexName, cmp1st, old, accept);
    }
  }

  /** collects the entries of <tt>source</tt> whose rows match <tt>cmp</tt> */
  private IntList collectMatching(RecordCursor ctx, CacheEntry source, BinaryValue cmp, int flags) throws SQLException {
    IntList idx = new IntList(source.size());

    source.reset();
    while (source.hasNext()) {
      if (seekRecord(source.toInt(), ctx, 1)) {
        // An entry is kept only when its row isn't empty (or deleted) and cmp matches it.
        if (getTable().isRecordEmpty(ctx, 0) == false && ExprUtil.isTrue(cmp, flags, currentCatalog)) {
          idx.add(source.toInt());
        }
      }
    }

    return idx;
  }

  protected CacheEntry fetchRow(Handle ctx, com.valsalia.sql.ColumnDef column, int flags) throws SQLException {
    CacheEntry ret = super.fetchRow(ctx, column, flags);

    // indexing my buffered changes
    ret = mergeRecords(ret, (RecordCursorState) ctx, column, flags, currentCatalog);

    return ret;
  }

  /**
   * Merges the buffered rows into <tt>original</tt>.
   * @return a new entry, or <tt>original</tt> if nothing changed
   */
  protected CacheEntry mergeRecords(CacheEntry original, RecordCursorState out, com.valsalia.sql.ColumnDef index, int flags, String evalQuery) throws SQLException {
    // Nothing needs merging when there are no appended rows and no changed rows.
    if (loadedRows.size() == 0 && appendedRows.size() == 0) {
      return original;
    }

    // out serves as a one-row cursor, and loadRecordInto puts each buffered row into it so the
    // index expression can be tested.
    out.currentRow = 0;
    out.rowCount = 1;
    IntList accept = new IntList();
    IntList rejected = new IntList();
    IntList appended = new IntList();

    // fix modified records
    if (loadedRows.size() > 0) {
      IntIndexMap rowKeys;
      // rowKeys maps a row index to its position in the index; a negative lookup means the row is
      // not indexed.
      if (original instanceof RowIndexSet) {
        rowKeys = ((RowIndexSet)original).getIndex();
      }
      else {
        original.writeTo(accept);
        rowKeys = accept.toIndexMap();
      }

      for (int i = 0; i < loadedRows.size(); i++) {
        Record updated = (Record) loadedRows.peek(i);
        int oldRow = rowKeys.lookup(updated.keyValue);

        // A changed row the filter accepts drops out of the index.
        if (getTable().isBlankBytes(updated.valueBytes, 0, updated.valueBytes.length)) {
          if (oldRow >= 0) {
            rejected.add(oldRow);
          }
          continue;
        }

        loadRecordInto(out, updated);
        // exclude records that do not match
        if (ExprUtil.isTrue(index, flags, evalQuery)) {
          // Rows that now match but weren't indexed are added, and indexed rows that no longer
          // match are removed.
          if (oldRow < 0) {
            appended.add(updated.keyValue);
          }
        }
        else if (oldRow >= 0) {
          rejected.add(oldRow);
        }
      }

      if (rejected.getSize() == 0 && appended.getSize() == 0 && appendedRows.size() == 0) {
        return original;
      }

      // accept is still empty when the mapped entry's own map was used above, so the original
      // entries are copied now.
      if (accept.getSize() == 0) {
        original.writeTo(accept);
      }
      // remove from the back so earlier positions stay valid
      if (rejected.getSize() > 0) {
        // Sorting is what makes back-to-front removal correct. For accept [5, 9, 12, 20] and
        // rejected positions 3 and 1, removing 3 then 1 gives [5, 12]; removing 1 first would
        // shift 20 into position 2.
        rejected.sort();
        for (int i = rejected.getSize() - 1; i >= 0; i--) {
          accept.removeAt(rejected.get(i));
        }
      }
      if (appended.getSize() > 0) {
        accept.addAll(appended);
      }
    }
    else {
      original.writeTo(accept);
    }

    // Appended rows go last, after the surviving and newly matching changed rows.
    if (appendedRows.size() > 0) {
      for (int i = 0; i < appendedRows.size(); i++) {
        Record r = (Record)appendedRows.peek(i);

        if (getTable().isBlankBytes(r.valueBytes, 0, r.valueBytes.length)) {
          continue;
        }

        loadRecordInto(out, r);
        if (ExprUtil.isTrue(index, flags, evalQuery)) {
          accept.add(r.keyValue);
        }
      }
    }

    return new RowIndexSet(original.name, accept, original.length);
  }

  public int nextTempIndex() {
    // Post-decrement: the first call returns -1 and leaves -2 here.
    return tempRowCursor--;
  }

  protected int getRowVersion(RecordCursor cursor) throws SQLException {
    return ((RecordCursorState)cursor).slots[cursor.currentRow];
  }

  /**
   * Index 0 with an empty cursor marks the spot before the first row, while positionAtTemp marks
   * the spot after the last appended row.
   */
  protected void clearRow(RecordCursor cursor) {
    ((RecordCursorState)cursor).slots[0] = 0;
    cursor.currentRow = 0;
    cursor.rowCount = 0;
  }

  protected void markRowInvalid(RecordCursor cursor) throws SQLException {
    ((RecordCursorState)cursor).slots[0] = tempRowCursor;
    cursor.currentRow = 0;
    cursor.rowCount = 0;
  }

  protected boolean moveRow(RecordCursor ctx, int offset) throws SQLException {
    RecordCursorState cursor = (RecordCursorState) ctx;
    if (offset == 1 && getRowVersion(cursor) >= 0 && getRowVersion(cursor) + 1 == baseCountRows(false)) {
      baseCountRows(true); // refresh the row count
    }
    // seek locally if possible, save cpu cost
    int adjusted = offset + cursor.currentRow;
    // When the target is still inside the loaded block, only the position moves and nothing is
    // sought.
    if (adjusted >= 0 && adjusted < cursor.rowCount) {
      cursor.currentRow = adjusted;
      int rowIndex = cursor.slots[cursor.currentRow];
      return true;
    }

    int rowIndex;
    // The step is made relative to the last loaded row. With position 2, count 5 and offset 4,
    // adjusted is 6, which becomes 2 past slot 4.
    if (adjusted > 0) {
      if (cursor.rowCount > 0) {
        // adjust cursor offset
        adjusted -= (cursor.rowCount - 1);

        rowIndex = cursor.slots[cursor.rowCount - 1];
      }
      else {
        rowIndex = cursor.slots[0];
      }

      if (rowIndex == tempRowCursor) {
        markRowInvalid(cursor);
        return false;
      }
      if (rowIndex >= 0) {
        rowIndex += adjusted;

        if (!tryLock(rowIndex)) {
          markRowInvalid(cursor);
          return false;
        }

        // Base rows are numbered 1 to baseCountRows(false), and the excess picks an appended row.
        // With 10 base rows, row 11 becomes appendedRows[0].
        if (rowIndex > baseCountRows(false)) {
          // redirect to buffer search
          rowIndex = ((Record) appendedRows.peek(rowIndex - baseCountRows(false) - 1)).keyValue;
        }
      }
      else {
        int index = appendedRows.indexOf(rowIndex);
        if (index >= 0) {
          index += adjusted;
          // eof of appended rows
          if (index >= appendedRows.size()) {
            markRowInvalid(cursor);
            return false;
          }
          rowIndex = ((Record) appendedRows.peek(index)).keyValue;
        }
        else {
          boolean notAvail = true;
          if (config.cacheMode == 1) {
            rowIndex = indexMap.lookup(rowIndex - adjusted);
            if (rowIndex != Integer.MIN_VALUE) {
              notAvail = false;
            }
          }

          if (notAvail) {
            markRowInvalid(cursor);
            return false;
          }
        }
      }
    }
    else {
      rowIndex = cursor.slots[0];
      // search for immediate index on insert list
      if (rowIndex < 0) {
        int index = appendedRows.indexOf(rowIndex);
        if (index >= 0) {
          // adjusted becomes a position in appendedRows, and a negative result continues backwards
          // into the base rows. From position 1 with adjusted -3, the cursor lands on
          // baseCountRows(false) + 1 - 2, the second-to-last base row.
          adjusted += index;
          if (adjusted >= 0) {
            rowIndex = ((Record) appendedRows.peek(adjusted)).keyValue;
          }
          else {
            // continue backwards from the end of the table
            rowIndex = baseCountRows(false) + 1;
          }
        }
        else {
          boolean notAvail = true;
          if (config.cacheMode == 1) {
            rowIndex = indexMap.lookup(rowIndex + adjusted);
            if (rowIndex != Integer.MIN_VALUE) {
              notAvail = false;
            }
          }

          if (notAvail) {
            rowIndex = baseCountRows(false) + 1;
          }
        }
      }

      if (rowIndex > 0) {
        rowIndex += adjusted;

        // A result at or below 0 rewinds to before the first row.
        if (rowIndex <= 0) {
          clearRow(cursor);
          return false;
        }
      }
    }

    return seekRecord(rowIndex, cursor, cursor.fetchSize);
  }

  protected void fillRecordBuffers(int baseIndex, RecordCursorState cursor) throws SQLException {
    if (loadedRows.size() > 0) {
      // overlay modified rows onto the fetched block
      for (int i = 0; i < cursor.rowCount; i++) {
        // Slot i holds row baseIndex + i at offset i * rowLength, so a buffered row must fit in
        // rowLength bytes. With baseIndex 7 and rowLength 100, row 9 lands at byte 200.
        Record updated = (Record) loadedRows.getByKey(baseIndex + i);
        if (updated != null) {
          System.arraycopy(updated.valueBytes, 0, cursor.data, i * cursor.rowLength, updated.valueBytes.length);
          cursor.rowSizes[i] = updated.valueBytes.length;
        }
      }
    }
  }

  protected boolean seekRecord(int startIndex, RecordCursor ctx, int fetchCount) throws SQLException {
    // 0 means before the first row. An invalid index, or one at or below tempRowCursor, means past
    // the last appended row.
    if (startIndex == 0) {
      clearRow(ctx);
      return false;
    }
    else if (!tryLock(startIndex) || startIndex <= tempRowCursor) {
      markRowInvalid(ctx);
      return false;
    }

    // desired [startIndex, startIndex + fetchCount)
    RecordCursorState cursor = (RecordCursorState) ctx;

    if (startIndex > 0) {
      // The base fetch is clamped to the base rows left. With 10 base rows, startIndex 9 and
      // fetchCount 5, it asks for 2 rows (9 and 10).
      super.seekRecord(startIndex, cursor, startIndex + fetchCount > baseCountRows(false) + 1 ? baseCountRows(false) + 1 - startIndex : fetchCount);

      if (cursor.rowCount > 0) {
        fillRecordBuffers(startIndex, cursor);
      }

      // merge appending data
      if (fetchCount > cursor.rowCount) {
        // The rest of the request is filled with appended rows starting from the first, capped at
        // their number.
        int delta = fetchCount - cursor.rowCount;
        if (delta > appendedRows.size()) {
          delta = appendedRows.size();
        }

        for (int i = 0; i < delta; i++) {
          Record r = (Record) appendedRows.peek(i);
          cursor.slots[cursor.rowCount] = r.keyValue;
          cursor.setRow(cursor.rowCount, r.valueBytes);
          cursor.rowCount++;
        }
      }
    }

    else {
      // negative index
      int offset = appendedRows.indexOf(startIndex);
      // For an index that is not buffered, mode 1 restarts the seek at the row's moved index;
      // otherwise the cursor goes past the end.
      if (offset < 0) {
        boolean notAvail = true;
        if (config.cacheMode == 1) {
          int rawIndex = indexMap.lookup(startIndex);
          if (rawIndex != Integer.MIN_VALUE) {
            notAvail = false;
            return seekRecord(rawIndex, cursor, fetchCount);
          }
        }

        if (notAvail) {
          markRowInvalid(cursor);
          return false;
        }
      }

      cursor.currentRow = 0;
      cursor.rowCount = 0;
      cursor.clearRows(0, fetchCount);

      // Only rows from offset to the end of appendedRows are available. With 5 appended rows,
      // offset 3 and fetchCount 4, two rows are loaded.
      if (fetchCount > appendedRows.size() - offset) {
        fetchCount = appendedRows.size() - offset;
      }

      for (int i = 0; i < fetchCount; i++) {
        Record r = (Record) appendedRows.peek(offset + i);
        cursor.slots[cursor.rowCount] = r.keyValue;
        cursor.setRow(cursor.rowCount, r.valueBytes);
        cursor.rowCount++;
      }
    }

    return cursor.rowCount > 0;
  }
}
