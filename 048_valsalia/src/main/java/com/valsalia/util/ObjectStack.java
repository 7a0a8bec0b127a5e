/*
 * Stack over ArrayObjectList whose top is the last element; peek or pop on an empty stack reaches
 * get(-1), which throws IndexOutOfBoundsException.
 */
package com.valsalia.util;

/**
 * 描述一个堆栈 先进后出
 *
 */

public class ObjectStack extends ArrayObjectList {

  public ObjectStack(){
    super(10);
  }
  
  public void push(Object obj) {
    add(obj);
  }
  
  public Object pop() {
    Object obj = peek();
    removeAt(size() - 1);
    return obj;
  }
  
  public Object peek() {
    return get(count - 1);
  }

  public boolean isEmpty() {
    return count <= 0;
  }

}
