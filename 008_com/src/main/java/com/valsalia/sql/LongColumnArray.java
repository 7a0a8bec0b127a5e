package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;

/**
 * long数组类
 *
 */
public
class LongColumnArray extends AbstractRowBuffer {
  /**
   * One long per field index. Every index must be below the size given to the constructor.
   */
  private long[] values;
  public int blockSize;

  @Override
public Object getValue(int field) {
    // Each read boxes the stored long into a new object value.
    return ValueConverter.boxLong(values[field]);
  }

  @Override
public void setLongValue(int field, long value) {
    values[field] = value;
  }

  @Override
public void setValue(int field, Object value) {
    values[field] = ByteConverter.toLong(value);
  }

  /**
   * 读取当前行对应字段的值
   * @return long
   */
  @Override
  public long getCurrentLong() {
    return values[getCurrentRow()];
  }

  @Override
public long getLong(int field) {
    return values[field];
  }

  public LongColumnArray(int aSize, int[] offsets) {
    super(aSize, offsets);
    values = new long[aSize];
  }

  /**
   * Each of the aSize entries also gets its own BinaryValue of bs bytes.
   */
  public LongColumnArray(int aSize, int[] offsets, int bs) {
    this(aSize, offsets);
    blockSize = bs;
    for (int index = 0; index < aSize; index++) {
      rowValues[index] = new BinaryValue(bs);
    }
  }

  /**
   * 设置范围
   *
   * @param start
   *        int
   * @param end
   *        int
   */
  @Override
  public void resetRows(int start, int end) {
    super.resetRows(start, end);
  }

  /**
   * 复制srcFieldSet当前位置的数据到当前位置
   *
   * @param srcFieldSet
   *        ColumnSet
   */
  @Override
  public void copyCurrentFrom(ColumnSet srcFieldSet) {
    // The base state is copied first, then the long value at the current index.
    super.copyCurrentFrom(srcFieldSet);
    // 复制数据
    values[getCurrentRow()] = srcFieldSet.getCurrentLong();
  }

  /**
   * 从FieldValue设置long值
   * @param field int
   * @param val FieldValue
   */
  @Override
public void setFieldValue(int field, FieldValue val) {
    // Stores the row's key as a long, then its data (as BinaryColumnBuffer does with the key bytes).
    values[field] = val.longValue();
    setCellValue(field, val.data);
  }
}
