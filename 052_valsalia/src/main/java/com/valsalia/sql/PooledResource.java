/*
 * Tracks a table's shared cache slots along with the RepeatableReadCursor objects using them, and
 * asks the owning table to remove it once a release leaves no waiter. Slots are accepted only with
 * a size above zero and within maxSize, and only if not already present. Lookups by record index
 * go through TableCursor.findRow with a placeholder slot, and the waiters and entries lists each
 * use their own lock.
 */
package com.valsalia.sql;

import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class PooledResource {
  /**
   * 本全域存储单元树所属的表主体.
   */
  private AbstractTable owner;

  /**
   * 记录集合的最大限制.
   */
  protected int maxSize;

  /**
   * 正在使用本缓冲区的等待者.
   */
  private ObjectList waiters = new ObjectList();

  /**
   * 所有的缓冲区记录集.
   */
  protected ObjectList entries = new ObjectList();

  /**
   * 用以比较的媒介.
   */
  private CacheSlot placeholder = new CacheSlot(0, NullValues.NULL_BYTES, NullValues.NULL_BYTES);

  /**
   * Constructor.
   */
  public PooledResource(AbstractTable owner) throws SQLException {
    this.owner = owner;
    // maxSize comes from the owner's fetchRows call and caps the slot sizes addEntry accepts.
    this.maxSize = owner.fetchRows(true, 3000);
  }

  /**
   * 供别人来获取自己的缓冲区最大容量.
   *
   * @return int
   */
  protected int getMaxSize() {
    return maxSize;
  }

  /**
   * 添加一个等待者.
   *
   * @param ds RepeatableReadCursor
   */
  protected void addWaiter(RepeatableReadCursor ds) {
    synchronized (waiters) {
      waiters.add(ds);
    }
  }

  /**
   * 移除一个等待者; 没有等待者时从所属表中移除本缓冲区.
   *
   * @param ds RepeatableReadCursor
   */
  protected void release(RepeatableReadCursor ds) {
    synchronized (waiters) {
      waiters.remove(ds);
      // The size check and the removal run under the waiters lock, so addWaiter cannot slip in
      // between them.
      if (waiters.size() == 0) {
        owner.removeCursor(this);
      }
    }
  }

  /**
   * 加锁检查是否没有记录集.
   *
   * @return boolean
   */
  protected boolean isEmpty() {
    boolean empty;
    synchronized (entries) {
      empty = entries.size() == 0;
    }
    return empty;
  }

  /**
   * 添加一个记录集; 长度为零、超过最大限制或已存在时不被接受.
   *
   * @param ss CacheSlot
   */
  protected void addEntry(CacheSlot ss) {
    synchronized (entries) {
      if (ss.size <= maxSize && ss.size > 0 &&
          entries.indexOf(ss) < 0) {
        entries.add(ss);
      }
    }
  }

  /**
   * 定位一个 recIndex 位于哪一个记录集上.
   *
   * @param recIndex int
   * @return CacheSlot
   */
  protected CacheSlot findEntry(int recIndex) {
    synchronized (entries) {
      return TableCursor.findRow(entries, placeholder, recIndex);
    }
  }
}
