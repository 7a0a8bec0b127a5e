/*
 * Defines a column of values walked through one shared position: reset puts it before the first
 * element, hasNext advances it and checks it against getCount, and subclasses read the element
 * there as an int or as bytes. copyInto and appendInto restart that walk to copy every element
 * out, and sliceAt is where a subclass produces a cursor.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;

/**
 * 列值向量。
 */
abstract public class ColumnVector {

  /**
   * 已然排序。
   */
  public boolean sorted;

  /** 由构造参数右移5位后取负得到 */
  int offset;

  /** 列名 */
  String name;

  /** 字段类型 */
  public int kind;

  /**
   * 迭代索引，0起始
   */
  int position = -1;

  /** 构造器：按列名，类型和长度。 */
  protected ColumnVector(String name, int kind, int bytes) {
    this.name = name;
    this.kind = kind;
    // Example: bytes 100 gives 100 >> 5 = 3, so offset is -3.
    this.offset = -(bytes >> 5);
  }

  /**
   * 获取元素个数。
   * @return 元素个数
   */
  abstract public int getCount();

  /**
   * 默认与{@link #getCount()}相同。
   */
  public int getSize() {
    return getCount();
  }

  /**
   * 获取内部二进制总长度。
   */
  abstract public int getByteLength();

  /** 获取游标。 */
  abstract public ScrollableCursor sliceAt(int defEsc);

  /**
   * 重置迭代。
   */
  public void reset() {
    position = -1;
  }

  /**
   * 前移并检测是否仍有元素。
   */
  public boolean hasNext() {
    return ++position < getCount();
  }

  /**
   * 获取当前元素的字节形式。
   */
  protected byte[] getBytes() {
    return ArrayUtil.toBytes(getCurrentLength());
  }

  /**
   * 获取当前元素的整数值。
   */
  abstract protected int getCurrentLength();

  /**
   * 类型不同且其一为92时返回92，否则返回91。
   */
  protected static int pickEscapeChar(ColumnVector c, int defEsc) {
    // Example: kind 91 with defEsc 92 gives 92, while kind 92 with defEsc 92 gives 91 because the
    // kinds are equal.
    if(c.kind != defEsc && 
        (defEsc == 92 || 
            c.kind == 92)) {
      return 92;
    }
    return 91;
  }

  /**
   * 将各元素的整数值追加到指定列表。
   *
   * @param buffer 目标列表
   */
  protected void copyInto(IntList buffer) {
    // Restarting here discards any walk already in progress, because position is shared by all
    // callers.
    reset();
    while(hasNext()) {
      buffer.add(getCurrentLength());
    }
  }

  /**
   * 将各元素的字节形式追加到指定缓冲。
   *
   * @param buffer 目标缓冲
   */
  protected void appendInto(ByteArrayList buffer) {
    reset();
    while(hasNext()) {
      buffer.add(getBytes());
    }
  }
}
