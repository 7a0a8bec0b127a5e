/*
 * Serves a ByteArrayList as a RowListCursor. While the inherited ascending flag is set, each
 * mutator first swaps in a new ByteArrayList built from the buffer and clears the flag, then
 * applies the change to that new list.
 */
package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.global.ByteUtils;

import java.sql.SQLException;

public class BlobValue
    extends RowListCursor
    {

  private transient ByteArrayList buffer;

  public BlobValue(ByteArrayList buffer, boolean dirty, int size) {
    super(dirty, size);
    this.buffer = buffer;
  }

  public int getPosition() {
    return buffer.getSize();
  }

  /**
   * Appends the position, encoded by ByteUtils.toBytes, as a new element at the end of the buffer.
   */
  public void removeAt(int pos) {
    appendBytes(ByteUtils.toBytes(pos));
  }

  public synchronized void appendBytes(byte[] update) {
    if (ascending) {
      buffer = new ByteArrayList(buffer);
      ascending = false;
    }
    buffer.add(update);
  }

  /**
   * Removes the element at pos from the buffer, after the same swap step as appendBytes.
   */
  public synchronized void setDirty(int pos) {
    if (ascending) {
      buffer = new ByteArrayList(buffer);
      ascending = false;
    }
    buffer.removeAt(pos);
  }

  public synchronized void setBytesAt(int i, byte[] data) {
    if (ascending) {
      buffer = new ByteArrayList(buffer);
      ascending = false;
    }
    buffer.set(i, data);
  }

  protected byte[] getBytesAt(int i) {
    return buffer.get(i);
  }

  protected int getIntAt(int i) {
    return ByteUtils.bytesToInt(buffer.get(i));
  }

  /**
   * The result holds ByteArrayList.intersect of both buffers and is not dirty; left.order becomes
   * the constructor's size argument.
   */
  public static final BlobValue concat(BlobValue left, BlobValue right)
      throws SQLException {
    ByteArrayList buf = ByteArrayList.intersect(left.buffer, right.buffer);
    return new BlobValue(buf, false, left.order);
  }

}
