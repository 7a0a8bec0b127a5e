package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.parser.Symbol;
import com.valsalia.sql.common.TableName;

/**
 * 带参数列表的指令。
 */
class ParameterState extends Command {

  /** 所属表 */
  protected TableName column;

  /** 强制标志 */
  protected boolean forceFlag;

  /** 由记号标志决定 */
  protected boolean nullable;

  /** 值列表 */
  protected ObjectList buffer;

  /** 附加参数 */
  protected ExtraParams handle;

  protected ParameterState(Symbol token, TableName column, ObjectList list, ExtraParams params) {
    // Type 195 sets forceFlag and falls through to share type 10 with 77. Any other token type
    // leaves type unchanged and forceFlag false.
    switch(token.id) {
    case 195:
      forceFlag = true;
      // 继续执行下一分支
    case 77:
      type = 10;
      break;
    }

    // A token that carries any value makes this true.
    nullable = token.value != null;
    this.column = column;
    this.buffer = list;
    this.handle = params;
  }
}
