/*
 * Holds per-statement cache state: metadata entries, a column map, and child subquery caches.
 * release closes the entries, clears the map, releases each child with the same argument, and
 * drops the owner. finalize calls release with -1.
 */
package com.valsalia.sql;

class CacheHolder {

  protected transient boolean dirty;

  protected AbstractMetaDataSet[] entries;

  protected ValueCell listener;

  protected com.dorlafen.global.ColumnMap cache;

  protected BaseStatement owner;

  protected SubqueryCache[] children;

  protected IndexInfo2 lock;

  protected CacheHolder(BaseStatement owner) {
    this.owner = owner;
    this.cache = new com.dorlafen.global.ColumnMap(10, true);
  }

  protected void finalize() {
    release( -1);
  }

  protected void release(int communication) {
    if (entries != null) {
      CacheUtil.closeAll(entries, communication);
      // Each field is set to null once handled, so a later release, for example from finalize
      // after an explicit call, skips work already done.
      entries = null;
    }
    if (cache != null) {
      cache.clear();
      cache = null;
    }
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        if (children[i] != null) {
          children[i].release(communication);
          children[i] = null;
        }
      }
      children = null;
    }
    owner = null;
  }

  protected void flushEntries() {
    if (entries != null) {
      for (int i = 0; i < entries.length; i++) {
        AbstractMetaDataSet entry = entries[i];
        // Only entries that are AbstractQueryResult get beforeFetch; null and other entries are
        // skipped.
        if (entry instanceof AbstractQueryResult) {
          ( (AbstractQueryResult) entry).beforeFetch();
        }
      }
    }
  }
}
