package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

/**
 * 标签记录类，用于处理包含字符串数据的Excel记录
 * 继承自StringRecordBase类
 */
class BoundSheetRecord extends StringRecordBase
{
  protected int xfIndex; //扩展格式索引
  protected int rowIndex; //行索引
  private byte boolFlag; //布尔标志位
  private byte kind; //种类字段
  protected static final byte KIND_PLAIN = 0; //普通种类
  protected static final byte KIND_EXTENDED = 2; //扩展种类
  protected static final byte LENGTH_OFFSET = 6; //长度偏移量
  private Object value; //存储的值

  /**
   * 获取字符串值
   *
   * @param encoding 字符串编码
   * @return 字符串值
   */
  public String getString(String encoding) {
    if ((value instanceof String))
      return (String)value;
    return ByteEncoder.decode((byte[])value, encoding);
  }

  /**
   * 设置字符串值
   *
   * @param s 字符串值
   */
  protected void setString(String s) {
    value = s;
  }

  /**
   * 构造函数，从字节数据创建标签记录对象
   *
   * @param type 记录类型
   * @param sb 包含记录数据的串行缓冲区
   * @param parser 解析上下文
   */
  protected BoundSheetRecord(int type, SerialBuffer sb, WriteContext parser) {
    super(type);
    // Layout: 4-byte row, flag byte at 4, kind byte at 5, length byte at 6, string data from
    // offset 7.
    rowIndex = sb.getUnsignedLittleEndian(0, 4);
    boolFlag = sb.byteAt(4);
    kind = sb.byteAt(5);
    byte len = sb.byteAt(6);
    // BIFF8 (Unicode) data is read as a string at once; otherwise the raw bytes are kept and decoded later
    // in getString with the caller's encoding.
    if (parser.isUnicode()) {
      value = StringUtil.readString(sb.getBuffer(), 7, len);
    } else {
      value = ArrayUtil.copyRange(sb.getBuffer(), 7, len);
    }
  }

  protected BoundSheetRecord(byte theKind, boolean theBool, String aValue) {
    super(133);
    boolFlag = (theBool ? (byte) 1 : (byte) 0);
    kind = theKind;
    value = aValue;
  }

  /**
   * Whether the sheet has its place in the workbook stream: the offset of its BOF record read
   * from the file (rowIndex); a sheet added since has none yet.
   */
  protected boolean isStreamed() {
    return rowIndex != 0;
  }

  protected boolean isEnabled() {
    return boolFlag != 0;
  }

  protected boolean isPlain() {
    return kind == 0;
  }

  protected boolean isExtended() {
    return kind == 2;
  }

  protected byte[] serialize(WriteContext parser) {
    SerialBuffer sb = new SerialBuffer(64);


    sb.writeIntLittleEndian(rowIndex);
    sb.writeRawByte(boolFlag);
    sb.writeRawByte(kind);

    String s = getString(parser.getEncoding());
    if (parser.isUnicode()) {
      // In BIFF8 form the length byte is the character count, so strings over 255 characters do
      // not fit.
      sb.writeRawByte((byte)s.length());
      StringUtil.writeString(sb, s);
    }
    else
    {
      // 先写入字符串，再回填偏移6处的长度字节
      sb.setPosition(7);
      sb.write(ByteEncoder.encode(s, parser.getEncoding()));
      sb.putByte(6, (byte)(sb.size() - 7));
    }
    return sb.toByteArray();
  }
}
