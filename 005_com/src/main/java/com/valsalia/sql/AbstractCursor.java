/*
 * Base for cursors that step through size() values with one shared position: hasNext moves the
 * position and nextRaw supplies the value there, while drainTo and drainLongs rewind with reset
 * and copy each remaining value, boxed or raw.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;

public abstract class AbstractCursor {
  public boolean cached;

  int offset;

  String label;

  public int kind;

  int position = -1;

  protected AbstractCursor(String label, int classFlag, long offsetAndKind) {
    this.label = label;
    this.kind = classFlag;

    // The low five bits are dropped, e.g. 96 >> 5 gives 3, which the next step turns into -3, so
    // offset is never positive.
    this.offset = (int) (offsetAndKind >> 5);
    if (offset > 0) {
      offset = -offset;
    }
  }

  /**
   * Returns the number of rows.
   * 
   * @return long
   */
  public abstract long size();

  /**
   * @return long
   */
  public long getSize() {
    return this.size();
  }

  public abstract long getTotal();

  public abstract AbstractRowCursor getAt(final int row);

  public void reset() {
    this.position = -1;
  }

  public boolean hasNext() {
    // Moves the position even when it returns false, so every call advances one step; the first
    // call after reset checks position 0.
    return(++position) < size();
  }

  protected Object nextBoxed() {
    return ValueConverter.newLong(nextRaw());
  }

  protected abstract long nextRaw();

  // 85 when the kinds differ and either one is 85, otherwise 84.
  protected static int resolveType(AbstractCursor arg, int another) {
    if (arg.kind != another) {
      if (another == 85 || arg.kind == 85) {
        return 85;
      }
    }

    return 84;
  }

  protected void drainTo(final ObjectList target) {
    this.reset();

    while (this.hasNext()) {
      target.add(nextBoxed());
    }
  }

  protected void drainLongs(final LongList target) {
    this.reset();

    while (this.hasNext()) {
      target.add(nextRaw());
    }
  }
}
