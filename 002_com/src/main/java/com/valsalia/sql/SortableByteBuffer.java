/*
 * Stores rows as byte arrays in a GrowableBuffer that is copied on the first change while marked
 * readOnly. getResult sorts a snapshot of the rows and keeps each row's original index with it.
 * matchKey binary-searches that snapshot for a statement's saved state and maps a hit back to the
 * row's insertion index.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.data.GrowableBuffer;
import java.sql.SQLException;

public class SortableByteBuffer extends AbstractCursorOperation {
  public SortableByteBuffer(GrowableBuffer buffer, boolean sorted, int valueTypeId) {
    super(sorted, valueTypeId);
    this.buffer = buffer;
  }
  
  public int rowCount() {
    return this.buffer.size();
  }
  
  /**
   * Despite taking a size, this appends the size encoded as bytes as a new row; it does not shrink
   * the buffer.
   */
  public void truncateAt(int size) {
    insertRow(ByteCodec.toBytes(size));
  }
  
  // A shared buffer is copied before its first change
  public synchronized void insertRow(byte[] key) {
    if (this.readOnly) {
      // Copying before the first change keeps other holders of the shared buffer unaffected, and
      // clearing readOnly makes the copy happen once.
      this.buffer = new GrowableBuffer(this.buffer);
      this.readOnly = false;
    } 
    this.buffer.append(key);
  }
  
  public synchronized void deleteAt(int row) {
    if (this.readOnly) {
      this.buffer = new GrowableBuffer(this.buffer);
      this.readOnly = false;
    } 
    this.buffer.remove(row);
  }
  
  public synchronized void setBytesAt(int row, byte[] key) {
    if (this.readOnly) {
      this.buffer = new GrowableBuffer(this.buffer);
      this.readOnly = false;
    } 
    this.buffer.set(row, key);
  }
  
  private transient GrowableBuffer buffer;
  protected byte[] getBytesAt(int row) {
    return this.buffer.get(row);
  }
  protected int getIntAt(int row) {
    byte[] data = this.buffer.get(row);
    return ByteCodec.toInt(data);
  }
  
  /**
   * Rows of a come before rows of b; the result is marked unsorted and takes a's direction.
   */
  public static final SortableByteBuffer merge(SortableByteBuffer a, SortableByteBuffer b) throws SQLException {
    GrowableBuffer m = GrowableBuffer.concat(a.buffer, b.buffer);
    return new SortableByteBuffer(m, false, a.direction);
  }

  
  protected void applyTo(Operation checkpoint) {
    try {
      // If the checkpoint is not usable as a BinaryValue, the catch reads it as a CompletionFlag
      // and appends its flag value instead.
      insertRow(((BinaryValue)checkpoint).data);
    } catch (Exception err) {
      int cursorPos = ((CompletionFlag)checkpoint).flag;
      truncateAt(cursorPos);
    } 
  }

  
  protected void insertFrom(SqlStatement state) throws SQLException {
    insertRow(state.saveState());
  }

  
  protected Object getResult() throws SQLException {
    // Only the first size() entries of the backing array are copied, and b starts as each row's
    // original index. Sorting r together with b keeps them paired: rows [c, a, b] become r [a, b,
    // c] and b [1, 2, 0].
    byte[][] r = new byte[this.buffer.size()][];
    System.arraycopy(this.buffer.array(), 0, r, 0, this.buffer.size());
    int[] b = new int[r.length];
    for (int i = 0; i < b.length; i++) {
      b[i] = i;
    }
    ArrayOps.sort(r, b, 0, r.length, null);
    return new Object[] { r, b };
  }

  
  protected int matchKey(Object sortResult, SqlStatement positionControl) throws SQLException {
    Object[] tmp = (Object[])sortResult;
    byte[][] buf = (byte[][])tmp[0];
    int[] r = (int[])tmp[1];
    // A miss returns the negative search result unchanged. A hit is mapped back: continuing the
    // example, a search for b finds slot 1, and r[1] gives row 2.
    int cursorPos = ArrayOps.binarySearch(buf, 0, buf.length, positionControl.saveState());
    if (cursorPos >= 0) {
      cursorPos = r[cursorPos];
    }
    return cursorPos;
  }
}
