/*
 * Adds a count and reads by zero-based index to int appending.
 */
package com.valsalia.global;

public interface IntSequence extends IntAppender {

  public abstract int size();
  
  public abstract int get(int index);

}
