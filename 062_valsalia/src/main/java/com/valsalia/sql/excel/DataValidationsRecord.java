package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * 单元格范围记录类，记录类型为434
 * 继承自StringRecordBase类
 */
class DataValidationsRecord extends StringRecordBase
{
  protected static final int NO_INDEX = -1; //无索引常量

  private int flags; //标志位
  private int firstRow; //起始行
  private int lastRow; //结束行
  protected int firstCol; //起始列
  protected int lastCol; //结束列

  /**
   * 构造函数，创建一个新的单元格范围记录
   *
   * @param startCol 起始列
   * @param endCol 结束列
   */
  protected DataValidationsRecord(int startCol, int endCol) {
    // Flags and rows stay 0 for a record built here.
    super(434);
    firstCol = startCol;
    lastCol = endCol;
  }

  /**
   * 构造函数，从字节数据创建单元格范围记录对象
   *
   * @param type 记录类型
   * @param sb 包含记录数据的串行缓冲区
   * @param parser 解析上下文
   */
  protected DataValidationsRecord(int type, SerialBuffer sb, WriteContext parser) {
    // Layout: 2-byte flags, then four 4-byte little-endian fields at offsets 2, 6, 10 and 14, 18
    // bytes in all; encode() must write the same offsets.
    super(type);
    flags = sb.getUnsignedLittleEndian(0, 2);
    firstRow = sb.getUnsignedLittleEndian(2, 4);
    lastRow = sb.getUnsignedLittleEndian(6, 4);
    firstCol = sb.getUnsignedLittleEndian(10, 4);
    lastCol = sb.getUnsignedLittleEndian(14, 4);
  }

  /**
   * 将记录对象编码为字节数组
   *
   * @param parser 解析上下文
   * @return 编码后的字节数组
   */
  protected byte[] serialize(WriteContext parser) {
    byte[] buf = new byte[18];
    ByteCodec.copyTo(flags, buf, 0, 2);
    ByteCodec.copyTo(firstRow, buf, 2, 4);
    ByteCodec.copyTo(lastRow, buf, 6, 4);
    ByteCodec.copyTo(firstCol, buf, 10, 4);
    ByteCodec.copyTo(lastCol, buf, 14, 4);
    return buf;
  }
}
