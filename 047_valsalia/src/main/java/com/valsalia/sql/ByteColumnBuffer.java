/*
 * Holds fixed-width byte values for a block of rows in one flat array, a row's slot starting at
 * row index times width, with a per-row length for the bytes in use. Writes notify an optional
 * observer and mark the row modified; copyFrom takes only the first row of another buffer into row
 * 0.
 */
package com.valsalia.sql;

public abstract class ByteColumnBuffer extends LobAccessor {

  public int width;
  public byte[] data = null;
  public int[] lengths = null;

  public transient BufferObserver observer = null;

  public ByteColumnBuffer(int capacity, int type, int length) {
    super(capacity, type);
    this.width = length;
    // Sized capacity times width, with every length starting at the full width.
    this.data = new byte[capacity * length];
    this.lengths = new int[capacity];
    for (int i = 0; i < capacity; i++) {
      this.lengths[i] = length;
    }
  }

  protected void setBytes(int arrayIndex, byte[] data) {
    // The value must be at most width bytes, since it is copied straight into this row's slot.
    System.arraycopy(data, 0, this.data, arrayIndex * this.width, data.length);
    this.lengths[arrayIndex] = data.length;
    if (this.observer != null) {
      this.observer.changed();
    }
    this.markModified(arrayIndex, 1);
  }

  /**
   * Readies rows start to start + count - 1 for the records read into them (AbstractTable.loadRows
   * discards what the buffer held): each at the full width, with no column null or changed.
   */
  protected void prepare(int start, int count) {
    // Clamped to capacity, so a range running past the end is cut short.
    for (int i = start; i < Math.min(start + count, this.capacity); i++) {
      this.lengths[i] = this.width;
      java.util.Arrays.fill(this.nullFlags[i], false);
      java.util.Arrays.fill(this.modifiedFlags[i], false);
    }
  }

  protected abstract int getLength(int ix);

  protected abstract void setLength(int arrayIndex, int length);

  protected void copyFrom(ByteColumnBuffer source) {
    // Only row 0 is copied; the buffer then holds one current row, and listeners are moved to it.
    this.currentRow = 0;
    this.rowCount = 1;
    this.setLength(0, source.getLength(0));
    System.arraycopy(source.data, 0, this.data, 0, this.width);
    if (this.observer != null) {
      this.observer.copyFrom(source.observer);
    }
    System.arraycopy(source.nullFlags[0], 0, this.nullFlags[0], 0, this.nullFlags[0].length);
    System.arraycopy(source.modifiedFlags[0], 0, this.modifiedFlags[0], 0, this.modifiedFlags[0].length);
    if (this.listeners != null) {
      for (int i = 0; i < this.listeners.length; i++) {
        this.listeners[i].moveTo(this.currentRow);
      }

    }
  }
}
