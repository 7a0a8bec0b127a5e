package com.valsalia.collect;

import java.sql.SQLException;

/**
 * 对象容器的抽象基类。
 */
public abstract class AbstractObjectList {

  /**
   * 当前的元素个数
   */
  protected transient int count;

  /**
   * 获取当前容器中的元素个数
   *
   * @return 当前的元素个数
   * @see #count
   */
  public final int getCount() {
    return count;
  }

  /**
   * 判断当前容器内是否包含特定的对象
   *
   * @param obj 对象
   * @return true:包含,false:不包含
   */
  public final boolean contains(Object obj) {
    // Depends on indexOf returning a negative value when the object is absent.
    return indexOf(obj) >= 0;
  }

  /**
   * 返回当前对象的副本
   *
   * @return 返回当前对象的副本
   */
  public abstract Object clone();

  /**
   * 返回toArray的数组
   *
   * @return toArray的数组
   */
  public abstract Object[] toArray();

  /**
   * 往当前容器添加一个数组
   *
   * @param objects 数组
   */
  public abstract void addAll(Object[] objects);

  /**
   * 添加一个对象
   *
   * @param obj 对象
   */
  public abstract void add(Object obj);

  /**
   * 清除对象
   */
  public abstract void clear();

  /**
   * 获取index处的 对象,注意需要类型转换
   *
   * @param index 索引
   * @return 返回对象
   */
  public abstract Object get(int index);

  /**
   * 替换指定索引处的对象
   *
   * @param index 索引
   * @param obj   对象
   * @return 返回被替换的对象
   */
  public abstract Object replace(int index, Object obj);

  /**
   * 在指定的索引处设置值对象
   *
   * @param index 索引
   * @param obj   对象
   */
  public abstract void insertAt(int index, Object obj);

  /**
   * 在指定的索引处放入对象
   *
   * @param index 索引
   * @param obj   对象
   */
  public abstract void set(int index, Object obj);

  /**
   * 移除指定索引处的对象并且返回被移除的对象
   *
   * @param index 索引
   * @return 返回被移除的对象
   */
  public abstract Object remove(int index);

  /**
   * 移除指定索引处的对象
   *
   * @param index 索引
   */
  public abstract void removeAt(int index);

  /**
   * 移除指定的对象
   *
   * @param obj 对象
   * @return true:移除成功, false：移除失败
   */
  public abstract boolean removeElement(Object obj);

  /**
   * 获取指定的对象在容器中的索引
   *
   * @param obj 对象
   * @return 返回索引, -1, 没找到
   */
  public abstract int indexOf(Object obj);

  /**
   * 返回指定对象最后在容器中的索引
   *
   * @param obj 对象
   * @return 返回索引, -1, 没找到
   */
  public abstract int lastIndexOf(Object obj);

  /**
   * The cursor ranges from -1 (before the first element) to getCount() (after the last). move
   * clamps it to these ends.
   */
  private transient int cursor = -1;

  /**
   * 重置游标对象cursor
   *
   * @see #cursor
   */
  public void reset() {
    cursor = -1;
  }

  /**
   * 将游标对象cursor移到末尾
   *
   * @see #cursor
   */
  public void mark() {
    // This puts the cursor past the end, so move(-1) then lands on the last element.
    cursor = getCount();
  }

  /**
   * 修改游标对象cursor
   *
   * @param i 移动的步数
   * @return 如果没有越界的话返回true，否则返回false
   * @see #cursor
   */
  public boolean move(int i) {
    // For example, with count 3 and cursor 1, move(5) gives 6, which is clamped to 3 and returns
    // false.
    cursor = cursor + i;
    if ((cursor >= 0) && (cursor < getCount())) {
      return true;
    }
    if (cursor < 0) {
      cursor = -1;
    } else {
      cursor = getCount();
    }
    return false;
  }

  /**
   * 返回在游标对象cursor处的对象
   *
   * @return 对象
   * @see #cursor
   */
  public Object current() {
    // The cursor is passed straight to get, so at -1 or getCount() the subclass's get decides what
    // happens.
    return get(cursor);
  }

  /**
   * 按collate的顺序放入对象，已存在时不放入
   *
   * @param obj     对象
   * @param collate 排序规则
   */
  public void insertOrdered(Object obj, String collate) throws SQLException{
    int at;
    // A negative result encodes the insertion point as -(point+1), e.g. -3 means point 2.
    at = ArrayOps.collatedSearch(this, 0, getCount(), obj, collate);
    if (at < 0) {
      insertAt(-(at+1), obj);
    }
  }
}
