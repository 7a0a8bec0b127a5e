/*
 * Stack of ints over IntList: push calls setCount, and pop, peek and isEmpty work at capacity() -
 * 1 through get, removeAt and capacity.
 */
package com.valsalia.util;

/**
 * 描述一个堆栈 先进后出
 */

public class IntStack extends IntList {

  public IntStack(){
    super(10);
  }
  
  public void push(int obj) {
    setCount(obj);
  }
  
  public int pop() {
    int obj = peek();
    removeAt(capacity() - 1);
    return obj;
  }
  
  public int peek() {
    return get(capacity() - 1);
  }

  public boolean isEmpty() {
    return capacity() <= 0;
  }

}
