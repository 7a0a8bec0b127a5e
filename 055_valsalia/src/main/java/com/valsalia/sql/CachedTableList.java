package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.ConnectionBase;

public class CachedTableList extends TransactionContext {
public CachedTableList(ConnectionBase connection) {
  super(connection);
}
/**
 * Updates the record and moves every cursor on the same handle that pointed at the old bookmark
 * to the updated cursor's bookmark.
 */
public void updateRecord(byte[] wild, BinaryRowCursor updateable) {
  // Cursors on the same handle that still point at the old bookmark wild are moved to the updated
  // cursor's bookmark.
  addPreparedListener((ValueFilter) updateable);
  ((ObjectCursor)updateable.handle).updateRecord(wild, updateable);
  for (int i = 0; i < resources.size(); i++) {
    BinaryRowCursor row = (BinaryRowCursor) resources.get(i);
    if ( (ArrayUtil.compareBytes(row.keyBytes2, wild) == 0) && row.handle == updateable.handle) {
      row.keyBytes2 = updateable.keyBytes2;
    }
  }
}

}
