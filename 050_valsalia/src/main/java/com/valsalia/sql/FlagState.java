/*
 * Command of type 9 that carries a table name and a Boolean flag, both set by the constructor.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * 带表和标志值的指令。
 */

class FlagState extends Command {

  /** 所属表 */
  protected TableName table;

  /** 标志值 */
  protected Boolean flagValue;

  /**
   * 构造器。
   */
  protected FlagState(TableName t, Boolean flagIsSet) {
    type = 9;

    table = t;
    flagValue = flagIsSet;
  }
}
