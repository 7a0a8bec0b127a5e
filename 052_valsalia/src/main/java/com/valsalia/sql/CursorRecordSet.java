/*
 * Keeps a table query's pending row changes in memory and merges them into the parent query's
 * counts, lookups, filtered results and cursor movement. Rows whose key has a negative
 * nullPosition go to mainRows and the rest go to updatedRows. When cursors are held over commit,
 * deletedRows keeps rows taken out of mainRows so positioned reads can still find them. store,
 * applyUpdate and moveRecordToUpdated change the lists, while getValue, findMatch, applyFilter and
 * searchFrom read them on top of or in place of TableQuery's results. Every key lookup goes
 * through findIndex, which shares one probe record.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteArrayStore;
import com.valsalia.storage.DriverConfig;
import com.valsalia.expr.Condition;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 处理修改能力的数据表存储单元集合.
 */
public class CursorRecordSet extends TableQuery {
  /**
   * 主列集合, 以为着还没有被修改过......
   */
  private ObjectList mainRows = new ObjectList();

  /**
   * 辅列集合, 以为着这些列已经被修改过......
   */
  private ObjectList updatedRows = new ObjectList();

  /**
   * 删除列集合, 保存从主列移出的记录.
   */
  private ObjectList deletedRows = new ObjectList();

  /**
   * 用以查询列媒介...
   */
  private RecordKey probeRecord = new RecordKey(null, NullValues.NULL_BYTES, NullValues.NULL_BYTES);

  /**
   * 倒退标记
   */
  private int markerIndex = -1;

  /**
   * 构造器.
   *
   * @param transaction TransactionManager
   * @param tableName String
   * @param storageName QualifiedName
   * @param tableIndex int
   * @param config DriverConfig
   */
  CursorRecordSet(TransactionManager transaction,
                  String tableName, QualifiedName storageName,
                  int tableIndex, DriverConfig config) {
    super(transaction, tableName, storageName, tableIndex, config);
  }

  /**
   * 存储一行记录; 已存在时只更新其数据.
   *
   * @param rec RecordKey
   */
  public void store(RecordKey rec) {
    if (nullPosition(rec.data) < 0) { //如果是主列.
      // An existing entry is kept and only its upperBound is replaced, so storing the same key
      // twice never adds a duplicate.
      int ii = mainRows.indexOf(rec);
      if (ii >= 0) {
        ( (RecordKey) mainRows.get(ii)).upperBound = rec.upperBound;
      }
      else {
        mainRows.add(rec);
      }
    }
    else { //辅列.
      // Keys with nullPosition zero or above land here under the same replace-or-append rule.
      int ii = updatedRows.indexOf(rec);
      if (ii >= 0) {
        ( (RecordKey) updatedRows.get(ii)).upperBound = rec.upperBound;
      }
      else {
        updatedRows.add(rec);
      }
    }
  }

  /**
   * 用于处理更新.
   *
   * @param rec StoredRecord
   */
  public void applyUpdate(StoredRecord rec) {
    // The list is chosen by the sign of nullPosition, the same split store uses: a main row that
    // is updated is dropped, and an updated row takes rec.maxKey as its new upperBound. Keys
    // absent from the chosen list are ignored.
    if (nullPosition(rec.keyBytes) < 0) {
      int ii = findIndex(mainRows, probeRecord, rec.keyBytes);
      if (ii >= 0) {
        mainRows.removeAt(ii); //主列记录被更新, 从主列移除.
      }
    }
    else {
      int ii = findIndex(updatedRows, probeRecord, rec.keyBytes);
      if (ii >= 0) {
        ( (RecordKey) updatedRows.get(ii)).upperBound = rec.maxKey;
      }
    }
  }

  /**
   * Locates a row record by its key.
   *
   * @param list ObjectList
   * @param rec RecordKey
   * @param key byte[]
   * @return int
   */
  protected static int findIndex(ObjectList list, RecordKey rec, byte[] key) {
    // probeRecord is shared by every lookup, so locking it keeps another thread from replacing its
    // data between the assignment and indexOf. Callers treat a negative result as not found.
    synchronized (rec) {
      rec.data = key;
      return list.indexOf(rec);
    }
  }

  /**
   * Locates a row record by its key.
   *
   * @param list ObjectList
   * @param rec RecordKey
   * @param key byte[]
   * @return RecordKey, or null if not found
   */
  protected static RecordKey findRecord(ObjectList list, RecordKey rec, byte[] key) {
    int ii = findIndex(list, rec, key);
    return ii >= 0 ? (RecordKey) list.get(ii) : null;
  }

  /**
   * 根据行标取得数据.
   *
   * @param pos byte[]
   * @param nullValue byte[]
   * @return byte[]
   * @throws SQLException
   */
  public byte[] getValue(byte[] pos, byte[] nullValue) throws SQLException {
    // The list is picked by the sign of nullPosition. A miss on an updatedRows key returns
    // nullValue, while a miss on a main key falls back to deletedRows before failing.
    ObjectList list = nullPosition(pos) < 0 ? mainRows : updatedRows;
    RecordKey rec = findRecord(list, probeRecord, pos);
    if (rec == null) {
      if (nullPosition(pos) >= 0) {
        return nullValue;
      }
      rec = findRecord(deletedRows, probeRecord, pos);
      if (rec == null) {
        // The hex form of the position goes into the message so the failing key can be identified.
        String p = ArrayUtils.toHex(pos);
        throw SQLState.SQLException(
            "Failed to go Record " + p + " of table " + getName() +
            "! For more information, please use SQLException.getNextException().",
            393216);
      }
    }
    // A copy is returned, so the caller cannot alter the stored upperBound bytes.
    return ArrayUtils.copyBytes(rec.upperBound);
  }

  /**
   * @param asc boolean
   * @return int
   * @throws SQLException
   */
  public int countRows(boolean asc) throws SQLException {
    // Main rows are added on top of the parent's count, which rowCountInternal reports without
    // them.
    return rowCountInternal(asc) + mainRows.size();
  }

  /**
   * 一次更新时的处理.
   *
   * @param pos byte[]
   * @param rec StoredRecord
   */
  protected void moveRecordToUpdated(byte[] pos, StoredRecord rec) {
    int ii = findIndex(mainRows, probeRecord, pos);
    if (ii >= 0) {
      RecordKey r2 = (RecordKey) mainRows.removeAt(ii);
      // With held cursors, a copy carrying the old key is parked in deletedRows before the record
      // is rekeyed, so later reads and seeks by the old position still resolve.
      if (owner.holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT) {
        deletedRows.add(new RecordKey(r2.data, r2.lowerBound, r2.upperBound));
      }
      // The same RecordKey object moves to updatedRows under the new key, which is why the deleted
      // entry has to be a separate object.
      r2.data = rec.keyBytes;
      updatedRows.add(r2);
    }
  }

  /**
   * 清空主列与辅列; 保持游标时先将主列转入删除列集合.
   */
  public void onOpen() {
    // onOpen and onClose do the same work: main rows survive only in deletedRows and only for held
    // cursors, while updated rows are always discarded.
    if (owner.holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT) {
      deletedRows.addAll(mainRows);
    }
    mainRows.clear();
    updatedRows.clear();
  }

  /**
   * 清空主列与辅列; 保持游标时先将主列转入删除列集合.
   */
  public void onClose() {
    if (owner.holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT) {
      deletedRows.addAll(mainRows);
    }
    mainRows.clear();
    updatedRows.clear();
  }

  /**
   * 在辅列与主列中搜索符合约束条件且键值等于 rec 的记录.
   *
   * @param recIndex byte[] 优先检查的行标
   * @param rec byte[] 要比较的键值
   * @param session SessionLock
   * @param k KeyProvider 约束条件..
   * @param query int
   * @param tableName String
   * @throws SQLException
   * @return byte[]
   */
  public byte[] findMatch(byte[] recIndex, byte[] rec,
                          SessionLock session,
                          KeyProvider k, int query,
                          final String tableName) throws SQLException {
    // o holds the value of k.expression for the row the session was last locked on.
    Object o = null;
    /**
     * 看看是否能够凑巧找到精确行标位置的记录.
     *
     */
    if (recIndex != null) {
      // A recIndex that is not in updatedRows is returned unchanged without any check. One that is
      // there must have a non-null value, pass k.filter and yield key bytes equal to rec, or the
      // full scan below runs.
      RecordKey rec2 = findRecord(updatedRows, probeRecord, recIndex);
      if (rec2 != null) {
        if (getHandle().isNullKey(rec2.upperBound)) {
          recIndex = null;
        }
        else {
          // The session stays synchronized across the lock call and both evaluations, so they form
          // one step.
          synchronized (session) {
            session.lock(rec2.data, rec2.upperBound);
            if (k.filter != null &&
                !ValueOps.toBoolean(k.filter, query, tableName)) {
              recIndex = null;
            }
            else {
              o = ValueOps.convertValue(k.expression, query, tableName);
            }
          }
          if (recIndex != null && //如果本行符合条件才判断比较大小...
              ArrayUtils.compareBytes(k.getKeyBytes(o, tableName), rec) != 0) {
            recIndex = null;
          }
        }
      }
    }
    // The fallback scans updatedRows first and then mainRows, in list order, skipping null-key
    // rows and rows that fail k.filter. The first row whose key bytes equal rec wins, and null is
    // returned when none do.
    if (recIndex == null) {
      for (int ii = 0; ii < updatedRows.size(); ii++) {
        RecordKey rec2 = (RecordKey) updatedRows.get(ii);
        if (getHandle().isNullKey(rec2.upperBound)) {
          continue;
        }
        synchronized (session) {
          session.lock(rec2.data, rec2.upperBound);
          if (k.filter != null &&
              !ValueOps.toBoolean(k.filter, query, tableName)) {
            continue; //不记录. 继续...
          }
          o = ValueOps.convertValue(k.expression, query, tableName);
        }
        if (ArrayUtils.compareBytes(k.getKeyBytes(o, tableName), rec) == 0) {
          recIndex = rec2.data;
          break;
        }
      }
      if (recIndex == null) {
        for (int ii = 0; ii < mainRows.size(); ii++) {
          RecordKey rec2 = (RecordKey) mainRows.get(ii);
          if (getHandle().isNullKey(rec2.upperBound)) {
            continue;
          }
          synchronized (session) {
            session.lock(rec2.data, rec2.upperBound);
            if (k.filter != null &&
                !ValueOps.toBoolean(k.filter, query,
                                    tableName)) {
              continue; //不记录. 继续...
            }
            o = ValueOps.convertValue(k.expression, query, tableName);
          }
          if (ArrayUtils.compareBytes(k.getKeyBytes(o, tableName), rec) == 0) {
            recIndex = rec2.data;
            break;
          }
        }
      }
    }
    return recIndex;
  }

  /**
   * Fills slot 0 of the buffer with the record, its key in rows[0] and its values through setRow,
   * before applyFilter evaluates op with query 0.
   */
  protected static void bindRecord(RecordKey rec2, ByteRowBuffer buf) {
    buf.rows[0] = rec2.data;
    buf.setRow(0, rec2.upperBound);
  }

  /**
   * 返回父类统计的行数, 不含主列.
   *
   * @param asc boolean
   * @return int
   * @throws SQLException
   */
  protected int rowCountInternal(boolean asc) throws SQLException {
    return super.countRows(asc);
  }

  /**
   * 主列与辅列均为空时返回 true.
   */
  protected boolean isEmpty() {
    return updatedRows.size() == 0 && mainRows.size() == 0;
  }

  /**
   * 根据约束条件依次缩小结果集.
   *
   * @param option BaseBuffer
   * @param arr Object[]
   * @param idxs int[]
   * @param query int
   * @return ResultSetHandle
   * @throws SQLException
   */
  protected ResultSetHandle prepareRow(BaseBuffer option,
                                   Object[] arr, int[] idxs,
                                   int query) throws SQLException {
    if (isEmpty()) { //没有未被保存的数据...
      return super.prepareRow(option, arr, idxs, query);
    }
    // The first listed condition seeds the cursor, and its joinKind sets how narrowCursor combines
    // later cursors.
    ColumnRef op = (ColumnRef) arr[idxs[0]];
    CacheEntry cursor = prepareStatement(option,
                                              op, query, true);
    int applyDepth = op.joinKind;
    // The loop stops early once the cursor holds no rows.
    for (int ii = 1; ii < idxs.length && cursor.size() != 0; ii++) {
      cursor = narrowCursor(applyDepth, option, cursor,
                            (ColumnRef) arr[idxs[ii]], query);
    }
    // The stream is chosen by the first condition's streamIndex.
    return cursor.getStream(op.streamIndex);
  }

  private final CacheEntry narrowCursor(int applyDepth, BaseBuffer option,
                                            CacheEntry cursor, ColumnRef op,
                                            int query) throws SQLException {
    if (cursor.size() <= 8) { //结果不多于 8 行时逐行检查.
      ByteArrayStore set = collectMatches( (ByteRowBuffer) option,
          cursor, op,
          query);
      cursor = new CursorResult(null, set,
                                     cursor.mode);
    }
    else {
      // Larger results build a filtered cursor for the new condition and merge it with the current
      // one through combineSets.
      cursor = StatementUtils.combineSets(null,
          applyDepth, cursor,
          prepareStatement(option, op, query, true));
    }
    return cursor;
  }

  /**
   * Loads each cursor row into the buffer one at a time and keeps it when its key is non-null and
   * op holds. The order inside the && makes the load happen before op is evaluated.
   */
  private ByteArrayStore collectMatches(ByteRowBuffer ra,
                                                     CacheEntry cursor,
                                                     Condition op,
                                                     int query) throws SQLException {
    // Sized to the cursor, the most rows that can match.
    ByteArrayStore ah = new ByteArrayStore(cursor.size());
    cursor.reset();
    while (cursor.hasNext()) {
      if (searchFrom(cursor.current(), ra, 1) &&
          !getHandle().isNullKey(ra.buffers[0]) &&
          ValueOps.toBoolean(op, query, tableName)) {
        ah.append(cursor.current());
      }
    }
    return ah;
  }

  /**
   * Every condition cursor passes through applyFilter, so pending changes are merged in before any
   * narrowing.
   */
  protected CacheEntry prepareStatement(BaseBuffer option,
                                        ColumnRef op, int query,
                                        boolean subs) throws SQLException {
    return applyFilter(super.prepareStatement(option, op,
                                                         query, subs),
                       (ByteRowBuffer) option, op, tableName);
  }

  protected CacheEntry applyFilter(CacheEntry cursor,
                                        ByteRowBuffer ra,
                                        ColumnRef op,
                                        String tableName) throws SQLException {
    if (updatedRows.size() == 0 && mainRows.size() == 0) {
      return cursor;
    }
    // The buffer is set to a single row at position 0, the slot bindRecord fills.
    ra.position = 0;
    ra.count = 1;
    boolean v = true; //本结果是否唯一有效?
    ByteArrayStore ah = new ByteArrayStore(cursor.size());
    if (updatedRows.size() > 0) {
      cursor.reset();
      while (cursor.hasNext()) {
        byte[] data = cursor.current();
        // Unchanged parent rows are kept, rows updated to a null key are dropped, and other
        // updated rows stay only if op still holds on the new values. Any drop clears v.
        RecordKey sp = findRecord(updatedRows, probeRecord, data);
        if (sp == null) { //无变化...
          ah.append(data);
          continue;
        }
        if (getHandle().isNullKey(sp.upperBound)) {
          v = false;
          continue;
        }
        bindRecord(sp, ra);
        if (ValueOps.toBoolean(op, 0,
                               tableName)) { //依然符合条件, 不变?
          ah.append(data);
        }
        else {
          v = false;
        }
      }
      // Updated rows the parent did not return are added when they now match, which also clears v.
      // Example: the parent returns A and B, B now fails and C newly matches, so the result is A
      // and C with v false.
      for (int ii = 0; ii < updatedRows.size(); ii++) {
        RecordKey rec2 = (RecordKey) updatedRows.get(ii);
        if (ah.indexOf(rec2.data) >= 0 ||
            getHandle().isNullKey(rec2.upperBound)) {
          continue;
        }
        bindRecord(rec2, ra); //看是否符合条件.
        if (ValueOps.toBoolean(op, 0,
                               tableName)) {
          v = false;
          ah.append(rec2.data);
        }
      }
      // With nothing dropped or added and no main rows, the parent cursor is still exact, so no
      // new set is built.
      if (v && mainRows.size() == 0) {
        return cursor; //结果未变, 避免数组复制.
      }
    }
    else {
      // Without updated rows every parent row is kept before main rows are appended.
      cursor.reset();
      while (cursor.hasNext()) { //此结果是有效的, 故而全部装入.
        ah.append(cursor.current());
      }
    }
    // Main rows come after the parent rows, each only if its value is non-null and satisfies op.
    if (mainRows.size() > 0) {
      for (int ii = 0; ii < mainRows.size(); ii++) {
        RecordKey rec2 = (RecordKey) mainRows.get(ii);
        if (getHandle().isNullKey(rec2.upperBound)) {
          continue;
        }
        bindRecord(rec2, ra);
        if (ValueOps.toBoolean(op, 0,
                               tableName)) {
          ah.append(rec2.data);
        }
      }
    }
    // The new result keeps the parent cursor's key and mode.
    return new CursorResult(cursor.key, ah,
                                 cursor.mode);
  }

  /**
   * 返回倒退标记处的位置, 然后将标记后退一位.
   *
   * @return byte[]
   */
  public byte[] nextMarkerKey() {
    // Post-decrement: this call reads the key at the current marker and the next call reads one
    // lower. markerIndex starts at -1.
    return getKeyAt(markerIndex--);
  }

  /**
   * The buffer must be an IntRecord, or the cast fails.
   */
  protected int positionOf(ByteColumnBuffer rec) throws SQLException {
    return ( (IntRecord) rec).values[rec.position];
  }

  /**
   * Empties the buffer and points slot 0 at the table's first key. searchFrom and seekRelative
   * call it right before returning false.
   */
  protected void resetForward(ByteRowBuffer ra) throws SQLException {
    ra.rows[0] = getFirstKey();
    ra.position = ra.count = 0;
  }

  /**
   * Same as resetForward, but slot 0 points at the key under markerIndex.
   */
  protected void resetBackward(ByteRowBuffer ra) throws SQLException {
    ra.rows[0] = getKeyAt(markerIndex);
    ra.position = ra.count = 0;
  }

  /**
   * 相对重定位.
   *
   * @param ra ByteRowBuffer
   * @param delta int 相对于当前位置的偏移
   * @throws SQLException
   * @return boolean
   */
  protected boolean seekRelative(ByteRowBuffer ra, int delta) throws SQLException {
    int p;
    // p is the target index within the buffered rows. Only when it falls outside 0 to count-1 is
    // the buffer reloaded; otherwise position just moves.
    if ( (p = delta + ra.position) < 0 || p >= ra.count) {
      byte[] recIndex;
      // Moving back from slot 0: a main or deleted key moves p entries within its own list.
      // Example: rows[0] at main index 5 and p = -3 give main row 2.
      if (p <= 0) {
        recIndex = ra.rows[0];
        if (nullPosition(recIndex) < 0) {
          ObjectList list = mainRows;
          int ii = findIndex(list, probeRecord, recIndex);
          if (ii < 0) {
            list = deletedRows;
            ii = findIndex(list, probeRecord, recIndex);
          }
          if (ii >= 0) {
            if ( (p += ii) >= 0) {
              recIndex = ( (RecordKey) list.get(p)).data;
            }
            else {
              // When the list index runs below zero, or the key is in neither list, stepping
              // restarts from the key before getLastKey, and p++ counts that step.
              if ( (recIndex = transform(getLastKey(), -1)) == getFirstKey()) {
                resetForward(ra);
                return false;
              }
              p++;
            }
          }
          else {
            if ( (recIndex = transform(getLastKey(), -1)) == getFirstKey()) {
              resetForward(ra);
              return false;
            }
            p++;
          }
        }
        // A positive nullPosition marks a table key, which transform moves p more steps. Landing
        // on getFirstKey means the start was passed.
        if (nullPosition(recIndex) > 0) {
          if ( (recIndex = transform(recIndex, p)) == getFirstKey()) {
            resetForward(ra);
            return false;
          }
        }
      }
      else {
        if (ra.count > 0) { //怕越界...
          // p is made relative to the last buffered row. Example: position 2, count 4 and delta 3
          // give p = 5, then 5 - 3 = 2 steps past rows[3].
          p -= ra.count - 1;
          recIndex = ra.rows[ra.count - 1];
        }
        else {
          recIndex = ra.rows[0];
        }
        if (nullPosition(recIndex) == markerIndex) {
          resetBackward(ra);
          return false;
        }
        else if (nullPosition(recIndex) >= 0) {
          // Steps forward one key at a time and stops early when transform returns the getLastKey
          // array, leaving the remaining steps in p.
          for (; p > 0; p--) {
            if ( (recIndex = transform(recIndex, 1)) == getLastKey()) {
              break;
            }
          }
          if (recIndex == getLastKey()) {
            //到达表尾, 在主列中继续...
            if (p > mainRows.size()) {
              resetBackward(ra);
              return false;
            }
            // The remaining steps index mainRows from its start, so p = 1 means the first main
            // row. A p larger than the list size ends at the backward reset.
            recIndex = ( (RecordKey) mainRows.get(p - 1)).data;
          }
        }
        else {
          // A main or deleted key moves p entries within the list it was found in, and running
          // past that list's end resets backward.
          ObjectList list = mainRows;
          int ii = findIndex(list, probeRecord, recIndex);
          if (ii < 0) {
            list = deletedRows;
            ii = findIndex(list, probeRecord, recIndex);
          }
          if (ii < 0) {
            resetBackward(ra);
            return false;
          }
          if ( (ii += p) >= list.size()) {
            resetBackward(ra);
            return false;
          }
          recIndex = ( (RecordKey) list.get(ii)).data;
        }
      }
      // The buffer is refilled from the new key with blockSize rows, and the result of that load
      // is returned.
      return searchFrom(recIndex, ra, ra.blockSize);
    }
    else {
      ra.position = p;
      byte[] data = ra.rows[ra.position];
    }
    return true;
  }

  /**
   * Overwrites buffered rows whose keys are in updatedRows with their updated values, so pending
   * updates shadow what the parent loaded.
   */
  protected void loadValues(ByteRowBuffer ra) throws SQLException {
    if (updatedRows.size() > 0) {
      for (int ii = 0; ii < ra.count; ii++) {
        byte[] p = ra.rows[ii];
        RecordKey rec2 = findRecord(updatedRows, probeRecord, p);
        if (rec2 != null) {
          ra.setRow(ii, rec2.upperBound);
        }
      }
    }
  }

  /**
   * 从指定位置开始读入最多 count 行记录.
   *
   * @param postion byte[] 起始记录位置
   * @param buffer ByteRowBuffer
   * @param count int
   * @return boolean
   * @throws SQLException
   */
  protected boolean searchFrom(byte[] postion, ByteRowBuffer buffer, int count) throws
      SQLException {
    int p;
    // Zero resets forward. Values at or below markerIndex reset backward, and that test comes
    // before the positive one. Positive keys are read through the parent, and the rest are main or
    // deleted rows.
    if ( (p = nullPosition(postion)) == 0) {
      resetForward(buffer);
      return false;
    }
    else if (p <= markerIndex) {
      resetBackward(buffer);
      return false;
    }
    else if (p > 0) {
      super.searchFrom(postion, buffer, count);
      if (buffer.count > 0) { //负责装载更新集...
        loadValues(buffer);
      }
      // When the parent ran short, main rows fill the gap starting from the first main row.
      // Example: count 10, 7 parent rows and two main rows give rc = 3, capped to 2, for 9 rows.
      if (count > buffer.count) {
        int rc;
        if ( (rc = count - buffer.count) > this.mainRows.size()) {
          rc = this.mainRows.size();
        }
        for (int ii = 0; ii < rc; ii++) {
          RecordKey rec = (RecordKey) this.mainRows.get(ii);
          buffer.rows[buffer.count] = ArrayUtils.copyBytes(rec.data);
          buffer.setRow(buffer.count, rec.upperBound);
          buffer.count++;
        }
      }
    }
    else { //当前位置属于主列或删除列集合...
      // Rows come only from the list holding the position, starting at its index. markRange covers
      // the full requested count before count is trimmed.
      buffer.position = buffer.count = 0;
      buffer.markRange(0, count);
      ObjectList list = this.mainRows;
      int recIndex = findIndex(list, probeRecord, postion); // 尝试在主列找...
      if (recIndex < 0) { //找不到...
        list = deletedRows;
        recIndex = findIndex(list, probeRecord, postion);
        if (recIndex < 0) {
          resetBackward(buffer);
          return false;
        }
      }
      // Example: a list of 5, start index 3 and count 4 give count 2.
      if (count > list.size() - recIndex) {
        count = list.size() - recIndex;
      }
      for (int ii = 0; ii < count; ii++) {
        RecordKey rec = (RecordKey) list.get(recIndex + ii);
        buffer.rows[buffer.count] = rec.data;
        buffer.setRow(buffer.count, rec.upperBound);
        buffer.count++;
      }
    }
    // True only when at least one row was loaded.
    return buffer.count > 0;
  }
}
