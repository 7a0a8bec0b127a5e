/*
 * Indexed value storage read by get and written by set, plus two codes.
 */
package com.valsalia.aggregate;

public interface IndexedValues
{
  public abstract int getFunctionCode();

  public abstract Object get(int i);

  public abstract int getTypeCode();

  public abstract void set(int i, Object obj);
}
