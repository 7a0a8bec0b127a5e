package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * 简单记录类，用于处理Excel文件中的简单记录
 * 继承自RawRecord类
 */
class SimpleRecord extends RawRecord
{
  protected SimpleRecord(int type, SerialBuffer sb) {
    // Adds nothing beyond passing the type and buffer to RawRecord.
    super(type, sb);
  }
}
