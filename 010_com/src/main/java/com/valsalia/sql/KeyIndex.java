/*
 * Serves a result backed by a list of key objects: the count is the list size, and values are read
 * at the inherited cursor position. `keyCache` is built lazily from the list with double-checked
 * locking on a volatile field, so it is built once. `merge` intersects two lists and keeps the
 * first index's type.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;

import java.sql.SQLException;

public class KeyIndex
    extends BaseResult
{

  transient volatile ObjectIntHashMap keyCache;

  protected ObjectIntHashMap getKeyCache() {
    if (keyCache == null) {
      synchronized (this) {
        if (keyCache == null) {
          keyCache = columns.asSlice();
        }
      }
    }
    return keyCache;
  }

  ObjectArrayList columns;

  public KeyIndex(String uuid, final ObjectArrayList columns, int fieldDataType) {
    super(uuid, fieldDataType, columns.size());
    this.columns = columns;
  }

  @Override
public long getCount() {
    return columns.size();
  }

  /**
   * This is the element count times the length of the first element if it is a byte array, else
   * times 8. Example: 3 byte[4] keys give 12, and an empty list gives 0.
   */
  @Override
public long getMaxValue() {
    int result = columns.size();
    if (result > 0) {
      Object v = columns.getElement(0);
      if (v instanceof byte[]) {
        result *= ( (byte[]) v).length;
      }
      else {
        result *= 8;
      }
    }
    return result;
  }

  @Override
protected Object nextValue() {
    return columns.getElement(cursor);
  }

  @Override
protected long currentValue() {
    return ValueUtil.toLongValue(nextValue());
  }

  @Override
public ValueCursor getItem(int at) {
    return new ObjectListColumn(columns, true, resultType(this, at));
  }

  public final static KeyIndex merge(String uuid, KeyIndex o1, KeyIndex o2) throws
        SQLException {
    ObjectArrayList result = ObjectArrayList.intersection(o1.columns, o2.columns);
    return new KeyIndex(uuid, result, o1.type);
  }

  /**
   * The keys are inserted at position 0, ahead of whatever `keys` already holds.
   */
  @Override
protected void fillRows(com.dorlafen.global.ObjectArrayList keys) {
    keys.insertAll(0, columns);
  }

}
