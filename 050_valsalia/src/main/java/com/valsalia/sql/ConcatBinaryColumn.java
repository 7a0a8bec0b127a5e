/*
 * Holds a column whose elements are the byte arrays of a ByteArrayList, read in list order through
 * the shared position of ColumnVector. Each element also reads as an int by converting its bytes,
 * and sliceAt wraps the same list in a LobImpl cursor. The static join and concat build new
 * columns from the intersection or merge of two sources, taking the first column's kind.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SharedState;

import java.sql.SQLException;

/**
 * 以字节数组列表为来源的列向量。
 */
public class ConcatBinaryColumn extends ColumnVector {

  /** 延迟创建的共享缓冲 */
  transient volatile SharedState cachedBuffer;

  /** 字节数组来源 */
  ByteArrayList source;

  /**
   * @return SharedState实例。
   */
  protected SharedState getCachedBuffer() {
    // 双重检测锁求得共享缓冲 
    if(cachedBuffer == null) {
      // The field is volatile, so a thread that sees it non-null also sees the finished buffer;
      // the second check inside the lock keeps two threads from both calling share.
      synchronized(this) {
        if(cachedBuffer == null) {
          cachedBuffer = source.share();
        }
      }
    }
    return cachedBuffer;
  }

  /**
   * 构造器。
   *
   * @param name 列名
   * @param newsrc 字节数组来源
   * @param colid 类型
   */
  public ConcatBinaryColumn(String name, ByteArrayList newsrc, int colid) {
    // The list size is passed as the byte count, so 64 elements give an offset of -2.
    super(name, colid, newsrc.size());

    source = newsrc;
  }

  /**
   * 返回行数。
   */
  @Override
  public int getCount() {
    return source.size();
  }

  /**
   * 返回字节数。
   *
   * @return 首个元素的长度乘以元素个数
   */
  @Override
  public int getByteLength() {
    int size = source.size();
    if(size > 0) {
      byte[] s = source.get(0);
      if (s != null) {
        // Example: 3 elements whose first is 4 bytes give 12; a null first element leaves the
        // count, 3, and an empty list gives 0.
        size = s.length * size;
      }
    }
    return size;
  }

  /**
   * @return 当前位置的字节数组
   */
  @Override
  protected byte[] getBytes() {
    return source.get(position);
  }

  /** 将当前字节数组转换为整数。 */
  @Override
  protected int getCurrentLength() {
    return ArrayUtil.toInt(getBytes());
  }

  /** 获取游标 */
  @Override
  public ScrollableCursor sliceAt(int defEsc) {
    return new LobImpl(source, true, pickEscapeChar(this, defEsc));
  }

  /**
   * 将全部元素插入指定缓冲的开头。
   */
  @Override
  protected void appendInto(ByteArrayList tn) {
    tn.insertAll(0, this.source);
  }

  /** The keys both columns hold (ExpressionBinder2.joinTables ANDs two conditions so), with a's kind. */
  public static final ConcatBinaryColumn join(String name, ConcatBinaryColumn a, ConcatBinaryColumn b) {
    return new ConcatBinaryColumn(name, ByteArrayList.intersect(a.source, b.source), a.kind);
  }

  /** 合并两列的字节数组来源。 */
  public static final ConcatBinaryColumn concat(String name, 
      ConcatBinaryColumn subset, ConcatBinaryColumn superset) throws SQLException
  {
    return new ConcatBinaryColumn(name, 
        ByteArrayList.merge(subset.source, superset.source), subset.kind);
  }
}
