package com.valsalia.sql;

/**
 * Query state holding a cursor, a key, a value and value arrays, with a
 * flag telling whether it came from cache.
 */
class CachedResultState extends QueryBase {
  protected transient ColumnFilter cursor = null;
  protected transient Object key = null, value;
  protected transient Object[] values = null;
  protected transient int offsets[] = null;
  protected transient int[] lengths = null;
  protected boolean isCached = false;

  protected CachedResultState(ResourceHolder a,
                              ColumnFilter cursor,Object key,Object value,Object[] values,int[] offsets,int[] lengths,boolean isCached) {
    this.statement = a;
    this.cursor = cursor;
    this.key=key;
    this.value=value;
    this.values = values;
    this.offsets=offsets;
    this.lengths = lengths;
    this.isCached = isCached;
  }

  /**
   * key and isCached keep their values after release; the other references are cleared.
   */
  @Override
  protected void release(int type) {
    super.release(type);
    cursor = null;
    value=null;
    values = null;
    this.offsets = null;
    this.lengths = null;
  }
}
