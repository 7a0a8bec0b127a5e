package com.valsalia.sql;

import com.valsalia.cache.Row;
import com.valsalia.global.IntList;

import java.sql.SQLException;

/**
 * Row store that also takes into account the pending changes of an attached
 * transaction snapshot
 */
public class FilteredSelector
    extends RowStore {

  /**
   * Pending changes consulted in addition to the rows of the table
   */
  private RowBuffer2 snapshot;

  /**
   * @param s
   *            Context in which this set is created
   * @param name
   *            Local identifier of this set
   * @param ti
   *            Table information
   * @param id
   *            Identifier of the table
   * @param opt
   *            Cache configuration
   */
  public FilteredSelector(TransactionContext s, String name,
                        com.valsalia.sql.common.TableInfo ti, int id, com.valsalia.concurrent.CacheConfig opt) {
    super(s, name, ti, id, opt);
  }

  /**
   * To set the table of this result set and register this set as a listener
   * of it
   *
   * @param t
   *            The base table loaded into this result set
   */
  public void setTableHandle( AbstractTable t ) {
    super.setTableHandle(t);
    // t must be a BaseTable, or this throws ClassCastException after super.setTableHandle has
    // already stored it.
    BaseTable table = (BaseTable) t;
    table.addListener(this);
  }

  /**
   * To associate a transaction snapshot with this result set
   *
   * @param b
   *            The transaction snapshot
   */
  protected void setFilter( RowBuffer2 b ) {
    snapshot = b;
  }

  /**
   * With a snapshot attached, the count comes from the snapshot alone, not from the table.
   */
  protected int countBaseRows( boolean writable ) throws SQLException {
    if (snapshot == null) {
      return super.countBaseRows(writable);
    } else {
        return snapshot.getLimit();
    }
  }

  /**
   * Empty only when both this store and the snapshot (if any) are empty.
   */
  protected boolean isEmpty() {
    return super.isEmpty() && (snapshot == null || snapshot.isEmpty());
  }

  /**
   * To merge the pending changes of the snapshot into the rows found in the
   * table
   *
   * @param data
   *            Rows found in the table
   * @param pool
   *            Row buffer used to evaluate the predicate
   * @param predicate
   *            The search condition
   * @param name
   *            Name passed on to the evaluation of the predicate
   * @return Rows found in the table, combined with the snapshot's changes
   */
  protected ChunkedSource applyFilter( ChunkedSource data, IntArrayBuffer pool,
                                        ExpressionNode2 predicate, String name ) throws SQLException {
    // 1 means the rows are unchanged. 0 means a row was dropped or added, so the cursor must be
    // rebuilt.
    int flag = 1;
    if (snapshot != null && !snapshot.isEmpty()) {
      IntList result = new IntList(data.size());
      data.rewind();
      while (data.next()) {
        // For a RecordNumberCursor, chunkLength yields the record number at the current position.
        int id = data.chunkLength();
        // Strict comparison: with a snapshot count of 5, record 6 is dropped and record 5 is kept.
        if (id > snapshot.getLimit()) {
          flag = 0; // row beyond the snapshot's count
        }else if (snapshot.findEntry(id) != null) {
          flag = 0; // row replaced by a snapshot entry
        }else {
          result.add(id);
        }
      }
      // Add pending rows not yet in the table that match the predicate
      for (int i = 0; i < snapshot.entries.size(); i++) {
        Row e = (Row) snapshot.entries.get(i);
        // Pending rows whose record is not marked deleted (compareKeyBytes) are copied into pool
        // and kept if the predicate holds. They are appended after the table rows.
        if (!getQueryHandle().compareKeyBytes(
            e.data, 0)) {
          copyRowTo(e, pool);
          if (com.valsalia.cache.ExprOperators
              .evaluateBoolean(predicate, 0,
                  name)) {
            flag = 0;
            result.add(e.id);
          }
        }
      }
      if (flag == 0) {// Changed, rebuild the results
        // The rebuilt cursor keeps the name and mode of data.
        data = new RecordNumberCursor(data.name, result, data.mode);
      }
    }
    return super.applyFilter(data, pool, predicate, name);
  }

  /**
   * Slot j of pool holds record lower+j and spans stride bytes. For example, with stride 20, slot
   * 3 covers bytes 60 to 79. Snapshot entries are copied in before the superclass fills the range,
   * and each e.data must hold at least stride bytes.
   */
  protected void fillRange( int lower, IntArrayBuffer pool ) throws SQLException {
    if (snapshot != null && !snapshot.isEmpty()) {
      int memo = pool.elemSize;
      for (int j = 0; j < pool.count; j++) {
        Row e = snapshot
            .findEntry(lower + j);
        if (e != null) {// Take the row from the snapshot
          System.arraycopy(e.data, 0, pool.buffer, j
              * memo, memo);
        }
      }
    }
    super.fillRange(lower, pool);
  }

  public void getRecord( int baseID, byte buffer[] ) throws SQLException {
    if (snapshot != null && !snapshot.isEmpty()) {
      Row e = snapshot.findEntry(baseID);
      if (e != null) {// Take the row from the snapshot
        // buffer.length bytes are copied, so e.data must be at least that long.
        System.arraycopy(e.data, 0, buffer, 0, buffer.length);
      }
    }
    super.getRecord(baseID, buffer);
  }

  /**
   * Detaches the snapshot, if any, and registers this set with the table
   * again
   */
  public void hookBefore() {
    // The snapshot is detached at most once. If re-registering with the table fails, the error is
    // ignored and the snapshot stays detached.
    super.hookBefore();
    if (snapshot != null) {
      snapshot.removeHandle(this);
      snapshot = null;
      try {
        getQueryHandle()
            .addListener(this);
      } catch (SQLException ex) {
      }
    }
  }

  /**
   * Detaches the snapshot, if any, and registers this set with the table
   * again
   */
  public void hookAfter() {
    // Same steps as hookBefore, run after the superclass hook.
    super.hookAfter();
    if (snapshot != null) {
      snapshot.removeHandle(this);
      snapshot = null;
      try {
        getQueryHandle()
            .addListener(this);
      } catch (SQLException ex) {
      }
    }
  }
}
