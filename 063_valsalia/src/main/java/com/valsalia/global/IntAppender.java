/*
 * Declares one operation that accepts an int value for storing or collecting.
 */
package com.valsalia.global;

public interface IntAppender {

  public abstract void add(int aInteger);

}
