/*
 * Extends the base row context with state captured from a prepared cursor: its column offsets, an
 * AggregateGroup when the statement has a batch queue, and whether the cursor carries aggregates.
 * clearState drops the offsets and closes any KeySorter cache entry.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateGroup;
import com.valsalia.expr.KeySorter;

import java.sql.SQLException;

class PreparedRowContext extends RowContextBase {

  protected int[] columnOffsets = null;
  protected KeySorter cacheEntry = null;
  protected AggregateGroup rowCursor = null;
  protected boolean hasIndex = false;
  protected ObjectPair sourceData = null;

  protected PreparedRowContext(CursorHandle cursor, StatementState state,
                               Object[] objects, int i, int n,
                               int capacity) throws SQLException {
    super(state, objects, i, n);
    columnOffsets = cursor.rowCursor.offsets;
    if (state.batchQueue != null) {
      // rowCursor stays null when the statement has no batch queue.
      rowCursor = new AggregateGroup(state.batchQueue, capacity);
    }
    hasIndex = cursor.rowCursor.aggregates != null;
  }

  protected void clearState() {
    super.clearState();
    columnOffsets = null;
    // The field is nulled after closing, so a later clearState does not close the same sorter
    // again.
    if (cacheEntry != null) {
      cacheEntry.close();
      cacheEntry = null;
    }
  }
}
