/*
 * Walks a result of long values with a cursor: reset puts it before the first item, each hasNext
 * call advances it and compares it with getCount, and currentValue reads the item there. fillRows
 * and fillArray reset and then drain the whole result, boxed or as longs.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;

public abstract class BaseResult {
  public boolean closed;
  int sizeHint;
  String name;
  public int type;

  int cursor = -1;

  protected BaseResult(String name, int variant,
                              long efficient) {
    this.name = name;
    type = variant;
    // Divides by 32 and makes the hint non-positive, e.g. 320 gives 10 and is stored as -10.
    sizeHint = (int) (efficient >> 5);
    if (sizeHint > 0) {
      sizeHint = -sizeHint;
    }
  }

  public abstract long getCount();

  public long getSize() {
    return getCount();
  }

  public abstract long getMaxValue();

  public abstract ValueCursor getItem(int item);

  public void reset() {
    cursor = -1;
  }

  public boolean hasNext() {
    return ++cursor < getCount();
  }

  protected Object nextValue() {
    return ObjectUtil.boxLong(currentValue());
  }

  protected abstract long currentValue();

  /**
   * Gives 81 when the two types differ and either one is 81; every other pair, including equal
   * types, gives 80.
   */
  protected static int resultType(BaseResult d, int def) {
    return (d.type != def &&
        (def == 81 || d.type == 81)) ?
        81 :
        80;
  }

  protected void fillRows(ObjectArrayList rows) {
    reset();
    while (hasNext()) {
      rows.add(nextValue());
    }
  }

  protected void fillArray(LongList array) {
    reset();
    while (hasNext()) {
      array.add(currentValue());
    }
  }
}
