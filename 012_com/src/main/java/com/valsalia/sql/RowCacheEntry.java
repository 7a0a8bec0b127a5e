/*
 * Cache entry that holds a row's store, key, value, arguments, offset and length arrays, and a
 * ready flag.
 */
package com.valsalia.sql;

class RowCacheEntry
    extends CacheEntry {
  protected transient Resource store = null;
  protected transient Object key = null;
  protected transient Object value;
  protected transient Object[] args = null;
  protected transient int[] offsets = null, lengths = null;
  protected boolean ready = false;

  /**
   * After the superclass reset, this clears store, value, args and offsets, while key, lengths and
   * ready keep their values.
   */
  @Override
  protected void reset(int status) {
    super.reset(status);
    this.store = null;
    this.value = null;
    this.args = null;
    this.offsets = null;
  }

  protected RowCacheEntry(Owner owner, Resource store,
            Object key, Object value, Object[] args,
            int[] offsets,
            int[] lengths,
            boolean ready) {
    // owner is the inherited field from CacheEntry.
    this.owner = owner;
    this.store = store;
    this.key = key;
    this.value = value;
    this.args = args;
    this.offsets = offsets;
    this.lengths = lengths;
    this.ready = ready;
  }
}
