/*
 * Base for nodes holding a count, a list of items and a lock; isEmpty reads the list size while
 * synchronized on the list itself.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SyncLock;

class NodeBase {

  protected int count;
  protected ObjectArrayList items;
  protected SyncLock lock;

  protected final int getCount() {
    return this.count;
  }

  protected final boolean isEmpty() {
    synchronized (items) {
      return this.items.size() == 0;
    }
  }

  NodeBase() {
    this.items = new ObjectArrayList();
    this.lock = new SyncLock();
  }

}
