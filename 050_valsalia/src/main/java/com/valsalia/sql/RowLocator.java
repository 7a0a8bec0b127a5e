/*
 * Index entry that locates a row by a binary key and hands every open, close, match and update
 * call to the cursor returned by the owning result set's getDelegate.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;

import java.sql.SQLException;

/**
 * 行定位条目。
 * <p>
 * 各操作均委托给所属结果集的游标。
 */
public class RowLocator extends BinaryKeyRow implements OpenableResource {
  
  /** 二进制键值 */
  public byte[] key;
  
  /** 委托结果集 */
  public TableResultSet connection;

  /** 构造器。 */
  public RowLocator(TableResultSet parent, int keyFlags, byte[] anchor,
      byte[] key, byte[] value, int toklen, int vecLen, String tblAlias)
  {
    this.connection = parent;
    this.flags = keyFlags;
    
    // Every delegate call uses the result of BinarySearch.copyOf on anchor as the key, while the
    // key argument is kept separately in keyBytes.
    this.key = BinarySearch.copyOf(anchor);
    this.keyBytes = key;
    this.valueBytes = value;
    
    this.index = toklen;
    // Example: vecLen 10 stores 2010, the length later passed to matchValue.
    this.length = vecLen + 2000;
    this.label = tblAlias;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOpen(boolean yes) throws SQLException {
    connection.getDelegate().setLocatorOpen(this, yes);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws SQLException {
    connection.getDelegate().closeLocator(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isOpen() throws SQLException {
    return connection.getDelegate().isLocatorOpen(this);
  }
  
  /**
   * 值匹配检测。
   *
   * @return 值相等
   */
  @Override
  public boolean matches(Object fuzzy) throws SQLException {
    BinaryCursor delegate = connection.getDelegate();

    // 先确保行存在
    if(delegate.findKey(key) <= 0) {
      return false;
    }

    // 再检对比值
    return delegate.matchValue(fuzzy, key, false, length) != null;
  }

  /**
   * 更新行。
   */
  @Override
  public void setValue(Object nameValues) throws SQLException {
    connection.getDelegate().updateRow(nameValues, key);
  }
}
