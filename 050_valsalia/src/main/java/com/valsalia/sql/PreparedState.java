/*
 * Command of type 189 that holds a list, a column binding and a preset value, all taken as given
 * by the constructor.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * 准备语句指令。
 *
 */
class PreparedState extends Command {

  /** 顺序列表对象 */
  protected ObjectList bufferRef;

  /** 绑定列属性 */
  protected ColumnInfo bindingRef;

  /** 预置对象值 */
  protected Object payload;

  /**
   * 构造器
   */
  protected PreparedState(ObjectList bufferList, ColumnInfo binding, Object value) {
    type = 189;

    bufferRef = bufferList;
    bindingRef = binding;
    payload = value;
  }
}
