/*
 * Routes row bookmarks to search rows through cb.assign. addValue assigns a bookmark at once when
 * keyIndex already maps its row, and otherwise queues it in overflowMap. flushPending later
 * records the row's mapping and assigns everything queued for that row, so a bookmark for a row
 * only waits until flushPending has run for it.
 */
package com.valsalia.sql.access;

import java.sql.SQLException;

import com.valsalia.concurrent.SharedFile;

class RowIdBuffer {
  com.dorlafen.global.ObjectMap pendingByRow = new com.dorlafen.global.ObjectMap(32);
  com.dorlafen.global.IntHashTable keyIndex     = new com.dorlafen.global.IntHashTable(32);
  com.dorlafen.global.ObjectMap overflowMap         = new com.dorlafen.global.ObjectMap();

  /**
   * Creates the row's list on first use, so repeated bookmarks for one row accumulate in a single
   * list in arrival order.
   */
  protected static void addPendingEntry(com.dorlafen.global.ObjectMap map, int row, long bookmark) {
    com.dorlafen.global.LongList list = (com.dorlafen.global.LongList) map.get(row);
    if (list == null) {
      list = new com.dorlafen.global.LongList(3L);
      map.put(row, list);
    }
    list.add(bookmark);
  }

  // Passes the bookmark on if the row is already mapped, otherwise keeps it pending
  protected void addValue(long bookmark_, int row, SharedFile cb) throws SQLException {
    int searchRow = keyIndex.get(row);
    // A negative answer from keyIndex means the row has no mapping yet.
    if (searchRow < 0) {
      addPendingEntry(overflowMap, row, bookmark_);
    } else {
      cb.assign(bookmark_,searchRow);
    }
  }
  
  protected void flushPending(int row, int searchRow, SharedFile cb) throws SQLException {
    com.dorlafen.global.LongList pending = (com.dorlafen.global.LongList) overflowMap.remove(row);
    if (pending != null) {
      for (int i = 0; i < pending.size(); i++)
        cb.assign(pending.get(i),searchRow);
    }
    // The mapping is stored only after the queue is drained, so later addValue calls for this row
    // assign directly instead of queueing.
    keyIndex.put(row, searchRow);
  }
}
