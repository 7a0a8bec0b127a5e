/*
 * Abstract cursor over row ids that keeps a single position and reads the id at that position as a
 * long or as its byte-key encoding. Subclasses supply getRowCount and getValueAt. reset, mark and
 * skip move the position, and mode 85 reverses the index used for reads. setValue and copyFrom
 * turn their input into a long and pass it to setLong.
 */
package com.valsalia.sql;

import com.valsalia.cursor.RowCursor;
import java.sql.SQLException;

public  abstract class ByteCursor implements RowCursor {
  protected boolean forward;
  protected int mode;
  /**
   * -1 means before the first record and getRowCount() means past the last, so getOffset() gives 0
   * before the first record and N+1 after the last.
   */
  long position = -1;

  protected ByteCursor(boolean forward, int mode) {
    this.forward = forward;
    this.mode = mode;
  }

  public long getSize() {
    return getRowCount();
  }

  public void reset() throws SQLException {
    position = -1;
  }

  public void mark() throws SQLException {
    position = getRowCount();
  }

  public long getOffset() throws SQLException {
    return position + 1;
  }

  public boolean skip(long offset) throws SQLException {
    position += offset;

    // An out-of-range move snaps to the before-first or after-last sentinel and returns false. For
    // example, with 5 rows at position 3, skip(4) gives 7, which is stored as 5, so getOffset
    // returns 6.
    if (position < 0 || position >= getRowCount()) {
      if (position < 0)
        position = -1;

      else
        position = getRowCount();

      return false;

    }
    return true;

  }

  public byte[] getBytes() throws SQLException {
    // mode 85 reads the positions back to front
    return toBytes(mode != 85 ? position :
                   getRowCount() - 1 - position);
  }

  public long getCurrentValue() throws SQLException {

    // For example, with 5 rows, mode 85 and position 0 read index 4.
    return getValueAt(mode != 85 ? position :
                      this.getRowCount() - 1 - position);
  }

  protected byte[] toBytes(long value) throws SQLException {
    return RowKeyUtil.longToBytes(getValueAt(value));
  }

  /** The number of row ids. */
  public abstract long getRowCount();

  protected abstract long getValueAt(long pos) throws SQLException;

  public abstract void setFlags(int flags);

  public abstract void setObject(int pos, Object o);

  public void setValue(Object value) {
    setLong(RowKeyUtil.toLong(value));
  }

  public abstract void setLong(long pos);

  protected void copyFrom(AbstractMetadataResult manager) throws SQLException {
    setValue(manager.getValueObject());
  }
}
