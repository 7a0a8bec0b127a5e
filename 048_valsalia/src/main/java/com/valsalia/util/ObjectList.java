package com.valsalia.util;

/**
 * 这是一个描述 java.lang.Object 对象的顺序链表的基类。
 * <p>它可以抽象出数组型 和 链表型顺序表的操作。
 */
public abstract class ObjectList {

  /**
   * Transient here, so serializable subclasses write and restore it themselves.
   */
  protected transient int count;
  
  /**
   * -1 means before the first element, and size() means past the last.
   */
  private transient int cursor = -1;

  public static final ObjectList newLinkedList(){
	  return new LinkedObjectList();
  }
  
  /**
   * 创建一个数组型的 Vector
   * @param initialCapacity 初始的容量
   * @return ObjectList
   */
  public static final ObjectList newArrayList(int initialCapacity) {
	  return new ArrayObjectList(initialCapacity);
  }

  /**
   * 返回当前对象集合中含有当前内容的容量 
   */
  public final int size() {
    return count;
  }

  /**
   * 判断 obj 是否在集合中
   */
  public final boolean contains(Object obj) {
	  return indexOf(obj) >= 0;
  }

  /**
   * Vector 的 数据完整拷贝
   */
  public abstract Object clone();

  /**
   * 将当前的对象集合中所有的对象组装进数组
   */
  public abstract Object[] toArray();

  /**
   * 将当前的对象集合中所有的对象整体拷进一个既定的数组
   * @param a 目标数组
   */
  public abstract void toArray(Object[] a);

  /**
   * 向当前顺序表的尾部添加一个元素
   * @param element java.lang.Object
   */
  public abstract void add(Object element);

  /**
   * 清空对象列表
   */
  public abstract void clear();

  /**
   * 返回当前顺序表的指定位置的元素。
   */
  public abstract Object get(int index);

  /**
   * 将某位置上的对象替换成新对象
   * @param index 对象的位置（从0开始计）
   * @param element 新对象
   */
  public abstract Object set(int index, Object element);

  /**
   * 向特定位置添加元素。原有的对象项后移 1 个单位
   * @param index 对象插入的位置（从0开始计）
   * @param element 要插入的新对象
   */
  public abstract void insert(int index, Object element);

  /**
   * 从当前的 Vector 中移除特定位置的元素 原有的对象项前移 1 个单位
   */
  public abstract Object removeAt(int index);

  /**
   * 从当前的 Vector 中移除元素 原有的对象项前移 1 个单位
   * @return 如果不存在该元素则返回 false
   */
  public abstract boolean remove(Object obj);

  /**
   * 当前对象集合中从前往后搜寻，对象是否存在，如果存在返回 index。 如果不存在返回 -1
   * @param obj 要搜索的对象
   * @return 对象的下标。 如果集合中不存在则返回 -1
   */
  public abstract int indexOf(Object obj);

  /**
   * 当前对象集合中从后往前搜寻，对象是否存在，如果存在返回 index。 如果不存在返回 -1
   * @param obj 要搜索的对象
   * @return 对象的下标。 如果集合中不存在则返回 -1
   */
  public abstract int lastIndexOf(Object obj);
  
  public void resetCursor() {
    cursor = -1;
  }
  
  public void moveCursorToEnd(){
    cursor = size();
  }

  /**
   * Out-of-range moves clamp to -1 or size() and return false. With size 3, cursor 2 and step 2,
   * the cursor ends at 3.
   */
  public boolean moveCursor(int step){
    cursor += step;
    if(cursor>=0 && cursor<size()){
      return true;
    }
    if(cursor < 0){
      cursor = -1;
    } else {
      cursor = size();
    }
    return false;
  }

  /**
   * At either clamp position, get throws IndexOutOfBoundsException in ArrayObjectList and
   * LinkedObjectList.
   */
  public Object current(){
    return get(cursor);
  }
  
}
