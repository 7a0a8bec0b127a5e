/*
 * Contract for moving through content one step at a time, with a switch for the reverse direction.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface Steppable {
  public abstract boolean hasMore() throws SQLException; // 检测是否还有后续内容
  public abstract void step() throws SQLException; // 步进
  /**
   * setReverse
   *
   * @param backward boolean
   */
  public abstract void setReverse(boolean backward) throws SQLException;
}
