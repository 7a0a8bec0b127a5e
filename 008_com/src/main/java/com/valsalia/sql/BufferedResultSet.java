/*
 * A table cursor that lays in-memory pending rows over the rows its parent reads. appendRows holds
 * new rows under temporary ids, and baseRows holds changed copies of stored rows under their ids.
 * applyUpdate buffers a row and reports it to the evaluator; applyChange takes it out again and
 * reports the reverse. fetchPage, skipRows and openRows merge both buffers into what the parent
 * returns, and rowIndex lets a dropped temporary id be followed to a later id when trackingMode is
 * 1. reset and close empty both buffers and the evaluator.
 */
package com.valsalia.sql;

import com.dorlafen.io.ConnectionSettings;
import com.valsalia.collection.LongLongMap;
import com.valsalia.sql.Expression;
import com.valsalia.expression.ExpressionUtil;
import java.sql.SQLException;

public class BufferedResultSet extends CachingTableCursor
implements Updatable
{
  /**
   * Rows under temporary ids, in list order. Paging over them uses their position in this list.
   */
  private RowList appendRows = new RowList();
  /**
   * Copies of stored rows keyed by row id. A copy whose data the table reports as null stands for
   * a deleted row and is filtered out on every read path.
   */
  private RowList baseRows = new RowList();
  /**
   * Written only by setValue when trackingMode is 1. Every lookup treats Long.MIN_VALUE as "no
   * entry".
   */
  private LongLongMap rowIndex = new LongLongMap(16);
  /**
   * Only nextTempRowId changes this, counting down from -1, so it is always below every id already
   * handed out. fetchPage treats any id at or below it as past the end.
   */
  private long tempRowCounter = -1L;

  BufferedResultSet(LockManager filter, String name, com.dorlafen.global.QualifiedName qualifiedName, int mode, ConnectionSettings settings)
  {
    super(filter, name, qualifiedName, mode, settings);
  }

  public void applyUpdate(int operation, FilterEntry row)
    throws SQLException
  {
    applyUpdateTo(this.appendRows, this.baseRows, getEvaluator(), operation, row, getSettings());
  }

  /**
   * The row is stored in the list chosen by its appended flag, under its key. When there is an
   * evaluator, -72 and 68 report an insert of data, 71 a replacement of originalData by data, and
   * 72 a deletion of originalData. Any other code only buffers the row.
   */
  protected static void applyUpdateTo(RowList appended, RowList base, Evaluator evaluator, int operation, FilterEntry row, ConnectionSettings settings)
    throws SQLException
  {
    if (row.isAppended())
      appended.put(row, row.getKey());
    else
      base.put(row, row.getKey());
    if (evaluator != null)
      switch (operation)
      {
      case -72:
      case 68:
        evaluator.recordInserted(row.getPosition(), row.data, settings.charsetName);
        break;
      case 71:
        evaluator.recordReplaced(row.getPosition(), row.originalData, row.data, settings.charsetName);
        break;
      case 72:
        evaluator.recordDeleted(row.getPosition(), row.originalData, settings.charsetName);
      }
  }

  public void applyChange(PendingOperation operation)
    throws SQLException
  {
    applyChangeTo(this.appendRows, this.baseRows, getEvaluator(), operation, getSettings());
  }

  /**
   * Reverses applyUpdateTo. The entry for the operation's key is taken out, and the opposite event
   * is reported: an insert becomes a deletion of data, a replacement goes back from data to
   * originalData, and a deletion re-inserts originalData. When no entry was buffered, nothing is
   * reported.
   */
  protected static void applyChangeTo(RowList appended, RowList base, Evaluator evaluator, PendingOperation operation, ConnectionSettings settings)
    throws SQLException
  {
    FilterEntry row;
    if (operation.isAppended())
      row = (FilterEntry) appended.take(operation.getKey());
    else
      row = (FilterEntry) base.take(operation.getKey());
    if ((row != null) && (evaluator != null))
      switch (operation.type)
      {
      case -72:
      case 68:
        evaluator.recordDeleted(row.longValue(), row.data, settings.charsetName);
        break;
      case 71:
        evaluator.recordReplaced(row.longValue(), row.data, row.originalData, settings.charsetName);
        break;
      case 72:
        evaluator.recordInserted(row.longValue(), row.originalData, settings.charsetName);
      }
  }

  /**
   * Temporary ids, as ByteConverter.isTemporaryId decides, are looked up in appendRows and others
   * in baseRows. An unbuffered stored id returns value as given. An unbuffered temporary id is
   * followed through rowIndex when tracking, by recursing on the mapped id; otherwise it throws.
   */
  public Object getRowValue(long rowId, Object value)
    throws SQLException
  {
    FieldValue row = (ByteConverter.isTemporaryId(rowId) ? this.appendRows : this.baseRows).find(com.dorlafen.global.ValueConverter.boxLong(rowId));
    if (row == null)
    {
      if (!ByteConverter.isTemporaryId(rowId))
        return value;
      if (AbstractCursor.trackingMode == 1)
      {
        // follow the id recorded when the appended row was stored
        long mapped = this.rowIndex.get(rowId);
        if (mapped != -9223372036854775808L)
          return getRowValue(mapped, value);
      }
      // Only reached with row still null, so a temporary id with no mapping ends here.
      if (row == null)
        throw com.dorlafen.global.SqlErrors.create("Failed to go row " + rowId + " of table "
          + getTableName(), 393216);
    }
    return wrapValue(value, row.data);
  }

  /**
   * A BinaryValue is refilled in place. Any other value, including null, is replaced by
   * FieldValue.wrap, so callers must use the returned object.
   */
  protected static Object wrapValue(Object value, Object data)
  {
    if ((value instanceof BinaryValue))
    {
      ((BinaryValue)value).setValue(data);
    }
    else
    {
      value = FieldValue.wrap(data);
    }
    return value;
  }

  @Override
  public long getRowCount(boolean flag)
    throws SQLException
  {
    // Only appendRows is added to the parent's count; baseRows adds nothing here.
    return countBaseRows(flag) + this.appendRows.size();
  }

  @Override
  public void setValue(Object key, PendingOperation operation)
    throws SQLException
  {
    // Dropping an appended row reports it as deleted. With tracking, the old temporary id is
    // mapped to operation.getLong(), so getRowValue, fetchPage and skipRows can follow it.
    FieldValue row = this.appendRows.take(key);
    if (row != null)
    {
      Evaluator evaluator = getEvaluator();
      if (evaluator != null)
        evaluator.recordDeleted(row.longValue(), row.data, getSettings().charsetName);
      if (AbstractCursor.trackingMode == 1)
        this.rowIndex.put(ByteConverter.toLong(key), operation.getLong());
    }
  }

  @Override
  public void reset()
  {
    super.reset();
    clearBuffers();
  }

  @Override
  public void close()
  {
    super.close();
    clearBuffers();
  }

  /**
   * Each buffered id is evicted from the cache before its list is cleared. An SQLException from
   * the evaluator is swallowed, so it does not stop reset or close.
   */
  private void clearBuffers()
  {
    for (int i = 0; i < this.appendRows.size(); i++)
      removeFromCache(this.appendRows.get(i).longValue());
    this.appendRows.clear();
    for (int i = 0; i < this.baseRows.size(); i++)
      removeFromCache(this.baseRows.get(i).longValue());
    this.baseRows.clear();
    try
    {
      Evaluator evaluator = getEvaluator();
      if (evaluator != null)
        evaluator.clear();
    }
    catch (SQLException ignored)
    {
    }
  }

  @Override
  public void applyChanges(ChangeSet changes)
    throws SQLException
  {
    applyChangesTo(getTable(), this.appendRows, this.baseRows, getEvaluator(), changes, getSettings());
  }

  /**
   * Each live row is loaded into the evaluator. The set expression is evaluated when there is no
   * where clause or the clause holds. Results are numbered with appended rows first and base rows
   * offset by appended.size(): with 3 appended rows, base row 1 goes to slot 4. The evaluator is
   * used without a null check, so it must exist when a live row is present.
   */
  protected static void applyChangesTo(AbstractTable table, RowList appended, RowList base, Evaluator evaluator, ChangeSet changes, ConnectionSettings settings)
    throws SQLException
  {
    for (int i = 0; i < appended.size(); i++)
    {
      FieldValue row = appended.get(i);
      if (!table.isNullValue(row.data))
      {
        evaluator.setCurrentRow(row.longValue(), row.data);
        if ((changes.getWhereClause() == null) || (ExpressionUtil.evaluateBoolean(changes.getWhereClause(), settings.pageCacheSize, settings.charsetName)))
          changes.setResult(ExpressionUtil.evaluate(changes.getSetExpression(), settings.pageCacheSize, settings.charsetName), i, settings.charsetName);
      }
    }
    for (int i = 0; i < base.size(); i++)
    {
      FieldValue row = base.get(i);
      if (!table.isNullValue(row.data))
      {
        evaluator.setCurrentRow(row.longValue(), row.data);
        if ((changes.getWhereClause() == null) || (ExpressionUtil.evaluateBoolean(changes.getWhereClause(), settings.pageCacheSize, settings.charsetName)))
          changes.setResult(ExpressionUtil.evaluate(changes.getSetExpression(), settings.pageCacheSize, settings.charsetName), i + appended.size(), settings.charsetName);
      }
    }
  }

  public long updateRow(CachedTable cachedTable, long rowId, byte[] expected, Object record, String encoding)
    throws SQLException
  {
    return updateRowIn(this, getTable(), this.appendRows, this.baseRows, getEvaluator(), cachedTable, rowId, expected, record, encoding);
  }

  /**
   * A buffered base row that is deleted, fails the cached condition, or whose computed bytes
   * differ from expected resets rowId to 0, and the pending rows are then searched for one that
   * holds the key (getWriter), as they are where the index holds none. Negative ids and
   * unbuffered positive ids are returned unchanged.
   */
  protected static long updateRowIn(TableHandle handle, AbstractTable table, RowList appended, RowList base, Evaluator evaluator, CachedTable cachedTable, long rowId, byte[] expected, Object record, String encoding)
    throws SQLException
  {
    Object result = null;
    if (rowId > 0L)
    {
      FieldValue row = base.find(com.dorlafen.global.ValueConverter.boxLong(rowId));
      if (row != null)
      {
        if (table.isNullValue(row.data))
        {
          rowId = 0L;
        }
        else
        {
          // Loading the record and the evaluations that read it run as one step under the table's
          // I/O lock.
          synchronized (table.getIoLock())
          {
            table.updateRecordValue(row.longValue(), row.data);
            if ((cachedTable.getCondition() != null) && (!ExpressionUtil.evaluateBoolean(cachedTable.getCondition(), cachedTable.getContext(), encoding)))
              rowId = 0L;
            else
              result = ExpressionUtil.evaluate(cachedTable.getExpression(), cachedTable.getContext(), encoding);
          }
          // The byte comparison runs outside the lock, on the result computed inside it. A
          // mismatch sends the lookup on to the pending-row search below.
          if ((rowId > 0L) && (!com.dorlafen.global.ArrayUtil.bytesEqual(cachedTable.toBytes(result, encoding), expected)))
            rowId = 0L;
        }
      }
    }
    if (rowId == 0L)
    {
      rowId = handle.getWriter(cachedTable, handle.getSettings()).write(record, handle.getSettings(), handle.getSettings().charsetName);
    }
    return rowId;
  }

  @Override
  protected RowWriter getWriter(CachedTable index, ConnectionSettings settings)
  {
    return pendingRowWriter(this, this.appendRows, this.baseRows, index);
  }

  /** Searches the appended and the buffered rows for one whose key in the index is the key given: its row id, else 0. */
  static RowWriter pendingRowWriter(TableHandle handle, RowList appended, RowList base, CachedTable index)
  {
    // appendRows is searched before baseRows, and the first live row whose indexed value gives the
    // expected bytes is returned.
    return (key, settings, encoding) -> {
      AbstractTable table = handle.getTable();
      byte[] expected = index.toBytes(key, encoding);
      for (RowList rows : new RowList[] { appended, base })
        for (int i = 0; i < rows.size(); i++)
        {
          FieldValue row = rows.get(i);
          if (table.isNullValue(row.data))
            continue;
          synchronized (table.getIoLock())
          {
            table.updateRecordValue(row.longValue(), row.data);
            if (((index.getCondition() == null) || ExpressionUtil.evaluateBoolean(index.getCondition(), index.getContext(), encoding))
                && com.dorlafen.global.ArrayUtil.bytesEqual(index.toBytes(ExpressionUtil.evaluate(index.getExpression(), index.getContext(), encoding), encoding), expected))
              return row.longValue();
          }
        }
      return 0L;
    };
  }

  protected long countBaseRows(boolean flag)
    throws SQLException
  {
    return super.getRowCount(flag);
  }

  protected boolean isUnchanged()
  {
    return (this.baseRows.size() == 0) && (this.appendRows.size() == 0);
  }

  @Override
  protected AbstractCursor fetchSelected(ColumnSet columns, Object[] conditions, int[] order)
    throws SQLException
  {
    // With nothing buffered, the parent performs the whole selection.
    if (isUnchanged()) {
      return super.fetchSelected(columns, conditions, order);
    }
    // The first condition in order opens the rows, already merged with the buffers by openRows.
    // Each later condition narrows them, and the loop stops once no rows remain.
    FilterCondition condition = (FilterCondition)conditions[order[0]];
    ResultRows rows = openRows(columns, condition);
    int prefix = condition.prefix;
    for (int i = 1; (i < order.length) && (rows.getRowCount() != 0L); i++)
      rows = combineFilter(prefix, columns, rows, (FilterCondition)conditions[order[i]]);
    return rows.getCursor(condition.marker);
  }

  private final ResultRows combineFilter(int prefix, ColumnSet columns, ResultRows rows, FilterCondition condition)
    throws SQLException
  {
    Object name = null;
    // Up to 8 rows are rechecked one by one against the condition. Larger sets open the
    // condition's own rows and are combined with the current ones through CursorOps.combine.
    if (rows.getRowCount() <= 8L) {
      com.dorlafen.global.LongArrayList matches = collectMatches(columns, rows, condition);
      return new ScanResult((String)name, matches, rows.source);
    }
    return CursorOps.combine((String)name, prefix, rows, openRows(columns, condition));
  }

  private com.dorlafen.global.LongArrayList collectMatches(ColumnSet columns, ResultRows rows, com.valsalia.expression.Filter condition)
    throws SQLException
  {
    // Each position is loaded as a one-row page. Positions that fail to load or are deleted are
    // skipped, and those passing the condition are kept in walk order.
    com.dorlafen.global.LongArrayList matches = new com.dorlafen.global.LongArrayList(rows.getRowCount());
    com.dorlafen.global.MutableInt cursor = new com.dorlafen.global.MutableInt();
    rows.seek(cursor);
    while (rows.advance(cursor))
    {
      if ((!fetchPage(rows.readPosition(cursor), columns, 1)) || (getTable().isDeleted(columns)))
        continue;
      if (AbstractTable.checkCondition(condition, getSettings(), getSettings().charsetName))
        matches.onValue(rows.readPosition(cursor));
    }
    return matches;
  }

  @Override
  protected ResultRows openRows(ColumnSet columns, FilterCondition condition)
    throws SQLException
  {
    ResultRows rows = super.openRows(columns, condition);
    return mergePending(rows, columns, condition, getSettings().charsetName);
  }

  protected ResultRows mergePending(ResultRows rows, ColumnSet columns, FilterCondition condition, String encoding)
    throws SQLException
  {
    // The input is kept when there are no appended rows and no buffered base rows.
    if ((this.baseRows.size() == 0) && (this.appendRows.size() == 0)) {
      return rows;
    }
    // Row 0 of the column set serves as scratch: each buffered row is loaded there before
    // checkCondition tests it.
    columns.setCurrentRow(0);
    columns.setRowCount(1);
    com.dorlafen.global.LongArrayList rowIds = new com.dorlafen.global.LongArrayList();
    com.dorlafen.global.IntList removed = new com.dorlafen.global.IntList();
    com.dorlafen.global.LongArrayList added = new com.dorlafen.global.LongArrayList();
    if (this.baseRows.size() > 0)
    {
      // positions maps a row id to its index in the input, and a negative result means absent.
      // Inputs that are not a ScanResult are first copied into rowIds and indexed from that copy.
      com.dorlafen.global.LongIntMap positions;
      if ((rows instanceof ScanResult))
      {
        positions = ((ScanResult)rows).getPositions();
      }
      else
      {
        rows.copyTo(rowIds);
        positions = rowIds.toIntList();
      }
      // Each base copy makes one change. A deleted copy removes its id if present. A copy that
      // passes the condition adds its id if absent. A copy that fails removes its id if present,
      // so a row at input index 5 that now fails puts 5 into removed.
      for (int i = 0; i < this.baseRows.size(); i++)
      {
        FilterEntry entry = (FilterEntry)this.baseRows.get(i);
        int position = positions.get(entry.rowId);
        if (getTable().isNullValue(entry.data))
        {
          if (position >= 0)
            removed.addInt(position);
        }
        else
        {
          columns.setFieldValue(columns.getCurrentRow(), entry);
          if (AbstractTable.checkCondition(condition, getSettings(), encoding))
          {
            if (position < 0)
              added.onValue(entry.rowId);
          }
          else if (position >= 0) {
            removed.addInt(position);
          }
        }
      }
      // Nothing changed and nothing appended, so the input rows object is returned as is.
      if ((removed.size() == 0) && (added.size() == 0L) && (this.appendRows.size() == 0)) {
        return rows;
      }
      // A ScanResult input skipped the earlier copy, so rowIds is filled here.
      if (rowIds.size() == 0L) {
        rows.copyTo(rowIds);
      }
      // Indexes are removed highest first so earlier removals do not shift later ones. For
      // example, removed {5, 2} sorts to {2, 5}, and index 5 goes before index 2.
      if (removed.size() > 0)
      {
        removed.sort();
        for (int i = removed.size() - 1; i >= 0; i--)
          rowIds.removeAt(removed.at(i));
      }
      if (added.size() > 0L) {
        rowIds.appendAll(added);
      }
    }
    else
    {
      rows.copyTo(rowIds);
    }
    // Appended rows that pass the condition go last, after stored and newly added base ids.
    if (this.appendRows.size() > 0)
      for (int i = 0; i < this.appendRows.size(); i++)
      {
        FilterEntry entry = (FilterEntry)this.appendRows.get(i);
        if (!getTable().isNullValue(entry.data))
        {
          columns.setFieldValue(columns.getCurrentRow(), entry);
          if (AbstractTable.checkCondition(condition, getSettings(), encoding))
            rowIds.onValue(entry.rowId);
        }
      }
    return new ScanResult(rows.alias, rowIds, rows.source);
  }

  /**
   * Returns the counter before decrementing: the first call gives -1, the next -2.
   */
  public long nextTempRowId()
  {
    return this.tempRowCounter--;
  }

  @Override
  protected void setLastPage(ColumnSet columns)
    throws SQLException
  {
    // Leaves zero rows, with tempRowCounter in row 0. A later skipRows that reads row 0 sees that
    // id and stops at the end.
    columns.setLongValue(0, this.tempRowCounter);
    columns.setCurrentRow(0);
    columns.setRowCount(0);
  }

  @Override
  protected boolean skipRows(ColumnSet columns, long offset)
          throws SQLException {
    // With current row 3, offset 4 and 10 rows loaded, target is 7, so only the current row moves.
    long target = offset + columns.getCurrentRow();
    if ((target >= 0L) && (target < columns.getRowCount()))
    {
      columns.setCurrentRow((int)target);
      columns.getCurrentValue();
      return true;
    }
    long rowId;
    if (target > 0L)
    {
      if (columns.getRowCount() > 0) {
        // Target becomes the distance past the last loaded row: with 10 rows and target 12, it
        // becomes 3 counted from row 9's id.
        target -= columns.getRowCount() - 1;
        rowId = ByteConverter.toLong(columns.getValue(columns.getRowCount() - 1));
      } else {
        rowId = ByteConverter.toLong(columns.getValue(0));
      }
      if (rowId == this.tempRowCounter)
      {
        setLastPage(columns);
        return false;
      }
      // negative ids refer to appended rows held in memory
      if (rowId < 0L)
      {
        int index = this.appendRows.indexOf(com.dorlafen.global.ValueConverter.boxLong(rowId));
        if (index >= 0)
        {
          // The new start is found by list position. With the last row at appended index 2 and
          // target 3, the page starts at index 5, or ends if the list is shorter.
          target += index;
          if (target >= this.appendRows.size())
          {
            setLastPage(columns);
            return false;
          }
          rowId = ((FilterEntry)this.appendRows.get(target)).rowId;
        }
        else
        {
          int notFound = 1;
          if (AbstractCursor.trackingMode == 1)
          {
            rowId = this.rowIndex.get(rowId - target);
            if (rowId != -9223372036854775808L)
              notFound = 0;
          }
          if (notFound != 0)
          {
            setLastPage(columns);
            return false;
          }
        }
      }
      else
      {
        // If locate runs past the stored rows, the rows are stepped through one at a time to use
        // up target. The leftover then picks an appended row. For example, target 4 with 2 stored
        // rows left leaves 2 and starts at appendRows[1].
        long start = rowId;
        rowId = locate(rowId, target);
        if (rowId == getEndOffset())
        {
          rowId = start;
          while (target > 0L)
          {
            rowId = locate(rowId, 1L);
            if (rowId == getEndOffset()) {
              break;
            }
            target -= 1L;
          }
          if (target > this.appendRows.size())
          {
            setLastPage(columns);
            return false;
          }
          rowId = ((FilterEntry)this.appendRows.get(target - 1L)).rowId;
        }
      }
    }
    else
    {
      // Moving backward, the move is counted from the page's first row.
      rowId = ByteConverter.toLong(columns.getValue(0));
      if (rowId < 0L)
      {
        int index = this.appendRows.indexOf(com.dorlafen.global.ValueConverter.boxLong(rowId));
        if (index >= 0)
        {
          // A non-negative target stays within appendRows. A negative one moves into the stored
          // rows: it starts at the last stored row (one step back from the end offset) and counts
          // that step. At index 1 with target -3, target becomes -2 and then -1, and locate moves
          // one more row back.
          target += index;
          if (target >= 0L)
          {
            rowId = ((FilterEntry)this.appendRows.get(target)).rowId;
          }
          else
          {
            long end = getEndOffset();
            rowId = locate(end, -1L);
            target += 1L;
          }
        }
        else
        {
          int notFound = 1;
          if (AbstractCursor.trackingMode == 1)
          {
            rowId = this.rowIndex.get(rowId + target);
            if (rowId != -9223372036854775808L)
              notFound = 0;
          }
          if (notFound != 0)
          {
            long end = getEndOffset();
            rowId = locate(end, -1L);
          }
        }
      }
      if (rowId > 0L)
      {
        rowId = locate(rowId, target);
        // A result of 0 or less means the move went before the first row, so the first page is
        // shown.
        if (rowId <= 0L)
        {
          setFirstPage(columns);
          return false;
        }
      }
    }
    return fetchPage(rowId, columns, columns.getCapacity());
  }

  protected void fillFromBuffer(ColumnSet columns)
    throws SQLException
  {
    fillRows(this.baseRows, columns);
  }

  /**
   * Each fetched row whose id has a buffered copy is overwritten with it, so pages read from
   * storage show pending changes.
   */
  protected static void fillRows(RowList rows, ColumnSet columns)
    throws SQLException
  {
    if (rows.size() > 0)
      for (int i = 0; i < columns.getRowCount(); i++)
      {
        FieldValue row = rows.find(columns.getValue(i));
        if (row != null)
          columns.setFieldValue(i, row);
      }
  }

  @Override
  protected boolean fetchPage(long rowId, ColumnSet columns, int count)
    throws SQLException
  {
    // The start offset yields the first page. Deleted ids and ids at or below tempRowCounter yield
    // the last page.
    if (rowId == getStartOffset())
    {
      setFirstPage(columns);
      return false;
    }
    if ((rowId <= this.tempRowCounter) || (getTable().isDeleted(rowId, getSettings())))
    {
      setLastPage(columns);
      return false;
    }
    int index;
    FieldValue row;
    long mapped;
    int extra;
    if (rowId > 0L)
    {
      // For stored ids, the parent reads the page, buffered copies are laid over it, and spare
      // capacity is filled from the start of appendRows.
      super.fetchPage(rowId, columns, count);
      if (columns.getRowCount() > 0)
        fillFromBuffer(columns);
      if (count > columns.getRowCount())
      {
        // With count 10, 7 stored rows and 5 appended rows, extra is 3, so appendRows[0] to [2]
        // are added.
        extra = count - columns.getRowCount();
        if (extra > this.appendRows.size())
          extra = this.appendRows.size();
        for (int i = 0; i < extra; i++)
        {
          row = this.appendRows.get(i);
          columns.setFieldValue(columns.getRowCount(), row);
          columns.incrementRowCount();
        }
      }
    }
    else
    {
      // A temporary id starts the page at its position in appendRows. If the id is no longer
      // listed, rowIndex is followed when tracking; otherwise this ends the paging.
      index = this.appendRows.indexOf(com.dorlafen.global.ValueConverter.boxLong(rowId));
      if (index < 0)
      {
        if (AbstractCursor.trackingMode == 1)
        {
          mapped = this.rowIndex.get(rowId);
          if (mapped != -9223372036854775808L)
            return fetchPage(mapped, columns, count);
        }
        setLastPage(columns);
        return false;
      }
      columns.setCurrentRow(0);
      columns.setRowCount(0);
      columns.resetRows(0, count);
      // With index 3 of 5 appended rows and count 10, only 2 rows are copied.
      if (count > this.appendRows.size() - index)
        count = this.appendRows.size() - index;
      for (int i = 0; i < count; i++)
      {
        row = this.appendRows.get(index + i);
        columns.setFieldValue(columns.getRowCount(), row);
        columns.incrementRowCount();
      }
    }
    // The result tells whether any row was loaded.
    return columns.getRowCount() > 0;
  }
}
