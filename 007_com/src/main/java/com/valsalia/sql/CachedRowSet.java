/*
 * Layers pending row changes over a cached table. Entries whose isZero() holds go into insertRows
 * under temporary ids from nextTempId, all others go into updateRows, and each change notifies the
 * index cache. Reads, navigation, counts and filtered queries consult both lists, so pending rows
 * appear beside stored ones. bindKey removes a bound insert and, when DriverSettings.rowIdMapping
 * is 1, maps its temp id to the real key in rowCache. refresh and invalidate discard both lists.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.SortedLongs;
import com.valsalia.collections.LongLongMap;
import com.valsalia.country.Operators;
import java.sql.SQLException;

public class CachedRowSet
    extends RowCacheTable implements ParamBinder {
  /**
   * moveBy and fetchRow walk this list by index, so its order decides navigation order.
   */
  private ValueIndex insertRows = new ValueIndex();
  /**
   * A value for which getTable().isNull holds is treated as removed from query results.
   */
  private ValueIndex updateRows = new ValueIndex();

  /**
   * get returns Long.MIN_VALUE for an unmapped id, and every lookup here tests for that value.
   */
  private LongLongMap rowCache = new LongLongMap(16);

  // temporary ids of inserted rows count down from -1
  private long tempRowId = -1;

  CachedRowSet(TransactionManager manager, String tableName, Expression expr,
               int flags, ConnectOptions options) {
    super( manager, tableName, expr, flags, options);
  }

  public void addRow(int action, KeyedValue f) throws SQLException {
    addRowTo(insertRows, updateRows, getIndexCache(), action, f,
             getSettings());
  }

  /**
   * The cache is notified only if it exists, and the action code picks the event: -72 and 68 fire
   * before with the value, 71 fires all with key then value, and 72 fires after with the key. Any
   * other code only records the row.
   */
  protected static void addRowTo(ValueIndex insertIndex, ValueIndex valueIndex,
                                 ResultCursor cache, int action, KeyedValue f,
                                 ConnectOptions options) throws SQLException {
    if (f.isZero())
      insertIndex.add(f, f.getValue());
    else
      valueIndex.add(f, f.getValue());

    if (cache == null)
return;

    switch (action) {
      case -72:
      case 68:
        cache.fireBefore(f.getLongValue(), f.value, options.encoding);
        break;

      case 71:
        cache.fireAll(f.getLongValue(), f.key, f.value, options.encoding);
        break;

      case 72:
        cache.fireAfter(f.getLongValue(), f.key, options.encoding);
        break;

    }

  }

  public void updateRow(IndexChange changingRow) throws SQLException {
    applyChange(insertRows, updateRows, getIndexCache(), changingRow,
                getSettings());
  }

  /**
   * Removes the first pending entry for the key, from insertRows when the key is null and from
   * updateRows otherwise. It then fires the opposite event to the one addRowTo fires for the same
   * code, with key and value swapped for 71.
   */
  protected static void applyChange(ValueIndex insertRows2, ValueIndex updateRows2,
                                    ResultCursor cache, IndexChange changingRow,
                                    ConnectOptions options) throws SQLException {
    KeyedValue f;

    if (changingRow.isKeyNull())
      f = insertRows2.removeFirst(changingRow.keyValue);

    else
      f = updateRows2.removeFirst(changingRow.keyValue);

    if (f == null)
return;

    if (cache == null)
return;

    switch (changingRow.operation) {
      case -72:
      case 68:
        cache.fireAfter(f.getLongValue(), f.value, options.encoding);
        break;

      case 71:
        cache.fireAll(f.getLongValue(), f.value, f.key, options.encoding);
        break;

      case 72:
        cache.fireBefore(f.getLongValue(), f.key, options.encoding);
        break;

    }

  }

  /**
   * Temp ids are looked up in insertRows and all other ids in updateRows. A real id with no
   * pending change returns currValue unchanged.
   */
  public Object getRowValue(long pos, Object currValue) throws
      SQLException {

    ValueIndex valueIndex = RowKeyUtil.isTempId(pos) ?
        insertRows : updateRows;

    KeyedValue current = valueIndex.getByKey(ValueUtil.valueOf(pos));

    if (current == null) {
      if (!RowKeyUtil.isTempId(pos))
return currValue;

      // A temp id that is no longer pending may already be bound, so its mapped real id is tried
      // instead.
      if (DriverSettings.rowIdMapping == 1) {
        long deleted = rowCache.get(pos);
        if (deleted != Long.MIN_VALUE)
return getRowValue(deleted, currValue);

      }

      if (current == null) {
        // This is reached only for a temp id that has no pending row and no mapping.
        throw ExceptionFactory.create(
            "Failed to go row " + pos +
            " of table " + getTableName(),
            393216);
      }
    }

    return resolveValue(currValue, current.value);
  }

  /**
   * A BytesValue holder is refilled in place, and any other currValue is replaced by a copy, so
   * callers must use the return value.
   */
  protected static Object resolveValue(Object currValue,
                                       Object storedValue) {
    if (currValue instanceof BytesValue)
      ( (BytesValue) currValue).setValue(storedValue);

    else
      currValue = KeyedValue.copyValue(storedValue);

    return currValue;
  }

  /**
   * Only pending inserts are added to the stored count; updateRows does not change it.
   */
  public long getRowCount(boolean filter) throws SQLException {
    long count = countRows(filter);
    return count + insertRows.size();
  }

  /**
   * Removes the inserted row stored under key and reports it to the cache with fireAfter. With
   * rowIdMapping 1, it also maps the temp id to value.getKeyAsLong(), so reads and moves by the
   * old id reach the real row.
   */
  public void bindKey(Object key, IndexChange value) throws
      SQLException {
    KeyedValue f = insertRows.removeByKey(key);
    if (f != null) {
      ResultCursor cache = getIndexCache();
      if (cache != null) {
        cache.fireAfter(f.getLongValue(), f.value, getSettings().encoding);
      }

      if (DriverSettings.rowIdMapping == 1) {
        rowCache.put(RowKeyUtil.toLong(key),
                               value.getKeyAsLong());
      }

    }

  }

  public void refresh() {
    super.refresh();
    clearRowLists();
  }

  public void invalidate() {
    super.refresh();
    clearRowLists();
  }

  /**
   * Evicts each pending id from the superclass cache before clearing the lists. An SQLException
   * while resetting the index cache is swallowed, so refresh cannot fail.
   */
  private void clearRowLists() {
    for (int i = 0; i < insertRows.size(); i++)
      evictRow(insertRows.getAt(i).getLongValue());

    insertRows.clear();

    for (int i = 0; i < updateRows.size(); i++)
      evictRow(updateRows.getAt(i).getLongValue());

    updateRows.clear();

    try {
      ResultCursor cache = getIndexCache();
      if (cache != null) {

        cache.reset();
      }
    }
    catch (SQLException e) {
    }
  }

  public void bind(CacheableEntry storable) throws SQLException {
    fetchAllRows(this.getTable(), insertRows, updateRows, getIndexCache(),
                 storable, getSettings());
  }

  /**
   * For each pending row not marked null, loads it into the cache. Then, if the entry has no
   * condition or its condition evaluates true, stores the resolved key expression at that row's
   * index within its own list.
   */
  protected static void fetchAllRows(AbstractTable table, ValueIndex insertRows2,
                                     ValueIndex updateRows2, ResultCursor cache,
                                     CacheableEntry storable, ConnectOptions options) throws SQLException {
    for (int i = 0; i < insertRows2.size(); i++) {
      KeyedValue f = insertRows2.getAt(i);
      if (table.isNull(f.value))
        continue;

      cache.prepareRow(f.getLongValue(), f.value);

      if (storable.getValue() == null ||
          Operators.asBoolean(storable.getValue(),
                                                   options.flags,
                                                   options.encoding)) {
        storable.store(Operators.resolve(storable.getKey(),
            options.flags, options.encoding), i,
                       options.encoding);
      }
    }

    for (int i = 0; i < updateRows2.size(); i++) {
      KeyedValue f = updateRows2.getAt(i);
      if (table.isNull(f.value))
        continue;

      cache.prepareRow(f.getLongValue(), f.value);

      if (storable.getValue() == null
          ||
          Operators.asBoolean(storable.getValue(),
                                                   options.flags,
                                                   options.encoding)) {
        storable.store(Operators.resolve(storable.getKey(),
            options.flags, options.encoding), i,
                       options.encoding);
      }

    }

  }

  public long updateByFilter(CachedRowStore cf, long pos,
                        byte[] filter, Object newValue, String tableName) throws
      SQLException {
    return updateByFilterWith(this, this.getTable(), insertRows, updateRows,
                              this.getIndexCache(), cf, pos,
                              filter, newValue, tableName);
  }

  /**
   * A positive rowId that has a live pending update is written to disk, and it is kept only if the
   * optional second condition holds and the encoded expression value matches filter byte for byte.
   * If it fails, or if the id starts at 0 or holds a null value, it is replaced by the temp
   * index's fetch of newValue. Any other id is returned unchanged.
   */
  protected static long updateByFilterWith(TableStatementBase bs,
                                        AbstractTable table, ValueIndex insertRows2,
                                        ValueIndex updateRows2, ResultCursor cache,
                                        CachedRowStore store, long rowId, byte[] filter,
                                        Object newValue, String tableName) throws
      SQLException {

      Object oldValue = null;
    if (rowId > 0) {
      KeyedValue current =updateRows2.getByKey(ValueUtil.valueOf(rowId));
      if (current != null) {
        if (table.isNull(current.value))
          rowId = 0;

        else {
          // Holding the table lock across the write and the evaluation keeps other holders of that
          // lock out between the two.
          synchronized (table.getSyncLock()) {
            table.updateRecordOnDisk(current.getLongValue(),
                                     current.value);
            if (store.getSecondValue() != null &&
                !Operators.asBoolean(store.getSecondValue(),
                                                        store.getFlags(),
                                                        tableName))
              rowId = 0;

            else
              oldValue = Operators.resolve(store.getExpressionValue(),
                  store.getFlags(), tableName);

          }
          if (rowId > 0 &&
              !ArgumentUtil.bytesEqual(store.
              encodeKey(oldValue, tableName), filter))
            rowId = 0;

        }
      }
    }
    if (rowId == 0) {
      rowId = bs.getTempIndex(store, bs.getSettings()).fetch(newValue, bs.getSettings(),
                        bs.getSettings().encoding);

    }
    return rowId;
  }

  /**
   * With changes pending, evaluates the first ordered condition through execQuery, then folds in
   * each later condition using the first condition's prefixChar, stopping early once the result is
   * empty.
   */
  protected ByteCursor prepareBatch(ResultStore params, Object[] conditions,
                                int[] order) throws SQLException {
    if (this.hasNoChanges())
return super.prepareBatch(params, conditions, order);

    FilterCondition c = (FilterCondition) conditions[order[0]];

    AbstractColumn m = execQuery(params, c);

    int op = c.prefixChar;
    for (int x = 1;
         x < order.length && m.getLength() != 0; x++) {
      m = this.chainCondition(op, params, m,
                              (FilterCondition) conditions[order[x]]);
    }

    ByteCursor cursor = m.getValueAt(c.typeCode);

    return cursor;
  }

  /**
   * Results of 8 rows or fewer are filtered row by row instead of running and joining another
   * query. For example, 5 ids cost 5 fetches, while 9 ids call execQuery and
   * CursorUtil.joinValues.
   */
  private final AbstractColumn chainCondition(int b, ResultStore params,
                                            AbstractColumn m, FilterCondition c) throws SQLException {
    String tableName=null;
    if (m.getLength() <= 8) {
      LongList bsr = this.collectMatches(
          params, m, c);

      m = new RecordSet(tableName, bsr, m.type);
    }

    else {
      m = CursorUtil.joinValues(tableName, b, m, execQuery(params, c));
    }

    return m;
  }

  /**
   * Scans m from the start and collects values for rows that fetch into params, are not null and
   * pass checkAccess for c.
   */
  private LongList collectMatches( ResultStore params,
                                         AbstractColumn m, FilterCondition c) throws
      SQLException {
    LongList bsr = new LongList(m.
                                     getLength());

    ReadPosition sr = new ReadPosition();
    m.rewind(sr);

    while (m.hasMore(sr)) {
      if (this.fetchRow(m.readLong(sr),
                        params,
                        1) &&
          !this.getTable().isRowNull(params)
          &&
          AbstractTable.checkAccess(c,
              this.getSettings(),
                          this.tableName))
        bsr.add(m.
                                readLong(sr));

    }

    return bsr;
  }

  /**
   * Every superclass result passes through applyPending, so pending rows affect each filter.
   */
  protected AbstractColumn execQuery(ResultStore params,
                                          FilterCondition c) throws SQLException {
    AbstractColumn m = super.execQuery(params, c);
    return applyPending(m, params, c, tableName);
  }

  protected AbstractColumn applyPending(AbstractColumn m, ResultStore    params,
                                                 FilterCondition c, String tableName) throws
      SQLException {

    // Nothing changes when there are no inserts and either no updates or an empty m.
    if ( (updateRows.size() != 0
          &&
          m.getLength() != 0)
        ||
        insertRows.size() != 0) {
      params.setIndex(0);
      params.setMode(1);

      LongList bsr = new LongList();
      IntList deleted = new IntList();
      LongList added = new LongList();

      // The position of each update in m's sorted ids decides the outcome. A null row is dropped
      // if present. A live row is written to disk, then added if it passes c and is absent, or
      // dropped if it fails c and is present.
      if (updateRows.size() > 0) {
        SortedLongs unsorted;

        if (m instanceof RecordSet)
          unsorted = ( (RecordSet) m).getCachedBytes();

        else {
          m.fillSink(bsr);
          unsorted = bsr.
              toSorted();
        }

        for (int i = 0; i < updateRows.size(); i++) {
          RowRef r = (RowRef) updateRows.getAt(i);
          int foundPos = unsorted.indexOf(r.rowId);

          if (this.getTable().isNull(r.value)) {
            if (foundPos >= 0)
              deleted.add(foundPos);

          }
          else {
            this.getTable().updateRecordOnDisk(r.rowId, r.value);
            if (AbstractTable.checkAccess(c,
                                              this.getSettings(),
                                              tableName)) {
              if (foundPos < 0)
                added.add(r.
                                    rowId);

            }
            else {
              if (foundPos >= 0)
                deleted.add(foundPos);

            }
          }
        }
        // If the updates alter nothing and no inserts are pending, m is returned as it is.
        if (deleted.size() != 0 ||
            added.size() != 0 ||
            insertRows.size() !=
            0) {
          if (bsr.size() == 0)
m.fillSink(bsr);

          // Removal goes from the highest position down so that lower positions stay valid. With
          // {1,3}, removing 1 first would shift the row at 3 to 2.
          if (deleted.size() > 0) {
            deleted.sort();
            for (int n = deleted.size() - 1;
                 n >= 0; n--)
              bsr.removeAt(deleted.get(n));

          }
          if (added.size() > 0)
bsr.addAll(added);

        }
        else
return m;

      }
      else
        m.fillSink(bsr);

      // Each live insert is written to disk and appended if it passes c, and the merged ids become
      // a new RecordSet with m's name and type.
      if (insertRows.size() > 0)
for (int
             i = 0; i < insertRows.size();
             i++) {
        RowRef r = (RowRef) insertRows.getAt(i);
        if (!this.getTable().isNull(r.value)) {
          this.getTable().updateRecordOnDisk(r.rowId, r.value);
          if (AbstractTable.checkAccess(c,
                                            this.getSettings(),
                                            tableName))
            bsr.add(r.rowId);

        }
      }

      m = new RecordSet(m.name, bsr, m.type);

      return m;
    }
    else
      return m;
  }

  /**
   * Returns the current id and then decrements it, so ids run -1, -2, -3 without repeats. The next
   * unissued id serves as the past-the-end marker.
   */
  public long nextTempId() {
    return tempRowId--;
  }

  protected void moveToEnd(ResultStore params) throws SQLException {
    params.setLong(0, tempRowId);
    params.setIndex(0);
    params.setMode(0);
  }

  /**
   * j is amount plus params.getCount(). A j from 0 to getMode()-1 only moves the index: count 2,
   * mode 5 and amount 1 give j 3 with no fetch.
   */
  protected boolean moveBy(ResultStore params, long amount) throws SQLException {
    long j = amount + params.getCount();
    if (j >= 0 && j < params.getMode()) {
      params.setIndex( (int) j);
      params.getRowId();
      return true;
    }

    long bookMark;
    if (j > 0) {

      if (params.getMode() > 0) {
        // This makes j relative to the last buffered key. For example, mode 5 and j 7 leave j 3.
        j -= (params.getMode() - 1);

        bookMark = params.getKeyAt(params.getMode() - 1);
      }
      else
        bookMark = params.getKeyAt(0);

      if (bookMark == tempRowId) {
        this.moveToEnd(params);
        return false;
      }

      // If offsetKey lands on getLastKey, the stored rows have run out, so the walk repeats one
      // step at a time and continues into insertRows at j-1. With 2 stored rows left and j 5, j
      // ends at 3 and the walk takes insertRows entry 2.
      if (bookMark >= 0) {
        long end = bookMark;
        bookMark = this.offsetKey(bookMark, j);

        if (bookMark == getLastKey()) {

          bookMark = end;

          while (j > 0) {
            bookMark = offsetKey(bookMark, 1);
            if (bookMark == getLastKey())
break;

            j--;
          }
          if (j > insertRows.size()) {
            this.moveToEnd(params);
            return false;
          }
          RowRef ref = (RowRef) insertRows.getAt(j - 1);
          bookMark = ref.rowId;
        }
      }
      else {
        // From a temp id, the walk steps j entries along insertRows. If that id is gone,
        // rowIdMapping 1 looks up bookMark - j in rowCache, and otherwise the move ends past the
        // last row.
        int i = insertRows.indexOf(ValueUtil.valueOf(bookMark));
        if (i >= 0) {
          long pos = j + i;
          if (pos >= insertRows.size()) {
            this.moveToEnd(params);
            return false;
          }
          RowRef ref = (RowRef) insertRows.getAt(pos);
          bookMark = ref.rowId;
        }
        else {
          boolean rank = true;

          if (DriverSettings.rowIdMapping == 1) {
            bookMark = rowCache.get(bookMark -
                j);

            if (bookMark != Long.MIN_VALUE)
rank = false;

          }

          if (rank) {
            this.moveToEnd(params);
            return false;
          }

        }
      }

    }
    else {
      // A backward move steps j entries back in insertRows. Going before the first insert, or an
      // unmapped temp id, continues from offsetKey(getLastKey(), -1).
      bookMark = params.getKeyAt(0);

      if (bookMark < 0) {
        int i = insertRows.indexOf(ValueUtil.valueOf(bookMark));

        if (i >= 0) {
          j += i;

          if (j >= 0) {
            bookMark = ((RowRef) insertRows.getAt(j)).rowId;

          }
          else {
            bookMark = this.offsetKey(
                this.getLastKey(), -1);

          }
        }
        else {

          boolean rank = true;
          if (DriverSettings.rowIdMapping == 1) {
            bookMark = rowCache.get(bookMark +
                j);

            if (bookMark != Long.MIN_VALUE)
rank = false;

          }

          if (rank)
            bookMark = this.offsetKey(this.
                getLastKey(), -1);

        }
      }

      // If the stored key steps to 0 or below, the cursor rewinds to before-first.
      if (bookMark > 0) {
        bookMark = this.offsetKey(bookMark, j);
        if (bookMark <= 0) {
          this.rewindCursor(params);
          return false;
        }

      }
    }
    return this.fetchRow(bookMark, params,
                         params.getState());
  }

  protected void fillNewRows(ResultStore buffer) throws SQLException {
    copyRowValues(updateRows, buffer);
  }

  /**
   * Overlays pending updates onto the buffered slots that have the same row ids, so fetched rows
   * show uncommitted values.
   */
  protected static void copyRowValues(ValueIndex valueIndex,
                                      ResultStore buffer) throws SQLException {
    if (valueIndex.size() > 0) {
      for (int j = 0; j < buffer.getMode(); j++) {
        Object rowId = buffer.getSlot(j);
        KeyedValue f = valueIndex.getByKey(rowId);
        if (f != null)
          buffer.put(j, f);

      }
    }

  }

  /**
   * The first key means before-first. Keys not above tempRowId, or keys for which advanceTo
   * returns true, end past the last row.
   */
  protected boolean fetchRow(long bookMark, ResultStore buffer, int dir) throws SQLException {
    if (bookMark == getFirstKey()) {
      rewindCursor(buffer);
      return false;
    }
    else if (bookMark > tempRowId &&
             !getHandle().advanceTo(bookMark,
                                                this.getSettings())) {
      if (bookMark > 0) {
        super.fetchRow(bookMark, buffer, dir);
        if (buffer.getMode() > 0)
fillNewRows(buffer);

        // A short fetch is topped up from the start of insertRows. For example, dir 10, 7 fetched
        // and 5 inserts add 3 rows.
        if (dir > buffer.getMode()) {
          int N = dir - buffer.getMode();

          if (N > insertRows.size())
N = insertRows.
                size();

          for (int i = 0; i < N; i++) {
            KeyedValue f = insertRows.getAt(i);

            buffer.put(buffer.getMode(), f);

            buffer.flush();
          }

        }

      }
      else {

        // A temp key buffers up to dir inserts from its own position: with 4 inserts, pos 1 and
        // dir 10, it buffers 3.
        int pos = insertRows.indexOf(ValueUtil.valueOf(bookMark));

        if (pos < 0) {
          if (DriverSettings.rowIdMapping == 1) {
            long id = rowCache.get(bookMark);
            if (id != Long.MIN_VALUE)
return this.fetchRow(id,
                                   buffer, dir);

          }

          this.moveToEnd(buffer);
          return false;

        }

        buffer.setIndex(0);
        buffer.setMode(0);
        buffer.setRange(0, dir);

        if (dir > insertRows.size() - pos)
dir = insertRows.
              size() - pos;

        for (int i = 0; i < dir; i++) {
          KeyedValue f = insertRows.getAt(pos +
              i);

          buffer.put(buffer.getMode(), f);

          buffer.flush();
        }

      }

      return (buffer.getMode() > 0);
    }
    else {
      moveToEnd(buffer);
      return false;
    }
  }

  /**
   * Only when both lists are empty does prepareBatch use the superclass path unchanged.
   */
  protected boolean hasNoChanges() {
    return updateRows.size() == 0 &&
        insertRows.size() == 0;
  }

  protected long countRows(boolean filter) throws SQLException {
    return super.getRowCount(filter);
  }

}
