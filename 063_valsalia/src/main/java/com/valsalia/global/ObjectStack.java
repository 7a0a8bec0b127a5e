package com.valsalia.global;

/**
 * 对象栈
 *
 */

public class ObjectStack extends ObjectArrayList {

  public ObjectStack() {
    super(10);
  }

  public void push(Object obj) {
    add(obj);
  }

  /**
   * The top is the last element. On an empty stack peek and pop pass index -1 to get.
   */
  public Object pop() {
    Object temp = peek();
    removeAt(size() - 1);
    return temp;
  }

  public Object peek() {
    return get(count - 1);
  }

  public boolean isEmpty() {
    return count <= 0;
  }
}
