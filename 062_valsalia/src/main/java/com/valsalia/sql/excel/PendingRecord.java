/*
 * Pairs a record index with a buffer for that record's data.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * 带有索引和数据缓冲区的记录
 */
class PendingRecord
{
  protected int index; //记录索引
  protected SerialBuffer buffer = new SerialBuffer(1024); //数据缓冲区
}
