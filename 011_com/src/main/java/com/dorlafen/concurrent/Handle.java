package com.dorlafen.concurrent;

/**
 * A slot with a readiness flag, a value and a count.
 */
public interface Handle
{
  boolean isReady ();

  Object getValue ();

  /**
   * Returns the count value
   *
   * @return int
   */
  int getCount ();

  /**
   * Sets the count value
   *
   * @param count int
   */
  void setCount (int count);
}
