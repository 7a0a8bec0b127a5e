package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 索引条目。
 */

abstract class AbstractEntry {

  /** 说明 */
  public String label;

  /** 索引选项 */
  public int flags;

  /** 位置 */
  public int index;

  /**
   * 长度值。
   */
  public int length;
  
  /**
   * 设置值。
   */
  public abstract void setValue(Object fuzzy) throws SQLException;
  
  /**
   * Returns whether the value matches the input parameter.
   */
  public abstract boolean matches(Object fuzzy) throws SQLException;
}
