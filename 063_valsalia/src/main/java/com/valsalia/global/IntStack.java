/*
 * Last-in, first-out stack of ints on IntArrayList, with the top kept at the last index.
 */
package com.valsalia.global;

public class IntStack extends IntArrayList {
  public IntStack(){
    super(10);
  }
  
  public void push(int aInteger) {
    add(aInteger);
  }

  /**
   * Reads the top through peek before removing that last element.
   */
  public int pop() {    
    int index = peek();
    
    removeAt(size()-1);
    
    return index;
  }
  
  public int peek() {
    return get(size()-1);
  }
  
  public boolean isEmpty() {
    return size() <= 0;
  }
}
