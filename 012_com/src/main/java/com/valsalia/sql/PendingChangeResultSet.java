/*
 * Layers uncommitted row changes over a table cursor. Inserted rows sit in one pending list under
 * negative temporary ids from a decrementing counter, and modified rows sit in another under their
 * real ids. Fetching, moving, counting and filtering all read these lists, so base rows get their
 * pending values overlaid and inserted rows follow the last base row. When a temporary row is
 * written, updateRowValue drops it from the list and, if the metadata status is 1, records a
 * temporary-to-real id mapping that later lookups of the old id follow. clearRows, run on close
 * and reset, releases every pending row and the index entries.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.aggregate.SqlExpression;

import java.sql.SQLException;

public class PendingChangeResultSet extends TableCursor implements PendingChangeSource {
  private PendingRowList insertedRows = new PendingRowList();
  private PendingRowList modifiedRows = new PendingRowList();
  /**
   * Maps a temporary id to a real id; it is filled only when metaInfo.status is 1, and
   * Long.MIN_VALUE from get means no mapping.
   */
  private com.valsalia.global.LongLongMap rowIdMap = new com.valsalia.global.LongLongMap(16);
  /**
   * The next temporary id to issue. It starts at -1 and only decreases, so every issued id is
   * greater than it, and resetCursor also stores it in rowIds[0] as an end-of-rows sentinel.
   */
  private long nextTempRowId = -1;

  PendingChangeResultSet(TableHandle handle, String tableName, com.valsalia.core.TableDefinition definition, int mode, com.valsalia.engine.EvalContext evalContext) {
    super(handle, tableName, definition, mode, evalContext);
  }

  public void applyRowUpdate(int changeType, CachedRow row) throws SQLException {
    applyRowChange(this.insertedRows, this.modifiedRows, this.getRowIndex(), changeType, row, this.context);
  }

  /**
   * Stores the row's values in the inserted or modified list according to isInserted, then updates
   * the index by change type: 68 inserts the original values, -68 and 64 update with the current
   * values, and 67 passes original then current values to applyToEntries. Other types, or a null
   * index, leave the index untouched.
   */
  static protected void applyRowChange(PendingRowList inserted, PendingRowList modified, RowIndex index, int changeType, CachedRow row, com.valsalia.engine.EvalContext ctx) throws SQLException {
    if (row.isInserted()) inserted.put(row, row.getValues());
    else modified.put(row, row.getValues());
    if (index != null) {
      switch (changeType) {
        case 68:
          index.insertRows(row.getRowKey(), row.originalValues, ctx.evalMode, ctx.encoding);
          break;
        case -68:
        case 64:
          index.updateRows(row.getRowKey(), row.values, ctx.evalMode, ctx.encoding);
          break;
        case 67:
          index.applyToEntries(row.getRowKey(), row.originalValues, row.values, ctx.evalMode, ctx.encoding);
          break;
      }
    }
  }

  public void applyRowDelete(RowEntry entry) throws SQLException {
    applyRowDeleteChange(this.insertedRows, this.modifiedRows, this.getRowIndex(), entry, this.context);
  }

  /**
   * entry.isTrue() selects the inserted list. For each type the index call is the counterpart of
   * applyRowChange's: 68 updates with the original values, -68 and 64 insert the current values,
   * and 67 swaps the value order. A row missing from the list is ignored, and neither list is
   * changed.
   */
  static protected void applyRowDeleteChange(PendingRowList inserted, PendingRowList modified, RowIndex index, RowEntry entry, com.valsalia.engine.EvalContext ctx) throws SQLException {
    CachedRow row;
    if (entry.isTrue()) row = inserted.get(entry.value);
    else row = modified.get(entry.value);

    if ((row != null) && (index != null)) {
      switch (entry.sqlType) {
        case 68:
          index.updateRows(row.getRowKey(), row.originalValues, ctx.evalMode, ctx.encoding);
          break;
        case -68:
        case 64:
          index.insertRows(row.getRowKey(), row.values, ctx.evalMode, ctx.encoding);
          break;
        case 67:
          index.applyToEntries(row.getRowKey(), row.values, row.originalValues, ctx.evalMode, ctx.encoding);
          break;
      }
    }
  }

  /**
   * Negative ids are looked up among inserted rows and others among modified rows. A missing
   * positive id returns target unchanged. A missing negative id is followed through rowIdMap when
   * status is 1; if it is still unresolved, the exception from SqlExceptions.create is thrown.
   */
  public Object getRowValue(long rowId, Object target) throws SQLException {
    PendingRowList rows = ValueConverter.isNegative(rowId) ? insertedRows : modifiedRows;
    CachedRow row = rows.find(com.dorlafen.global.Equality.keyOf(rowId));
    if (row == null) {
      if (!ValueConverter.isNegative(rowId)) return target;
      if (metaInfo.status == 1) {
        long mappedRowId = rowIdMap.get(rowId);

        if (mappedRowId != Long.MIN_VALUE) {
          return getRowValue(mappedRowId, target);
        }
      }

      if (row == null) {
        throw com.dorlafen.global.SqlExceptions.create("Failed to go row " + rowId + " of table " + this.getTableName(), 393216);
      }
    }

    return bindRowValue(target, row.values);
  }

  /**
   * A LobValue target is filled in place and returned; any other target is replaced by a copy of
   * the values.
   */
  static protected Object bindRowValue(Object target, Object values) {
    if (target instanceof LobValue) ((LobValue) target).setValue(values);
    else target = CachedRow.copyValues(values);
    return target;
  }

  @Override
  public long getRowCount(boolean flag) throws SQLException {
    // Inserted rows are not in the base table, so their count is added; modified rows are already
    // counted there.
    return getBaseRowCount(flag) + this.insertedRows.size();
  }

  @Override
  public void updateRowValue(Object tempKey, RowEntry entry) throws SQLException {
    // After this removal, reads of the temporary id find the row only through rowIdMap.
    CachedRow row = this.insertedRows.remove(tempKey);

    if (row != null) {
      RowIndex index = this.getRowIndex();
      if (index != null) index.insertRows(row.getRowKey(), row.values, this.context.evalMode, this.context.encoding);
      if (metaInfo.status == 1) {
        this.rowIdMap.put(ValueConverter.toLong(tempKey), entry.getLong());
      }
    }
  }

  @Override
  public void close() {
    super.close();
    this.clearRows();
  }

  @Override
  public void reset() {
    // Releases pending rows the same way close does.
    super.close();
    this.clearRows();
  }

  private void clearRows() {
    for (int i = 0; i < this.insertedRows.size(); ++i) {
      this.releaseRow(this.insertedRows.get(i).getRowKey());
    }

    this.insertedRows.clear();

    for (int i = 0; i < this.modifiedRows.size(); ++i) {
      this.releaseRow(this.modifiedRows.get(i).getRowKey());
    }

    this.modifiedRows.clear();

    // An SQLException while getting or releasing the index is ignored, so close and reset finish
    // without error.
    try {
      RowIndex index = this.getRowIndex();
      if (index != null) {
        index.releaseEntries();
      }
    } catch (SQLException e) {
    }
  }

  @Override
  public void notifyRowEventsFor(RowCollector collector) throws SQLException {
    notifyRowEvents(this.getTable(), this.insertedRows, this.modifiedRows, this.getRowIndex(), collector, this.context);
  }

  /**
   * Feeds each pending row whose values are not null to the collector, inserted rows first. Each
   * row's values are set into the index before the filter, if any, is matched and the expression
   * is evaluated. The position passed is the row's index within its own list, so it restarts at 0
   * for modified rows.
   */
  static protected void notifyRowEvents(AbstractTable table, PendingRowList insertedRows, PendingRowList modifiedRows, RowIndex index, RowCollector collector, com.valsalia.engine.EvalContext ctx) throws SQLException {
    for(int i = 0; i < insertedRows.size(); ++i) {
      CachedRow row = insertedRows.get(i);
      if (!table.isNullValue(row.values)) {
        index.setRowValue(row.getRowKey(), row.values);

        if(collector.getFilter() == null || ExpressionHelper.matches(collector.getFilter(), ctx.evalMode, ctx.encoding))
          collector.collect(ExpressionHelper.evaluate(collector.getExpression(), ctx.evalMode, ctx.encoding), i, ctx.evalMode, ctx.encoding);
      }
    }

    for(int i = 0; i < modifiedRows.size(); ++i) {
      CachedRow row = modifiedRows.get(i);
      if (!table.isNullValue(row.values)) {
        index.setRowValue(row.getRowKey(), row.values);

        if (collector.getFilter() == null || ExpressionHelper.matches(collector.getFilter(), ctx.evalMode, ctx.encoding))
          collector.collect(ExpressionHelper.evaluate(collector.getExpression(), ctx.evalMode, ctx.encoding), i, ctx.evalMode, ctx.encoding);
      }
    }
  }

  public long updateCurrentRow(RowUpdate update, long rowId, byte[] keyBytes, Object values, int evalMode, String encoding) throws SQLException {
    return updateRowData(this, this.getTable(), insertedRows, modifiedRows, this.getRowIndex(), update, rowId, keyBytes, values, evalMode, encoding);
  }

  /**
   * A positive id with a pending modified row is kept only if the row is not null, the update's
   * condition (if any) matches, and the encoded key equals keyBytes byte for byte. Any failed
   * check sets rowId to 0, which sends the update to the index through con.resolveTarget. Ids
   * other than 0 that are not rejected are returned unchanged.
   */
  static protected long updateRowData(Connection con, AbstractTable table, PendingRowList insertedRows, PendingRowList modifiedRows, RowIndex index, RowUpdate update, long rowId, byte[] keyBytes, Object values, int evalMode, String encoding) throws SQLException {
    Object keyValue = null;

    if (rowId > 0L) {
      CachedRow row = modifiedRows.find(com.dorlafen.global.Equality.keyOf(rowId));
      if (row != null) {
        if (table.isNullValue(row.values)) rowId = 0L;
        else {
          // Installing the row ref and evaluating the condition and key happen under one lock, so
          // code that synchronizes on the same lock cannot replace the ref between those steps.
          synchronized (table.getSyncLock()) {
            table.putRowRef(row.getRowKey(), row.values);
            if (update.getCondition() != null && !ExpressionHelper.matches(update.getCondition(), evalMode, encoding)) {
              rowId = 0L;
            }
            else {
              keyValue = ExpressionHelper.evaluate(update.getKeyExpression(), evalMode, encoding);
            }
          }

          if (rowId > 0L && !com.dorlafen.global.ArrayUtil.bytesEqual(update.encodeKey(keyValue, evalMode, encoding), keyBytes)) {
            rowId = 0L;
          }
        }
      }
    }

    if (rowId == 0L) rowId = index.updateRows(con.resolveTarget(update), values, con.context, con.context.encoding);

    return rowId;
  }

  protected long getBaseRowCount(boolean flag) throws SQLException {
    return super.getRowCount(flag);
  }

  protected boolean hasNoPendingChanges() {
    return this.modifiedRows.size() == 0 && this.insertedRows.size() == 0;
  }

  /**
   * With pending changes, each condition goes through createCursorFilter so pending rows are
   * included; conditionIndexes must hold at least one index. Later conditions narrow the first
   * cursor and stop once it is empty.
   */
  @Override
  protected RowSet createRowSet(RowBuffer buffer, Object[] conditions, int[] conditionIndexes, int evalMode) throws SQLException {
    if(hasNoPendingChanges())
      return super.createRowSet(buffer, conditions, conditionIndexes, evalMode);

    FieldInfo first = (FieldInfo) conditions[conditionIndexes[0]];
    Cursor cursor = this.createCursorFilter(buffer, first, evalMode);
    int columnIndex = first.columnIndex;

    int i = 1;

    for(; (i < conditionIndexes.length) && (cursor.getSize() != 0); i++) {
      cursor = this.chainRowSet(columnIndex, (RowBuffer) buffer, cursor, (FieldInfo) conditions[conditionIndexes[i]], evalMode);
    }

    return cursor.getItem(first.resultIndex);
  }

  /**
   * A cursor of eight rows or fewer is filtered by fetching and testing each row, instead of
   * building a second filtered cursor and merging it on the column.
   */
  private Cursor chainRowSet(int columnIndex, RowBuffer buffer, Cursor cursor, FieldInfo condition, int evalMode) throws SQLException {
    String name = null;

    // small result set
    if(cursor.getSize() <= 8) {
      com.dorlafen.global.LongList rows = this.collectMatchingRows(buffer, cursor, condition, evalMode);
      return new ResultCursor(name, rows, cursor.typeCode);
    }

    return CursorMerger.merge(name, columnIndex, cursor, createCursorFilter(buffer, condition, evalMode));
  }

  private com.dorlafen.global.LongList collectMatchingRows(RowBuffer buffer, Cursor cursor, SqlExpression condition, int evalMode) throws SQLException {
    com.dorlafen.global.LongList rows = new com.dorlafen.global.LongList(cursor.getSize());

    // Each candidate is loaded alone into the buffer (count 1) so the condition is evaluated
    // against that row; null records are skipped.
    cursor.reset();
    while(cursor.hasNext()) {
      long value = cursor.nextValue();
      if(fetchRows(value, buffer, 1) && !getTable().isRecordNull(buffer) && ExpressionHelper.matches(condition, evalMode, encoding)) {
        rows.add(value);
      }
    }

    return rows;
  }

  @Override
  protected Cursor createCursorFilter(RowBuffer buffer, FieldInfo condition, int evalMode) throws SQLException {
    return applyPendingChanges(super.createCursorFilter(buffer, condition, evalMode), (RowBuffer) buffer, condition, evalMode, this.encoding);
  }

  /**
   * Rewrites a base cursor to reflect pending changes. A modified row that is null or no longer
   * matches is removed, one that now matches is added, and matching inserted rows that are not
   * null are appended. For example, cursor [10, 20, 30], with row 20 now failing and modified row
   * 40 now matching, becomes [10, 30, 40].
   */
  protected Cursor applyPendingChanges(Cursor cursor, RowBuffer buffer, FieldInfo condition, int evalMode, String encoding) throws SQLException {
    if(modifiedRows.size() == 0 && insertedRows.size() == 0) {
      return cursor;
    }

    // A one-row window lets loadRow and the condition work on one pending row at a time.
    buffer.currentRow = 0;
    buffer.rowCount = 1;

    com.dorlafen.global.LongList rows = new com.dorlafen.global.LongList();
    com.dorlafen.global.IntList removed = new com.dorlafen.global.IntList();
    com.dorlafen.global.LongList added = new com.dorlafen.global.LongList();

    if (modifiedRows.size() > 0) {
      com.dorlafen.global.LongIntMap positions;

      // A ResultCursor already has a position map, so its list is filled only if changes are found
      // below.
      if(cursor instanceof ResultCursor) {
        positions = ((ResultCursor) cursor).getIndexMap();
      }
      else {
        cursor.fillList(rows);
        positions = rows.toIndexMap();
      }

      for (int i = 0; i < modifiedRows.size(); i++) {
        RowMapping row = (RowMapping) modifiedRows.get(i);
        // A negative position means the row is not in the cursor.
        int position = positions.get(row.rowId);
        if (getTable().isNullValue(row.values)) {
          if(position >= 0) removed.add(position);
        }
        else {
          buffer.loadRow(row);
          if(ExpressionHelper.matches(condition, evalMode, encoding)) {
            if(position < 0) added.add(row.rowId);
          }
          else {
            if (position >= 0) removed.add(position);
          }
        }
      }

      // Nothing changed, so the original cursor is returned without copying.
      if ((removed.size() == 0) && (added.size() == 0) && (insertedRows.size() == 0)) {
        return cursor;
      }

      if (rows.size() == 0) {
        cursor.fillList(rows);
      }

      if(removed.size() > 0) {
        // Removing from the highest position down keeps lower positions valid: with positions [0,
        // 2] of [10, 20, 30], removing 2 and then 0 leaves [20].
        removed.sort();
        for (int i = removed.size() - 1; i >= 0; i--) {
          rows.removeAt(removed.get(i));
        }
      }

      if(added.size() > 0) {
        rows.addAll(added);
      }
    }
    else {
      cursor.fillList(rows);
    }

    if (insertedRows.size() > 0) {
      for (int i = 0; i < insertedRows.size(); i++) {
        RowMapping row = (RowMapping) insertedRows.get(i);

        if (!getTable().isNullValue(row.values)) {
          buffer.loadRow(row);
          if(ExpressionHelper.matches(condition, evalMode, encoding)) {
            rows.add(row.rowId);
          }
        }
      }
    }

    // Keeps the original cursor's name and type code.
    return new ResultCursor(cursor.name, rows, cursor.typeCode);
  }

  /**
   * Returns the current id and then decrements it: -1, then -2, and so on.
   */
  public long nextTempRowIdValue() {
    return nextTempRowId--;
  }

  @Override
  protected void resetCursor(RowBuffer buffer) throws SQLException {
    // The sentinel in rowIds[0] and an empty window mark the cursor as past its last row for
    // moveCursor.
    buffer.rowIds[0] = nextTempRowId;
    buffer.currentRow = 0;
    buffer.rowCount = 0;
  }

  @Override
  protected boolean moveCursor(RowBuffer buffer, long amount) throws SQLException {
    // Target offset from the start of the cached window; a target inside it needs no fetch.
    long pos = amount + buffer.currentRow;
    long rowId;
    if (pos >= 0 && pos < buffer.rowCount) { //移动后的位置 == 当前行缓存范围
      buffer.currentRow = (int) pos;
      rowId = buffer.rowIds[buffer.currentRow];

      return true;
    }

    if(pos > 0) {
      if(buffer.rowCount > 0) { // has cached data rows, then default to last row
        // Turns pos into steps past the last cached row: with rowCount 5, currentRow 2 and amount
        // 4, pos 6 becomes 2.
        pos -= buffer.rowCount - 1;
        rowId = buffer.rowIds[buffer.rowCount - 1];
      }
      else {
        rowId = buffer.rowIds[0];
      }

      if(rowId == nextTempRowId) {
        resetCursor(buffer);
        return false;
      }

      if(rowId >= 0) {
        long startRowId = rowId;

        rowId = advance(rowId, pos);

        // The base table ended early, so the remaining steps index into the inserted rows that
        // follow the last base row; starting at the last base row with pos 1 picks the first
        // inserted row.
        if(rowId == endMarker()) {
          long current = startRowId;
          for(; pos > 0; pos--) {
            current = advance(current, 1);
            if(current == endMarker()) break;
          }

          if(pos > insertedRows.size()) { // temp row at end of table
            resetCursor(buffer);
            return false;
          }

          rowId = ((RowMapping) insertedRows.get(pos - 1)).rowId;
        }
      }
      else { // temp row id
        // Moving forward from an inserted row is a plain offset into the inserted list.
        int index = insertedRows.indexOf(com.dorlafen.global.Equality.keyOf(rowId));

        if(index >= 0) {
          long target = pos + index;

          if(target >= insertedRows.size()) { // temp row at end of table
            resetCursor(buffer);
            return false;
          }

          rowId = ((RowMapping) insertedRows.get(target)).rowId;
        }
        else {
          // A temporary id that is no longer pending is resolved through rowIdMap when status is
          // 1; otherwise the cursor ends.
          boolean notFound = true;
          if (metaInfo.status == 1) {
            rowId = rowIdMap.get(rowId - pos);

            if(rowId != Long.MIN_VALUE) {
              notFound = false;
            }
          }

          if(notFound) {
            resetCursor(buffer);
            return false;
          }
        }
      }
    }
    else {
      // Backward moves start from the first cached row.
      rowId = buffer.rowIds[0];

      if(rowId < 0) { // we already locate at temp rows
        int index = insertedRows.indexOf(com.dorlafen.global.Equality.keyOf(rowId));

        // Moving back before the first inserted row continues from the last base row.
        if(index >= 0) {
          pos += index;
          if(pos >= 0) {
            rowId = ((RowMapping) insertedRows.get(pos)).rowId;
          }
          else {
            rowId = advance(endMarker(), -1);
          }
        }
        else {
          boolean notFound = true;
          if (metaInfo.status == 1) {
            rowId = rowIdMap.get(rowId);
            if(rowId != Long.MIN_VALUE) {
              notFound = false;
            }
          }

          if(notFound) {
            rowId = advance(endMarker(), -1);
          }
        }
      }

      // A result of zero or less from advance means the move passed the table's edge.
      if(rowId > 0) {
        rowId = advance(rowId, pos);
        if (rowId <= 0)
        { // no more rows
          clearBuffer(buffer);
          return false;
        }
      }
    }

    return fetchRows(rowId, buffer, buffer.fetchSize);
  }

  protected void copyInsertedRows(RowBuffer buffer) throws SQLException {
    fillRowValues(modifiedRows, buffer);
  }

  /**
   * Overlays pending values onto rows already in the buffer, matching each by the buffer's object
   * for that row.
   */
  static protected void fillRowValues(PendingRowList rows, RowBuffer buffer) throws SQLException {
    if (rows.size() > 0) {
      for(int i = 0; i < buffer.rowCount; i++) {
        CachedRow row = rows.find(buffer.getObject(i));

        if (row != null) {
          buffer.fillEntry(i, row);
        }
      }
    }
  }

  @Override
  protected boolean fetchRows(long rowId, RowBuffer buffer, int count) throws SQLException {
    // The begin marker means the cursor moved before the first row.
    if (rowId == beginMarker()) {
      clearBuffer(buffer);
      return false;
    }

    // Only issued temporary ids and positive ids not in the deleted set are fetched; anything else
    // ends the cursor.
    if ((rowId > nextTempRowId) && !getDeletedRows().contains(rowId, context)) {
      if(rowId > 0) {
        super.fetchRows(rowId, buffer, count);

        if(buffer.rowCount > 0) {
          // Fetched base rows get their pending modified values overlaid.
          copyInsertedRows(buffer);
        }

        // A short base fetch is topped up with inserted rows from the first one: count 10, 7 base
        // rows and 2 inserted rows give 9 rows.
        if(count > buffer.rowCount) {
          int extra = count - buffer.rowCount;
          if(extra > insertedRows.size()) {
            extra = insertedRows.size();
          }

          for(int i = 0; i < extra; i++) {
            CachedRow row = insertedRows.get(i);
            buffer.fillEntry(buffer.rowCount, row);
            buffer.rowCount++;
          }
        }
      }
      else {
        int position = insertedRows.indexOf(com.dorlafen.global.Equality.keyOf(rowId));

        if (position >= 0) { // temp row
          buffer.currentRow = 0;
          buffer.rowCount = 0;
          buffer.resize(0, count);

          // Copies at most the inserted rows from position to the end of the list.
          if(count > (insertedRows.size() - position)) {
            count = insertedRows.size() - position;
          }

          for(int i = 0; i < count; i++) {
            CachedRow row = insertedRows.get(position + i);

            buffer.fillEntry(buffer.rowCount, row);
            buffer.rowCount++;
          }
        }
        else if (metaInfo.status == 1) {
          rowId = rowIdMap.get(rowId);
          if(rowId != Long.MIN_VALUE) {
            return fetchRows(rowId, buffer, count);
          }
          resetCursor(buffer);
        }
        else {
          resetCursor(buffer);
        }

        // A temporary id that is not in the pending list returns false after the cursor is reset.
        if (position < 0) {
          return false;
        }
      }
      return buffer.rowCount > 0;
    }
    else {
      resetCursor(buffer);
    }
    return false;
  }
}
