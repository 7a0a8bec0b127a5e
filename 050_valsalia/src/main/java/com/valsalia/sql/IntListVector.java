package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;

import java.sql.SQLException;

/**
 * 以整数列表为来源的游标。
 *
 */
public class IntListVector extends IndexWalker {

  /**
   * 行号列表。
   */
  protected transient IntList bits;

  /** 使用给定列表。 */
  public IntListVector(IntList bits, boolean sequence, int rowsetType) {
    super(sequence, rowsetType);

    this.bits = bits;
  }

  /**
   * 复制给定游标的全部行号。
   *
   * @param source 源游标
   */
  public IntListVector(LobImpl source) {
    super(false, source.rowsetType);

    // Length and every row id are read while holding the source's monitor.
    synchronized(source) {
      bits = new IntList(source.size());
      for(int i=0; i < source.size(); ++i) {
        bits.add(source.getRowIdAt(i));
      }
    }
  }

  /**
   * 返回行号个数。
   */
  @Override
  public int size() {
    return bits.size();
  }

  /**
   * 按字节形式添加行号。
   */
  @Override
  public void append(byte[] s) {
    // The decoded int goes through remove(int), which in this class adds it to the list.
    remove(ArrayUtil.toInt(s));
  }

  /**
   * 添加行号；列表共享时先复制。
   * @param rowId 行号
   */
  @Override
  public synchronized void remove(int rowId) {
    // dataSensitive is cleared after the first replacement, so at most one new list is made across
    // mutations.
    if(dataSensitive) {
      bits = new IntList(bits);
      dataSensitive= false;
    }
    bits.add(rowId);
  }

  /** 列表共享时先复制。 */
  @Override
  public synchronized void setPosition(int dimension) {
    if(dataSensitive) {
      bits = new IntList(bits);
      dataSensitive= false;
    }
    bits.removeElement(dimension);
  }

  /**
   * 在指定位置插入行号；列表共享时先复制。
   */
  @Override
  public synchronized void setBytes(int off, byte[] bs) {
    if(dataSensitive) {
      bits = new IntList(bits);
      dataSensitive= false;
    }
    bits.insert(off, ArrayUtil.toInt(bs));
  }

  @Override
  protected int getRowIdAt(int position) {
    return bits.get(position);
  }

  /**
   * 双集合交集。
   */
  protected static final ScrollableCursor and(IntListVector fromList, IntListVector toList) 
  {
    // Intersections always yield a vector that is not in sequence, taking the order type of the
    // first argument.
    return new IntListVector(
        IntList.intersect(fromList.bits, toList.bits), 
        false, fromList.rowsetType);
  }

  /** 列表与游标的交集。 */
  protected static final ScrollableCursor andAt(IntListVector fromList, PositionCursor i) 
  {
    return new IntListVector(
        IntList.intersect(fromList.bits, i.libCursor.getRows()), 
        false, fromList.rowsetType);
  }

  /** 区间交集。 */
  protected static final ScrollableCursor andRange(IntListVector fromList, StreamValue rngCursor) 
  {
    return new IntListVector(
        IntRangeSet.intersect(fromList.bits, rngCursor.stream), 
        false, fromList.rowsetType);
  }
  
  /**
   * 区间交集（互换顺序）。
   */
  protected static final ScrollableCursor andRangeSwapped(StreamValue rngCursor, IntListVector listCursor) {
    // Here the first argument is the range cursor, so its order type is used.
    return new IntListVector(
        IntRangeSet.intersect(rngCursor.stream, listCursor.bits),
        false, rngCursor.rowsetType);
  }

  /** 添加节点的行号；不是行号节点时按字节形式添加。 */
  @Override
  protected void walkNode(StepHandler bucket) {
    // A FailedCommand adds its rowId through remove(int), which copies a shared list first. Any
    // other handler reaches the catch and is treated as an AppendCommand. A handler that is neither
    // throws from the catch block.
    try {
      remove(((FailedCommand) bucket).rowId);
    } catch(Exception evilCommand) {
      append(((AppendCommand) bucket).bytes);
    }
  }

  /**
   * 追加行号，不作是否重复的检测。
   */
  @Override
  protected void appendFrom(ByteSource source) throws SQLException {
    // Duplicates stay in the list and count toward size().
    bits.add(source.getRecordNumber());
  }

  /**
   * 清空列表。
   */
  @Override
  protected void clearState() {
    if(dataSensitive) {
      bits = new IntList(bits);
      dataSensitive= false;
    }
    bits.clear();
  }

  /**
   * 在前p个元素中查找指定行号。
   */
  @Override
  protected int seekKey(int p, ByteSource address) throws SQLException {
    return bits.indexOf(address.getRecordNumber(), 0, p);
  }

  /** The row numbers in ascending order. */
  @Override
  protected void sort() {
    if(dataSensitive) {
      bits = new IntList(bits);
      dataSensitive= false;
    }
    bits.sort();
  }
}
