package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.bytes.ByteArrayList;

import java.sql.SQLException;

/**
 * Cursor over the rows of a table that also takes into account the pending
 * changes of an attached transaction snapshot
 */
public class SnapshotTableCursor
    extends CachedCursor {

  /**
   * Pending changes consulted in addition to the rows of the table
   */
  private TransactionCache snapshot;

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
  public SnapshotTableCursor(TransactionContext s, String name,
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
    // t must be a LockingTableBase, or this throws ClassCastException after super.setTableHandle
    // has already stored it.
    LockingTableBase table = (LockingTableBase) t;
    table.addListener(this);
  }

  /**
   * To associate a transaction snapshot with this result set
   *
   * @param b
   *            The transaction snapshot
   */
  protected void setFilter( TransactionCache b ) {
    snapshot = b;
  }

  /**
   * Count of rows; taken from the snapshot when one is attached.
   */
  protected int countBaseRows( boolean writable ) throws SQLException {
    // With a snapshot attached, the count comes from the snapshot alone, not from the table.
    if (snapshot == null) {
      return super.countBaseRows(writable);
    } else {
      return snapshot.getStreamHandle();
    }
  }

  /**
   * To check whether the set of loaded record is empty
   *
   * @return A boolean value indicating empty cached map or not
   */
  protected boolean isBufferEmpty() {
    // Empty only when both the loaded buffer and the snapshot (if any) are empty.
    return super.isBufferEmpty() && (snapshot == null || snapshot.isEmpty());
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
  protected ChunkedSource mergeResults( ChunkedSource data, RowBuffer pool,
                                        ExpressionNode2 predicate, String name ) throws SQLException {
    // 1 means the rows are unchanged. 0 means a row was dropped or added, so the cursor must be
    // rebuilt.
    int flag = 1;
    if (snapshot != null && !snapshot.isEmpty()) {
      ByteArrayList result = new ByteArrayList(data.size());
      // Rewind so every row of data is scanned from the first.
      data.rewind();
      while (data.next()) {
        byte bitmap[] = data.readChunk();
        // A row that the snapshot removes, or holds its own entry for, is left out of the result.
        if (snapshot.isInvalid(bitmap)) {
          flag = 0; // row removed in the snapshot
        } else if (snapshot.findCandidate(bitmap) != null) {
          flag = 0; // row replaced by a snapshot entry
        } else {
          result.add(bitmap);
        }
      }
      // Add pending rows not yet in the table that match the predicate
      for (int i = 0; i < snapshot.candidates.size(); i++) {
        BinaryKey e = (BinaryKey) snapshot.candidates.get(i);
        // Pending rows whose values are gone (isNullArray, the deleted-row test) are skipped.
        // Others are bound into pool and kept only if the predicate holds for them.
        if (!getLockingTable().isNullArray(
            e.keyParams)) {
          // The predicate reads its values from pool, so the row must be bound before evaluation.
          bindRow(e, pool);
          if (com.valsalia.cache.ExprOperators
              .evaluateBoolean(predicate, 0,
                  name)) {
            flag = 0;
            result.add(e.keyBytes);
          }
        }
      }
      if (flag == 0) {// Changed, rebuild the results
        data = new ChunkedBlob(data.name, result,
            data.mode);
      }
    }
    return super.mergeResults(data, pool, predicate, name);
  }

  /**
   * First pass: values of rows with a snapshot entry are overwritten, and removed rows are marked.
   * The removed array is only allocated once a removed row is found. Second pass: kept rows move
   * to the front in their original order. For example, with count 4 and rows 1 and 3 removed, rows
   * 0 and 2 end up at 0 and 1, and count becomes 2.
   */
  protected void refreshBindings( RowBuffer pool ) throws SQLException {
    if (snapshot != null && !snapshot.isEmpty()) {
      boolean removed[] = null;
      for (int j = 0; j < pool.count; j++) {
        BinaryKey e = snapshot
            .findCandidate(pool.rowKeys[j]);
        if (e != null) {
          pool.setValues(j, e.keyParams);
        }
        if (snapshot.isInvalid(pool.rowKeys[j])) {// Row removed in the
          // snapshot
          if (removed == null) {
            removed = new boolean[pool.count];
          }
          removed[j] = true;
        }
      }
      if (removed != null) {// Compact the remaining rows
        int k = 0;
        for (int j = 0; j < pool.count; j++) {
          if (!removed[j]) {
            if (k != j) {// Move inside the buffer
              pool.setValues(k,
                  pool.rowValues[j]);
            }
            k++;
          }
        }
        pool.count = k;// Resize the row buffer
      }
    }
    super.refreshBindings(pool);
  }

  /**
   * To fetch the values of a row, taking them from the snapshot when it holds
   * an entry for the key
   *
   * @param key
   *            Key of the row
   * @param cached
   *            Values known so far
   * @return Values of the row
   */
  public Object[] fetchValues( byte[] key, Object cached[] ) throws SQLException {
    if (snapshot != null && !snapshot.isEmpty()) {
      BinaryKey e = snapshot.findCandidate(key);
      if (e != null) {
        // When the snapshot has an entry for key, its values replace the cached values passed in.
        cached = ArrayUtil.copyOf(e.keyParams);
      }
    }
    return super.fetchValues(key, cached);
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
      snapshot.removeObserver(this);
      snapshot = null;
      try {
        getLockingTable().addListener(this);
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
      snapshot.removeObserver(this);
      snapshot = null;
      try {
        getLockingTable().addListener(this);
      } catch (SQLException ex) {
      }
    }
  }
}
