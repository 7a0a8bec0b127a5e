package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.data.RowCursor;

public abstract
class AbstractRowCursor implements RowCursor {

  protected boolean readOnly;
  protected int direction;
  /**
   * Zero-based row index: -1 is before the first row and getCount() is after the last.
   */
  long position = -1L;

  protected AbstractRowCursor(boolean readOnly, int direction) {
    this.readOnly = readOnly;
    this.direction = direction;
  }

  public long getRowCount() {
    return getCount();
  }

  public void beforeFirst() throws SQLException {
    position = -1;
  }

  public void afterLast() throws SQLException {
    position = getCount();
  }

  public long getRow() throws SQLException {
    // Row numbers are one-based, so 0 means before the first row.
    return position + 1;
  }

  public boolean relative(long rows) throws SQLException {
    // A move out of range parks the cursor just outside the rows and returns false: with 5 rows,
    // position 3 and rows 4 give 7, which is stored as 5.
    position += rows;
    if (position < 0 || position >= getCount()) {
      if (position < 0) {
        position = -1;
      } else {
        position = getCount();
      }
      return false;
    }
    return true;
  }

  /**
   * 获得当前行内直接操作的字节数组
   * @return byte[]
   * @throws SQLException
   */
  public byte[] getCurrentBytes() throws SQLException {
    // When direction is 85, rows are read from the end: with 10 rows, position 0 reads index 9.
    return getBytesAt(direction != 85 ? position : getCount() - 1 - position);
  }

  /**
   * 获得当前所在行的索引号
   * @return long
   * @throws SQLException
   */
  public long getCurrentLong() throws SQLException {
    return getLongAt(direction != 85 ? position : getCount() - 1 - position);
  }

  protected byte[] getBytesAt(long position) throws SQLException {
    return NumericBytes.toBytes(getLongAt(position));
  }

  protected abstract long getLongAt(long position) throws SQLException;

  /**
   * 设置查询方向
   * @param direction int 查询方向
   */
  public abstract void setFetchDirection(int direction);

  public abstract void updateAt(int length, Object obj);

  /**
   * 把对象转换为整形数值后调用setKey
   * @param key Object
   */
  public void setKeyObject(Object key) {
    setKey(NumericBytes.toLong(key));
  }

  /**
   * 设置当前游标的键值
   * @param position long
   */
  public abstract void setKey(long position);

  /**
   * 用给定目标的快照设置键值
   * @param rst AbstractMetaDataSet
   * @throws SQLException
   */
  protected void setFrom(AbstractMetaDataSet rst) throws SQLException {
    setKeyObject(rst.getSnapshot());
  }

}
