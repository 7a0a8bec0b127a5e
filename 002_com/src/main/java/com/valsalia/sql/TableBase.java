/*
 * Fields shared by table subclasses: a row list, a key index and a row cache each created with
 * capacity 16, a mutex node and a ticket value.
 */
package com.valsalia.sql;

import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;
import com.valsalia.concurrent.FileNode;

class TableBase {
  protected ObjectList rowList = new ObjectList();
  protected ColumnIndex keyIndex = new ColumnIndex(16, true);
  protected RowCache valueIndex = new RowCache(16, true);
  
  protected FileNode mutex;
  
  protected long ticket;

  protected TableBase() {}
}
